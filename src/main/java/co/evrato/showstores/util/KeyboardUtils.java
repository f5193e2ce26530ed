/*
 * Hides the soft keyboard for an activity through the input method manager.
 */
package co.evrato.showstores.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputManager =
                (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // With nothing focused, a new View that belongs to no window supplies the token.
            currentFocusedView = new View(activity);
        }
        if (inputManager != null) {
            // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    0);
        }
    }
}
