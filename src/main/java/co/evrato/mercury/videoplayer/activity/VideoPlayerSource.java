/*
 * Carries a video's playback settings between Android components as a Parcelable: a map of URLs
 * keyed by VideoType, a thumbnail URL, an account id and policy id pair, a reference flag and two
 * icon resource ids. Each constructor fills the subset a caller has and leaves the rest at null,
 * false or 0. writeToParcel and the Parcel constructor must keep the same field order, because the
 * parcel holds no field names. CREATOR is how the platform calls that constructor when it rebuilds
 * the object.
 */
package co.evrato.mercury.videoplayer.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * To define the video urls. Use the VideoTypes to identify which is which.
 *
 * Example:
 *
 *        VideoPlayerSource source = new VideoPlayerSource(urls);
 */
public class VideoPlayerSource implements Parcelable {

    /**
     * To define an HashMap with the needed information to identify a given URL type.
     */
    public HashMap<VideoType,String> videoUrls;

    /**
     * Thumbnail URL.
     */
    public String thumbnailUrl;

    /**
     * Brightcove account id.
     */
    public String brightcoveAccountId;

    /**
     * Brightcove policy key.
     */
    public String brightcovePolicyId;

    /**
     * True if it is a video reference, false if it is a video item.
     */
    public boolean brightcoveReferenceId;

    /**
     * Resource to use on the brightcove player (optional).
     */
    public int brightcovePauseIcon;

    /**
     * Resource to use on the brightcove player (optional).
     */
    public int brightcovePlayIcon;

    /**
     * Leaves the account and policy ids null, the flag false and both icons 0, so the id check
     * below returns false for objects built here.
     */
    public VideoPlayerSource(String thumbnailUrl, HashMap<VideoType, String> urls) {
        this.thumbnailUrl = thumbnailUrl;
        videoUrls = urls;
    }

    /**
     * Also leaves thumbnailUrl null, on top of the defaults left by the constructor above.
     */
    public VideoPlayerSource(HashMap<VideoType, String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public String getBrightcoveAccountId() {
        return brightcoveAccountId;
    }

    public int getBrightcovePauseIcon() {
        return brightcovePauseIcon;
    }

    public int getBrightcovePlayIcon() {
        return brightcovePlayIcon;
    }

    public String getBrightcovePolicyId() {
        return brightcovePolicyId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns the field itself, so changes a caller makes to the map show up in this object.
     */
    public HashMap<VideoType, String> getVideoUrls() {
        return videoUrls;
    }

    /**
     * True only when both ids are non-null and non-empty. TextUtils.isEmpty counts null as empty,
     * so a source with just one id set fails the check.
     */
    public boolean isBrightcove() {
        return !TextUtils.isEmpty(brightcoveAccountId) && !TextUtils.isEmpty(brightcovePolicyId);
    }

    public boolean isBrightcoveReferenceId() {
        return brightcoveReferenceId;
    }

    public VideoPlayerSource(String thumbnailUrl, HashMap<VideoType, String> urls, String brightcoveAccountId,
                             String brightcovePolicyId, boolean brightcoveReferenceId, int brightcovePlayIcon, int brightcovePauseIcon) {
        this.thumbnailUrl = thumbnailUrl;
        videoUrls = urls;
        this.brightcoveAccountId = brightcoveAccountId;
        this.brightcovePolicyId = brightcovePolicyId;
        this.brightcoveReferenceId = brightcoveReferenceId;
        this.brightcovePlayIcon = brightcovePlayIcon;
        this.brightcovePauseIcon = brightcovePauseIcon;
    }

    /**
     * Same as the full constructor above, except that thumbnailUrl stays null.
     */
    public VideoPlayerSource(HashMap<VideoType, String> videoUrls, String brightcoveAccountId,
                             String brightcovePolicyId, boolean brightcoveReferenceId, int brightcovePlayIcon, int brightcovePauseIcon) {
        this.videoUrls = videoUrls;
        this.brightcoveAccountId = brightcoveAccountId;
        this.brightcovePolicyId = brightcovePolicyId;
        this.brightcoveReferenceId = brightcoveReferenceId;
        this.brightcovePlayIcon = brightcovePlayIcon;
        this.brightcovePauseIcon = brightcovePauseIcon;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: thumbnail, the bundle holding
     * the map, the two ids, the flag, then the play and pause icons. Reordering either side shifts
     * every later read onto the wrong value.
     */
    public VideoPlayerSource(Parcel in) {
        thumbnailUrl = in.readString();
        // The map comes back from the bundle through Java serialization, and the cast to the
        // generic map type is unchecked.
        videoUrls = (HashMap<VideoType,String>) in.readBundle()
                .getSerializable("videoUrls");
        brightcoveAccountId = in.readString();
        brightcovePolicyId = in.readString();
        // The flag travels as text. Boolean.valueOf gives true only for the string true, in any
        // letter case, which is what String.valueOf writes for a set flag.
        brightcoveReferenceId = Boolean.valueOf(in.readString());
        brightcovePlayIcon = in.readInt();
        brightcovePauseIcon = in.readInt();
    }

    /**
     * Lets the platform rebuild instances from a parcel; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<VideoPlayerSource> CREATOR = new Creator<VideoPlayerSource>() {
        @Override
        public VideoPlayerSource createFromParcel(Parcel source) {
            return new VideoPlayerSource(source);
        }

        @Override
        public VideoPlayerSource[] newArray(int size) {
            return new VideoPlayerSource[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(thumbnailUrl);
        // Wrapping the map in a Bundle lets it go through putSerializable, since both HashMap and
        // the enum keys are Serializable.
        Bundle bundle = new Bundle ();
        bundle.putSerializable("videoUrls", videoUrls);
        dest.writeBundle (bundle);
        dest.writeString(brightcoveAccountId);
        dest.writeString(brightcovePolicyId);
        // Written as text to match the Boolean.valueOf read in the Parcel constructor.
        dest.writeString(String.valueOf(brightcoveReferenceId));
        dest.writeInt(brightcovePlayIcon);
        dest.writeInt(brightcovePauseIcon);
    }

}
