// Stand-in for Brightcove's StringUtil (video renderer).
package com.brightcove.player.util;

import java.util.List;

public final class StringUtil {
    public static String join(List<String> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(part);
        }
        return joined.toString();
    }

    private StringUtil() {
    }
}
