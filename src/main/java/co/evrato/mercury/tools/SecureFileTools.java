/*
 * Keeps each secret string in its own file under a private folder, encrypted through SecureCipher.
 * init must run before readString or writeString, because it sets the folder and cipher that both
 * of them use. fileOf maps a key to the file name that reads and writes share.
 */
package co.evrato.mercury.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Secrets in files of their own (one per key, encrypted) in the app's private folder, for values
 * too large for preferences. The Application hands it its context once at start.
 */
public class SecureFileTools {

    /**
     * Both fields are set only by init and are shared by every call.
     */
    private static File dir;
    private static SecureCipher cipher;

    public static void init(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "mercury_secure");
        dir.mkdirs();
        cipher = SecureCipher.get(context);
    }

    /**
     * "" when the key has no file (or it is unreadable).
     */
    public static String readString(String key) {
        // A null from decrypt also ends as "", so callers cannot tell an absent key from a stored
        // empty value.
        File file = fileOf(key);
        try {
            String value = file.exists()
                    ? cipher.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
            return value != null ? value : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeString(String key, String value) {
        // The stream truncates any earlier file, so each write replaces the whole value; a null
        // value is stored as the encryption of "".
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(cipher.encrypt(value != null ? value : "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Unlike readString, a failure here is thrown, wrapped unchecked with the key in the
            // message.
            throw new IllegalStateException("cannot write " + key, e);
        }
    }

    private static File fileOf(String key) {
        // The name is the key's hashCode in hex, then the key with every character outside
        // letters, digits and underscore turned into _. The hash prefix keeps apart keys that
        // clean to the same text, such as "a.b" and "a-b".
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_]", "_"));
    }
}
