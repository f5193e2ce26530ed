/*
 * Shortens a long for display to its leading digits plus a suffix from the thousands table. It
 * keeps one decimal place only when fewer than ten units of that suffix are shown.
 */
package co.evrato.mercury.tools;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NumberFormattingTools {

    public static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // The floor entry always exists here, since value is at least 1000, the smallest key.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // For 15_300 the floor key 1_000 gives 153, so 15K. For 1_500 it gives 15, so 1.5K. For
        // 2_000 it gives 20, so 2K, because the decimal is zero.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
