package co.evrato.mercury.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

/**
 * OrientationManager is used to recognize orientation changes of the display.
 */
public class OrientationManager extends OrientationEventListener {
    public OrientationListener listener;

    /**
     * Null until the first known reading. After that it is one of the four strings listed on
     * OrientationListener.
     */
    public String screenOrientation;
    /**
     * Bound to the main looper, so the listener always runs on the main thread.
     */
    public Handler handler = new Handler (Looper.getMainLooper());

    /**
     * the different screen orientations
     */
    static public class ScreenOrientation {

    }

    /**
     * The delay is the sensor rate handed to OrientationEventListener.
     */
    public OrientationManager (Context context, int delay, OrientationListener listener) {
        super(context, delay);
        setListener(listener);
    }

    public OrientationManager (Context context, int delay) {
        super(context, delay);
    }



    public OrientationManager (Context context) {
        super(context);
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Orientation is in degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat.
     */
    @Override
    public void onOrientationChanged(int orientation) {

        // determine our orientation based on sensor response
        String lastOrientation = this.screenOrientation;

        // Unknown readings leave the stored orientation and pending notifications untouched.
        if (orientation != ORIENTATION_UNKNOWN) {
            String newOrientation;

            // Checks run in order, so the boundaries 140 and 220 go to the earlier branch. The
            // ranges are 60–140, 141–220 and 221–300. Everything else (0–59, 301–359) counts as
            // portrait.
            if (orientation >= 60 && orientation <= 140) {
                newOrientation = "landscape-reverse";
            } else if (orientation >= 140 && orientation <= 220) {
                newOrientation = "portrait-reversed";
            } else if (orientation >= 220 && orientation <= 300) {
                newOrientation = "landscape";
            } else {
                newOrientation = "portrait";
            }

            // if the new orientation is different from the current orientation
            // notify the listener after a short delay

            if (!newOrientation.equals(lastOrientation)) {
                // Set before posting, because the delayed task reads the field when it runs.
                this.screenOrientation = newOrientation;
                // Cancels any notification still pending. Changes less than 80 ms apart report
                // only the last orientation.
                handler.removeCallbacksAndMessages (null);
                handler.postDelayed (new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the task runs, so it may have been set or
                        // cleared since posting.
                        if(getListener(OrientationManager.this) != null) {
                            getListener(OrientationManager.this).onOrientationChange(screenOrientation);
                        }
                    }
                }, 80);

            }
        }
    }

    public static OrientationListener getListener(OrientationManager orientationManager){
        return orientationManager.listener;
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }
    /**
     * OrientationManager listens to changes of the display orientation and calls this method with the current orientation.
     */
    public interface OrientationListener {
        /***
         * calls this method with the current orientation.
         * @param orientation
         * can be one of the following values:
         * <ul>
         *     <li><b>portrait</b>
         *     <li><b>landscape</b>
         *     <li><b>landscape-reverse</b>
         *     <li><b>portrait-reversed</b>
         * </ul>
         */
        void onOrientationChange(String orientation);
    }

}
