/*
 * Wraps failures in a checked exception that carries a numeric error code, with ERROR_UNKNOWN as
 * the default when no specific code applies. The create factories turn other failures into this
 * type: a plain Throwable becomes ERROR_UNKNOWN, and a JSON error object supplies its own code and
 * message. isSdkError sorts codes into two groups, and getMessage adds the code to the text.
 */
package com.sybenor.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TectonicException extends Exception {
    public static String TAG = TectonicException.class.getSimpleName();

    public static final int ERROR_UNKNOWN = -1;
    public static final int CONFIG_DOWNLOAD_FAILED = -1000;
    public static final int JAVASCRIPT_DOWNLOAD_FAILED = -1001;
    public static final int NOT_CONNECTED = -1002;
    public static final int APPLICATION_OUT_OF_DATE = -1003;
    public static final int SYSTEM_ERROR = -1004;
    public static final int GEO_BLOCKED = -1005;
    public static final int IMPLEMENTATION_ERROR = -1006;
    public static final int JS_RUNTIME_ERROR = -1007;

    public int errorCode;

    public TectonicException(String description, int errorCode) {
        this(description,null,errorCode);
    }
    public TectonicException(String description, Throwable t, int errorCode) {
        super(description, t);
        this.errorCode = errorCode;
    }


    /** Return the Tectonic error code that triggered this exception. */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Five codes give true: ERROR_UNKNOWN, CONFIG_DOWNLOAD_FAILED, JAVASCRIPT_DOWNLOAD_FAILED,
     * NOT_CONNECTED and JS_RUNTIME_ERROR; every other code gives false, including
     * APPLICATION_OUT_OF_DATE, GEO_BLOCKED and codes not listed here.
     */
    public boolean isSdkError() {
        switch (this.errorCode) {
            case ERROR_UNKNOWN:
            case CONFIG_DOWNLOAD_FAILED:
            case JAVASCRIPT_DOWNLOAD_FAILED:
            case NOT_CONNECTED:
            case JS_RUNTIME_ERROR:
                return true;
        }

        return false;
    }
    @Override
    public String getMessage() {
        String message = "";

        // Prefix with error code if we have one.
        if (getErrorCode() != ERROR_UNKNOWN) {
            // For example, description "Timeout" with code -1002 yields "Timeout (-1002)"; a null
            // description becomes the text "null (-1002)" through string concatenation.
            message += super.getMessage() + (" (" + getErrorCode() + ")");
        } else {
            message += super.getMessage();
        }

        return message;
    }

    public static TectonicException create(Throwable t) {
        if (t instanceof TectonicException) {
            // Already converted it, return.
            return (TectonicException) t;
        }

        // The throwable is kept as the cause, and t must not be null because its message is read.
        return new TectonicException(t.getMessage(), t, ERROR_UNKNOWN);
    }

    /* create from output... */
    public static TectonicException create(JSONObject error) throws JSONException {
        // getJSONObject and getInt throw JSONException if "details" or its "code" is missing; for
        // example, {"details":{"code":-1005}} yields the message "Error: -1005" with code -1005.
        JSONObject e = error.getJSONObject("details");
        int errorCode = e.getInt("code");

        String msg;
        if (e.has("message")) {
            msg = e.getString("message");
        } else {
            msg = "Error: " + errorCode;
        }
        return new TectonicException(msg,errorCode);
    }
}
