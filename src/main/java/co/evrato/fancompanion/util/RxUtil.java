/*
 * Holds a single Rx transformer that moves an Observable's subscription to the io scheduler and
 * its emissions to the Android main thread.
 */
package co.evrato.fancompanion.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Scheduler helpers for Rx chains.
 */
public final class RxUtil {

    private RxUtil() {
    }

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> io() {
        // Used with compose; subscribeOn moves the upstream work, and observeOn delivers every
        // later step on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
