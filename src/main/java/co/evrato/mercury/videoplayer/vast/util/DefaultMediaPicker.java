/*
 * Chooses the media file that VASTProcessor will play. Only files of the listed MIME types are
 * considered, and among them the file whose pixel area is closest to the screen's area wins.
 */
package co.evrato.mercury.videoplayer.vast.util;

import android.content.Context;
import android.util.DisplayMetrics;

import co.evrato.mercury.videoplayer.vast.model.VASTMediaFile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks, among an ad's media files the player can play, the one whose size is nearest the screen's.
 */
public class DefaultMediaPicker {

    /**
     * Compared with the lower-cased type, so "Video/MP4" matches; the entries must stay lower
     * case.
     */
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm",
            "application/x-mpegurl", "application/vnd.apple.mpegurl");

    private final int screenArea;

    public DefaultMediaPicker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels times heightPixels is the same in portrait and landscape, so orientation
        // does not affect the choice.
        screenArea = metrics.widthPixels * metrics.heightPixels;
    }

    /**
     * Null when none of the files is of a type the player takes.
     */
    public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles) {
        VASTMediaFile best = null;
        long bestDistance = Long.MAX_VALUE;
        for (VASTMediaFile file : mediaFiles) {
            // A missing type attribute reaches here as "", which matches nothing.
            if (!SUPPORTED_TYPES.contains(file.type.toLowerCase(Locale.ROOT))) {
                continue;
            }
            // long arithmetic keeps width*height from overflowing. On a 1080x1920 screen
            // (2073600), a 1280x720 file is 1152000 off and a 1920x1080 file is 0 off, so the
            // latter wins. Files with no size count as area 0.
            long distance = Math.abs((long) file.width * file.height - screenArea);
            // The comparison is strict, so on a tie the earlier file in the list is kept.
            if (distance < bestDistance) {
                best = file;
                bestDistance = distance;
            }
        }
        return best;
    }
}
