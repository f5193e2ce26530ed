package com.sybenor.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;
import com.sybenor.android.sdk.utils.EventLogger;
import com.sybenor.android.sdk.utils.GenUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows you to set or get values on Tectonic.
 */
@SuppressWarnings("UnusedParameters")
public class TectonicSDK {

	public static final String	META_ID						= "com.sybenor.serviceID";
	public static String VERSION_NAME = "2.3.12";

	//*******  API definitions  ********

	/** Method definitions */
	public static final String		FN_SUBMIT_POLL		= "submitPoll";
	public static final String		FN_VOTE				= "vote";				// set votes for programme
	public static final String		FN_VOTE_INSTANT		= "voteInstant";		// set votes for programme
	public static final String		FN_BUY				= "buy";
	public static final String		FN_BUY_OPTIONS		= "getBuyOptions";
	public static final String		FN_CLAIM_CREDITS	= "claimSponsorCredits";
	public static final String		FN_POLL_RESULTS		= "getLatestPollResults";// get results for polls
	public static final String		FN_LOGIN			= "login";
	public static final String		FN_QUESTION			= "question";
	public static final String		FN_SEND_Q			= "sendQuestion";

	public Context					ctx;

	public  Hashtable<String, Callback<JSONObject>> listeners;
	public static boolean			DEBUG;
	public static String			TAG					= TectonicSDK.class.getSimpleName();
	public static TectonicSDK		instance;
	public static EventBus			eventBus			= EventBus.getDefault();


	public Intent					serviceIntent;

	public static String			FORCE_JS_VERSION 	= null;
	/**
	 * Copied once at class load while DEBUG is still false; setting DEBUG later does not change
	 * this.
	 */
	public static boolean			JS_TO_LOGCAT		= DEBUG;

	/**
	 * Static, so a service ID set through one instance or override applies to every TectonicSDK
	 * instance in the process.
	 */
	public static Integer			serviceID;		// cache the serviceID
	public List<Pair<String, Callback<JSONObject>>>	callbacks;


	// Run once after the next successful connect.
	public Runnable 				reconnectCallback;

	/**
	 * Pending callbacks are keyed by the method ID taken from each service intent; the same
	 * callback object is registered only once, even under a different method ID.
	 */
	private synchronized void addCallback(String methodID, Callback<JSONObject> callback) {
		if (DEBUG) {
			Log.d(TAG, "reconnectCallback - addCallback(methodID:"+methodID+", callback:"+callback+")");
		}
		if (callback == null) {
			return;
		}
		if (callbacks == null) {
			callbacks = new Vector<Pair<String, Callback<JSONObject>>>();
		}

		for (int i=0; i<callbacks.size(); i++) {
			if (callbacks.get(i).second == callback) {
				if (DEBUG) {
					Log.w(TAG, "Found duplicate callback, ignoring...");
				}
				return;
			}
		}

		callbacks.add(new Pair<String, Callback<JSONObject>>(methodID, callback));
	}

	public static int getApiVersion() {
		return TecService.API_VERSION;
	}


	/**
	 * The Android deviceID is 'baked in' the service
	 * please don't modify this implementation
	 */
	public static String getAndroidDeviceId(Context ctx) {
		// Settings.Secure.ANDROID_ID may be null on some devices; callers receive it as is.
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (DEBUG) {
			Log.d(TAG, "Using deviceID: " + deviceId);
		}
		
		return deviceId;
	}

	/**
	 * Listener for SDK callbacks.
	 */
	public static abstract class Callback<E> {
		/** Callback invoked whenever a successful result is returned from the server. */
		public abstract void onSuccess(E value) throws Exception;

		/**
		 * Callback invoked whenever a network or app-server communication error occurs.
		 */
		public abstract void onError(TectonicException error);

		/** Internal method to delegate the error callback. */
		public final void error(Exception e) {
			// Non-SDK exceptions are wrapped with ERROR_UNKNOWN before reaching onError.
			onError(TectonicException.create(e));
		}

		/** Internal method to delegate the success callback. */
		public final void succeed(E value) {
			try {
				onSuccess(value);
			} catch (Exception e) {
				// An exception thrown by onSuccess is routed to onError of the same callback
				// rather than propagating to the event bus.
				onError(TectonicException.create(e));
			}
		}
	}

	public TectonicSDK(Context ctx) {
		// The application context is kept so the SDK does not hold onto an activity.
		this.ctx = ctx.getApplicationContext();
	}

	/**
	 * Add a variable listener
	 */
	public void addListener(String key, Callback<JSONObject> listener) {
		if (DEBUG) {
			Log.d(TAG, "addListener(" + key + ")");
		}
		if (listeners == null) {
			listeners = new Hashtable<String, Callback<JSONObject>>();
		}

		// One listener per key; adding a second listener for the same key replaces the first.
		listeners.put(key, listener);
	}


	/**
	 * attach lifecycle aware component (e.g activity) to the Sdk event bus
	 * @param obj lifecycle aware component like an activity or fragment
	 */
	public void attach(Object obj) {
		try {
			if (!eventBus.isRegistered(obj)) {
				eventBus.register(obj);
			}
		} catch (EventBusException e) {
			if (DEBUG) {
				Log.w(TAG, "Ignoring eventBus exception: " + e.getMessage());
			}
		}
		// Attaching always triggers a connect; if already connected this fetches vars and re-posts
		// the connection event to the newly attached subscriber.
		connect(null);
	}

    /**
     * reconnect sdk and set connection listener callback
     */
    private synchronized void connect(Callback<JSONObject> connectCallback) {
		if (DEBUG) {
			Log.i(TAG, "WarmTec,reconnectCallback - connect(" + connectCallback + ")");
		}

		// If we don't have a connect callback, we create one for reconnect purposes.
		if (connectCallback == null) {
			// Default callback runs a pending reconnectCallback once, then clears it, and posts
			// connection failures on the bus.
			connectCallback = new Callback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject value) throws Exception {
					if (DEBUG) {
						Log.d(TAG, "reconnectCallback - Connect succeeded...");
					}
					if (reconnectCallback != null) {
						reconnectCallback.run();
						reconnectCallback = null;
					}
				}
				@Override
				public void onError(TectonicException error) {
					eventBus.post(new TectonicConnectionEvent(error));
				}
			};
		} else {
			if (DEBUG) {
				Log.d(TAG, "reconnectCallback - no need to create reconnectCallback we have a callback: " + connectCallback);
			}
		}

		// If we are already connected, fire the callback immediately.
		if (isConnected()) {
			Log.d(TAG, "WarmTec - already connected");
			EventLogger.log("(Service is already connected)");
			
			final Callback<JSONObject> connectCallback2 = connectCallback;
			getVars(new Callback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject value) {
					connectCallback2.succeed(value);
					eventBus.postSticky(new TectonicConnectionEvent(value));
				}
				@Override
				public void onError(TectonicException error) {
					if (DEBUG) {
						Log.w(TAG, "WarmTec - getVars error", error);
					}
					connectCallback2.error(error);
				}
			});
		} else {
			// Create the service intent if not already running and attach callback for data loaded notification.
			if (TecService.isRunning(ctx) && serviceIntent != null) {
				if (DEBUG) {
					Log.d(TAG, "WarmTec - already connecting");
				}
				// If the service was already started, re-add the connect callback.
				addCallback(serviceIntent.getStringExtra(TecService.ARG_METHOD_ID), connectCallback);
			} else {
				if (DEBUG) {
					Log.d(TAG, "WarmTec - connecting");
				}
				// Attach our message callback before starting the service.
				if (!eventBus.isRegistered(this)) {
					eventBus.register(this);
				}

				// Start the service after registering our event listeners.
				serviceIntent = TecService.createIntent(ctx, getServiceID());
				addCallback(serviceIntent.getStringExtra(TecService.ARG_METHOD_ID), connectCallback);
				startService(serviceIntent);
			}
		}
	}


	/**
	 * Listen to messages incoming from the SDK
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public synchronized void onMessageReceived(JsonResultEvent event) {
		if (DEBUG) {
			Log.v(TAG, "onMessageReceived: " + event);
		}
		try {
			processError(event);

			if (callbacks == null) {
				return;
			}

			// Check if a callback has been registered for the message and invoke it
			boolean handled = false;
			// Every callback with a matching method ID runs and is removed; the index steps back
			// so the next entry is not skipped after removal.
			for (int i=0; i<callbacks.size(); i++) {
				Pair<String, Callback<JSONObject>> pair = callbacks.get(i);

				if (pair.first.equals(event.getMethodID())) {
					if (DEBUG) {
						Log.d(TAG, "Found callback for method " + event.getMethodID());
					}

					// Callbacks run inside this synchronized method on the posting thread, so a
					// callback that blocks holds up other SDK calls.
					if (event.isError()) {
						pair.second.error(event.getError());
					} else {
						pair.second.succeed(event.getJson());
					}

					callbacks.remove(i);
					--i;


					handled = true;
				}
			}
			if (!handled && DEBUG) {
				Log.w(TAG, "No callback found for method " + event.getMethodID());
			}
		} catch (Exception e) {
			// We can't pass this exception to the callback at this point since it's expected to be a JSON result callback
			if (DEBUG) {
				Log.e(TAG, "Error receiving message: " + event, e);
			}
		}
	}

	/**
	 * check if stored errorcode warrants a reconnect
	 */
	private void processError(JsonResultEvent event) {
		if (event.isError()) {
			TectonicException error = event.getError();
			if (isSDKError(error)) {
				reconnect();			
			}
		}
	}

	/**
	 * broadcast error & reconnect
	 * delay reconnection by 10 s
	 */
	private void reconnect() {
		// Disconnect posts a sticky "Reconnecting" error, so isConnected is false during the wait
		// that follows.
		disconnect();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait at least 10 seconds between reconnect attempts.
				try {
					if (DEBUG) {
						Log.d(TAG, "WarmTec - waiting 10s before reconnect");
					}
					// Fixed 10000 ms delay; an interrupt only cuts the wait short and the connect
					// still happens.
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Runs on a background thread, so the connect and any reconnectCallback it fires
				// happen off the caller's thread.
				connect(null);
			}
		}).start();
	}

	public void clearListeners() {
		if (DEBUG) {
			Log.d(TAG, "clearListeners()");
		}
		if (listeners != null) {
			listeners.clear();
		}
	}
	
	public void detach(Object obj) {
		detach(obj, true);
	}

	/**
	 * detach observer from notifications
	 * disconnects the underlying SDK if shouldDisconnect is set
	 * @param obj
	 * @param shouldDisconnect 
	 */
	public void detach(Object obj, boolean shouldDisconnect) {
		if (shouldDisconnect) {
			disconnect();	
		}
		
		// Remove the callback
		if (eventBus.isRegistered(obj)) {
			eventBus.unregister(obj);
		}
	}
	
	/**
	 * Listen to variable update messages Initiated from the SDK
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onVarUpdate(VarUpdateEvent event) {		
		if (listeners == null) {
			if (DEBUG) {
				Log.d(TAG, "Ignoring var update - no listeners defined");
			}
			return;
		}

		JSONObject ub = event.getJson();
		
		// iterate through list of updates
		Iterator<String> iterator = ub.keys();
		while (iterator.hasNext()) {
			String updateKey =  iterator.next();
			if (DEBUG) {
				Log.v(TAG, "Looking at updatedKey: " + updateKey);
			}
			// Check against all the registered listeners
			Enumeration<String> iter = listeners.keys();
			while (iter.hasMoreElements()) {
				String key =  iter.nextElement();
				if (DEBUG) {
					Log.v(TAG, "Looking at listener key: " + key);
				}				
				
				// Check for key update matching listener key
				if (matches(updateKey, key)) {
					if (DEBUG) {
						Log.v(TAG, "Calling listener for key: " + key);
					}
					Callback<JSONObject> listener = listeners.get(key);
					if (listener != null) {
						listener.succeed(ub);	
					}
				}
			}
		}
	}	

	/**
	 * compare two variable keys
	 * check if the dotted notation of key matches the listenerKey
	 * a '*' part in the listener key matches any part of the key
	 * @param key the event key
	 * @param listenerKey the listener key to compare
	 */
	public static boolean matches(String key, String listenerKey) {
		// Handle the default case for listening to all updates
		if (listenerKey.equals("*")) {
			return true;
		}

		String[] keyParts = key.split("[.]");
		String[] listenerKeyParts = listenerKey.split("[.]");
		boolean yes = true;
		for (int i= 0; i < keyParts.length; i++) {
			String part = keyParts[i];
			
			// if there is something in the key to match outstanding, it's a Win
			if (listenerKeyParts.length <= i) {
				return true;
			}
			
			String listenerPart = listenerKeyParts[i];
			if (!part.equals(listenerPart) && !listenerPart.equals("*")) {
				yes = false;
				break;
			}
		}
		
		// listener has outstanding key parts to match, it doesn't match.
		if (listenerKeyParts.length > keyParts.length) {
			yes = false;	
		}
		
		return yes;
	}

	public void disconnect() {
		// Only a running service is stopped and unregistered; when it is not running, no sticky
		// event is posted and the bus registration stays.
		if (TecService.isRunning(ctx)) {
			if (DEBUG) Log.i(TAG, "WarmTec - Disconnecting tectonic service");
			try {
				ctx.stopService(serviceIntent);
			} catch (Exception e) {
				if (DEBUG) {
					Log.w(TAG, "stopService issue: " + e.getMessage());
				}
			}
			serviceIntent = null;

			eventBus.postSticky(new TectonicConnectionEvent(new TectonicException("Reconnecting", TectonicException.ERROR_UNKNOWN)));
			// Unregistering here means results from an in-flight call are dropped until the next
			// connect registers again.
			eventBus.unregister(this);
		} else {
			if (DEBUG) Log.d(TAG, "WarmTec - no disconnect needed");
			EventLogger.log("(Service is not running)");
		}
	}

	//****************************************************************
	//  Get Data
	//****************************************************************

    /**
     * get all variable values
     * @param callback
     */
    public void getVars(Callback<JSONObject> callback) {
        // Uses the connect-free intent form; the result arrives through onMessageReceived only
        // while this object is registered on the bus.
        Intent intent = TecService.createIntent(ctx);
        addCallback(intent.getStringExtra(TecService.ARG_METHOD_ID), callback);
        startService(intent);
    }

	//*************************************************************
	//  Calling the API
	//*************************************************************

    /**
     * Execute a method by passing it to the SDK
     * The SDK responds with json data in a callback
     * @param method name of method to execute
     * @param data with data to execute methods
     * @param callback
     */
    public void exec(String method, JSONObject data, final Callback<JSONObject> callback) {
        Intent serviceIntent = TecService.createIntent(ctx, method, data);
        addCallback(serviceIntent.getStringExtra(TecService.ARG_METHOD_ID), callback);
        startService(serviceIntent);
    }

	/**
	 * get the sdk connection state
	 * @return true/ false state of SDK connection
	 */
	public boolean isConnected() {
		boolean isOk = false;
		TectonicConnectionEvent stickyEvent = eventBus.getStickyEvent(TectonicConnectionEvent.class);
		if (stickyEvent != null) {
			isOk = stickyEvent.isConnected();
		}
		return isOk;	
	}
	
	//***************************************//
	//  SDK error checking
	//***************************************//
    private boolean isSDKError(TectonicException error) {
        if (error.isSdkError()) {
            if (DEBUG) Log.d(TAG, "is sdk defined error " + error.getErrorCode());
            return true;
        } else {
            String msg = error.getMessage();
            // Codes outside the SDK set still count as SDK errors when the message contains
            // "Runtime", e.g. a wrapped JS runtime exception.
            if (GenUtils.isBlank(msg) || !msg.contains("Runtime")) {
                if (DEBUG) Log.d(TAG, "not an sdk issue...");
                return false;
            } else if (DEBUG) Log.d(TAG, "is sdk js runtime error");
        }

        return true;
    }


	//********************************************************
	//  SERVICE DELEGATION
	//********************************************************

    /**
     * Set a list of overrides against the SDK
     * @param overrides
     * @param callback
     */
    public void setOverrides(final JSONObject overrides, final Callback<JSONObject> callback) {
        if (DEBUG) {
            Log.d(TAG, "reconnectCallback - setOverrides(" + overrides + ") with callback: " + callback);
        }
        // If the sid has changed, do a reconnect first so we can use a different config url.
        if (overrides.has("sid")) {
            try {
                int newSid = overrides.getInt("sid");
                overrides.remove("sid");

                // Handle overriding the sid at runtime which may require a reconnect.
                if (newSid != getServiceID()) {
                    if (DEBUG) {
                        Log.i(TAG, "reconnectCallback - SIDs are different (" + getServiceID() + "/" + newSid + ") - creating reconnect callback...");
                    }
                    // The new ID is stored before reconnecting so the new service intent is built
                    // with it.
                    setServiceID(newSid);

                    // When not connected, control falls through to the branch below, which also
                    // reconnects before sending the overrides.
                    if (isConnected()) {
                        reconnectCallback = new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG) {
                                    Log.d(TAG, "reconnectCallback - Calling reconnect(1) callback (overrides)...");
                                }
                                exec("SetOverrides", overrides, callback);
                            }
                        };
                        reconnect();
                        return;
                    }
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "reconnectCallback - SIDs are the same (" + getServiceID() + ") - skipping reconnect callback...");
                    }
                }
            }  catch (JSONException e) {
                if (DEBUG) {
                    Log.w(TAG, "reconnectCallback - json Error", e);
                }
            }
        }
        // When connected, exec immediately
        if (isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "reconnectCallback - Executing overrides...");
            }
            exec("SetOverrides", overrides, callback);
        } else {
            // Call reconnect and add a connect callback.
            if (DEBUG) {
                Log.i(TAG, "reconnectCallback - reconnecting before executing overrides...");
            }
            // A newer reconnectCallback replaces any pending one, so only the most recent override
            // request runs after reconnect.
            reconnectCallback = new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Log.d(TAG, "reconnectCallback - Calling reconnect(2) callback (overrides)...");
                    }
                    exec("SetOverrides", overrides, callback);
                }
            };

            reconnect();
        }
    }

    public void getOverrides(Callback<JSONObject> callback) {
        exec("GetOverrides", null, callback);
    }

	private void startService(Intent serviceIntent) {
		try {
			// On newer Android versions, starting a service from the background throws
			// IllegalStateException; the call is then dropped and its callback never fires.
			ctx.startService(serviceIntent);
		} catch (IllegalStateException e) {
			if (DEBUG) {
				Log.w(TAG, "Unable to launch service in the background", e);
			}
		}
	}

	public void setServiceID(int serviceID) {
		TectonicSDK.serviceID = serviceID;
    }

    public int getServiceID() {
        return getServiceID(ctx);
    }

    public static int getServiceID(Context ctx) {
		// The first ID found is cached, so later manifest reads and setServiceID calls win over
		// each other by order.
		if (TectonicSDK.serviceID != null) {
			return TectonicSDK.serviceID;
		}

		int serviceID;

		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data key returns 0 rather than throwing; only missing meta-data as a
			// whole reaches the NullPointerException branch.
			serviceID = appInfo.metaData.getInt(META_ID);
			if (DEBUG) Log.d(TAG, "got serviceID: " + serviceID);
			return serviceID;
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG) Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			if (DEBUG) Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		throw new IllegalArgumentException("There was an error retrieving " + META_ID + " from your AndroidManifest.");
	}
}
