// Stand-in for Adobe's media heartbeat configuration (video analytics service, not served).
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
    public String ovp;
}
