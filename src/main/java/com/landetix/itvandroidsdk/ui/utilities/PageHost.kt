/*
 * Receives pages to show and names the transition kinds a page can ask for.
 */
package com.landetix.itvandroidsdk.ui.utilities

interface PageHost {
    fun changePage(page: Page)

    enum class Direction {
        FORWARD,
        BACKWARD,
        FADE,
        NONE
    }
}
