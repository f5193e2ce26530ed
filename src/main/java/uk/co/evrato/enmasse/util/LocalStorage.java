/*
 * Stores string values by key in a serialized cache file inside the Enmasse cache directory. Every
 * call reloads the whole file.
 */
package uk.co.evrato.enmasse.util;

import java.io.File;

import uk.co.evrato.enmasse.core.Enmasse;

public class LocalStorage {

    public static final
    String KEY_SESSION_ID = "key_session_id";

    public static String storageFilePath() {
        return Enmasse.getInstance().getCacheDirPath() + File.separator + "enmasse_storage.ser";
    }

    public static String readString(String key) {
        LRUCache<String, String> cache = FileTools.read(storageFilePath());
        return (String) cache.get(key);
    }

    /**
     * Does a read, put and rewrite of the whole file, so the 1000-entry LRU cap can evict older
     * keys.
     */
    public static void writeString(String key, String value) {
        LRUCache<String, String> cache = FileTools.read(storageFilePath());
        cache.put(key, value);
        FileTools.write(storageFilePath(), cache);
    }

}
