/*
 * Receives cart item counts from web page script through a WebView bridge and forwards them as
 * integers to a listener, on the UI thread of the held activity.
 */
package co.evrato.showstores;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebShopInterface {
    @Nullable
    public Activity activity;
    @NonNull
    public OnCartUpdateListener cartUpdateListener;

    public WebShopInterface(@Nullable Activity activity, @NonNull OnCartUpdateListener listener) {
        this.activity = activity;
        this.cartUpdateListener = listener;
    }

    @JavascriptInterface
    public void cartQuantity(String data) {
        Log.d("WebShopInterface", "Data: " + data);

        Integer dataInt = null;
        // Text that is not a whole number leaves dataInt null, so no update is sent.
        try {
            dataInt = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        // Execute in UI thread
        Activity activity = this.activity;
        // With no activity the update is dropped, because the callback needs that activity's UI
        // thread.
        if (activity != null && dataInt != null) {
            Integer finalDataInt = dataInt;
            activity.runOnUiThread(() -> cartUpdateListener.onUpdate(finalDataInt));
        }
    }

    public interface OnCartUpdateListener {
        void onUpdate(Integer numberOfItems);
    }
}
