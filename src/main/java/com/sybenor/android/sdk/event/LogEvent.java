/*
 * Carries one log message string as the payload of an event.
 */
package com.sybenor.android.sdk.event;

public class LogEvent {

    public String msg;

    public LogEvent(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }
}
