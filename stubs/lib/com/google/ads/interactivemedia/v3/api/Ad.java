// Stand-in for the Google IMA SDK's Ad (ad service, not served): what the app reads of an ad.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getTitle();

    double getDuration();
}
