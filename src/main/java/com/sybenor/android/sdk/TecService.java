/*
 * Runs every SDK request on one background HandlerThread. onStartCommand posts each intent to that
 * thread, and handle() dispatches it by its method extra. connect builds the V8 runtime once and
 * loads the script; the override requests read or write SharedPreferences; every other method is
 * forwarded to the script's TecApi. Because the runtime is used only from that thread, it is never
 * touched concurrently. Every outcome, success or failure, is posted on the EventBus under the
 * request's methodID, so callers can match each reply to its request. onDestroy queues the
 * teardown behind any requests still pending.
 */
package com.sybenor.android.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;
import com.sybenor.android.sdk.js.JsWrapper;
import com.sybenor.android.sdk.js.SocketController;
import com.sybenor.android.sdk.utils.KeyPinStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Tectonic engine. Each SDK call is one start intent; the service downloads the configuration of its service
 * ID and the Tectonic client script it names, runs the script in J2V8 and lets it reach the Tectonic service over
 * the websocket of SocketController. The script's global TecApi has a function per call, (methodID, data); it
 * answers through TecHost: result/error(methodID, json) become a JsonResultEvent, connected(methodID, vars) also the
 * sticky TectonicConnectionEvent, update(changes) a VarUpdateEvent. GetOverrides/SetOverrides are kept here.
 */
public class TecService extends Service {

    public static final int API_VERSION = 2;
    public static final String ARG_METHOD_ID = "methodID";
    public static final String ARG_METHOD = "method";
    public static final String ARG_DATA = "data";
    public static final String ARG_SERVICE_ID = "serviceID";
    /**
     * Formatted with the service ID under Locale.US, so the digits stay ASCII whatever the device
     * locale; for example, service 42 gives a path ending in /config/42.json.
     */
    public static final String CONFIG_URL = "https://tectonic.example/config/%d.json";
    public static final String FN_CONNECT = "connect";
    public static final String FN_GET_VARS = "getVars";
    public static final String FN_GET_OVERRIDES = "GetOverrides";
    public static final String FN_SET_OVERRIDES = "SetOverrides";
    public static final String PREFS = "tectonic_service";
    public static final String KEY_OVERRIDES = "overrides";

    /**
     * Set in onCreate and cleared at the start of onDestroy, before the teardown posted there has
     * run on the engine thread.
     */
    public static boolean running;
    /**
     * Shared by every createIntent call in the process. incrementAndGet keeps each methodID
     * distinct even when intents are built on several threads: the first two requests get the
     * suffixes #1 and #2, whatever their methods.
     */
    public static final AtomicInteger nextID = new AtomicInteger();

    public EventBus eventBus = EventBus.getDefault();
    /**
     * Requests are handled one at a time, in arrival order, on this thread's looper through h.
     */
    public HandlerThread thread;
    public Handler h;
    /**
     * Null until the first connect gets past both downloads; call() treats null as not connected.
     */
    public V8 runtime;
    public SocketController socketController;
    public JSONObject config;
    /**
     * Set only by the first connect, since later connects reuse the runtime and config.
     * GetOverrides reports it as sid, which is 0 before any connect.
     */
    public int serviceID;

    public static boolean isRunning(Context ctx) {
        return running;
    }

    /** Connect to the Tectonic service of serviceID. */
    public static Intent createIntent(Context ctx, int serviceID) {
        // connect carries no data extra. handle reads the service ID from its own extra and uses 0
        // when it is missing.
        return createIntent(ctx, FN_CONNECT, null).putExtra(ARG_SERVICE_ID, serviceID);
    }

    /** Get all vars. */
    public static Intent createIntent(Context ctx) {
        return createIntent(ctx, FN_GET_VARS, null);
    }

    /**
     * The methodID is the method name plus the process-wide counter, so a reply event names both
     * the call and its instance. The data travels in the intent as a JSON string and is parsed
     * back in handle.
     */
    public static Intent createIntent(Context ctx, String method, JSONObject data) {
        Intent intent = new Intent(ctx, TecService.class)
                .putExtra(ARG_METHOD_ID, method + "#" + nextID.incrementAndGet())
                .putExtra(ARG_METHOD, method);
        if (data != null) {
            intent.putExtra(ARG_DATA, data.toString());
        }
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        thread = new HandlerThread("TecService");
        thread.start();
        h = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Posting keeps the network downloads and V8 off the main thread and serializes requests,
        // so a getVars sent right after connect runs only once connect has finished.
        h.post(new Runnable() {
            @Override
            public void run() {
                handle(intent);
            }
        });
        // If the process is killed, the service is not recreated on its own and pending intents
        // are not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared at once, while the teardown below runs only after any request already queued on
        // the handler.
        running = false;
        h.post(new Runnable() {
            @Override
            public void run() {
                // The socket is unbound and destroyed before the runtime is released, because
                // SocketController was built on that runtime.
                if (socketController != null) {
                    socketController.unbind();
                    socketController.destroy();
                }
                if (runtime != null) {
                    runtime.release();
                }
                // quitSafely lets messages already due finish and then ends the looper; anything
                // posted after that is not delivered.
                thread.quitSafely();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs on the engine thread, as every use of the runtime does. */
    private void handle(Intent intent) {
        String methodID = intent.getStringExtra(ARG_METHOD_ID);
        String method = intent.getStringExtra(ARG_METHOD);
        try {
            // Absent data stays null. A malformed string throws JSONException, which reaches the
            // generic catch and is reported as a script error under this methodID.
            JSONObject data = intent.hasExtra(ARG_DATA) ? new JSONObject(intent.getStringExtra(ARG_DATA)) : null;
            if (FN_CONNECT.equals(method)) {
                connect(methodID, intent.getIntExtra(ARG_SERVICE_ID, 0));
            } else if (FN_GET_OVERRIDES.equals(method)) {
                // getOverrides builds a new object from the stored string, so the added sid goes
                // only into this reply and never into storage.
                eventBus.post(new JsonResultEvent(methodID, getOverrides().put("sid", serviceID)));
            } else if (FN_SET_OVERRIDES.equals(method)) {
                // Replaces the whole stored object with no merge and echoes it back. A runtime
                // that already exists keeps its config, because overrides are merged only when
                // connect first builds it.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_OVERRIDES, data.toString()).apply();
                eventBus.post(new JsonResultEvent(methodID, data));
            } else {
                // Any other method name goes to the script unchanged, so a new script function
                // needs no Java change.
                call(methodID, method, data);
            }
        } catch (TectonicException e) {
            // A TectonicException keeps its own code, such as NOT_CONNECTED or a download failure;
            // any other exception is wrapped as JS_RUNTIME_ERROR.
            eventBus.post(new JsonResultEvent(methodID, e));
        } catch (Exception e) {
            // An error of the script engine or of the script
            eventBus.post(new JsonResultEvent(methodID, new TectonicException(e.getMessage(), e, TectonicException.JS_RUNTIME_ERROR)));
        }
    }

    private void connect(String methodID, int serviceID) throws Exception {
        // Only the first connect builds the runtime. Later ones just call TecApi.connect again
        // with the config already held.
        if (runtime == null) {
            this.serviceID = serviceID;
            config = new JSONObject(download(String.format(Locale.US, CONFIG_URL, serviceID), TectonicException.CONFIG_DOWNLOAD_FAILED));
            // Overrides win over downloaded keys: each stored key replaces the config's value at
            // the top level, so an overridden script key changes which script is downloaded next.
            JSONObject overrides = getOverrides();
            for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, overrides.get(key));
            }
            // The script URL comes from the merged config. If the key is missing, JSONException is
            // thrown before runtime is set, so the next connect starts over.
            String script = download(config.getString("script"), TectonicException.JAVASCRIPT_DOWNLOAD_FAILED);

            runtime = V8.createV8Runtime();
            socketController = new SocketController(runtime, h, new KeyPinStore());
            V8Object socket = new V8Object(runtime);
            // Exposes SocketController's start and bindMethods to the script as
            // TecSocket.start(object, string array) and TecSocket.bindMethods(object).
            socket.registerJavaMethod(socketController, "start", "start", new Class[]{V8Object.class, String[].class});
            socket.registerJavaMethod(socketController, "bindMethods", "bindMethods", new Class[]{V8Object.class});
            runtime.add("TecSocket", socket);
            V8Object host = new V8Object(runtime);
            // J2V8 finds each Java method by its name and the given parameter types, so these
            // Class arrays must match the public callbacks below.
            host.registerJavaMethod(this, "result", "result", new Class[]{String.class, V8Object.class});
            host.registerJavaMethod(this, "error", "error", new Class[]{String.class, V8Object.class});
            host.registerJavaMethod(this, "connected", "connected", new Class[]{String.class, V8Object.class});
            host.registerJavaMethod(this, "update", "update", new Class[]{V8Object.class});
            runtime.add("TecHost", host);
            // Only the Java-side handles are released; the script still reaches both objects
            // through the globals TecSocket and TecHost.
            JsWrapper.releaseParameters(new Object[]{socket, host});
            // The script must define the global TecApi here, because call() looks it up again on
            // every request.
            runtime.executeScript(script);
        }
        // Passes the merged config as data, so the script's connect receives the configuration
        // with the overrides applied.
        call(methodID, FN_CONNECT, config);
    }

    /** TecApi[method](methodID, data); a method the script lacks is a script error. */
    private void call(String methodID, String method, JSONObject data) throws TectonicException {
        // Until a connect has built the runtime, every request except connect and the two override
        // requests fails with NOT_CONNECTED.
        if (runtime == null) {
            throw new TectonicException("Not connected", TectonicException.NOT_CONNECTED);
        }
        V8Object api = runtime.getObject("TecApi");
        // The arguments are either (methodID) or (methodID, data). The script must pass methodID
        // back to TecHost so that the reply reaches the right caller.
        V8Array parameters = new V8Array(runtime).push(methodID);
        if (data != null) {
            parameters.push(JsWrapper.convert(runtime, data));
        }
        try {
            // No value is returned here; the script answers through TecHost's result, error or
            // connected.
            api.executeVoidFunction(method, parameters);
        } finally {
            // Both handles are released even when the call throws, so no V8 handles pile up across
            // requests.
            JsWrapper.releaseParameters(parameters);
            api.release();
        }
    }

    private JSONObject getOverrides() throws JSONException {
        // Returns an empty object when nothing is stored, so connect can iterate its keys without
        // a null check.
        return new JSONObject(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_OVERRIDES, "{}"));
    }

    /**
     * Any failure, whether an HTTP status other than 200 or an IOException, becomes a
     * TectonicException with the caller's errorCode, so config and script failures can be told
     * apart.
     */
    private static String download(String url, int errorCode) throws TectonicException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new TectonicException("HTTP " + connection.getResponseCode() + " for " + url, errorCode);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read returns at least one byte or -1 at the end of the
            // stream. The whole body is held in memory and decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new TectonicException(e.getMessage(), e, errorCode);
        }
    }

    //  Called by the script through TecHost

    public void result(String methodID, V8Object json) {
        // The script object is converted to JSON before it is released; subscribers only ever
        // receive the JSON copy.
        eventBus.post(new JsonResultEvent(methodID, JsWrapper.convertObject(json)));
        JsWrapper.release(json);
    }

    public void error(String methodID, V8Object json) {
        try {
            // TectonicException.create builds the exception from the script's error object; if
            // that JSON cannot be turned into one, the JSONException itself is posted under the
            // same methodID.
            eventBus.post(new JsonResultEvent(methodID, TectonicException.create(JsWrapper.convertObject(json))));
        } catch (JSONException e) {
            eventBus.post(new JsonResultEvent(methodID, e));
        }
        JsWrapper.release(json);
    }

    public void connected(String methodID, V8Object vars) {
        JSONObject json = JsWrapper.convertObject(vars);
        JsWrapper.release(vars);
        // Posted sticky, so a subscriber that registers after connecting still gets the latest
        // vars; the plain result then answers the connect request itself.
        eventBus.postSticky(new TectonicConnectionEvent(json));
        eventBus.post(new JsonResultEvent(methodID, json));
    }

    public void update(V8Object changes) {
        // Not tied to any methodID: changes the script pushes at any time are broadcast to every
        // subscriber.
        eventBus.post(new VarUpdateEvent(JsWrapper.convertObject(changes)));
        JsWrapper.release(changes);
    }
}
