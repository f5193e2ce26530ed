/*
 * Extends WebView with a JavaScript bridge. Loading any URL first applies settings and three
 * helpers: a chrome client that hands new-window links to an outside app, a client that calls
 * initBridge when a page finishes, and a JsBridge that page scripts reach as Android.
 * Native-to-page calls go through callJs, which turns a function name and raw argument text into a
 * javascript: URL loaded on the UI thread. onTouchEvent stops parent views from taking over mostly
 * horizontal drags.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AdvancedWebView extends WebView {

    /**
     * Coordinates of the last ACTION_DOWN only, so each move is measured from where the touch
     * began, not from the previous move.
     */
    public float lastTouchX;
    public float lastTouchY;

    public AdvancedWebView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends the platform name, app version and OS release to the page's MercuryBridge._init as one
     * JSON object literal; this runs after every finished page load.
     */
    public final void initBridge() {
        JsonObject initJson = new JsonObject();
        initJson.addProperty("platformName", "android");
        initJson.addProperty("appVersion", "4.1.0");
        initJson.addProperty("platformVersion", Build.VERSION.RELEASE);
        callJs("MercuryBridge._init", initJson.toString());
    }

    public void jsReadyToClose() {
        final String functionCall = "\"event\", {\"eventName\":\"readyToClose\"}";
        callJs("MercuryBridge._bridge", functionCall);
    }

    @Override
    public void loadUrl(String url) {
        // Runs on every load, including the javascript: URLs built by callJs, so settings, clients
        // and a fresh JsBridge are reapplied each time.
        configureWebView();
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                // Worked case: down at x=300 and a move to x=180 give an xDelta of 120, which is
                // over 100. If the vertical drift is under 120, the parent is asked not to
                // intercept. The sign is ignored, so swipes in either direction count.
                final float xDelta = lastTouchX - curX;
                final float yDelta = lastTouchY - curY;
                // Keep horizontal swipes inside the web view
                if (Math.abs(xDelta) > 100 && Math.abs(xDelta) > Math.abs(yDelta)) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // The event always reaches WebView whatever branch ran, so page scrolling and taps keep
        // working.
        return super.onTouchEvent(event);
    }

    public final void configureWebView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // For a tapped link the hit-test extra holds its URL; without one nothing is
                // opened.
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                if (data == null) {
                    return false;
                }
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                context.startActivity(browserIntent);
                // Returning false tells WebView that no new window was created, so the link opens
                // only in the outside app.
                return false;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only for debuggable builds. The setting is static, so it
            // applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(AdvancedWebView.this);
            }
        });
        addJavascriptInterface(new JsBridge(), "Android");
    }

    public static void onPageLoaded(final AdvancedWebView advancedWebView) {
        advancedWebView.initBridge();
    }

    /**
     * Posting runs the load on the view's UI thread even when called from a bridge thread. The
     * argument text is spliced in unquoted: callJs("f", "1, {}") loads javascript:f(1, {}).
     */
    public final void callJs(final String functionName, final String functionCall) {
        post(new Runnable() {
            @Override
            public void run() {
                final String urlLoaded = "javascript:" + functionName + "(" + functionCall + ")";
                AdvancedWebView.this.loadUrl(urlLoaded);
            }
        });
    }

    public class JsBridge {

        public JsBridge() {
        }

        @JavascriptInterface
        public void openUrlExternal(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    JsonParser parser = GsonTools.getJsonParser();
                    JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                    JsonObject payload = jsonObject.get("payload").getAsJsonObject();
                    String url = UrlTools.fixUrl(payload.get("url").getAsString());

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browserIntent);
                }
            });
        }

        @JavascriptInterface
        public void openUrlInApp(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    JsonParser parser = GsonTools.getJsonParser();
                    JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                    JsonObject payload = jsonObject.get("payload").getAsJsonObject();
                    String url = UrlTools.fixUrl(payload.get("url").getAsString());

                    UrlTools.openUrlInternally(getContext(), url, R.color.colorPrimary);
                }
            });
        }

    }
}
