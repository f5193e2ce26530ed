/*
 * Maps an element's content type string to the label icon on an ImageView. Matching is exact and
 * case sensitive, and the string overload can be called directly when only the type is known.
 */
package co.evrato.fancompanion.util;

import android.widget.ImageView;

import co.evrato.fancompanion.R;

import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

public class LabelsHelper {

    /**
     * The element is treated as a Frame, and its content type drives the lookup.
     */
    public static void setElementLabel(Element element, ImageView view) {
        setElementLabel(((Frame) element).getContentType(), view);
    }

    /**
     * Each known type sets one drawable, and some types share an icon: "rater" and "rater-2",
     * "prediction" and "prediction-custom", and both attribute rater types, which use the live
     * play icon. A null, empty or unknown type falls through to the poll icon, so an unmapped type
     * looks the same as a poll.
     */
    public static void setElementLabel(String label, ImageView view) {
        if ("video".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_video_icon);
        } else if ("article".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_article_icon);
        } else if ("image_gallery".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_gallery_icon);
        } else if ("swingometer".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_swingometer_icon);
        } else if ("swiper".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_swiper_icon);
        } else if ("multiquiz".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_multi_question_quiz_icon);
        } else if ("rater".equals(label) || "rater-2".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_rater_icon);
        } else if ("quiz".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_quiz_question_icon);
        } else if ("audition_game".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_audition_game_icon);
        } else if ("poll".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_poll_icon);
        } else if ("prediction".equals(label) || "prediction-custom".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_prediction_icon);
        } else if ("ranking-poll".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_ranking_poll_icon);
        } else if ("attribute_rater_score".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_live_play_icon);
        } else if ("attribute_rater_binary".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_live_play_icon);
        } else if ("live_play_results".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_live_play_results_icon);
        } else if ("personalityquiz".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_personality_quiz_icon);
        } else if ("podcast".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_podcast_icon);
        } else if ("player_layer".equals(label)) {
            view.setImageResource(R.drawable.theme_global_labels_player_layer_icon);
        } else {
            // The fallback for any unlisted value, including null.
            view.setImageResource(R.drawable.theme_global_labels_poll_icon);
        }
    }
}
