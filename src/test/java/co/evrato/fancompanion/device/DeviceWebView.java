/*
 * Extends Robolectric's WebView shadow so that each app call it records is followed by page work
 * posted through WebEngine.post. That work runs later on the main looper, and only while a
 * WebEngine is started for the current application. JS interfaces the app adds or removes are
 * mirrored into the interfaces map, which WebEngine reads when it builds a page's script scope.
 * Measurement and layout go to View's own code so the view gets a real size and frame, which
 * WebEngine.tap needs before it will find anything in it.
 */
package co.evrato.fancompanion.device;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's WebView (registered in robolectric.properties): Robolectric's, which records what the app asks of it,
 * plus the page work a WebView does afterwards on the main thread, done by {@link WebEngine} while a {@link Device}
 * runs: loading the page, running its scripts and the app's javascript: calls, reload and back.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    /**
     * The WebView this shadow belongs to; WebEngine keys its pages by it, and View's measure and
     * frame code runs on it.
     */
    @RealObject
    private WebView view;
    /** The JS interfaces the app added, by the name the page calls them. */
    final Map<String, Object> interfaces = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        // Robolectric's shadow still records the interface, so its getters keep answering as
        // before.
        super.addJavascriptInterface(object, name);
        // Only pages shown after this call see the interface, because a page's scope is built
        // once, in WebEngine.show; a second add under the same name replaces the object but keeps
        // its place in the map's order.
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        // As with adding, the page already shown keeps the object in its scope until the next page
        // is shown.
        interfaces.remove(name);
    }

    /** Takes the room its parent gives it, as a WebView showing a page does (Robolectric's measures nothing). */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension cannot be called from the shadow directly, so it goes by
        // reflection; getDefaultSize gives the spec's size for EXACTLY or AT_MOST (an AT_MOST 1080
        // spec gives 1080) and 0 for UNSPECIFIED.
        ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, widthMeasureSpec)),
                ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, heightMeasureSpec)));
    }

    /** Takes the frame its parent lays it out in, as View does (a WebView hands this to its engine, Robolectric's keeps none). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The @Direct reflector reaches View's own setFrame past the shadowed one, so the view's
        // bounds change and getGlobalVisibleRect can report an on-screen area; the result is
        // View's answer of whether the frame changed.
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    /**
     * Reflector over View, used only by setFrame above.
     */
    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // a javascript: URL runs in the page shown; the page stays the one loaded
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url, additionalHttpHeaders);
        }
        // fromPage is false, so the app's WebViewClient is not asked shouldOverrideUrlLoading for
        // loads the app itself makes; push adds the final URL, after redirects, to the back
        // history.
        WebEngine.post(engine -> engine.navigate(view, url, false, true));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // With no base URL the page is shown as about:blank; the historyUrl argument is not passed
        // on, so the engine ignores it.
        WebEngine.post(engine -> engine.show(view, baseUrl == null ? "about:blank" : baseUrl, data));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        // Data pages always get about:blank as their URL, so a later reload fetches about:blank,
        // which URL rejects, and the engine then shows its not-available page.
        WebEngine.post(engine -> engine.show(view, "about:blank", data));
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        // The engine refetches the URL of the page it shows, not the one Robolectric recorded.
        WebEngine.post(engine -> engine.reload(view));
    }

    @Implementation
    @Override
    protected void goBack() {
        // Read before super.goBack, which moves the history, so it tells whether there was
        // anywhere to go.
        boolean back = canGoBack();
        super.goBack();
        // Read after super.goBack, so it is the entry the shadow now holds as current.
        String url = getOriginalUrl();
        if (back) {
            // push is false so going back does not add the back target to the history again;
            // nothing is posted when there was no earlier entry.
            WebEngine.post(engine -> engine.navigate(view, url, false, false));
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The callback receives the result as JSON text, or "null" when there is no page or the
        // script gives nothing.
        WebEngine.post(engine -> engine.evaluate(view, script, callback));
    }
}
