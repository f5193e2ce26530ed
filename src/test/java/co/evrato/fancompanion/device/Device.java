package co.evrato.fancompanion.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import stub.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of a run, for the device-script runner and the tests that start the app the same way: launches
 * the manifest's launcher activity under the manifest's Application, follows every activity the app starts or
 * finishes, plays the user's taps and typing, the JS side of the React screens, push messages, deep links and the
 * network. It creates none of the app's classes and sets none of its state.
 */
public final class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private final List<Throwable> backgroundErrors = new ArrayList<>();
    private final PrintStream out;
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();
    private boolean foreground = true;
    private Bitmap frame;
    private long clockAt = System.nanoTime();

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** What the app opened outside itself (browser, custom tab, share sheet), oldest first. */
    private final List<Intent> outside = new ArrayList<>();

    public Device(PrintStream out) {
        this.out = out;
        ShadowPlayServices.installed = false;
        StandInServer.start();
        // the display's frames come as the device's clock moves, as a phone's do, so an endless animation runs along
        ShadowChoreographer.setPaused(true);
        // the device's media player plays whatever it is given (Robolectric decodes nothing) and is listed for tests
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
        WebEngine.start(out);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            synchronized (backgroundErrors) {
                backgroundErrors.add(error);
            }
        });
        // a phone with a camera (the selfie screen's)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // and an accelerometer (the orientation the home screen follows)
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    // ---- steps ----

    /** The launcher: MAIN/LAUNCHER of the manifest. */
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            launch = main.setComponent(new ComponentName(app, info.activityInfo.name));
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(launch, null, -1);
        settle();
    }

    /** The start, then "Not now" to the buzzer promotion that the feed pops up (within the seconds given). */
    public void startPastTheBuzzerPromotion(double seconds) {
        start();
        if (!waitForText("Not now", seconds)) {
            throw new AssertionError("no buzzer promotion within " + seconds + " s");
        }
        tap("\"Not now\"");
    }

    /** A deep link handed to the launcher activity. */
    public void open(String uri) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(launch.getComponent())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(view, null, -1);
        settle();
    }

    /** Idles the main looper in real time, so that the app's threads and the servers go on meanwhile. */
    public void waitSeconds(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // a clock that the frames took ahead of real time still lets the wait's own time pass
        clockAt = Math.min(clockAt, System.nanoTime());
        while (System.nanoTime() < end) {
            sleep(20);
            // the device's clock catches up with the real time passed since it last moved, work included
            // in steps of at most 20 ms, so that what the app runs at intervals runs at each
            for (long millis = (System.nanoTime() - clockAt) / 1_000_000, step; millis > 0; millis -= step) {
                step = Math.min(millis, 20);
                shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
                clockAt += step * 1_000_000;
            }
            follow();
            drawFrame();
        }
        check();
    }

    /** The display's refresh: draws the top window, so that what moves as it is drawn (scrolling pagers) moves on. */
    private void drawFrame() {
        View root = topWindow();
        if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** Waits (in real time, at most timeoutSeconds) until the top window shows the text. */
    public boolean waitForText(String text, double timeoutSeconds) {
        long end = System.nanoTime() + (long) (timeoutSeconds * 1e9);
        while (System.nanoTime() < end) {
            if (visibleTexts().contains(text)) {
                return true;
            }
            waitSeconds(0.1);
        }
        return visibleTexts().contains(text);
    }

    /** Taps a view given by its id name, or "visible text" in quotes (a disabled one does nothing). */
    public void tap(String target) {
        if (target.length() > 1 && target.startsWith("\"") && target.endsWith("\"") && topWindow() != null
                && findText(topWindow(), target.substring(1, target.length() - 1)) == null
                && WebEngine.tap(topWindow(), target.substring(1, target.length() - 1))) {
            settle();
            return;
        }
        View view = find(target);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof android.widget.AdapterView && !row.hasOnClickListeners()) {
            // a row of a list with no listener of its own: the list tells its listener which item was picked
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            settle();
            return;
        }
        tap(view);
    }

    /** Taps the shown view (or the clickable view holding it). */
    public void tap(View view) {
        if (!visible(view)) {
            throw new IllegalStateException("no visible view " + view + "; the top window shows " + visibleTexts());
        }
        View clickable = view.isClickable() ? view : takesClick(view);
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        // a disabled control takes no tap
        if (clickable.isEnabled() && !clickable.performClick() && clickable != view) {
            view.performClick();
        }
        settle();
    }

    /**
     * A finger put on the middle of the view (id name, or "visible text") and dragged by dx, dy pixels, then held
     * still before it lifts, so that what scrolls or pages under it does so without a fling.
     */
    public void swipe(String target, int dx, int dy) {
        View view = find(target);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int steps = 20;
        touch(root, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            touch(root, down, down + 10L * i, MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, y + dy * i / (float) steps);
        }
        touch(root, down, down + 10L * steps + 300, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(root, down, down + 10L * steps + 310, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle();
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes the shown view with that id (a list) by dy pixels, up for a positive dy. */
    public void scroll(String idName, int dy) {
        find(idName).scrollBy(0, dy);
        settle();
    }

    /** Swipes what holds the view (a scrolling page, a list) until the view shows, as a user scrolls to it. */
    public void scroll(String target) {
        View view = offscreen(topWindow(), target);
        if (view == null) {
            throw new IllegalStateException("nothing to scroll to: " + target);
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
    }

    private View offscreen(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        boolean text = target.length() > 1 && target.startsWith("\"") && target.endsWith("\"");
        if (text ? view instanceof TextView && target.substring(1, target.length() - 1).contentEquals(((TextView) view).getText())
                : view.getId() != View.NO_ID && view.getId() == app.getResources().getIdentifier(target, "id", app.getPackageName())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = offscreen(((ViewGroup) view).getChildAt(i), target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The keyboard's action key (search, go, done…) on the text field. */
    public void enter(String idName) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException(idName + " is no text field");
        }
        EditText field = (EditText) view;
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /**
     * Types into the text field with that id, the one text field a view with that id holds, or the one that a shown
     * "label" names; the field takes the focus first, as under a finger.
     */
    public void type(String target, String text) {
        View view = find(target);
        List<EditText> fields = new ArrayList<>();
        for (View holder = view; fields.isEmpty() && holder != null;
                holder = holder.getParent() instanceof View ? (View) holder.getParent() : null) {
            collect(holder, EditText.class, fields);
        }
        if (fields.size() != 1) {
            throw new IllegalStateException(target + " names no one text field");
        }
        fields.get(0).requestFocus();
        settle();
        fields.get(0).setText(text);
        settle();
    }

    /** The back key: the top dialog if one shows, else the top activity. */
    public void back() {
        View window = topWindow();
        Activity top = top();
        if (top != null && window != top.getWindow().getDecorView()) {
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (top != null) {
            top.onBackPressed();
        }
        settle();
    }

    /** Prints the visible texts of the top window and saves its picture as target/run/NAME.png. */
    public List<String> screen(String name) {
        List<String> texts = visibleTexts();
        Activity top = top();
        out.println("screen " + name + " [" + (top == null ? "no activity" : top.getClass().getSimpleName()) + "]: " + texts);
        View root = topWindow();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/run/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            } catch (Exception e) {
                throw new IllegalStateException("cannot save " + file, e);
            }
        }
        return texts;
    }

    /** Calls a ReactBridge method as the JS side would, with the JSON as its ReadableMap argument. */
    public void js(String method, String json) throws Exception {
        Field field = Class.forName(app.getPackageName() + ".RMApplication").getField("reactBridge");
        Object bridge = field.get(null);
        if (bridge == null) {
            throw new IllegalStateException("no React bridge yet: no React screen has started");
        }
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Object[] args = new Object[candidate.getParameterTypes().length];
                if (args.length > 0) {
                    args[0] = Arguments.makeNativeMap(toMap(json));
                }
                candidate.invoke(bridge, args);
                settle();
                return;
            }
        }
        throw new IllegalStateException("ReactBridge has no @ReactMethod " + method);
    }

    /** What the app has emitted to the JS side so far, oldest first: event name and data (none before React starts). */
    public List<Map.Entry<String, Object>> jsEvents() {
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        ReactContext context = host.hasInstance() ? host.getReactInstanceManager().getCurrentReactContext() : null;
        return context == null ? new ArrayList<>()
                : ((DeviceEventManagerModule.RecordingEmitter) context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getEmitted();
    }

    /** Every media player the app made, oldest first. */
    public List<MediaPlayer> mediaPlayers() {
        return new ArrayList<>(mediaPlayers);
    }

    /** The props the shown React component of that name was started with (its "payload" JSON), or null. */
    public String jsProps(String component) {
        View root = topWindow();
        com.facebook.react.ReactRootView view = root == null ? null : findReact(root, component);
        return view == null ? null : view.getAppProperties().getString("payload");
    }

    private static com.facebook.react.ReactRootView findReact(View view, String component) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof com.facebook.react.ReactRootView && component.equals(((com.facebook.react.ReactRootView) view).getJSModuleName())) {
            return (com.facebook.react.ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.facebook.react.ReactRootView found = findReact(((ViewGroup) view).getChildAt(i), component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A push message: the manifest's messaging service gets the JSON object's fields as its data. */
    public void push(String json) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, Object> field : toMap(json).entrySet()) {
            intent.putExtra(field.getKey(), String.valueOf(field.getValue()));
        }
        messaging(intent);
    }

    /** The push service hands the app a new registration token. */
    public void newToken(String token) {
        messaging(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    private void messaging(Intent intent) {
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("no messaging service in the manifest");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(services.get(0).serviceInfo.name);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The home key: the top activity is paused and stopped and the app's process leaves the foreground. */
    public void home() {
        Activity top = top();
        for (Entry entry : stack) {
            if (entry.controller.get() == top && foreground) {
                entry.controller.pause().stop();
            }
        }
        foreground(false);
        settle();
    }

    /** Taps the newest notification: the system starts the activity it opens, in a new task. */
    public void tapNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (newest == null || shown.getPostTime() >= newest.getPostTime()) {
                newest = shown;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("no notification shows");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
        Intent intent = new Intent(shadowOf(newest.getNotification().contentIntent).getSavedIntent());
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
        settle();
    }

    /** Calls a JavascriptInterface method of the top window's web view, as the page's script would. */
    public void page(String bridge, String method, String... args) throws Exception {
        WebView webView = findWebView(topWindow());
        Object target = webView == null ? null : shadowOf(webView).getJavascriptInterface(bridge);
        if (target == null) {
            throw new IllegalStateException("no web view with a bridge " + bridge + " shows");
        }
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JavascriptInterface.class)
                    && candidate.getParameterTypes().length == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(target, (Object[]) args);
                settle();
                return;
            }
        }
        throw new IllegalStateException(bridge + " has no JavascriptInterface " + method);
    }

    /** Whether Google Play services are on the device, as GoogleApiAvailability reports them (none until said). */
    public void playServices(boolean on) {
        ShadowPlayServices.installed = on;
    }

    /** The device's time zone (an id such as Europe/London). */
    public void timeZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
    }

    /**
     * The device's connectivity as ConnectivityManager reports it, with the registered callbacks told; off the
     * network, the device's open connections close and no new one goes through.
     */
    public void network(boolean on) {
        StandInServer.start().network(on);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(on ? info : null);
        shadowOf(manager).setDefaultNetworkActive(on);
        android.net.Network network = manager.getActiveNetwork() != null ? manager.getActiveNetwork()
                : org.robolectric.shadows.ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (on) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        settle();
    }

    /** Swipes a finger across the view (id name or "text") towards left, right, up or down, over 3/4 of its size. */
    public void swipe(String target, String towards) {
        View view = find(target);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float dx = towards.equals("left") ? -0.75f : towards.equals("right") ? 0.75f : 0;
        float dy = towards.equals("up") ? -0.75f : towards.equals("down") ? 0.75f : 0;
        float x = at[0] + view.getWidth() * (0.5f - dx / 2);
        float y = at[1] + view.getHeight() * (0.5f - dy / 2);
        View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + view.getWidth() * dx * i / 10, y + view.getHeight() * dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + view.getWidth() * dx, y + view.getHeight() * dy, 0));
        settle();
    }

    /** Sets the date picker on the top window (month 1-12), as turning its wheels would. */
    public void pickDate(int year, int month, int dayOfMonth) {
        View root = topWindow();
        DatePicker picker = root == null ? null : (DatePicker) findType(root, DatePicker.class);
        if (picker == null) {
            throw new IllegalStateException("no date picker on the top window; it shows " + visibleTexts());
        }
        picker.updateDate(year, month - 1, dayOfMonth);
        settle();
    }

    // ---- what the device shows ----

    public List<Intent> outside() {
        return new ArrayList<>(outside);
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The topmost shown window: a dialog or popup over the activity, or the activity's own. Windows stack by their
     * type (an activity's window under its dialogs, those under popups), then by the order they were added in.
     */
    public View topWindow() {
        View top = null;
        int topType = Integer.MIN_VALUE;
        Activity activity = top();
        for (View root : rootViews()) {
            int type = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
            Activity owner = owner(root);
            // an activity's windows (its own and its dialogs) show while it is the top one
            if (root.isShown() && root.getWidth() > 0 && (owner == null || owner == activity) && type >= topType) {
                top = root;
                topType = type;
            }
        }
        if (top != null) {
            return top;
        }
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        View root = topWindow();
        if (root != null) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** The visible texts of the top activity's own window, under any dialog it shows. */
    public List<String> activityTexts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collectTexts(top.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    // ---- the rest ----

    private View find(String target) {
        View root = topWindow();
        if (root == null) {
            throw new IllegalStateException("nothing shows");
        }
        View found;
        if (target.length() > 1 && target.startsWith("\"") && target.endsWith("\"")) {
            found = findText(root, target.substring(1, target.length() - 1));
        } else {
            int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
            if (id == 0) {
                throw new IllegalStateException("no id named " + target);
            }
            found = findShownById(root, id);
        }
        if (found == null) {
            throw new IllegalStateException("no visible view " + target + " on the top window; it shows " + visibleTexts());
        }
        return found;
    }

    /** Shown and at least partly inside its window (not scrolled or paged out of it). */
    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View findShownById(View view, int id) {
        if (!visible(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShownById(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The one shown clickable view inside a view that is not clickable itself (an ItvButton's body), else the view. */
    private static View takesClick(View view) {
        List<View> shown = new ArrayList<>();
        collect(view, View.class, shown);
        shown.removeIf(child -> !child.isClickable() || !visible(child));
        return shown.size() == 1 ? shown.get(0) : view;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static View findType(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!visible(view)) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            texts.addAll(WebEngine.texts((android.webkit.WebView) view));
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What ActivityManager reports of the app's process: in the foreground or not. */
    private void foreground(boolean on) {
        foreground = on;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper and the display's frames, and follows the activities started or finished meanwhile. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        shadowOf(Looper.getMainLooper()).idle();
        frames();
        follow();
        check();
    }

    /**
     * The display's frames while the app asks for one (layouts, animations), half a second of the device's clock at
     * most, as an endless animation always asks for the next.
     */
    private void frames() {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long passed = 0; passed < 500 && frameScheduled(); passed += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(frame, TimeUnit.MILLISECONDS);
            clockAt += frame * 1_000_000;
        }
    }

    /** Whether the main thread's Choreographer waits for the display's next frame. */
    private static boolean frameScheduled() {
        try {
            Field scheduled = android.view.Choreographer.class.getDeclaredField("mFrameScheduled");
            scheduled.setAccessible(true);
            android.view.Choreographer choreographer = android.view.Choreographer.getMainThreadInstance();
            return choreographer != null && scheduled.getBoolean(choreographer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            runServices();
            Activity top = top();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // Robolectric logs every start twice, in the same order: as an intent (taken above) and, in a list that
                // any activity's shadow reads, with its request code; taken up to this start.
                int requestCode = -1;
                ShadowActivity log = stack.isEmpty() ? null : shadowOf(stack.get(0).controller.get());
                ShadowActivity.IntentForResult forResult;
                while (log != null && (forResult = log.getNextStartedActivityForResult()) != null) {
                    if (forResult.intent == started) {
                        requestCode = forResult.requestCode;
                        break;
                    }
                }
                launch(started, top, requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                Activity activity = entry.controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    destroy(entry.controller);
                    stack.remove(i);
                    ShadowActivity finished = shadowOf(activity);
                    if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
                        shadowOf(entry.caller).receiveResult(entry.controller.getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    Activity below = top();
                    if (below != null && i == stack.size()) {
                        resume(below);
                    }
                    out.println("finished " + activity.getClass().getSimpleName());
                    changed = true;
                    break;
                }
            }
        }
    }

    /** Leaves the app as the system does when it ends the task: every activity destroyed, top first. */
    public void quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).controller.get().isDestroyed()) {
                destroy(stack.get(i).controller);
            }
        }
        stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** The system's side of started services: one instance of each runs every start it is sent; a stop destroys it. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            startService(started);
        }
    }

    /** Destroys the activity and, as the window manager does, removes the windows it leaves open (its dialogs). */
    private void destroy(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        controller.pause().stop().destroy();
        for (View root : rootViews()) {
            if (owner(root) == activity && root.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(root);
            }
        }
    }

    /** The activity a window belongs to (its context, or what that context wraps), or null. */
    private static Activity owner(View root) {
        Context context = root.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void resume(Activity activity) {
        for (Entry entry : stack) {
            if (entry.controller.get() == activity) {
                entry.controller.restart().resume().visible();
                out.println("back to " + activity.getClass().getSimpleName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> matches = app.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo match : matches) {
                if (app.getPackageName().equals(match.activityInfo.packageName)) {
                    component = new ComponentName(app, match.activityInfo.name);
                }
            }
            if (component == null) {
                out.println("outside the app: " + intent);
                outside.add(intent);
                return;
            }
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component.getClassName());
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : new ArrayList<>(stack)) {
                entry.controller.get().finish();
                destroy(entry.controller);
            }
            stack.clear();
        } else {
            Activity top = top();
            if (top != null && foreground) {
                for (Entry entry : stack) {
                    if (entry.controller.get() == top) {
                        entry.controller.pause().stop();
                    }
                }
            }
        }
        foreground(true);
        out.println("starts " + type.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        frames();
    }

    /** A service the app started: one instance per service class until it stops itself, each start handed to it. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void check() {
        synchronized (backgroundErrors) {
            if (!backgroundErrors.isEmpty()) {
                Throwable first = backgroundErrors.remove(0);
                backgroundErrors.clear();
                throw new IllegalStateException("uncaught exception in the app: " + first, first);
            }
        }
    }

    private static Map<String, Object> toMap(String json) {
        JsonElement element = JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json);
        @SuppressWarnings("unchecked")
        Map<String, Object> map = new Gson().fromJson(element, Map.class);
        return map;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
