/*
 * Wraps one shared OkHttp client for GET and POST calls and for downloads cached as files. httpGet
 * and httpPost build on the Extra variants and turn a status of 400 or more into an IOException,
 * while the Extra variants return any status with its body. downloadAndCache queues work on
 * ThreadTools' worker, which calls download and hands the path, or null, to the observer. download
 * names the file after the URL, returns a cached copy that has content, and otherwise streams the
 * body into a .part file that is renamed once complete.
 */
package co.evrato.mercury.tools;

import android.text.TextUtils;
import android.util.Pair;

import co.evrato.mercury.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls (run them off the main thread), and downloads into a cache folder, which run
 * on the {@link ThreadTools} worker.
 */
public class HttpTools {

    private static final String TAG = HttpTools.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every call, so connections are pooled; each call may wait up to 10 s to
     * connect and 10 s on a read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The body of a successful GET; an HTTP error status throws.
     */
    public static String httpGet(String url) throws IOException {
        return bodyOf(httpGetExtra(url), url);
    }

    /**
     * POSTs a JSON body; the answer's body, an HTTP error status throws.
     */
    public static String httpPost(String url, String body) throws IOException {
        return bodyOf(httpPostExtra(url, body), url);
    }

    /**
     * Status code and body, whatever the status.
     */
    public static Pair<Integer, String> httpGetExtra(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * POSTs a JSON body; status code and body, whatever the status.
     */
    public static Pair<Integer, String> httpPostExtra(String url, String body) throws IOException {
        // The body is encoded with the JSON media type's charset, UTF-8.
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build());
    }

    /**
     * Downloads into dir (kept there under a name made from the URL) unless already there.
     */
    public static void downloadAndCache(File dir, String url) {
        // With an empty extension and no observer, the download runs and nobody learns the result.
        downloadAndCache(dir, url, "", null);
    }

    /**
     * As above with the file extension given; the observer then gets the local path, or null when
     * the download failed, on the worker thread.
     */
    public static void downloadAndCache(final File dir, final String url, final String extension, final Observer observer) {
        ThreadTools.getWorker().execute(new Runnable() {
            @Override
            public void run() {
                // The path stays null on any failure, such as an empty URL, an HTTP error or a
                // failed rename.
                String path = null;
                try {
                    path = download(dir, url, extension).getAbsolutePath();
                } catch (Exception e) {
                    MLog.e(TAG, "downloadAndCache " + url + ": " + e);
                }
                if (observer != null) {
                    // Catching every Exception above means the observer is always called. The
                    // Observable argument is null, and only the second argument carries the path.
                    observer.update(null, path);
                }
            }
        });
    }

    /**
     * The cached copy of url in dir, downloaded first when missing.
     */
    static File download(File dir, String url, String extension) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        // The name is the URL's hashCode in hex, an underscore, the URL's length, then the
        // extension, e.g. "<hex>_42.mp4" for a 42-character URL; the same URL always maps to the
        // same file.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + extension);
        // An empty file does not count as a cached copy, so the URL is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // Writing into a .part file first means the final name exists only once the whole body was
        // written, so an interrupted download is never returned as cached.
        File partial = new File(dir, file.getName() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A status outside 2xx throws here, before anything is written.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // Copies in 8 KB blocks, and both streams are closed before the rename.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        // renameTo reports failure by returning false, so that case is turned into an IOException.
        if (!partial.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }

    private static Pair<Integer, String> execute(Request request) throws IOException {
        // The response is closed by try-with-resources after body.string() has read the whole body
        // into memory.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A missing body becomes an empty string.
            return new Pair<>(response.code(), body != null ? body.string() : "");
        }
    }

    private static String bodyOf(Pair<Integer, String> result, String url) throws IOException {
        // Any status below 400 returns the body.
        if (result.first >= 400) {
            throw new IOException("HTTP " + result.first + " " + url);
        }
        return result.second;
    }
}
