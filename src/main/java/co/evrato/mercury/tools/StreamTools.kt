/*
 * Reads an input stream to its end and returns the bytes decoded as UTF-8 text.
 */
package co.evrato.mercury.tools

import java.io.ByteArrayOutputStream
import java.io.InputStream

object StreamTools {
    
    @Throws(Exception::class)
    fun readTextStream(inputStream: InputStream): String {
        
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length: Int
        
        while (inputStream.read(buffer).also { length = it } != -1) {
            byteArrayOutputStream.write(buffer, 0, length)
        }
        
        // Decoding once after all reads keeps multi-byte characters that are split across
        // 1024-byte chunks intact; the stream is left open for the caller.
        return byteArrayOutputStream.toString("UTF-8")
    }
    
}
