/*
 * Classifies LViS events and elements into the kinds the app handles, and reads typed values out
 * of their JSON custom fields. Each element check pairs an instanceof test on the model class
 * (RegularPoll, BasePoll, Data, FlexiPoll or Prediction) with an exact string match of
 * getContentType() against a ContentType constant. Each event check compares the event_type custom
 * field against an EventType constant. Parser pulls values from an element's custom fields or its
 * poll question through two shared readers that return a trimmed string or an empty one. Most
 * other Parser getters map one fixed key to those readers, some turning the text into a boolean,
 * int or long. No state is kept and every method is static.
 */
package co.evrato.fancompanion.lvis;

import android.text.TextUtils;

import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

/**
 * Each element check tests the class before it casts, so an element of a different class gives
 * false rather than a ClassCastException.
 */
@SuppressWarnings("unused") public class LViSBridge {

    /**
     * The event checks need non-null custom fields and an event_type key, and the value must match
     * the constant exactly, so "Live" or " live" gives false. One field holds one string, so at
     * most one of these four checks can be true for an event.
     */
    public static boolean isLiveEvent(Event event) {
        return event.getCustomFields() != null && event.getCustomFields().has("event_type") && event.getCustomFields().get("event_type").getAsString().equals(EventType.LIVE);
    }

    public static boolean isLatestEvent(Event event) {
        return event.getCustomFields() != null && event.getCustomFields().has("event_type") && event.getCustomFields().get("event_type").getAsString().equals(EventType.LATEST);
    }

    public static boolean isLatest24PlusEvent(Event event) {
        return event.getCustomFields() != null && event.getCustomFields().has("event_type") && event.getCustomFields().get("event_type").getAsString().equals(EventType.LATEST_24_PLUS);
    }

    public static boolean isVoteEvent(Event event) {
        return event.getCustomFields() != null && event.getCustomFields().has("event_type") && event.getCustomFields().get("event_type").getAsString().equals(EventType.VOTE);
    }

    /**
     * The comparison is whole-string equality and not a prefix test, so a RegularPoll with content
     * type multiquiz matches isMultiQuestionQuiz only and not this check.
     */
    public static boolean isQuizElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.QUIZ);
    }

    public static boolean isMultiQuestionQuiz(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.MULTI_QUIZ);
    }

    public static boolean isPollElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.POLL);
    }

    public static boolean isSwiperElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.SWIPER);
    }

    public static boolean isEmoteAlongElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.EMOTE_A_LONG);
    }

    public static boolean isAuditionGameElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.AUDITION_GAME);
    }

    public static boolean isSwingometerElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.SWINGOMETER);
    }

    public static boolean isRaterElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.RATER);
    }

    public static boolean isRater2Element(Element element) {
        return element instanceof RegularPoll && ((RegularPoll)element).getContentType().equals(ContentType.RATER_2);
    }

    /**
     * Because the constant comes first in the equals call, a RegularPoll whose content type is
     * null gives false here.
     */
    public static boolean isPersonalityQuizElement(Element element) {
        if (!(element instanceof RegularPoll)) { return false; }
        return ContentType.PERSONALITY_QUIZ.equals(((RegularPoll) element).getContentType());
    }

    /**
     * Both attribute rater checks accept any BasePoll, not only a RegularPoll, so a poll of
     * another BasePoll class with a matching content type also counts.
     */
    public static boolean isAttributeRaterBinaryElement(Element element) {
        return element instanceof BasePoll && ((BasePoll)element).getContentType().equals(ContentType.ATTRIBUTE_RATER_BINARY);
    }

    public static boolean isAttributeRaterScoreElement(Element element) {
        return element instanceof BasePoll && ((BasePoll)element).getContentType().equals(ContentType.ATTRIBUTE_RATER_SCORE);
    }

    public static boolean isArticleElement(Element element) {
        return element instanceof Data && ((Data)element).getContentType().equals(ContentType.ARTICLE);
    }

    /**
     * The GTL kind is the web_view content type, and Parser.getGTLUrl reads the address for such
     * an element from its url field.
     */
    public static boolean isGTLElement(Element element) {
        return element instanceof Data && ContentType.WEB_VIEW.equals(((Data) element).getContentType());
    }

    public static boolean isPromoElement(Element element) {
        return element instanceof Data && ContentType.PROMO.equals(((Data) element).getContentType());
    }

    /**
     * Any Prediction counts, whatever its content type. By contrast, isSixthSenseAuditionsElement
     * also requires the sixth-sense-auditions content type.
     */
    public static boolean isPredictionElement(Element element) {
        if (element instanceof Prediction) { return true; }
        return false;
    }

    public static boolean isPushNotificationElement(Element element) {
        return element instanceof Data && ContentType.PUSH_NOTIFICATIONS.equals(((Data) element).getContentType());
    }

    public static boolean isVideoElement(Element element) {
        return element instanceof Data && ContentType.VIDEO.equals(((Data) element).getContentType());
    }

    public static boolean isPromoTileElement(Element element) {
        return element instanceof Data && ContentType.PROMO_TILE.equals(((Data) element).getContentType());
    }

    public static boolean isSSTOElement(Element element) {
        return element instanceof Data && ((Data)element).getContentType().equals(ContentType.SSTO);
    }

    /**
     * This narrows isSSTOElement: the Data element must also have a custom type field equal to
     * exactly "promo". That value is compared as stored, without the trimming Parser applies, so
     * "promo " gives false.
     */
    public static boolean isSSTOPromoElement(Element element) {
        if (!isSSTOElement(element)) { return false; }
        return ((Data) element).getCustomFields().has("type") && ((Data) element).getCustomFields().get("type").getAsString().equals("promo");
    }

    public static boolean isInstagramElement(Element element) {
        return element instanceof Data && ContentType.INSTAGRAM.equals(((Data) element).getContentType());
    }

    public static boolean isShowTweetElement(Element element) {
        return element instanceof Data && ContentType.SHOW_TWEET.equals(((Data) element).getContentType());
    }

    public static boolean isPlayerLayerElement(Element element) {
        if (!(element instanceof Data)) { return false; }
        return ContentType.PLAYER_LAYER.equals(((Data) element).getContentType());
    }

    /**
     * The two sixth sense checks use different model classes: auditions must be a Prediction and
     * semi must be a RegularPoll.
     */
    public static boolean isSixthSenseAuditionsElement(Element element) {
        return element instanceof Prediction && ((Prediction) element).getContentType().equals(ContentType.SIXTH_SENSE_AUDITIONS);
    }

    public static boolean isSixthSenseSemiElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll) element).getContentType().equals(ContentType.SIXTH_SENSE_SEMI);
    }

    public static boolean isRankingPollElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll) element).getContentType().equals(ContentType.RANKING_POLL);
    }

    public static boolean isPodcastElement(Element element) {
        if (!(element instanceof Data)) { return false; }
        return ContentType.PODCAST.equals(((Data) element).getContentType());
    }

    public static boolean isAdScrollerElement(Element element) {
        return element instanceof Data && ContentType.AD_SCROLLER.equals(((Data) element).getContentType());
    }

    /**
     * Vote and composite-vote are separate FlexiPoll content types, so an element matches only one
     * of these two checks.
     */
    public static boolean isVoteElement(Element element) {
        return element instanceof FlexiPoll && ContentType.VOTE.equals(((FlexiPoll) element).getContentType());
    }

    public static boolean isCompositeVoteElement(Element element) {
        return element instanceof FlexiPoll && ContentType.COMPOSITE_VOTE.equals(((FlexiPoll) element).getContentType());
    }

    public static boolean isPromoteBuzzerElement(Element element) {
        return element instanceof Data && ContentType.PROMOTE_BUZZER.equals(((Data) element).getContentType());
    }

    public static boolean isLivePlayResults(Element element) {
        return element instanceof Data && ((Data) element).getContentType().equals(ContentType.LIVE_PLAY_RESULTS);
    }

    public static boolean isMPUElement(Element element) {
        return element instanceof Data && ContentType.MPU.equals(((Data) element).getContentType());
    }

    public static boolean isVoteTriggerElement(Element element) {
        return element instanceof Data && ContentType.VOTE_TRIGGER.equals(((Data) element).getContentType());
    }

    /**
     * True for any BasePoll subtype whatever its content type, and for a Data element whose
     * content type is live_play_results. Every other Data element is treated as non-interactive.
     */
    public static boolean isInteractiveElement(Element element) {
        return (element instanceof BasePoll || isLivePlayResults(element));
    }

    public static boolean isGalleryElement(Element element) {
        return element instanceof Data && ((Data)element).getContentType().equals(ContentType.GALLERY);
    }

    /**
     * Takes a Data element directly. It is true only when the custom is_profile field exists and
     * reads as boolean true, and it is false when custom fields are absent.
     */
    public static boolean isProfileElement(Data data) {
        return data.getCustomFields() != null && data.getCustomFields().has("is_profile") && data.getCustomFields().get("is_profile").getAsBoolean();
    }

    /**
     * Collects the names of every custom field that starts with topic_ and reads as true, in the
     * order the JsonObject returns its keys. An event without custom fields gives an empty list,
     * never null.
     */
    public static List<String> getEventTopics(Event event) {
        List<String> topics = new ArrayList<>();
        JsonObject customFields = event.getCustomFields();
        if (customFields != null) {
            Set<String> keys = customFields.keySet();
            for (String key : keys) {
                if (key.startsWith("topic_")) {
                    // replace removes every occurrence of topic_, not just the prefix. For
                    // example, topic_music becomes music, and topic_a_topic_b becomes a_b.
                    if (customFields.get(key).getAsBoolean()) { topics.add(key.replace("topic_", "")); }
                }
            }
        }
        return topics;
    }

    /**
     * These are the content type strings that the element checks compare against getContentType().
     * Matching is exact and case-sensitive, so each value must be spelled as it is here.
     */
    public class ContentType {
        public static final String ARTICLE = "article";
        public static final String POLL = "poll";
        public static final String GALLERY = "image_gallery";
        public static final String PREDICTION = "prediction";
        public static final String PREDICTION_CUSTOM = "prediction-custom";
        public static final String SSTO = "ssto";
        public static final String VIDEO = "video";
        public static final String SWIPER = "swiper";
        public static final String WEB_VIEW = "web_view";
        public static final String LIVE_PLAY_RESULTS = "live_play_results";
        public static final String PROMO = "promo";
        public static final String INSTAGRAM = "instagram";
        public static final String SHOW_TWEET = "stweet";
        public static final String EMOTE_A_LONG = "emote_a_long";
        public static final String SWINGOMETER = "swingometer";
        public static final String RATER = "rater";
        public static final String RATER_2 = "rater-2";
        public static final String PERSONALITY_QUIZ = "personalityquiz";
        public static final String PLAYER_LAYER = "player_layer";
        public static final String AUDITION_GAME = "audition_game";
        public static final String SIXTH_SENSE_AUDITIONS = "sixth-sense-auditions";
        public static final String SIXTH_SENSE_SEMI = "sixth-sense-semi";
        public static final String RANKING_POLL = "ranking-poll";
        public static final String QUIZ = "quiz";
        public static final String MULTI_QUIZ = "multiquiz";
        public static final String PODCAST = "podcast";
        public static final String AD_SCROLLER = "ad_scroller";
        public static final String VOTE = "vote";
        public static final String ATTRIBUTE_RATER_BINARY = "attribute_rater_binary";
        public static final String ATTRIBUTE_RATER_SCORE = "attribute_rater_score";
        public static final String COMPOSITE_VOTE = "composite-vote";
        public static final String PROMOTE_BUZZER = "buzzer_promote";
        public static final String PROMO_TILE = "promo_tile";
        public static final String MPU = "mpu";
        public static final String VOTE_TRIGGER = "vote_trigger";
        public static final String PUSH_NOTIFICATIONS = "push-notifications";
    }

    public class CellType {
        public static final String HERO = "hero";
    }

    /**
     * These values are compared against an event's event_type custom field. VOTE shares its text
     * with ContentType.VOTE, but the two are checked on different objects.
     */
    public class EventType {
        public static final String LATEST = "latest";
        public static final String LIVE = "live";
        public static final String LATEST_24_PLUS = "latest_24_plus";
        public static final String VOTE = "vote";
    }

    /**
     * Both readers below return "" rather than null, so callers can call equals and isEmpty on any
     * Parser result. A missing key and an empty value give the same answer.
     */
    public static class Parser {

        public static String getShortTitle(Element element) {
            return getCustomField(element, "short_title_text");
        }

        /**
         * Returns the trimmed string stored under field, or "" when element is null or the key is
         * absent. A non-null element is cast to Frame, so any other Element class throws
         * ClassCastException. Its custom fields are read without a null check. A value made only
         * of spaces trims to "", which is how getMPUClickTarget falls back to its default.
         */
        public static String getCustomField(Element element, String field) {
            String text = "";
            if (element != null && ((Frame) element).getCustomFields().has(field)) {
                text = ((Frame) element).getCustomFields().get(field).getAsString();
                if (!TextUtils.isEmpty(text)) { text = text.trim(); }
            }
            return text;
        }

        public static String getQuestionShortTitle(Element element) {
            return getQuestionField(element, "short_title_text");
        }

        public static String getQuestionImageUrl(Element element) {
            return UrlTools.fixUrl(getQuestionField(element, "url"));
        }

        public static String getQuestionImageText(Element element) {
            return getQuestionField(element, "text");
        }

        /**
         * Same contract as getCustomField, but it reads from the poll's question, which must be a
         * JSON object. Any element that is not a BasePoll, including null, gives "" because
         * instanceof is false for null.
         */
        public static String getQuestionField(Element element, String field) {
            String text = "";
            if (element instanceof BasePoll && ((BasePoll) element).getQuestion().getAsJsonObject().has(field)) {
                text = ((BasePoll) element).getQuestion().getAsJsonObject().get(field).getAsString();
                if (!TextUtils.isEmpty(text)) { text = text.trim(); }
            }
            return text;
        }

        /**
         * Returns -1 when the reactions_set field is missing or empty, or when
         * DigitTools.isInteger rejects the last part. For example, emoji_set_3 splits into emoji,
         * set and 3 and gives 3.
         */
        public static int getReactionsSet(Element element) {
            int reactionsSet = -1;
            String field = getCustomField(element, "reactions_set");
            if (!TextUtils.isEmpty(field)) {
                // The set number is the last "_"-separated part of the value
                String[] entireSet = field.split("_");
                // String.split drops trailing empty strings, so a value made only of underscores
                // splits to an empty array, which the length check catches. For example, set_
                // leaves just set, which fails the integer test and keeps -1.
                if (entireSet.length > 0 && DigitTools.isInteger(entireSet[entireSet.length - 1])) {
                    reactionsSet = Integer.valueOf(entireSet[entireSet.length - 1]);
                }
            }
            return reactionsSet;
        }

        /**
         * String.valueOf(true) is the text true, so this flag holds only for that exact lowercase
         * word after trimming. " true " counts, while "TRUE" and "1" do not, and neither does a
         * missing field.
         */
        public static boolean isSecret(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "secret_mode"));
        }

        public static String getChromelessUrl(Element element) {
            return getCustomField(element, "chromeless_url");
        }

        /**
         * True only when caption_position is exactly above after trimming. A missing field gives
         * "", so the caption then defaults to not on top.
         */
        public static boolean isInstagramContentTextOnTop(Element element) {
            return getCustomField(element, "caption_position").equals("above");
        }

        public static boolean isUiVoteTrigger(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "ui_vote_trigger"));
        }

        public static String getInstagramData(Element element) {
            return getCustomField(element, "result");
        }

        public static String getInstagramPermaLink(Element element) {
            return getCustomField(element, "ig_permalink");
        }

        public static String getDataWebUrl(Element element) {
            return getCustomField(element, "web_url");
        }

        /**
         * The flag getters below use the same rule as isSecret: only the trimmed text true enables
         * them.
         */
        public static boolean getDataAdvertorial(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "advertorial"));
        }

        public static boolean getDataVideo360(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "360_video"));
        }

        public static boolean getVideoAutoplay(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "autoplay"));
        }

        public static boolean getDataVideoNoads(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "noads"));
        }

        public static boolean useAgeGateMPU(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "use_age_gate_mpu"));
        }

        public static boolean useAgeGateAdScroller(Element element) {
            return String.valueOf(true).equals(getCustomField(element, "use_age_gate_ad_scroller"));
        }

        public static String getDataTitleText(Element element) {
            return getCustomField(element, "title_text");
        }

        public static String getDataTitleImage(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getDataVideoUrl(Element element) {
            return getCustomField(element, "video_url");
        }

        public static String getVideoWarningTitle(Element element) {
            return getCustomField(element, "guidance_warning");
        }

        public static String getBrightcoveVideoId(Element element) {
            return getCustomField(element, "video_brightcove_id");
        }

        public static String getBrightcoveVideoreferenceId(Element element) {
            return getCustomField(element, "video_brightcove_reference_id");
        }

        public static String getDataCategory(Element element) {
            return getCustomField(element, "category");
        }

        public static String getDataDeepLink(Element element) {
            return getCustomField(element, "deep_link");
        }

        /**
         * Casts to Data, so any other element class throws ClassCastException. When images is
         * absent, a new empty JsonArray is returned so callers can iterate without a null check.
         * When it is present, Gson's getAsJsonArray returns the stored array itself, so changes to
         * it reach the element's custom fields.
         */
        public static JsonArray getDataPics(Element element) {
            if (((Data) element).getCustomFields().has("images")) {
                return ((Data) element).getCustomFields().get("images").getAsJsonArray();
            }
            return new JsonArray();
        }

        public static String getDataAvailableAt(Element element) {
            return getCustomField(element, "available_at");
        }

        public static String getBannerAdTitle(Element element) {
            return getCustomField(element, "banner_title");
        }

        /**
         * SSTO, ad scroller and MPU names all read the same name key, so the meaning depends on
         * which element kind the caller has already checked.
         */
        public static String getSSTOName(Element element) {
            return getCustomField(element, "name");
        }

        public static String getAdScrollerName(Element element) {
            return getCustomField(element, "name");
        }

        public static String getPlayerLayerType(Element element) {
            return getCustomField(element, "player");
        }

        public static String getPlayerLayerContentId(Element element) {
            return getCustomField(element, "content_id");
        }

        public static String getPlayerLayerEventId(Element element) {
            return getCustomField(element, "player_layer_event_id");
        }

        /**
         * SSTO, ad scroller and GTL links share the url key, unlike promo tiles, which use uri.
         */
        public static String getSSTOUrl(Element element) {
            return getCustomField(element, "url");
        }

        public static String getAdScrollerUrl(Element element) {
            return getCustomField(element, "url");
        }

        public static String getSSTOImageUrl(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getAdScrollerImageUrl(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getGTLUrl(Element element) {
            return getCustomField(element, "url");
        }

        public static String getSwiperAdTitle(Element element) {
            return getCustomField(element, "advert_title");
        }

        public static String getMPUName(Element element) {
            return getCustomField(element, "name");
        }

        public static String getMPUImageUrl(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getMPUClickUrl(Element element) {
            return getCustomField(element, "click_url");
        }

        public static String getMPUTrackingUrl(Element element) {
            return getCustomField(element, "tracking_url");
        }

        /**
         * Falls back to external when click_target is missing, empty or only whitespace, because
         * getCustomField trims a value of "  " down to "".
         */
        public static String getMPUClickTarget(Element element) {
            String target = getCustomField(element, "click_target");
            if (TextUtils.isEmpty(target)) { target = "external"; }
            return target;
        }

        public static String getPromoTileName(Element element) {
            return getCustomField(element, "name");
        }

        public static String getPromoTileUrl(Element element) {
            return getCustomField(element, "uri");
        }

        public static String getPromoTileImageUrl(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getPodcastTitle(Element element) {
            return getCustomField(element, "title");
        }

        /**
         * Podcasts keep their link under android_url rather than under url.
         */
        public static String getPodcastUrl(Element element) {
            return getCustomField(element, "android_url");
        }

        public static String getPromoteBuzzerImage(Element element) {
            return UrlTools.fixUrl(getCustomField(element, "title_image"));
        }

        public static String getPromoteBuzzerTitle(Element element) {
            return getCustomField(element, "buzzer_promote_popup_title");
        }

        public static String getPromoteBuzzerConfirmText(Element element) {
            return getCustomField(element, "buzzer_promote_popup_btn_confirm");
        }

        public static String getPromoteBuzzerRejectText(Element element) {
            return getCustomField(element, "buzzer_promote_popup_btn_reject");
        }

        public static String getPromoteBuzzerSkinKey(Element element) {
            return getCustomField(element, "key");
        }

        public static String getPromoteBuzzerText(Element element) {
            return getCustomField(element, "buzzer_promote_popup_description");
        }

        /**
         * Works like Event topic extraction but on the element's custom fields, which are checked
         * for null here. Casting to Frame means any element that is not a Frame throws
         * ClassCastException.
         */
        public static List<String> getElementTopics(Element element) {
            List<String> topics = new ArrayList<>();
            JsonObject customFields = ((Frame) element).getCustomFields();
            if (customFields != null) {
                Set<String> keys = customFields.keySet();
                for (String key : keys) {
                    if (key.startsWith("topic_")) {
                        if (customFields.get(key).getAsBoolean()) { topics.add(key.replace("topic_", "")); }
                    }
                }
            }
            return topics;
        }

        /**
         * Returns 1 whenever any step throws: for example a missing tweet_id, since get then
         * returns null, an element that is not Data, or a remaining segment that does not parse as
         * a long. Worked example: status/987?s=20 keeps the last segment 987?s=20, loses no
         * letters, is cut at ? to 987 and parses to 987. Every L or l in the segment is removed,
         * wherever it appears.
         */
        public static long getTwitterId(Element element) {
            try {
                // Last path segment of the value, without any "L" suffix or query string
                String url = ((Data) element).getCustomFields().get("tweet_id").getAsString();
                url = url.trim();
                String[] split = url.split("/");
                url = split[split.length - 1];
                url = url.replace("L", "");
                url = url.replace("l", "");
                split = url.split("\\?");
                url = split[0];
                return Long.valueOf(url);
            } catch (Exception e) { return 1; }
        }

    }
}
