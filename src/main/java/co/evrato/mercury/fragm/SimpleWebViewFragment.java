/*
 * A fragment that shows one web page in a WebView it builds in code, with the URL kept in the
 * arguments by newInstance. onCreateView creates the view and calls reload to load the URL.
 * onDestroyView destroys the view and clears the field, so reload does nothing before the view
 * exists or after it is gone.
 */
package co.evrato.mercury.fragm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page showing one web page, links opening in place.
 */
public class SimpleWebViewFragment extends Fragment {

    private static final String ARG_URL = "ARG_URL";

    private WebView webView;

    public static SimpleWebViewFragment newInstance(String url) {
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        reload();
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView's resources are released here, and the null field makes a later reload skip
        // it.
        webView.destroy();
        webView = null;
    }

    /**
     * Loads the page again (after the network came back).
     */
    public void reload() {
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        // With no view yet or no URL argument, nothing is loaded.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }
}
