// Stand-in for the Google IMA SDK's factory (ad service, not served). Plain: it makes the request
// objects; no ad is ever fetched or played.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {

    private static final ImaSdkFactory instance = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return instance;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
