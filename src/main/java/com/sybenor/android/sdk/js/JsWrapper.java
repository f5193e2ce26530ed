/*
 * Converts values between the J2V8 JavaScript engine and org.json in both directions, recursing
 * through nested objects and arrays. It also looks up script functions and releases native
 * handles. V8 to JSON runs through create(V8Object) and create(V8Array), which read each key or
 * index and dispatch on type in the put overloads. JSON to V8 runs through create(V8, ...), which
 * builds new V8 handles that the caller owns and must release. Conversion errors are logged and
 * the entry is skipped rather than thrown.
 */
package com.sybenor.android.sdk.js;

import android.util.Log;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.utils.GenUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsWrapper {

    public static final boolean DEBUG = false;

    public static String TAG = JsWrapper.class.getSimpleName();

    /**
     * Returns the named property only when it is a callable V8Function. A value that is not a
     * function is logged and null is returned, and null is also returned when the lookup itself
     * yields null.
     */
    public static V8Function bind(V8Object parent, String fnName) {
        V8Object objTemp = parent.getObject(fnName);
        if (objTemp != null) {
            if (objTemp instanceof V8Function) {
                return (V8Function) objTemp;
            } else {
                Log.w(TAG, "This(" + fnName + ") is not a V8Function: " + objTemp);
            }
        }
        return null;
    }

    public static Object convert(V8Object v8Object) {
        Object data = null;
        // V8Array extends V8Object, so the array test must come first, or arrays would be
        // converted as keyed objects.
        if (v8Object instanceof V8Array) {
            data = create((V8Array) v8Object);
        } else {
            data = create(v8Object);
        }
        return data;
    }

    public static JSONArray convertArray(V8Array v8Array) {
        return (JSONArray) convert(v8Array);
    }

    public static JSONObject convertObject(V8Object v8Object) {
        return create(v8Object);
    }

    public static JSONObject create(V8Object v8Object) {
        if (v8Object == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // Each value is read by its key and handed to put, which recurses, so nested engine
        // objects become nested JSONObjects.
        String[] keys = getKeys(v8Object);
        for (String key : keys) {
            put(jsonObject, key, v8Object.get(key));
        }
        return jsonObject;
    }

    /**
     * A null key list, an empty one and a failing lookup all end in the same empty array, so
     * create then returns an empty JSONObject.
     */
    public static String[] getKeys(V8Object v8Object) {
        try {
            String[] keys = v8Object.getKeys();
            if (keys != null && keys.length > 0) {
                return keys;
            }
        } catch (Exception e) {
            // fall back to an empty key list
        }
        return new String[0];
    }

    public static String print(V8Object v8Object) {
        return GenUtils.print(v8Object);
    }

    public static void put(JSONObject jsonObject, String key, Object thisObject) {
        try {
            if (thisObject instanceof V8Array) {
                jsonObject.put(key, create((V8Array) thisObject));
            } else if (thisObject instanceof V8Object) {
                jsonObject.put(key, create((V8Object) thisObject));
            } else {
                // Primitives and strings go in unchanged. org.json rejects a NaN or infinite
                // double with JSONException, which is logged here and leaves that key out.
                jsonObject.put(key, thisObject);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error adding this object(" + key + "): " + GenUtils.print(thisObject));
        }
    }

    /**
     * Anything that is not Releasable, such as a boxed number or a string, is ignored, so mixed
     * parameter lists can be passed in.
     */
    public static void release(Object param) {
        if (param instanceof Releasable) {
            ((Releasable) param).release();
        }
    }

    /**
     * Every element handle is released first and then the array itself; a null array is ignored.
     */
    public static void releaseParameters(V8Array parameters) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length(); i++) {
                release(parameters.get(i));
            }
            parameters.release();
        }
    }

    public static V8Object convert(V8 v8, JSONObject jsonObject) {
        return create(v8, jsonObject);
    }

    public static V8Array convert(V8 v8, JSONArray jsonArray) {
        return create(v8, jsonArray);
    }

    /**
     * Only the elements are released, because a Java array holds no native handle.
     */
    public static void releaseParameters(Object[] params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                release(params[i]);
            }
        }
    }

    public static JSONArray create(V8Array v8Array) {
        if (v8Array == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < v8Array.length(); i++) {
            put(jsonArray, v8Array.get(i));
        }
        return jsonArray;
    }

    public static void put(JSONArray jsonArray, Object thisObject) {
        // Arrays are tested before objects for the same reason as in convert.
        // JSONArray.put(Object) declares no checked exception, so no try is needed here.
        if (thisObject instanceof V8Array) {
            jsonArray.put(create((V8Array) thisObject));
        } else if (thisObject instanceof V8Object) {
            jsonArray.put(create((V8Object) thisObject));
        } else {
            jsonArray.put(thisObject);
        }
    }

    public static V8Object create(V8 v8, JSONObject jsonObject) {
        // The returned V8Object is a new native handle that the caller must release.
        V8Object v8Object = new V8Object(v8);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                put(v8, v8Object, key, jsonObject.get(key));
            } catch (JSONException e) {
                Log.w(TAG, "Error adding " + key, e);
            }
        }
        return v8Object;
    }

    public static void put(V8 v8, V8Object v8Object, String key, Object thisObject) {
        if (thisObject instanceof JSONObject) {
            v8Object.add(key, create(v8, (JSONObject) thisObject));
        } else if (thisObject instanceof JSONArray) {
            v8Object.add(key, create(v8, (JSONArray) thisObject));
        } else if (thisObject instanceof Integer) {
            v8Object.add(key, (Integer)thisObject);
        } else if (thisObject instanceof Double) {
            v8Object.add(key, (Double)thisObject);
        } else if (thisObject instanceof Boolean) {
            v8Object.add(key, (Boolean)thisObject);
        } else if (thisObject instanceof String) {
            v8Object.add(key, (String)thisObject);
        } else {
            // Other types, such as Long or JSONObject.NULL, have no matching add, so they are
            // logged and left out of the V8 object.
            Log.w(TAG, "Couldn't find method for adding('" + key + "'): " + GenUtils.print(thisObject));
        }
    }

    public static V8Array create(V8 v8, JSONArray jsonArray) {
        V8Array v8Array = new V8Array(v8);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Object object = jsonArray.get(i);

                if (object instanceof Integer) {
                    v8Array.push((Integer) object);
                } else if (object instanceof Boolean) {
                    v8Array.push((Boolean) object);
                } else if (object instanceof Double) {
                    v8Array.push((Double) object);
                } else if (object instanceof String) {
                    v8Array.push((String)object);
                } else if (object instanceof JSONObject) {
                    v8Array.push(create(v8, (JSONObject) object));
                } else if (object instanceof JSONArray) {
                    v8Array.push(create(v8, (JSONArray) object));
                } else {
                    // An unmatched element throws into the catch below and is skipped, so later
                    // indices shift: [1, JSONObject.NULL, "a"] becomes the V8 array [1, "a"].
                    throw new Exception("Didn't find v8 conversion for this: " + GenUtils.print(object));
                }
            } catch (Exception e) {
                Log.w(TAG, "Error parsing JSONArray", e);
            }
        }
        return v8Array;
    }

}
