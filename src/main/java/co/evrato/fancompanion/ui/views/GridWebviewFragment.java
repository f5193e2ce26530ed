/*
 * Web view fragment for the latest grid. It is created with fixed arguments: not live, and normal
 * web view mode. The grid pauses and resumes the underlying WebView directly.
 */
package co.evrato.fancompanion.ui.views;

import android.os.Bundle;

/**
 * The web view that opens in the latest grid (chromeless galleries and articles); the grid pauses
 * it, with its media and timers, while something covers it.
 */
public class GridWebviewFragment extends AdvancedWebviewFragment {

    public static GridWebviewFragment newInstance(String url) {
        GridWebviewFragment fragment = new GridWebviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        // KEY_URL, KEY_LIVE and KEY_IS_NORMAL_WEB_VIEW come from the parent fragment, which reads
        // these arguments.
        args.putBoolean(KEY_LIVE, false);
        args.putBoolean(KEY_IS_NORMAL_WEB_VIEW, true);
        fragment.setArguments(args);
        return fragment;
    }

    public void pauseWebView() {
        // webView can be null, so calling pause or resume before it exists does nothing.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
