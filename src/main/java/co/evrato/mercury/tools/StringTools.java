/*
 * Small string helpers for short number formatting and quoting.
 */
package co.evrato.mercury.tools;

public class StringTools {

    /**
     * Short count: 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String format(Long value) {
        // Only delegates to NumberFormattingTools.
        return NumberFormattingTools.format(value);
    }

    /**
     * In escaped double quotes (\"value\"), for a value inside a JSON string.
     */
    public static String wrapWithQuotes(String value) {
        // The literal is a backslash then a quote, so "ab" becomes \"ab\"; null becomes \"null\".
        return "\\\"" + value + "\\\"";
    }

    public static String wrapWithSingleQuotes(String value) {
        return "'" + value + "'";
    }
}
