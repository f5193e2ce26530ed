/*
 * Wraps an AndroidAsync WebSocket with connected and connecting flags and forwards its events to a
 * single SocketListener. open configures the default AsyncHttpClient with the KeyPinStore's SSL
 * context and trust managers and starts an asynchronous connect. The completion callback either
 * reports an error or stores the library socket, hooks its text and close callbacks, and reports
 * open. Events that arrive while no listener is set are logged and dropped.
 */
package com.sybenor.android.sdk.js;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.utils.KeyPinStore;

public class WebSocket {
    public String TAG = "WebSocket";
    public SocketListener listener;
    public String url;
    /**
     * connected becomes true only through a successful connect and false through close or error;
     * connecting spans the time from open until the connect callback runs.
     */
    public boolean connected = false;
    public boolean connecting = false;
    public com.koushikdutta.async.http.WebSocket socket;
    public static boolean SSL_OVERRIDE=false;
    public KeyPinStore keyPinStore;

    /**
     * Standard WebSocket close status codes; a failed connect is reported with CLOSE_ABNORMAL.
     */
    public static final int CLOSE_NORMAL = 1000;
    public static final int CLOSE_GOING_AWAY = 1001;
    public static final int CLOSE_PROTOCOL_ERROR = 1002;
    public static final int CLOSE_UNSUPPORTED = 1003;
    public static final int CLOSE_NO_STATUS = 1005;
    public static final int CLOSE_ABNORMAL = 1006;

    /**
     * Implemented by SocketController. Callbacks come from the library's callbacks, except that
     * onClose also runs on the caller's thread inside close().
     */
    public interface SocketListener {
        public void onMessage(String msg);
        public void onClose();
        public void onError(String error, int code);
        public void onOpen();
    }

    public WebSocket(String url, KeyPinStore keyPinStore) {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "Creating Websocket:" + this);}
        this.url = url;
        this.keyPinStore = keyPinStore;
    }

    private void onClose() {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "onClose()"); }
        connected = false;
        if (listener != null) {
            listener.onClose();
        } else {
            Log.w(TAG, "onClose - no listener!");
        }
    }

    /**
     * Clears connected before notifying, so a listener that checks isConnected sees false.
     */
    private void onError(String error, int code) {
        connected = false;
        if (listener != null) {
            listener.onError(error, code);
        } else {
            Log.w(TAG, "onError - no listener!");
        }
    }

    private void onMessage(String msg) {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "onMessage(" + msg + ")"); }
        if (listener != null) {
            listener.onMessage(msg);
        } else {
            Log.w(TAG, "onMessage - no listener!");
        }
    }

    private void onOpen() {
        if (TectonicSDK.DEBUG) { Log.d(TAG, "onOpen()"); }
        connected = true;
        if (listener != null) {
            listener.onOpen();
        } else {
            Log.w(TAG, "onOpen - no listener!");
        }
    }

    /**
     * onClose runs even when no connection was made, so the listener hears a close for a socket
     * that is still connecting or never opened; an error from the underlying close is only logged.
     */
    public void close() {
        try {
            if (socket != null) {
                socket.getSocket().close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Error closing socket", e);
        }
        onClose();
    }

    public String getUrl() {
        return url;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * SocketController creates a new instance before each open, so socket is expected to be null
     * here.
     */
    public void open() {
        connecting = true;

        if (socket != null) {
            if (TectonicSDK.DEBUG) {
                Log.e(TAG, "WTF IS THIS SOCKET NOT NULL????: " + socket);
            }
        }

        if (TectonicSDK.DEBUG) {
            Log.d(TAG, "creating new socket(url:" + url + "), socket: " + socket);
        }

        AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
        // These settings go on the process-wide default client, so they apply to every connection
        // that client makes afterwards.
        client.getSSLSocketMiddleware().setSSLContext(keyPinStore.getContext());
        client.getSSLSocketMiddleware().setTrustManagers(keyPinStore.getTrustManagers());

        client.websocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, com.koushikdutta.async.http.WebSocket webSocket) {
                if (TectonicSDK.DEBUG) { Log.d(TAG, "websocket completed open"); }
                // Cleared before either outcome, so the wait loop in SocketController.safeCreate
                // ends as soon as the connect resolves.
                connecting=false;
                if (ex != null) {
                    Log.e(TAG, "websocket.onCompleted error: " + ex.getMessage(), ex);
                    // The exception message may be null; the listener receives it with code 1006.
                    onError(ex.getMessage(), WebSocket.CLOSE_ABNORMAL);
                    return;
                }

                // Kept so that close and send can reach the library socket.
                socket = webSocket;
                socket.setStringCallback(new com.koushikdutta.async.http.WebSocket.StringCallback() {
                    public void onStringAvailable(String s) {
                        onMessage(s);
                    }
                });
                // the server or the network ending the connection closes it as our own close() does
                socket.setClosedCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                    public void onCompleted(Exception ex) {
                        onClose();
                    }
                });

                if (TectonicSDK.DEBUG) { Log.d(TAG, "created socket: " + socket); }
                // Reported only after the message and close callbacks are hooked.
                onOpen();
            }
        });
    }

    /**
     * Needs a completed connect; before that socket is null and this throws NullPointerException,
     * as it also does for a null message.
     */
    public void send(final Object message) {
        String finalMessage = message.toString();
        socket.send(finalMessage);
    }

    /**
     * Passing null detaches the listener, after which every event is logged and dropped;
     * SocketController does this before it retires a socket.
     */
    public void setListener(SocketListener listener) {
        if (TectonicSDK.DEBUG) { Log.d(TAG,"setListener:" + listener); }
        this.listener = listener;
    }
}
