// Stand-in signature scheme for Enmasse logins: the vote signers hand out (user, time, signature) and the
// Enmasse stand-in checks the signature before answering login_ok. The signature is the hex HMAC-SHA256 of
// "user|time" under the show's secret (stubs/data/lvis/project.json, "login_secret").
package stub.server.lvis;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.server.Show;

public final class LoginSignature {

    private LoginSignature() {
    }

    public static String sign(String user, long time) {
        try {
            String secret = JsonParser.parseString(Show.read("lvis/project.json")).getAsJsonObject()
                    .get("login_secret").getAsString();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((user + "|" + time).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String user, long time, String signature) {
        return MessageDigest.isEqual(sign(user, time).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
    }
}
