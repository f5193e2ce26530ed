/*
 * Seals and opens strings with AES in GCM mode under one 256-bit key kept in a file. get makes a
 * single shared instance, whose constructor writes a new random key file when none exists and then
 * reads the key back from it. encrypt puts a fresh 12-byte IV in front of the ciphertext and tag
 * and Base64-encodes the whole, and decrypt splits that same layout back apart.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the secure stores, with a random key made once per install and kept in the app's
 * private no-backup folder.
 */
class SecureCipher {

    private static final int IV_LENGTH = 12;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    /**
     * Created lazily inside the synchronized get, so two threads never build two instances or both
     * write the key file.
     */
    private static SecureCipher instance;

    static synchronized SecureCipher get(Context context) {
        if (instance == null) {
            // The application context is used so the instance never holds the first caller's
            // activity.
            instance = new SecureCipher(context.getApplicationContext());
        }
        return instance;
    }

    private SecureCipher(Context context) {
        // Files in the no-backup folder are left out of automatic backup, so the key stays on this
        // device.
        File keyFile = new File(context.getNoBackupFilesDir(), "mercury_secure.key");
        try {
            if (!keyFile.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                try (FileOutputStream out = new FileOutputStream(keyFile)) {
                    out.write(generator.generateKey().getEncoded());
                }
            }
            // The key is read back from the file even right after writing it, so both paths end
            // with the bytes that are on disk.
            key = new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
        } catch (Exception e) {
            // Any failure here makes get throw, and no instance is stored, so the next get tries
            // again.
            throw new IllegalStateException("secure store key", e);
        }
    }

    String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per call means sealing the same text twice gives different output.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit authentication tag, which doFinal appends to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is 12 IV bytes followed by ciphertext and tag; a 5-byte UTF-8 text gives
            // 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt", e);
        }
    }

    /**
     * Null when the text was not sealed with this install's key.
     */
    String decrypt(String sealed) {
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first 12 decoded bytes, and the rest is ciphertext and tag.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input too short for an IV, a different key or a changed text all fail
            // the decode or the tag check and end here as null.
            return null;
        }
    }
}
