package com.landetix.itvandroidsdk

/**
 *  Environment is used to globally set what API urls the user wishes to use
 */
enum class Environment(val apiUrl: String) {
    /**
     * Each apiUrl ends with a slash, which Retrofit requires of a base URL that relative endpoint
     * paths resolve against.
     */
    TEST("https://test.competitions.example/win/"),
    STAGE("https://stage.competitions.example/win/"),
    PRODUCTION("https://www.competitions.example/win/")
}
