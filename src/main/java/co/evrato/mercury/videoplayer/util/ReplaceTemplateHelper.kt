package co.evrato.mercury.videoplayer.util

import kotlin.random.Random

object ReplaceTemplateHelper {

    /**
     * Return a string of digits with length of 11
     */
    @JvmStatic
    fun getRandomDigitString(): String {
        val result = StringBuilder()
        // Eleven iterations, 0 through 10, each appending one digit 0-9, so leading zeros are
        // kept.
        for (i in 0..10) {
            result.append(Random.nextInt(0, 10).toString())
        }
        return result.toString()
    }
}
