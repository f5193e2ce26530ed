/*
 * Writes to logcat only when TectonicSDK.DEBUG is set, but always posts a LogEvent on the default
 * EventBus, so subscribers see entries in every build.
 */
package com.sybenor.android.sdk.utils;

import android.util.Log;

import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.event.LogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's event log: each entry goes on the bus as a LogEvent for whoever shows it.
 */
public class EventLogger {

    public static void log(String msg) {
        if (TectonicSDK.DEBUG) {
            Log.d(TectonicSDK.TAG, msg);
        }
        EventBus.getDefault().post(new LogEvent(msg));
    }
}
