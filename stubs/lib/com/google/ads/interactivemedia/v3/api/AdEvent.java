// Stand-in for the Google IMA SDK's AdEvent (ad service, not served).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    Ad getAd();
}
