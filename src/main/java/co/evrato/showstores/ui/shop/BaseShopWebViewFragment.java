/*
 * Base for shop screens that show a page in a ShopWebView. The start URL comes from the URL_KEY
 * argument; once the activity exists it is stored and loaded, and each full load also configures
 * the web view with JavaScript, storage, multiple windows, the user agent, both clients and a JS
 * bridge. The inner clients send messaging and try-on links elsewhere and toggle the progress view
 * around each page load. When a page finishes, they parse a cart count from its URL and pass it to
 * the ShopFragment in the activity. Subclasses add only factories and names.
 */
package co.evrato.showstores.ui.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import co.evrato.showstores.R;
import co.evrato.showstores.WebShopInterface;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.helper.SocialNetworksHelper;
import co.evrato.showstores.ui.shop.view.ShopWebView;
import co.evrato.showstores.util.KeyboardUtils;

import java.util.List;

/**
 * Base class for the basket/collection/products fragments
 */

public abstract class BaseShopWebViewFragment extends BaseShopFragment {

    // ui
    @Nullable
    public ShopWebView webView;
    @Nullable
    public View progressView;

    // work fields
    @Nullable
    public String url;

    /**
     * Argument key for the start URL; the subclass factories write the same literal "URL_KEY".
     */
    public static final String URL_KEY = "URL_KEY";

    /**
     * This is the full load path: it applies setWebViewSettings before every load, so the clients
     * and the JS bridge are in place before the page starts.
     */
    public void loadUrl(@NonNull String url) {
        if (webView == null) {
            return;
        }
        setWebViewSettings();
        webView.loadUrl(url);
    }

    /**
     * Loads without touching the settings or the stored url, so it relies on an earlier loadUrl
     * having configured the view; a later reload returns to the stored url, not to this one.
     */
    public void load(@NonNull String url) {
        if (this.webView == null) {
            return;
        }
        this.webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView is already bound when setUrl loads the page.
        if (getArguments() != null) {
            url = getArguments().getString(URL_KEY);
        }
        if (url != null) {
            setUrl(url);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_web_fragment, container,false);
        bindViews(view);
        return view;
    }

    /**
     * Releases the web view along with the fragment's view; the next onCreateView binds a fresh
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
    }

    /** Back handler **/

    public boolean handleBack() {
        // Back is consumed only when the web view has history; otherwise false lets the caller
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            // The Handler uses the calling thread's looper. The reload fires 300 ms after goBack,
            // on whatever page the web view shows by then.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (webView != null) {
                    webView.reload();
                }
            }, 300);
            return true;
        }
        return false;
    }

    /** To load the client url **/

    public void reload() {
        // Loads the start URL saved by setUrl, not the page currently shown, and does nothing
        // until both the view and a URL exist.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Progress bar **/

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every loadUrl, so each call installs new client, chrome client, JS bridge and key
     * listener objects on the same web view.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void setWebViewSettings() {
        if (webView == null) {
            return;
        }
        // force webview enabling js
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage
        webView.getSettings().setDomStorageEnabled(true);
        // multiple windows
        webView.getSettings().setSupportMultipleWindows(true);
        // user agent
        webView.getSettings().setUserAgentString(ShopSettings.getInstance().getUserAgent());
        // videos
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Only on API levels above JELLY_BEAN, where this setter exists; it lets media start
            // without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // chrome
        webView.setWebChromeClient(new ShopChromeClient());
        // webview
        webView.setWebViewClient(new ShopWebViewClient());
        // js interface
        WebShopInterface webInterface = new WebShopInterface(getActivity(),
                this::notifyCartQuantity);
        // Page scripts see WebShopInterface as the global object Android; its callback sends cart
        // counts to notifyCartQuantity.
        webView.addJavascriptInterface(webInterface, "Android");
        // hide the keyboard when the enter key is pressed
        webView.setKeyListener(event -> {
            // Only the key-down of Enter hides the keyboard, so it fires once per press.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboard(BaseShopWebViewFragment.this.getActivity());
            }
        });
    }

    /** Static util methods */

    public static void setCartQuantity(@NonNull BaseShopWebViewFragment webViewFragment, Integer value) {
        webViewFragment.notifyCartQuantity(value);
    }

    /**
     * Because multiple windows are enabled, links that open a new window arrive here. The target
     * is read from the hit test of the tapped element and handed to another app instead of the
     * WebView.
     */
    public class ShopChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.HitTestResult result = view.getHitTestResult();
            String sUrl = result.getExtra();
            Context context = view.getContext();
            if (sUrl != null && sUrl.startsWith("whatsapp://")) {
                SocialNetworksHelper.sendWhatsapp(context, sUrl);
            } else if (sUrl != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
            }
            // Returning false tells the WebView that no window was created, so resultMsg is never
            // sent.
            return false;
        }
    }

    /**
     * Every navigation goes through handleUrl; true stops the web view from loading the URL
     * itself, false lets it load normally.
     */
    public class ShopWebViewClient extends WebViewClient {

        /** intercept url links */

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload serves Lollipop and later, and the String overload below serves older
            // versions, so both must call handleUrl.
            String url = request.getUrl().toString();
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Messaging links are checked first, then try-on links; the first handler that claims the
         * URL ends the chain.
         */
        public final boolean handleUrl(WebView view, String url) {
            if (handleWhatsappUrl(view, url)) {
                return true;
            }
            if (handleTryOnUrl(view, url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            // After each page, the cart count parsed from the final URL goes to the shop header; a
            // URL without the basket marker gives null, which leaves the badge unchanged.
            BaseShopWebViewFragment.setCartQuantity(BaseShopWebViewFragment.this, getCartQuantity(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        /** url helpers */

        public final boolean handleWhatsappUrl(WebView view, String sUrl) {
            if (sUrl == null) return false;
            // Both the web form and the app scheme of the messaging service go to
            // SocialNetworksHelper, with the URL unchanged.
            if (sUrl.startsWith("https://api.whatsapp.com") || sUrl.startsWith("whatsapp://")) {
                SocialNetworksHelper.sendWhatsapp(view.getContext(), sUrl);
                return true;
            }
            return false;
        }

        public final boolean handleTryOnUrl(WebView view, String sUrl) {
            // Any URL containing the try-on host anywhere, not only as its host, opens in a Custom
            // Tab outside this web view.
            if (sUrl != null && sUrl.contains("fitting.storefront.example")) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(view.getContext(), Uri.parse(sUrl));
                return true;
            }
            return false;
        }
    }

    /** Utility methods */

    @Nullable
    public Integer getCartQuantity(@NonNull String currentUrl) {
        // Looks for the basket cookie name from ShopSettings in the URL and parses everything
        // after it, minus one separator character, as the count.
        String searchString = ShopSettings.getInstance().getBasketCookie();
        int index = currentUrl.indexOf(searchString);
        if (index < 0) {
            return null;
        }
        Integer quantity = null;
        try {
            // Example: cookie name "cart" and URL ".../x?cart=3" give the substring "3" and the
            // value 3. ".../x?cart=3&p=1" leaves "3&p=1", which throws and yields null, as does a
            // URL that ends right at the name.
            String numberPart = currentUrl.substring(index + searchString.length() + 1);
            quantity = Integer.valueOf(numberPart);
        }
        catch(Exception e) {
            Log.e("BaseShopWebViewFragment", e.getMessage());
        }
        return quantity;
    }

    /** Helper methods */

    public final void setUrl(@NonNull String url) {
        // The url is kept even without a view so reload can use it later; the load happens only
        // once webView is bound.
        this.url = url;
        if (webView == null) {
            return;
        }
        loadUrl(url);
    }

    public final void bindViews(@NonNull View mainView) {
        // findViewById may return null; the nullable fields and the null checks in the methods
        // above allow for that.
        this.webView = mainView.findViewById(R.id.webView);
        this.progressView = mainView.findViewById(R.id.progressBar);
    }

    /**
     * Null counts are dropped. It searches the activity's own fragment manager, not a child one,
     * and updates only the first ShopFragment it finds.
     */
    public final void notifyCartQuantity(@Nullable Integer value) {
        if (value == null || getActivity() == null) {
            return;
        }
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ShopFragment) {
                ((ShopFragment) fragment).onCartViewUpdate(value);
                break;
            }
        }
    }
}
