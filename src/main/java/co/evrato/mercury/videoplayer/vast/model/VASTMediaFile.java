/*
 * An immutable value for one media file, built by VASTModel and ranked by DefaultMediaPicker.
 */
package co.evrato.mercury.videoplayer.vast.model;

/**
 * One &lt;MediaFile&gt; of a linear ad.
 */
public class VASTMediaFile {
    public final String url;
    public final String type;
    /**
     * width, height and bitrate are 0 when the attribute is missing or not a whole number.
     */
    public final int width;
    public final int height;
    public final int bitrate;

    public VASTMediaFile(String url, String type, int width, int height, int bitrate) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}
