/*
 * Loads bitmaps and typefaces from bundled assets and downloads font files into a local folder,
 * reusing a file that is already there. The private downloader builds the target path from the
 * folder and a file name guessed from the URL. It skips the network when that file exists;
 * otherwise it fetches the font with OkHttp and writes the bytes. Any failure yields a null path.
 * The public variants differ only in how they deliver the result: to an Observer from a worker
 * thread, or through an Observable.
 */
package co.evrato.fc.layout_components.tools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.Log
import android.webkit.URLUtil

import co.evrato.mercury.tools.ThreadTools

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.reactivex.Maybe
import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Observer

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient
import okhttp3.Request

object DownloadHelper {
    @JvmField
    val TAG: String = DownloadHelper::class.java.simpleName

    @JvmStatic
    fun fixUrl(string: String): String {
        // Only the scheme is prepended, so the input is expected to begin with "//".
        return "https:$string"
    }

    @JvmStatic
    fun loadBitmapFromAssets(context: Context, path: String): Bitmap? {
        var stream: InputStream? = null
        return try {
            // Paths are relative to the appearances folder. A missing asset returns null, and the
            // stream is closed in finally either way.
            stream = context.assets.open("appearances/$path")
            BitmapFactory.decodeStream(stream)
        } catch (ignored: Exception) {
            null
        } finally {
            try {
                if (stream != null) {
                    stream.close()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    @JvmStatic
    @SuppressLint("LogConditional")
    fun loadTypefaceFromAssets(context: Context, name: String, url: String): Typeface? {
        var typeface: Typeface? = null
        try {
            val fileName = URLUtil.guessFileName(url, null, null)
            // Only the extension comes from the URL, namely the second dot-separated segment; a
            // name with no dot throws, and the catch turns that into a null result.
            val ext = fileName.split(".")[1]
            val path = "fonts/$name.$ext"
            Log.d(TAG, "loadTypefaceFromAssets: $path")
            typeface = Typeface.createFromAsset(context.assets, path)
        } catch (e: Exception) {
            Log.d(TAG, "onError: ${e.message}")
        }

        return typeface
    }

    @SuppressLint("LogConditional")
    fun downloadAndCacheFont(folder: File?, downloadUrl: String, observer: Observer) {
        // The path or null reaches observer.update on the ThreadTools worker; if getWorker returns
        // null, nothing runs and the observer is never called.
        ThreadTools.getWorker()?.execute { observer.update(null, downloadAndCacheFont(folder, downloadUrl)) }
    }

    fun downloadAndCacheFontObservable(context: Context, downloadUrl: String): Observable<String?> {
        // A null result from the callable makes the Maybe complete empty, so a failed download
        // completes without emitting an item. The work runs on whatever thread subscribes.
        return Maybe.fromCallable { downloadAndCacheFont(context.filesDir, downloadUrl) }.toObservable()
    }

    @SuppressLint("LogConditional")
    private fun downloadAndCacheFont(folder: File?, downloadUrl: String): String? {
        var path: String? = null
        try {
            Log.d(TAG, "downloadUrl=$downloadUrl")
            // The cache key is only the guessed file name, so two URLs ending in the same name
            // share one file.
            path =
                "${folder?.path}${File.separator}${URLUtil.guessFileName(downloadUrl, null, null)}"

            // An existing file is reused as it is, with no check of its size or content.
            if (File(path).exists()) {
                Log.d(TAG, "$path exists, no need to download")
            } else {
                val request = Request.Builder().url(downloadUrl).build()
                val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
                // A non-success status closes the response and throws, and the catch below turns
                // that into a null path.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code()}")
                }
                // The body is read fully before the file is opened; any exception here sets the
                // returned path to null.
                val bytes = response.body()?.bytes()
                FileOutputStream(path).use { fos -> fos.write(bytes) }
                Log.d(TAG, "onSuccess: $path")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "onError = ${e.message ?: e.toString()}")
            path = null
        }

        return path
    }

    /**
     * Caches into the app's internal files directory.
     */
    fun downloadAndCacheFont(context: Context, downloadUrl: String, observer: Observer) {
        downloadAndCacheFont(context.filesDir, downloadUrl, observer)
    }
}
