/*
 * Saves an LRUCache to a file and loads it back with Java object serialization. Every error during
 * reading, writing or closing is swallowed, so callers cannot tell success from failure.
 */
package uk.co.evrato.enmasse.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileTools {

    @SuppressWarnings("unchecked")
    public static <K, V> LRUCache<K, V> read(String fileName) {
        // This empty cache is what gets returned when the file is missing, cannot be deserialized
        // or does not hold an LRUCache.
        LRUCache<K, V> cache = new LRUCache<>();
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try {
            fileIn = new FileInputStream(fileName);
            objectIn = new ObjectInputStream(fileIn);
            cache = (LRUCache<K, V>) objectIn.readObject();
        } catch (Exception ex) {
            // ignore
        } finally {
            // Closes the object stream before the file stream, and any error while closing is
            // ignored.
            try {
                if (objectIn != null) {
                    objectIn.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Exception ignored) {
            }
        }
        return cache;
    }

    public static <K, V> void write(String fileName, LRUCache<K, V> cache) {
        ObjectOutputStream objectOut = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(fileName);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(cache);
            // Flushes so the serialized bytes reach the file stream before the close in the
            // finally block.
            objectOut.flush();
        } catch (Exception ex) {
            // ignore
        } finally {
            try {
                if (objectOut != null) {
                    objectOut.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
