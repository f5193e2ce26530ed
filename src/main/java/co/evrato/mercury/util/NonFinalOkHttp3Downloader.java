package co.evrato.mercury.util;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso Downloader backed by an OkHttp call factory, with an optional cache.
 */
public class NonFinalOkHttp3Downloader implements Downloader {
    private static final String PICASSO_CACHE = "picasso-cache";
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    /**
     * Null when built from a bare Call.Factory, or when the client has no cache. shutdown() then
     * closes nothing.
     */
    public final Cache cache;
    public final Call.Factory callFactory;

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into your application
     * cache directory.
     *
     * @param context The application Context.
     */
    public NonFinalOkHttp3Downloader(Context context) {
        this(createCacheDir(context));
    }

    public static File createCacheDir(Context context) {
        // Always under the application context's cache directory, created if absent.
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    @SuppressWarnings("WeakerAccess") public static Cache createDefaultCache(Context context) {
        File dir = createCacheDir(context);
        return new Cache(dir, calculateDiskCacheSize(dir));
    }

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into the given
     * directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     */
    @SuppressWarnings("WeakerAccess") public NonFinalOkHttp3Downloader(File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into your application
     * cache directory.
     *
     * @param context The application Context.
     * @param maxSize The size limit for the cache.
     */
    @SuppressWarnings("WeakerAccess") public NonFinalOkHttp3Downloader(Context context, long maxSize) {
        this(createCacheDir(context), maxSize);
    }

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into the given
     * directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     * @param maxSize The size limit for the cache.
     */
    @SuppressWarnings("WeakerAccess") public NonFinalOkHttp3Downloader(File cacheDir, long maxSize) {
        // Each downloader built this way gets its own OkHttpClient and Cache.
        this(createClient(cacheDir, maxSize));
    }

    /**
     * Create a new downloader that uses the specified OkHttp instance. A response cache will not be
     * automatically configured.
     */
    @SuppressWarnings("WeakerAccess") public NonFinalOkHttp3Downloader(OkHttpClient client) {
        this.callFactory = client;
        // May be null if the client was built without a cache.
        this.cache = client.cache();
    }

    /**
     * Create new downloader that uses the specified OkHttp instance. A response cache will not be
     * automatically configured.
     */
    @SuppressWarnings("WeakerAccess") public NonFinalOkHttp3Downloader(Call.Factory callFactory) {
        this.callFactory = callFactory;
        this.cache = null;
    }

    public static OkHttpClient createClient(File cacheDir, long maxSize) {
        return new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, maxSize))
                .build();
    }

    @Override public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // Policy 0 adds no CacheControl, so OkHttp follows the normal HTTP caching headers.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // On a cache miss, FORCE_CACHE makes OkHttp answer 504. That lands in the >= 300
                // branch below and throws.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    // Skips the cached copy and goes to the network.
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    // The response is not written to the cache.
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }

        Request request = requestBuilder.build();
        okhttp3.Call okCall = callFactory.newCall(request);
        okhttp3.Response response = FirebasePerfOkHttpClient.execute(okCall);
        int responseCode = response.code();
        // The body is closed before throwing so the connection is released.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy,
                    responseCode);
        }

        // Also true when a cached entry was revalidated with the server.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // The length is -1 when unknown. The stream stays open for the caller to consume and
        // close.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Example: 32 GB total gives 2% ≈ 655 MB, which is capped to 50 MB. 100 MB total gives 2 MB,
     * which is raised to 5 MB. If StatFs rejects the path, the result is 5 MB.
     */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The cast to long comes before the multiply, so large block counts don't overflow
            // int.
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
