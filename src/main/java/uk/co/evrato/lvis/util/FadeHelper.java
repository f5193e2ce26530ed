package uk.co.evrato.lvis.util;

/*
 * Helpers methods for Poll's with fade.
 */
public class FadeHelper {

    /**
     * Drops the last element, where the fade value sits; an empty array throws.
     */
    public static int[] removeFadeValue(int[] indexes) {
        int[] temp = new int[indexes.length - 1];
        System.arraycopy(indexes, 0, temp, 0, indexes.length - 1);
        return temp;
    }
}
