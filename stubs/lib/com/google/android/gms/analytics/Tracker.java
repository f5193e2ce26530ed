// Stand-in for Google Analytics' Tracker (outside analytics service): keeps every hit it is sent.
package com.google.android.gms.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
