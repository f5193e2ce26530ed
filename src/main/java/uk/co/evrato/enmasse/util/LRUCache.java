/*
 * Map that keeps entries in access order and drops the least recently used once it holds more than
 * 1000.
 */
package uk.co.evrato.enmasse.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<Object, Object> {

    private static final int CACHE_SIZE = 1000;

    public LRUCache() {
        // With a load factor of 0.75, a capacity of 1333 holds about 1000 entries before any
        // rehash.
        super(1333, 0.75f, true);
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > CACHE_SIZE;
    }
}
