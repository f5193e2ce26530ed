/*
 * Base for every Tectonic screen controller: it keeps the activity, the root view and the listener
 * back to the holding screen. It shows and hides the screen by flipping the root view's
 * visibility. It also drops actions that come too soon after the last accepted one.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

/**
 * One screen of the Tectonic tab: its root view is shown and hidden as a whole.
 */
public abstract class BaseTectonicController {

    /**
     * Actions closer together than this count as one double click.
     */
    private static final long DOUBLE_CLICK_INTERVAL_MS = 500;

    protected final Activity mContext;
    protected final View mRootView;
    protected final TectonicCommonListener mTectonicCommonListener;

    /**
     * Zero until the first accepted action, so the first action is never dropped; after that it
     * holds elapsed-realtime milliseconds.
     */
    private long lastActionTime;

    public BaseTectonicController(Activity context, View rootView, TectonicCommonListener listener) {
        mContext = context;
        mRootView = rootView;
        mTectonicCommonListener = listener;
    }

    public void show() {
        mRootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRootView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * @return true when this action follows the last one too closely and must be dropped; the
     * time of every accepted action is kept
     */
    public boolean checkActionDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A dropped action leaves the time unchanged, so the window counts from the last accepted
        // action: with actions at 1000, 1400 and 1600 ms, only 1400 is dropped.
        if (lastActionTime != 0 && now - lastActionTime < DOUBLE_CLICK_INTERVAL_MS) {
            return true;
        }
        lastActionTime = now;
        return false;
    }
}
