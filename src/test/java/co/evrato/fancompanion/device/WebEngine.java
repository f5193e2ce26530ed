/*
 * Runs a small browser for the test device. DeviceWebView posts each app call through post;
 * navigate fetches the page with HttpURLConnection, handling redirects itself; show parses the
 * HTML into a Page, builds a Rhino scope for it, runs its inline scripts and load listeners, then
 * calls the app's clients. One engine at a time lives in running, set by start, and pages are kept
 * per WebView in a weak map. The test side reads that map through texts and tap, and tap ends in
 * click, which either runs an onclick script or navigates as the page would. Every Rhino call
 * enters and exits its own Context on the calling thread.
 */
package co.evrato.fancompanion.device;

import android.app.Application;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page side of the device's web views ({@link DeviceWebView}), while a {@link Device} runs: fetches each page from
 * its server as a WebView would (its user agent and cookies, redirects; the app's WebViewClient asked first about the
 * navigations a page makes), keeps the page's texts, buttons and links, runs its scripts and the app's javascript:
 * calls in Rhino with the JS interfaces the app added (their @JavascriptInterface methods), and tells the app's
 * WebViewClient and WebChromeClient as the page starts and finishes. A user taps a page's button or link by its text.
 */
final class WebEngine {

    /**
     * Matches comments, declarations such as a doctype, and start or end tags. Group 1 is "/" for
     * end tags, group 2 the tag name and group 3 the rest inside the brackets. Comments and
     * declarations leave group 2 null, so Page skips them.
     */
    private static final Pattern TAG = Pattern.compile("<!--.*?-->|<![^>]*>|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>", Pattern.DOTALL);
    /**
     * Only double-quoted attribute values are read; single-quoted, unquoted and bare attributes
     * are dropped.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * Void elements become nodes but are never opened, so text that follows them goes to their
     * parent.
     */
    private static final List<String> EMPTY = Arrays.asList("img", "br", "meta", "input", "hr", "link");
    /**
     * Makes window and self the global object, collects load listeners in __load for show to call
     * after the scripts, and silences console; listeners for any other event type are dropped.
     */
    private static final String PRELUDE = "var window = this, self = this, __load = [];"
            + "function addEventListener(type, listener) { if (type == 'load') __load.push(listener); }"
            + "var console = {log: function () {}, warn: function () {}, error: function () {}};";

    /**
     * The single engine in use; start replaces it, and everything static here reads it.
     */
    private static WebEngine running;

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    /**
     * Weak keys, so a WebView the test no longer holds can be collected together with its page.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<>();

    private WebEngine(PrintStream out) {
        this.out = out;
    }

    /** Web views load their pages from now on, for this application (this test). */
    static void start(PrintStream out) {
        running = new WebEngine(out);
    }

    /** Work a WebView does after the call the app made, posted to the main thread as a WebView posts it. */
    static void post(Consumer<WebEngine> work) {
        WebEngine engine = running;
        // Work is dropped when no engine was started, or when the engine belongs to an earlier
        // test's application.
        if (engine != null && engine.app == RuntimeEnvironment.getApplication()) {
            // Posted rather than run at once, so the app's call returns before the page loads, and
            // the page work happens when the main looper runs.
            new Handler(Looper.getMainLooper()).post(() -> work.accept(engine));
        }
    }

    /** The texts of the page the web view shows. */
    static List<String> texts(WebView view) {
        // No engine or no page gives an empty list.
        Page page = running == null ? null : running.pages.get(view);
        List<String> texts = new ArrayList<>();
        if (page != null) {
            for (Node node : page.nodes) {
                // Each node holds only the text directly inside it, so a parent and its child give
                // separate entries; nodes inside head or title and empty texts are skipped.
                if (!node.hidden && node.text().length() > 0) {
                    texts.add(node.text());
                }
            }
        }
        return texts;
    }

    /** Taps the button or link with this text on a page shown under root; false if none shows it. */
    static boolean tap(View root, String text) {
        // isShown is false when this view or any ancestor is not visible, so nothing under it can
        // be tapped.
        if (running == null || !root.isShown()) {
            return false;
        }
        // A web view with no on-screen area, such as one never laid out, is skipped.
        if (root instanceof WebView && root.getGlobalVisibleRect(new Rect())) {
            Page page = running.pages.get(root);
            for (Node node : page == null ? new ArrayList<Node>() : page.nodes) {
                // A node can be tapped when it has an onclick or is an a tag, and its
                // whitespace-collapsed text equals the given text exactly; the first such node in
                // document order wins.
                if (!node.hidden && node.text().equals(text) && (node.attributes.containsKey("onclick") || node.tag.equals("a"))) {
                    running.click((WebView) root, page, node);
                    return true;
                }
            }
        }
        // Depth first, so the first web view in child order that shows the text takes the tap.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- what a WebView does

    /** Loads the URL (a javascript: URL runs in the page shown); push adds it to the view's back history. */
    void navigate(WebView view, String url, boolean fromPage, boolean push) {
        // A null URL, such as goBack reading no original URL, loads nothing.
        if (url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            evaluate(view, url.substring("javascript:".length()), null);
            return;
        }
        // Only navigations the page makes ask the app's WebViewClient first; redirect hops below
        // ask it every time.
        if (fromPage && overridden(view, url)) {
            return;
        }
        out.println("web view loads " + url);
        String body;
        try {
            // hops counts redirects; on the tenth redirect the Location is no longer followed, and
            // the 3xx response's body is shown as the page.
            for (int hops = 0; ; hops++) {
                // The fragment is cut for the request only; url keeps it, for location.hash and
                // the history.
                HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("#.*", "")).openConnection();
                // Redirects are followed here, one hop at a time, so that each hop sends its own
                // cookies and can be overridden by the app.
                connection.setInstanceFollowRedirects(false);
                if (view.getSettings().getUserAgentString() != null) {
                    connection.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
                }
                // Cookies are read and stored against the URL of the current hop, so a cookie set
                // during a redirect is sent on to the next hop.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                int status = connection.getResponseCode();
                for (String cookie : connection.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<>())) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                String location = connection.getHeaderField("Location");
                // status / 100 is 3 for any 3xx, for example 302 / 100 = 3. A relative Location is
                // resolved against the current URL, so "/b" from a page at /a/x goes to /b on the
                // same host.
                if (status / 100 == 3 && location != null && hops < 10) {
                    url = new URL(new URL(url), location).toString();
                    if (overridden(view, url)) {
                        return;
                    }
                    continue;
                }
                // For 4xx and 5xx responses the error body is shown; a null error stream gives an
                // empty page.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the response declares.
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                break;
            }
        } catch (IOException | IllegalArgumentException e) {
            out.println("web view: " + url + " not loaded: " + e);
            // The page is still shown, so the app's clients still get their started and finished
            // calls.
            body = "<p>Webpage not available</p>";
        }
        if (push) {
            // The URL pushed is the final one, after any redirects.
            Shadow.<DeviceWebView>extract(view).pushEntryToHistory(url);
        }
        show(view, url, body);
    }

    /** Shows the HTML as the page at url: started, its scripts run, the load event, loaded. */
    void show(WebView view, String url, String html) {
        Page page = new Page(url, html);
        // The new page replaces the old one before any client is called, so texts and tap already
        // see it during onPageStarted.
        pages.put(view, page);
        DeviceWebView shadow = Shadow.extract(view);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        // The scope is built after onPageStarted, so interfaces the app adds there are available
        // to the page's scripts.
        page.scope = scope(view, page);
        // Inline scripts run in document order, but only once the whole page is parsed, so
        // getElementById finds elements that come after the script.
        for (String script : page.scripts) {
            run(page, script);
        }
        run(page, "__load.forEach(function (listener) { listener(); });");
        if (chrome != null) {
            // Progress is reported once, at 100, with no intermediate values.
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    void reload(WebView view) {
        Page page = pages.get(view);
        if (page != null) {
            // The page is refetched without pushing it to the history again; views with no page do
            // nothing.
            navigate(view, page.url, false, false);
        }
    }

    void evaluate(WebView view, String script, ValueCallback<String> callback) {
        Page page = pages.get(view);
        // With no page the result is null, and the callback gets "null".
        Object result = page == null ? null : run(page, script);
        if (callback != null) {
            Context cx = enter();
            try {
                // Undefined and null give "null"; anything else goes through JSON.stringify, so 2
                // gives "2" and the string a gives "\"a\"".
                callback.onReceiveValue(result == null || result instanceof Undefined ? "null"
                        : String.valueOf(NativeJSON.stringify(cx, page.scope, result, null, null)));
            } finally {
                Context.exit();
            }
        }
    }

    private void click(WebView view, Page page, Node node) {
        // onclick takes priority over href when a node has both.
        if (node.attributes.containsKey("onclick")) {
            run(page, node.attributes.get("onclick"));
        } else {
            // href is resolved against the page's URL, and the load counts as made by the page, so
            // the app may override it.
            navigate(view, resolve(page.url, node.attributes.get("href")), true, true);
        }
    }

    private boolean overridden(WebView view, String url) {
        WebViewClient client = Shadow.<DeviceWebView>extract(view).getWebViewClient();
        // Every request it builds claims a main-frame GET made with a gesture and no redirect,
        // even for the redirect hops in navigate.
        return client != null && client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    private static String resolve(String base, String href) {
        try {
            // A relative href becomes absolute against the page; if the base or href cannot be
            // parsed, the href is returned unchanged.
            return new URL(new URL(base), href).toString();
        } catch (IOException e) {
            return href;
        }
    }

    // ---- the page's scripts

    private static Context enter() {
        Context cx = Context.enter();
        // -1 puts Rhino in interpreted mode, and the language level is ES6.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** The page's global object: the JS interfaces, document.getElementById, location, window's load event. */
    private Scriptable scope(WebView view, Page page) {
        Context cx = enter();
        try {
            // The standard JS objects, but without Rhino's access to Java packages.
            ScriptableObject scope = cx.initSafeStandardObjects();
            for (Map.Entry<String, Object> bridge : Shadow.<DeviceWebView>extract(view).interfaces.entrySet()) {
                // Interfaces go in the order the app added them; each one shows up as a global
                // under its name.
                scope.put(bridge.getKey(), scope, bridge(cx, scope, bridge.getValue()));
            }
            Scriptable document = cx.newObject(scope);
            // Returns an Element for the first node with that id in document order, or null when
            // there is none.
            document.put("getElementById", document, function(scope, args -> {
                for (Node node : page.nodes) {
                    if (node.id != null && node.id.equals(Context.toString(args[0]))) {
                        return new Element(node);
                    }
                }
                return null;
            }));
            scope.put("document", scope, document);
            Scriptable location = cx.newObject(scope);
            Uri uri = Uri.parse(page.url);
            location.put("href", location, page.url);
            // Missing URI parts become empty strings; hash and search carry their leading '#' and
            // '?' as a browser gives them.
            location.put("hash", location, uri.getFragment() == null ? "" : "#" + uri.getFragment());
            location.put("search", location, uri.getQuery() == null ? "" : "?" + uri.getQuery());
            location.put("pathname", location, uri.getPath() == null ? "" : uri.getPath());
            location.put("host", location, uri.getHost() == null ? "" : uri.getHost());
            scope.put("location", scope, location);
            // The prelude runs after document and location are set, and before any page script.
            cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
            return scope;
        } finally {
            Context.exit();
        }
    }

    /** A JS interface as the page sees it: its @JavascriptInterface methods, called with the page's arguments. */
    private static Scriptable bridge(Context cx, Scriptable scope, Object target) {
        Scriptable object = cx.newObject(scope);
        // getMethods gives public methods, inherited ones included; only those annotated
        // @JavascriptInterface are exposed, each under its Java name.
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                // Needed so that public methods on a class that is not itself public can still be
                // invoked.
                method.setAccessible(true);
                object.put(method.getName(), object, function(scope, args -> {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Each argument is converted to its parameter's type; missing arguments
                        // become null, and extra ones are dropped.
                        values[i] = i < args.length ? Context.jsToJava(args[i], types[i]) : null;
                    }
                    try {
                        Object result = method.invoke(target, values);
                        // A null result, or a void method, gives undefined in JS.
                        return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                    } catch (InvocationTargetException e) {
                        // A runtime exception from the app's method is rethrown as it is, and a
                        // checked one is wrapped, so it fails the test rather than going to the
                        // web console.
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
        return object;
    }

    private interface Body {
        Object call(Object[] args);
    }

    /**
     * Wraps a Java body as a JS function with the scope's Function prototype, so it behaves like
     * any page function; the call's this is ignored.
     */
    private static BaseFunction function(Scriptable scope, Body body) {
        BaseFunction function = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                return body.call(args);
            }
        };
        function.setParentScope(scope);
        function.setPrototype(ScriptableObject.getFunctionPrototype(scope));
        return function;
    }

    /** Runs a script of the page; an error in it goes to the console, as a browser's does, not to the app. */
    private Object run(Page page, String script) {
        Context cx = enter();
        try {
            // The page URL is the source name, so console messages and errors name the page they
            // came from.
            return cx.evaluateString(page.scope, script, page.url, 1, null);
        } catch (WrappedException e) {
            // Java exceptions that Rhino wrapped go back to the caller: runtime ones unwrapped,
            // others as the wrapper.
            throw e.getWrappedException() instanceof RuntimeException ? (RuntimeException) e.getWrappedException() : e;
        } catch (RhinoException e) {
            // Only errors of the script itself are logged; the caller then gets null, as for a
            // script with no value.
            out.println("web console: " + e.getMessage() + " (" + page.url + ")");
            return null;
        } finally {
            Context.exit();
        }
    }

    // ---- the page

    private static final class Node {
        final String tag;
        final String id;
        final Map<String, String> attributes;
        /**
         * True inside head or title, or under any hidden node; such nodes never show in texts and
         * can't be tapped.
         */
        final boolean hidden;
        /**
         * Only the text directly inside this element, appended while parsing; Element can replace
         * it.
         */
        final StringBuilder text = new StringBuilder();

        Node(String tag, Map<String, String> attributes, boolean hidden) {
            this.tag = tag;
            this.attributes = attributes;
            this.id = attributes.get("id");
            this.hidden = hidden;
        }

        String text() {
            // Trimmed, with whitespace runs collapsed, so "  Play\n now " gives "Play now".
            return text.toString().trim().replaceAll("\\s+", " ");
        }
    }

    /** document.getElementById's answer: its text can be read and set. */
    private static final class Element extends ScriptableObject {
        private final Node node;

        Element(Node node) {
            this.node = node;
        }

        @Override
        public String getClassName() {
            return "HTMLElement";
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Gives the raw text, uncollapsed, and only the node's own text, not its children's;
            // every other property goes to the normal object.
            return name.equals("textContent") || name.equals("innerText") ? node.text.toString() : super.get(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (name.equals("textContent") || name.equals("innerText")) {
                // Replaces the node's text, so later calls to texts and tap see the new value.
                node.text.setLength(0);
                node.text.append(Context.toString(value));
            } else {
                super.put(name, start, value);
            }
        }
    }

    private static final class Page {
        final String url;
        final List<Node> nodes = new ArrayList<>();
        final List<String> scripts = new ArrayList<>();
        /**
         * Null until show builds it, which is before any script of the page runs.
         */
        Scriptable scope;

        /** Elements in document order, each with the text directly inside it; script contents kept to run. */
        Page(String url, String html) {
            this.url = url;
            Deque<Node> open = new ArrayDeque<>();
            Matcher tag = TAG.matcher(html);
            int at = 0;
            while (tag.find()) {
                if (!open.isEmpty()) {
                    // Text between tags goes to the innermost open element; text outside every
                    // element is dropped.
                    open.peek().text.append(decode(html.substring(at, tag.start())));
                }
                at = tag.end();
                if (tag.group(2) == null) {
                    continue;
                }
                String name = tag.group(2).toLowerCase();
                if (!tag.group(1).isEmpty()) {
                    // Pops until it reaches an element of the same name, so in <div><p>a</div>
                    // both p and div close; an end tag with no open match closes everything.
                    while (!open.isEmpty() && !open.pop().tag.equals(name)) {
                        // closes what the end tag closes
                    }
                } else if (name.equals("script") || name.equals("style")) {
                    // Script and style contents are skipped as raw text up to their closing tag,
                    // matched case-insensitively, so a '<' inside them is not read as a tag; with
                    // no closing tag, skipping runs to the end of the document.
                    int end = html.toLowerCase().indexOf("</" + name, at);
                    end = end < 0 ? html.length() : end;
                    // Scripts with a src attribute are neither fetched nor run; style contents are
                    // only skipped.
                    if (name.equals("script") && !tag.group(3).contains("src=")) {
                        scripts.add(html.substring(at, end));
                    }
                    // Moves past the closing tag's '>'; when no '>' follows, indexOf gives -1, so
                    // +1 gives 0 and max keeps end. region restarts the matcher there.
                    at = Math.max(end, html.indexOf('>', end) + 1);
                    tag.region(at, html.length());
                } else {
                    Map<String, String> attributes = new LinkedHashMap<>();
                    Matcher attribute = ATTRIBUTE.matcher(tag.group(3));
                    while (attribute.find()) {
                        attributes.put(attribute.group(1).toLowerCase(), decode(attribute.group(2)));
                    }
                    // Script and style make no nodes; head, title and everything under a hidden
                    // node are hidden.
                    Node node = new Node(name, attributes, name.equals("head") || name.equals("title")
                            || (!open.isEmpty() && open.peek().hidden));
                    nodes.add(node);
                    // Void and self-closing elements are not opened, so they never hold text.
                    if (!EMPTY.contains(name) && !tag.group(3).endsWith("/")) {
                        open.push(node);
                    }
                }
            }
        }

        private static String decode(String text) {
            // Handles decimal numeric references and amp, lt, gt, quot and nbsp, with nbsp
            // becoming a plain space; any other entity is left as written, so "a &lt; b" gives "a
            // < b".
            Matcher entity = Pattern.compile("&(#?[a-zA-Z0-9]+);").matcher(text);
            StringBuffer decoded = new StringBuffer();
            while (entity.find()) {
                String name = entity.group(1);
                String value = name.startsWith("#") ? String.valueOf((char) Integer.parseInt(name.substring(1)))
                        : name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">"
                        : name.equals("quot") ? "\"" : name.equals("nbsp") ? " " : entity.group();
                // quoteReplacement keeps a '$' or '\' in the decoded value from being read as a
                // group reference.
                entity.appendReplacement(decoded, Matcher.quoteReplacement(value));
            }
            entity.appendTail(decoded);
            return decoded.toString();
        }
    }
}
