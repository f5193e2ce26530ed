// Stand-in for Adobe's media heartbeat MediaObject (video analytics service, not served): a plain
// bag of the values the tracker was given.
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

public class MediaObject {

    final Map<String, Object> values = new HashMap<>();

    @Override
    public String toString() {
        return "MediaObject" + values;
    }
}
