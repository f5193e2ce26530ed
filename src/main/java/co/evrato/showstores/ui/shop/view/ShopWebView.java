/*
 * A WebView that reports every key event it dispatches to an optional listener before normal
 * handling.
 */
package co.evrato.showstores.ui.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The shop's web view; tells a listener of each key event it gets (the page's keyboard).
 */
public class ShopWebView extends WebView {

    public interface KeyListener {
        void onKeyEvent(KeyEvent event);
    }

    /**
     * At most one listener; setting null stops the reporting.
     */
    private KeyListener keyListener;

    public ShopWebView(Context context) {
        super(context);
    }

    public ShopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null) {
            // Called for both key down and key up, before the web view handles them, so the
            // listener sees even the keys the page consumes; it cannot cancel them.
            keyListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
