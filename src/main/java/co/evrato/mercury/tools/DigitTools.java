/*
 * Hands whole-number checks to the Enmasse library's Misc.isInteger.
 */
package co.evrato.mercury.tools;

import uk.co.evrato.enmasse.util.Misc;

public class DigitTools {

    /**
     * Whether the text is a whole number in the int range.
     */
    public static boolean isInteger(String value) {
        return Misc.isInteger(value);
    }
}
