/*
 * Hosts a web page in a WebView and gives the page a small native bridge. newInstance stores the
 * URL and two flags as arguments, and onViewCreated reads them, sets up the WebView and starts
 * loading. When progress first reaches 100, initBridge passes platform data to the page through
 * callJs. In the default mode (neither live nor normal), a countdown then runs on the shared
 * handler and ends by showing a close button. Page calls reach JsBridge under the name "Android";
 * the open and share calls act only while the shown page keeps the starting URL's origin. The
 * nested InternalWebviewFragment is a simpler viewer that pops its parent's child back stack.
 */
package co.evrato.fancompanion.ui.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.ShareTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.util.Observer;

/**
 * Most members touch webView, which exists only after onViewCreated, so handleBack, callJs and the
 * bridge methods need the view to have been created first.
 */
public class AdvancedWebviewFragment extends Fragment {

    public static final String TAG = AdvancedWebviewFragment.class.getSimpleName();
    public static final String KEY_URL = "key_url";

    public static final String KEY_LIVE = "KEY_LIVE";
    public static final String KEY_IS_NORMAL_WEB_VIEW = "KEY_IS_NORMAL_WEB_VIEW";

    public WebView webView;
    public Observer closeObserver;
    public boolean pageLoaded;
    public boolean live;
    public boolean normalWebView;

    /**
     * Drives the close countdown. showCloseUI clears every pending message on it before
     * restarting, so only one countdown chain runs at a time.
     */
    public Handler handler = new Handler();

    public ImageView closeButton;
    public TextView closeCountdown;
    /**
     * Starts at 10 by default, and showCloseUI can overwrite it with the page's value. The
     * countdown decrements it once per run, even on the final run.
     */
    public int secondsLeft = 10;

    /**
     * Pending file-chooser callbacks. Each is cleared after it gets its result, so the next
     * chooser starts with a free slot.
     */
    public ValueCallback uploadMessage = null;
    public ValueCallback<Uri[]> uploadMessageLollipop = null;

    /**
     * Shows the seconds left and reposts itself once a second until the count reaches zero, then
     * swaps the label for the close button. With the default 10, the labels show 10 down to 1, and
     * the 11th run reveals the button, about ten seconds after start.
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                String countdownLabel;
                try {
                    // Both the lookup and the formatting can throw, for example on a missing or
                    // badly formed template; the bare number is then used instead.
                    countdownLabel = String.format(AppSetup.getString("ssto_countdown_text"), secondsLeft);
                } catch (Exception e) {
                    countdownLabel = String.valueOf(secondsLeft);
                }
                closeCountdown.setText(countdownLabel);
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                closeCountdown.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }

            secondsLeft--;
        }
    };

    /**
     * Fragment arguments are restored when the fragment is recreated, so the URL and flags are
     * read back from there rather than kept in constructor fields.
     */
    public static AdvancedWebviewFragment newInstance(String url, boolean isLive, boolean isNormalWebView) {
        AdvancedWebviewFragment fragment = new AdvancedWebviewFragment();

        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_LIVE, isLive);
        args.putBoolean(KEY_IS_NORMAL_WEB_VIEW, isNormalWebView);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns true when the back press was used for web history; false tells the caller to handle
     * back itself.
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public void jsReadyToClose() {
        // Through callJs this becomes the URL javascript:MercuryBridge._bridge("event",
        // {"eventName":"readyToClose"}).
        final String functionCall = "\"event\", {\"eventName\":\"readyToClose\"}";
        callJs("MercuryBridge._bridge", functionCall);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 289 is the request code onShowFileChooser passes to startFileChooserForResult. That
        // launch goes through the activity, so this method runs only if the host activity passes
        // the result on to this fragment.
        if(requestCode==289){
            if(uploadMessageLollipop==null)return;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result into an array of Uris, or null when the picker was
                // cancelled. The WebView expects each callback to receive exactly one value.
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            uploadMessageLollipop=null;
        }else if(requestCode==288){
            if(uploadMessage==null)return;
            // A cancelled pick, or one that returns no intent, sends null to the callback.
            Uri result=intent!=null&&resultCode==Activity.RESULT_OK?intent.getData():null;
            uploadMessage.onReceiveValue(result);
            uploadMessage=null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is static and covers every WebView in the process; it is on only when
            // the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                Context context = view.getContext();
                try {
                    Intent intent;
                    if(result.getType() == WebView.HitTestResult.EMAIL_TYPE) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + data));
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A newer chooser request replaces an older one. The older callback gets null
                // first, so the page it belongs to is not left waiting.
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                    uploadMessageLollipop = null;
                }

                uploadMessageLollipop = filePathCallback;


                boolean canContinue = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    intent = Intent.createChooser(intent, "File chooser");

                    // Returns true only if an activity took the intent. On false the callback is
                    // dropped and the WebView is told the request was not handled.
                    canContinue = startFileChooserForResult(intent, 289);

                    if (!canContinue) {
                        uploadMessageLollipop = null;
                    }
                }

                return canContinue;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // pageLoaded is set only here and is never cleared, so the bridge init and the
                // countdown happen once per fragment, on the first full load. Later navigations do
                // not repeat them. The flags read here are assigned later in onViewCreated; that
                // works because loading runs asynchronously and reports progress afterwards.
                if (!pageLoaded && newProgress == 100) {
                    pageLoaded = true;
                    initBridge();
                    // closeCountdown exists only when normalWebView is false, and this check keeps
                    // the countdown from starting without it.
                    if ((!live) && (!normalWebView)) {
                        closeCountdown.setVisibility(View.VISIBLE);
                        handler.post(countdownRunnable);
                    }
                }
            }
        });
        webView.addJavascriptInterface(new AdvancedWebviewFragment.JsBridge(), "Android");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop on, third-party cookies are allowed per WebView. Older versions only
            // have the global cookie switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // getArguments() is assumed non-null, which holds when the fragment comes from
        // newInstance.
        webView.loadUrl(getArguments().getString(KEY_URL));

        live = getArguments().getBoolean(KEY_LIVE);
        normalWebView = getArguments().getBoolean(KEY_IS_NORMAL_WEB_VIEW);

        if (!normalWebView) {
            closeButton = view.findViewById(R.id.close_button);
            closeCountdown = view.findViewById(R.id.close_countdown);

            // Fixes the label's minimum width at its first laid-out width plus 10 px, so it keeps
            // its size as the text shortens (for example from "10" to "9"). The listener removes
            // itself, so this runs once.
            closeCountdown.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    closeCountdown.setMinWidth(width + 10);
                    closeCountdown.removeOnLayoutChangeListener(this);
                }
            });
            setupCloseButton();
        }
    }

    /**
     * Launches through the host activity and reports whether an activity accepted the intent. It
     * returns false when the fragment is detached or when nothing can handle the intent.
     */
    public boolean startFileChooserForResult(Intent intent, int requestCode) {
        boolean canContinue = false;

        if (getActivity() != null) {
            try {
                getActivity().startActivityForResult(intent, requestCode);
                canContinue = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        return canContinue;
    }

    public void setCloseObserver(Observer closeObserver) {
        this.closeObserver = closeObserver;
    }

    public final void initBridge() {
        JsonObject initJson = new JsonObject();
        initJson.addProperty("platformName", "android");
        // The page receives compact JSON such as
        // {"platformName":"android","appVersion":"4.1.0","platformVersion":"<release>"} as the
        // single argument to MercuryBridge._init.
        initJson.addProperty("appVersion", "4.1.0");
        initJson.addProperty("platformVersion", Build.VERSION.RELEASE);
        callJs("MercuryBridge._init", initJson.toString());
    }

    public final void setupCloseButton() {
        // With no configured image, the close button keeps the image from its layout. The
        // configured URL goes through UrlTools.fixUrl before Picasso loads it.
        String closeButtonUrl = AppSetup.getString("ssto_close_button_image");
        if (!TextUtils.isEmpty(closeButtonUrl)) {
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(closeButtonUrl))
                    .into(closeButton);
        }

        closeButton.setOnClickListener(__ -> {
            if (closeObserver != null) {
                // Notifies with two null arguments, so the observer has to act on the call alone.
                // With no observer set, a tap does nothing.
                closeObserver.update(null, null);
            }
        });
    }

    /**
     * Builds a javascript: URL out of the function name and the raw argument text, which must
     * already be valid script. It posts to the UI thread because the WebView is used there, and it
     * does nothing once the fragment is detached.
     */
    public final void callJs(final String functionName, final String functionCall) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                final String urlLoaded = "javascript:" + functionName + "(" + functionCall + ")";
                MLog.d(TAG, "callJsFunction " + urlLoaded);
                webView.loadUrl(urlLoaded);
            });
        }
    }

    public static class InternalWebviewFragment extends Fragment {

        public static InternalWebviewFragment newInstance(String url) {
            InternalWebviewFragment fragment = new InternalWebviewFragment();

            Bundle args = new Bundle();
            args.putString(KEY_URL, url);
            fragment.setArguments(args);

            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_advanced_webview_internal, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Only JavaScript and autoplay are set here: no bridge, no chrome client and no cookie
            // setup. When the URL argument is missing, the view stays blank.
            WebView webView = view.findViewById(R.id.webview);
            if (getArguments() != null) {
                String url = getArguments().getString(KEY_URL);
                if (url != null) {
                    webView.setWebViewClient(new WebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    // setMediaPlaybackRequiresUserGesture exists from API 17, which is the first
                    // level above JELLY_BEAN.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    }
                    webView.loadUrl(url);
                }
            }

            //Setup back button
            view.setFocusableInTouchMode(true);
            // Key events reach a view's listener only when it has focus, so focus is requested
            // here.
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popParentBackStack();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            view.findViewById(R.id.back_button).setOnClickListener(__ -> popParentBackStack());
        }

        public final void popParentBackStack() {
            // Requires the fragment to sit inside a parent fragment's child manager. Both the back
            // key and the back button come through here.
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Whether the page shown has the origin (scheme, host and port) of the URL this fragment was
     * opened with: the bridge opens and shares only for that page's own site.
     */
    public boolean isOwnOrigin() {
        String shownUrl = webView.getUrl();
        if (shownUrl == null) {
            return false;
        }
        Uri shown = Uri.parse(shownUrl);
        Uri own = Uri.parse(getArguments().getString(KEY_URL));
        return TextUtils.equals(shown.getScheme(), own.getScheme())
                && TextUtils.equals(shown.getHost(), own.getHost())
                && shown.getPort() == own.getPort();
    }

    /**
     * The WebView calls these methods on a thread other than the UI thread. Each one that touches
     * views or webView therefore moves its work to the UI thread, and isOwnOrigin is checked
     * there.
     */
    public class JsBridge {

        public JsBridge() {
        }

        @JavascriptInterface
        public void openUrlExternal(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOwnOrigin()) {
                            return;
                        }
                        MLog.d(TAG, "openUrlExternal " + json);
                        JsonParser parser = GsonTools.getJsonParser();
                        // Expects JSON such as {"payload":{"url":"..."}}. Input that doesn't
                        // parse, or that lacks payload or url, makes Gson throw inside the
                        // runnable.
                        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                        JsonObject payload = jsonObject.get("payload").getAsJsonObject();
                        String url = UrlTools.fixUrl(payload.get("url").getAsString());

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openUrlInApp(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOwnOrigin()) {
                            return;
                        }
                        MLog.d(TAG, "openUrlInApp " + json);
                        JsonParser parser = GsonTools.getJsonParser();
                        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                        JsonObject payload = jsonObject.get("payload").getAsJsonObject();
                        String url = UrlTools.fixUrl(payload.get("url").getAsString());

                        // Opens the URL inside the app with the primary color, not in an outside
                        // browser.
                        UrlTools.openUrlInternally(getActivity(), url, R.color.colorPrimary);
                    }
                });
            }
        }

        @JavascriptInterface
        public void share(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOwnOrigin()) {
                            return;
                        }
                        MLog.d(TAG, "share " + json);
                        JsonParser parser = GsonTools.getJsonParser();
                        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                        JsonObject payload = jsonObject.get("payload").getAsJsonObject();

                        // A newline goes in only after existing text, so nothing starts with a
                        // blank line. {"text":"Hi","url":"u"} gives "Hi\nu", {"imageUrl":"i"}
                        // gives "i", and an empty payload shares "".
                        String content = "";
                        if (payload.has("text")) {
                            content += payload.get("text").getAsString();
                        }
                        if (payload.has("imageUrl")) {
                            if (!TextUtils.isEmpty(content)) {
                                content += "\n";
                            }
                            content += payload.get("imageUrl").getAsString();
                        }
                        if (payload.has("url")) {
                            if (!TextUtils.isEmpty(content)) {
                                content += "\n";
                            }
                            content += payload.get("url").getAsString();
                        }

                        ShareTools.share(AdvancedWebviewFragment.this.getActivity(), content);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showCloseUI(String json) {
            // live and normalWebView are read here on the bridge thread, before the hop to the UI
            // thread.
            if (normalWebView) {
                return;
            }

            if (!live) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Once the button is visible, later requests are ignored, so a countdown
                        // can't hide it again.
                        if (closeButton.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        JsonParser parser = GsonTools.getJsonParser();
                        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                        // Here the payload is a bare number, for example {"payload":5}. A value of
                        // 0 or less makes the first run hide the label and show the button at
                        // once, and the label is never made visible.
                        secondsLeft = jsonObject.get("payload").getAsInt();
                        MLog.d(TAG, "showCloseUI seconds=" + secondsLeft);
                        // Cancels any countdown still running before this one starts, so two
                        // chains never decrement secondsLeft together.
                        handler.removeCallbacksAndMessages(null);
                        handler.post(countdownRunnable);
                        if (secondsLeft > 0) {
                            closeCountdown.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
