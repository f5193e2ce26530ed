/*
 * Fires ad tracking pings in the background by handing each URL to the shared ThreadTools worker.
 */
package co.evrato.mercury.videoplayer.vast.util;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.ThreadTools;

/**
 * Tells the ad server of an event (impression, tracking, click, error): a GET whose answer
 * nobody reads, sent on the {@link ThreadTools} worker in the order asked.
 */
public class HttpTools {

    public static void httpGetURL(final String url) {
        ThreadTools.getWorker().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The other HttpTools is named in full because its simple name clashes with
                    // this class; any failure is only logged and never reaches the caller.
                    co.evrato.mercury.tools.HttpTools.httpGetExtra(url);
                } catch (Exception e) {
                    MLog.e("VAST", "httpGetURL " + url + ": " + e);
                }
            }
        });
    }
}
