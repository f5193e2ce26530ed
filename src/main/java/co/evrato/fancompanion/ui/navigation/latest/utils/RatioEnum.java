/*
 * Maps the string stored in a cell's "media_ratio" custom field to a layout ratio. An unknown or
 * null string gives RATIO_VALUE_NO_MEDIA.
 */
package co.evrato.fancompanion.ui.navigation.latest.utils;

public enum RatioEnum {

    RATIO_VALUE_SQUARE("ratio_11"),
    RATIO_VALUE_RECTANGLE("ratio_169"),
    RATIO_VALUE_PORTRAIT("ratio_45"),
    RATIO_VALUE_NO_MEDIA("ratio_no");

    public String value;

    RatioEnum(String value) {
        this.value = value;
    }

    /**
     * Searches the constants linearly. Because value.equals(null) is false, a null input also
     * falls through to NO_MEDIA.
     */
    public static RatioEnum findByValue(String value){
        for(RatioEnum v : values()){
            if(v.value.equals(value)){
                return v;
            }
        }
        return RATIO_VALUE_NO_MEDIA;
    }
}
