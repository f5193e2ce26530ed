/*
 * Shared constants and small static helpers used across the client: splitting and joining int
 * arrays, debug strings for maps and websocket frames, a timed HTTP GET, integer checking and
 * finding the nth character occurrence.
 */
package uk.co.evrato.enmasse.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;

public final class Misc {

    public static final String COLON = ":";
    public static final String SLASH = "/";
    public static final String VERTICAL_SLASH = "|";

    /**
     * Null byte used as message divider.
     */
    public static final String MESSAGES_DIVIDER = Character.toString((char) 0);

    /**
     * Splits into ceil(length / chunkSize) pieces, the last one possibly shorter: length 5 with
     * chunkSize 2 gives 3 chunks [a0,a1], [a2,a3], [a4], and an empty array gives no chunks.
     */
    public static int[][] chunkArray(int[] array, int chunkSize) {
        int[][] chunkedArray = new int[(int) Math.ceil(((double) array.length) / chunkSize)][];
        for (int i = 0; i < chunkedArray.length; i++) {
            int from = i * chunkSize;
            // Here "to" is the chunk's length, not an end index: for the last chunk above, from =
            // 4 and min(5 - 4, 2) = 1.
            int to = Math.min(array.length - from, chunkSize);
            chunkedArray[i] = new int[to];
            System.arraycopy(array, from, chunkedArray[i], 0, to);
        }
        return chunkedArray;
    }

    /**
     * Interleaves pairs, e.g. [1,2] and [7,9] with ":" give "1:7:2:9"; op2 must be at least as
     * long as op1, and no separator follows the last pair.
     */
    public static String concatWithSeparator(int[] op1, int[] op2, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < op1.length; i++) {
            sb.append(op1[i]);
            sb.append(separator);
            sb.append(op2[i]);
            if (i != op1.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Produces "[a=[1, 2] b=[3]]"; the trim drops the trailing space, and an empty map gives "[]".
     */
    public static String getDebugString(Map<String, int[]> map) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, int[]> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(Arrays.toString(entry.getValue())).append(" ");
        }
        return sb.toString().trim() + "]";
    }

    /**
     * Text frames return their text, close frames return their status code, and any other frame
     * type returns its class name.
     */
    public static String getDebugString(WebSocketFrame msg) {
        String msgStr;
        if (msg instanceof TextWebSocketFrame) {
            msgStr = ((TextWebSocketFrame) msg).text();
        } else {
            if (msg instanceof CloseWebSocketFrame) {
                msgStr = "CloseFrame code=" + ((CloseWebSocketFrame) msg).statusCode();
            } else {
                msgStr = msg.getClass().getSimpleName();
            }
        }
        return msgStr;
    }

    /**
     * Reads the whole response as UTF-8 text through a connection wrapped by Firebase Performance
     * monitoring, and any I/O error is thrown to the caller.
     */
    public static String httpGet(String urlStr, int timeout) throws Exception {
        StringBuilder result = new StringBuilder();

        URL url = new URL(urlStr);

        URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        // The same timeout in milliseconds is used both for connecting and for each read.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        // Asks for an uncompressed body so the reader below gets plain text.
        conn.setRequestProperty("Accept-Encoding", "identity");

        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

        String line;
        while ((line = rd.readLine()) != null) {
            // Every line, including the last, gets "\n" appended, so a non-empty result always
            // ends with a newline.
            result.append(line + "\n");
        }
        rd.close();
        return result.toString();
    }

    public static boolean isInteger(String value) {
        boolean result = true;
        try {
            // Null, blank text and numbers outside the int range all throw NumberFormatException,
            // so each of them yields false.
            Integer.valueOf(value);
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Get nth index of a char in a string
     * @param value string
     * @param c char to count
     * @param n number of occurrence
     * @return index of nth occurrence of char
     */
    public static int nthIndexOf(String value, char c, int n) {
        for (int i = 0; i < value.length(); i++) {
            // n counts down on each match: for "a:b:c" with ':' and n = 2, the second colon
            // returns index 3. When n is zero or negative it never reaches zero, so -1 is
            // returned.
            if (value.charAt(i) == c && --n == 0) return i;
        }
        return -1;
    }
}
