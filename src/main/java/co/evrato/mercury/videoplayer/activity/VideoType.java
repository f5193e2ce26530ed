package co.evrato.mercury.videoplayer.activity;

import java.io.Serializable;

/**
 * Different types of videos suported
 */
public enum VideoType implements Serializable {

    /**
     * Before the sponsor add.
     */
    PreRollAd,

    /**
     * After the pre roll.
     */
    PreSponsorAd,

    /**
     * The core video content.
     */
    Content,

    /**
     * After the content video.
     */
    PostSponsorAd,

    /**
     * After the video is played.
     */
    PostRollAd;

    /**
     * True if the ordinal is not the last enum item.
     */
    public boolean hasNext () {
        // Only PostRollAd, the last constant, returns false; the order of the constants defines
        // the playback sequence.
        return ordinal() < VideoType.values ().length - 1;
    }

    /**
     * Returns the next value within this enumeration.
     */
    public VideoType next () {
        // Throws ArrayIndexOutOfBoundsException on the last constant, so check hasNext() first.
        return VideoType.values ()[ordinal() + 1];
    }
}
