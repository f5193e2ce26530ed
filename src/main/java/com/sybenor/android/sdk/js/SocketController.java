/*
 * Bridges a script-side WebSocket object in a J2V8 runtime to a native WebSocket connection. start
 * records the URL, then bindMethods captures the script's onopen, onclose, onerror and onmessage
 * handlers, exposes send and close to script, and opens the connection. Socket events arrive
 * through the SocketListener methods, which update state, mirror it into TecApi._ws.readyState,
 * and post the matching script handler onto Handler h, so script code runs there and not on the
 * thread that reported the event. Each open uses a fresh WebSocket, and safeCreate retires any
 * previous one first.
 */
package com.sybenor.android.sdk.js;

import android.os.Handler;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.utils.GenUtils;
import com.sybenor.android.sdk.utils.KeyPinStore;

public class SocketController extends JsWrapper implements WebSocket.SocketListener {
    public static String TAG = "SocketController";
    /**
     * These codes match the standard WebSocket readyState values CONNECTING, OPEN, CLOSING and
     * CLOSED, because setState copies them straight into the script's readyState.
     */
    public static final int SOCKET_INIT = 0;
    public static final int SOCKET_CONNECTED = 1;
    public static final int SOCKET_DISCONNECTING = 2;
    public static final int SOCKET_DISCONNECTED = 3;
    /**
     * Written from socket callback threads as well as from the handler's thread; script sees it
     * only through the copy posted by updateSocketReadyState.
     */
    public int state = SOCKET_INIT;

    /**
     * Script handler functions captured by bindMethods; any may be null, and unbind releases and
     * clears all four.
     */
    public V8Function onopen;
    public V8Function onclose;
    public V8Function onerror;
    public V8Function onmessage;
    public Handler h;
    public V8 runtime;
    public WebSocket socket;
    public String url;
    /**
     * Handed to every WebSocket this controller creates, to supply its SSL context and trust
     * managers.
     */
    public KeyPinStore keyPinStore;

    public SocketController(V8 runtime, Handler h, KeyPinStore keyPinStore) {
        this.runtime = runtime;
        this.h = h;
        this.keyPinStore = keyPinStore;
    }

    private V8 getRuntime() {
        return runtime;
    }

    /**
     * Needs url already set by start. The listener is attached before open starts the asynchronous
     * connect, so the connect result has a listener to reach.
     */
    private void open() {
        if (TectonicSDK.DEBUG) { Log.d(TAG,"opening new socket..."); }

        safeCreate(url);
        socket.setListener(this);
        socket.open();
    }

    /**
     * Posts a call with a null receiver and no arguments onto h; a null function is skipped, and
     * any exception thrown by the script is logged, not rethrown.
     */
    private void run(final V8Function fcn) {
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TectonicSDK.DEBUG) { Log.v(TAG, "running: " + fcn); }
                    if (fcn != null) fcn.call(null, null);
                } catch (Throwable e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Detaches the old socket's listener first, so closing it cannot reach this controller's
     * onClose and mark the new connection closed. It then waits in 50 ms steps on the calling
     * thread until any connect in progress resolves, then closes the old socket and drops it.
     * WebSocket.close clears its connected flag before it returns, so the second wait loop ends as
     * soon as close returns.
     */
    private void safeCreate(String socketUrl) {
        if (TectonicSDK.DEBUG) { Log.i(TAG, "safeCreate: " + socketUrl); }
        if (TectonicSDK.DEBUG) { Log.i(TAG, "safeCreate: socket != null " + (socket != null)); }

        if (socket != null) {
            if (TectonicSDK.DEBUG) { Log.i(TAG, "safeCreate: socket.isConnecting " + socket.isConnecting()); }
            if (TectonicSDK.DEBUG) { Log.i(TAG, "safeCreate: isConnected " + isConnected()); }

            socket.setListener(null);
            while (socket.isConnecting()) {
                if (TectonicSDK.DEBUG) { Log.v(TAG, "Waiting for connecting to finish..."); }
                sleep(50);
            }

            if (isConnected()) {
                if (TectonicSDK.DEBUG) { Log.v(TAG, "Closing stale socket"); }
                socket.close();
                while (isConnected()) {
                    if (TectonicSDK.DEBUG) { Log.v(TAG, "Waiting for connected to finish..."); }
                    sleep(50);
                }

                if (TectonicSDK.DEBUG) { Log.v(TAG, "Existing socket is closed"); }
                socket = null;
            } else {
                if (TectonicSDK.DEBUG) { Log.v(TAG, "safeCreate: closing not connected socket."); }
                socket.close();
                socket = null;
            }
        }
        if (socket == null) {
            socket = new WebSocket(socketUrl, keyPinStore);
            if (TectonicSDK.DEBUG) { Log.v(TAG, "Created new socket: " + socket); }
        }
    }

    /**
     * An interrupt ends the sleep early and is only logged, so the polling loops in safeCreate
     * simply check again.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            if (TectonicSDK.DEBUG) {
                Log.w(TAG, "error sleeping");
            }
        }
    }

    /**
     * The script runs on h and touches TecApi._ws only if it exists, so an update that arrives
     * after the script object is gone does nothing; for example setState(SOCKET_CONNECTED)
     * executes "if (TecApi._ws) TecApi._ws.readyState = 1;".
     */
    private void updateSocketReadyState(final int state) {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "updateSocketReadyState(state:" + state + ")"); }

        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runtime.executeScript("if (TecApi._ws) TecApi._ws.readyState = " + state + ";");
                } catch (IllegalStateException e) {
                    if (TectonicSDK.DEBUG) { Log.w(TAG, "Error updating SocketReadyState: " + e.getMessage()); }
                } catch (Throwable e) {
                    if (TectonicSDK.DEBUG) { Log.w(TAG, "Error updating SocketReadyState: " + e.getMessage(), e); }
                }
            }
        });
    }

    /**
     * Must follow start, because open connects to the url that start stored.
     */
    public void bindMethods(V8Object webSocket) {
        if (TectonicSDK.DEBUG) {
            Log.d(TAG, "bindMethods, webSocket: " + webSocket + ", this:" + this);
        }
        onopen = bind(webSocket, "onopen");
        onclose = bind(webSocket, "onclose");
        onerror = bind(webSocket, "onerror");
        onmessage = bind(webSocket, "onmessage");

        String sSend = "send";
        // Registers this controller's send(Object) and close() under the same names on the script
        // object, so ws.send(x) and ws.close() in script land in the Java methods below.
        webSocket.registerJavaMethod(this, sSend, sSend, new Class[] { Object.class });

        String sClose = "close";
        webSocket.registerJavaMethod(this, sClose, sClose, new Class[0]);

        // Releases only this Java-side handle to the script object; the registered methods stay
        // attached to it in the runtime.
        webSocket.release();
        open();
    }

    public void close() {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "closing socket: " + socket); }
        // Does nothing unless connected or still connecting.
        if (isConnected() || isConnecting()) {
            // The state moves to 2 first; socket.close then calls onClose synchronously through
            // the still-attached listener, which moves it to 3 and posts the onclose call.
            setState(SOCKET_DISCONNECTING);
            if (socket != null) {
                socket.close();
                // A connect still under way then completes with no one to tell.
                socket.setListener(null);
            }
            // Releases the handlers and drops the socket, so isConnected and isConnecting then
            // report false and later events find no handlers to call.
            unbind();

            socket = null;
        }
    }

    /**
     * Closes the socket but keeps its listener and handlers, so WebSocket.close still reaches
     * onClose here and the script's onclose is posted.
     */
    public void destroy() {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "destroying socket controller"); }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Delegates to the current socket's flag; with no socket, this and isConnecting report false.
     */
    public boolean isConnected() {
        if (TectonicSDK.DEBUG) {
            if (socket == null) {
                Log.v(TAG, "isConnected - false, socket is null");
            } else {
                Log.v(TAG, "isConnected: " + socket.isConnected());
            }
        }
        return socket != null && socket.isConnected();
    }

    public boolean isConnecting() {
        if (TectonicSDK.DEBUG) {
            if (socket == null) {
                Log.v(TAG, "isConnecting - false, socket is null");
            } else {
                Log.v(TAG, "isConnecting: " + socket.isConnecting());
            }
        }
        return socket != null && socket.isConnecting();
    }

    @Override
    public void onClose() {
        // Runs on whichever thread reported the close, or synchronously inside any WebSocket.close
        // call made while this controller is the listener.
        setState(SOCKET_DISCONNECTED);
        run(onclose);
    }

    @Override
    public void onError(final String error, final int code) {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "onError(error:" + error + ", code:" + code + ")"); }
        if (isConnected()) {
            // the error comes from a previously created socket; the current one is fine, so ignore it
            if (TectonicSDK.DEBUG) { Log.d(TAG, "We are connected so assuming the failed socket has been abandoned"); }
        } else {
            // Marks the state closed at once, then on h passes the script one event object with
            // code and reason, releases the arguments, and ends with close(), which only acts if a
            // socket is still connected or connecting, and onClose(), so the script also gets its
            // onclose call.
            setState(SOCKET_DISCONNECTED);
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        V8Object event = new V8Object(getRuntime())
                                .add("code", code)
                                .add("reason", error);
                        V8Array parameters = new V8Array(getRuntime()).push(event);
                        if (onerror != null) onerror.call(null, parameters);
                        releaseParameters(parameters);

                        close();
                        onClose();
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    @Override
    public void onMessage(final String msg) {
        if (TectonicSDK.DEBUG) { GenUtils.printChunked(TAG,"onMessage(" + msg + ")"); }

        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps the text as the event's data field, as a browser MessageEvent does,
                    // and releases the argument array after the call; messages reach script in the
                    // order they were posted to h.
                    V8Object event = new V8Object(getRuntime()).add("data", msg);
                    V8Array parameters = new V8Array(getRuntime()).push(event);
                    if (onmessage != null) onmessage.call(null, parameters);
                    releaseParameters(parameters);
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onOpen() {
        // Runs on the connect callback's thread; only the onopen call is deferred to h.
        setState(SOCKET_CONNECTED);
        run(onopen);
    }

    /**
     * Called from script through the registered method. A null message or a socket that is null or
     * not yet connected throws inside the try and is only logged, so the script sees no error.
     */
    public void send(final Object message) {
        try {
            if (TectonicSDK.DEBUG) {
                Log.d(TAG, "sending: " + message);
                Log.d(TAG, "to: " + socket + " on " + this);
            }
            String finalMessage = message.toString();
            socket.send(finalMessage);
        }catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * The Java field changes immediately; the script's readyState changes later, once h runs the
     * posted script.
     */
    public void setState(int state) {
        this.state = state;
        updateSocketReadyState(state);
    }

    /**
     * Only args[0] is used, as the URL for the next open; a call with no arguments throws
     * ArrayIndexOutOfBoundsException. The handle passed in is released here.
     */
    public void start(V8Object webSocket, String... args) {
        if (TectonicSDK.DEBUG) {
            Log.d(TAG, "!!! start (e.g create WebSocket with url:" + args[0] + ")");
        }
        url = args[0];
        webSocket.release();
    }

    public void unbind() {
        if (TectonicSDK.DEBUG) { Log.v(TAG, "Releasing V8Functions..."); }

        // The fields are cleared after release so the null checks in the event paths skip these
        // handlers afterwards.
        JsWrapper.release(onopen);
        JsWrapper.release(onclose);
        JsWrapper.release(onerror);
        JsWrapper.release(onmessage);

        onopen = null;
        onclose = null;
        onerror = null;
        onmessage = null;
    }
}
