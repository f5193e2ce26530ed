/*
 * Holds the project settings: a JSON object whose top-level keys are locale codes and whose values
 * are per-locale setting objects. The class turns those settings into typed values and small model
 * objects. init stores the settings, derives the locale list from them and clears the contestant
 * and reaction caches. Each settings getter then reads through getSettings, which picks the object
 * for the current locale, or gives an empty object before init. Lists and objects are parsed with
 * the shared Gson instance, sub-menus and menu tabs are rebuilt from flat indexed keys, and
 * missing keys mostly fall back to "", 0, -1, null or an empty list. All state is static and
 * shared by every caller.
 */
package co.evrato.fancompanion.lvis;

import android.text.TextUtils;

import co.evrato.fancompanion.model.BuzzerSkin;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.showstores.model.ShopTab;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * All members are static. The nested classes are the shapes that parts of the settings JSON are
 * parsed into, and KEY holds the names of the settings.
 */
public class AppSetup {

    /**
     * Gson target for each entry of the tabs array read by getTabs. No name mapping is declared,
     * so the field names must match the JSON keys exactly.
     */
    public static class Tab {
        public String type;
        public String uri;
        public String caption;
        public String icon;
        public String selected_icon;
        public String baseUrl;
        public String webviewUrl;
    }

    /**
     * Gson target for entries of the plan_items array read by getPlanItems. The url_or_uri field
     * keeps the JSON key name as its field name.
     */
    public static class PlanItem {
        public String caption;
        public String image;
        public String url_or_uri;
        public String type;
        public String icon;
    }

    /**
     * One entry of the latest_menu array, parsed by getLatestMenuTabs.
     */
    public static class LatestMenuTab {
        public String type;
        public String title;
        /**
         * default is a reserved word in Java, so the JSON key is mapped onto isDefault here.
         * Without the annotation Gson would look for a key named isDefault, and this flag would
         * stay false.
         */
        @SerializedName("default")
        public boolean isDefault;
    }

    /**
     * Explore-menu entry. For entries whose type is "submenu", getXploreMenu overwrites subItems
     * with items rebuilt from the entry's flat sub_menu_tab_N_* keys.
     */
    public static class XploreMenuItem extends MenuItem {
        public String content_type;
        public String image;
        public List<MenuItem> subItems;
    }

    /**
     * Shared by the more menu, explore sub-menus and menu tabs. Top-level entries are parsed by
     * Gson, while getMenuItemTab and getXploreMenuSubItem fill nested ones by hand.
     */
    public static class MenuItem {
        public String type;
        public String caption;
        public String title;
        public String uri;
        public String target;
        /**
         * Gson accepts either webviewUrl or webview_url here. Menu tabs built by getMenuItemTab
         * instead take this value from their tab_N_url key.
         */
        @SerializedName(value = "webviewUrl", alternate = {"webview_url"})
        public String webviewUrl;
        /**
         * Set by getMoreMenu from the entry's tab_N_* keys, replacing anything Gson parsed. It is
         * null when the entry has no such keys.
         */
        public List<MenuItem> tabs;
        public boolean secret;
    }

    /**
     * Parsed from the promo object by getPromo.
     */
    public static class Promo {
        public String uri;
        public String image;

        public boolean hero;
    }

    /**
     * Built field by field in getContestants rather than by Gson. order drives the sort of the
     * cached list, and tag is the key that getContestantByTag matches on.
     */
    public static class Contestant {
        public String name;
        public String image;
        public String tag;
        public String state;
        /**
         * Sort key: lower values come first in the list that getContestants returns.
         */
        public int order;
        /**
         * Stays false when the settings entry has no show_in_filter key.
         */
        public boolean show_in_filter;
    }

    /**
     * Entry of the contestant_filter_tags array, parsed by getFilterTabs.
     */
    public static class FilterTab {
        public String title;
        public String tag;
    }

    /**
     * Entry of the categories array, parsed by getDiscoverCategories; all four fields are kept as
     * strings.
     */
    public static class DiscoverCategory {
        public String category_title;
        public String filter_by_tag;
        public String order_by;
        public String order;
    }

    /**
     * One reaction inside a reactions_set_N array. getReactionSets keeps each numbered set as its
     * own list.
     */
    public static class Reaction {
        public String image;
        public String image_selected;
        public String name;
    }

    /**
     * Locale entry built by extractLocales. code is the top-level settings key that getSettings
     * uses to pick the per-locale object; name comes from racecourse_name.
     */
    public static class Locale {
        public String code;
        public String name;
        public String pa_id;
        public String av_id;

        public Locale(String code, String name, String pa_id, String av_id) {
            this.code = code;
            this.name = name;
            this.pa_id = pa_id;
            this.av_id = av_id;
        }

        @Override
        public boolean equals(Object obj) {
            // Two locales are equal when their codes match exactly, whatever their names and ids.
            // The argument is cast without a type check, so comparing with a non-Locale throws
            // ClassCastException, and comparing with null throws NullPointerException.
            return this.code.equals(((Locale) obj).code);
        }
    }

    /**
     * Names of the keys looked up in the current locale's settings object. A constant's name and
     * its string value can differ, so callers must pass the constant rather than build a key from
     * its name.
     */
    public static class KEY {
        public static final String INSTAGRAM_AUTHOR_NAME = "instagram_cell_username";
        public static final String INSTAGRAM_FULL_NAME = "instagram_cell_name";
        public static final String TWITTER_AUTHOR_NAME = "twitter_cell_username";
        public static final String TWITTER_FULL_NAME = "twitter_cell_name";
        public static final String AV_BASE_URL = "av_base_url";
        public static final String RACECARD_BASE_URL = "racecard_base_url";
        public static final String DEFAULT_CONTESTANT_ICON = "default_contestant_icon";
        public static final String SHARE_TEXT_TEMPLATE = "share_text";
        /**
         * Its value is a locale code that getDefaultLocale resolves against the locale list.
         */
        public static final String DEFAULT_RACECOURSE = "default_racecourse";
        public static final String LOGIN_SHARE_TICKET_HEADER_TEXT = "login_share_ticket_header_text";

        public static final String CONTESTANT_FILTERED_TAG = "contestant_filtered_tag";
        public static final String CONTESTANT_FILTER_SHOWN = "contestant_filter_shown";
        public static final String CONTESTANT_ALL_TITLE = "contestant_all_title";
        public static final String CONTESTANT_FILTERED_TITLE = "contestant_filtered_title";
        public static final String DEFAULT_SHARE_URL = "default_share_url";
        public static final String SSTO_CLOSE_BUTTON_IMAGE = "ssto_close_button_image";
        /**
         * Object parsed into a Promo by getPromo.
         */
        public static final String PROMO = "promo";
        /**
         * Array parsed into Tab objects by getTabs.
         */
        public static final String TABS = "tabs";
        /**
         * Array read by getXploreMenu. Each entry may also carry flat sub_menu_tab_N_* keys for
         * its sub-items.
         */
        public static final String XPLORE_MENU = "xplore_menu";
        /**
         * Array read by getMoreMenu. Each entry may also carry flat tab_N_* keys for its tabs.
         */
        public static final String MORE_MENU = "more_menu";
        public static final String CREATE_ACCOUNT_URL = "create_account_url";
        public static final String LOGOUT_ERROR_TITLE = "logout_error_title";
        public static final String LOGOUT_ERROR_DEFAULT_TEXT = "logout_error_default_text";
        public static final String USER_AGENT_FOR_WEB_VIEWS = "user_agent_for_webviews";
        public static final String TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";

        public static final String SHOP_URL = "shop_url";
        public static final String SHOP_USER_AGENT = "shop_user_agent";
        public static final String SHOP_BASKET_COOKIE = "shop_basket_cookie";
        public static final String SHOP_BASKET_URL = "shop_basket_url";
        public static final String ERROR_TITLE_PRODUCT_IS_NOT_AVAILABLE = "error_title_product_is_not_available";
        public static final String ERROR_MESSAGE_PRODUCT_IS_NOT_AVAILABLE = "error_message_product_is_not_available";
        public static final String ERROR_TITLE_PRODUCT_IS_OUT_OF_STOCK = "error_title_product_is_out_of_stock";
        public static final String ERROR_MESSAGE_PRODUCT_IS_OUT_OF_STOCK = "error_message_product_is_out_of_stock";
        public static final String ERROR_NOT_SUPPORTED_OS_VERSION = "error_not_supported_os_version";
        public static final String ERROR_DEVICE_ID_INVALID_MESSAGE = "error_device_id_invalid_message";
        public static final String ERROR_DEVICE_ID_INVALID_BUTTON = "error_device_id_invalid_button";
        public static final String LOGIN_HEADER_TEXT = "login_header_text";
        public static final String LOGIN_HELP_COPY = "login_help_copy";
        public static final String LOGIN_ERROR_TITLE = "login_error_title";
        public static final String LOGIN_ERROR_DEFAULT_TEXT = "login_error_default_text";
        public static final String LOGIN_ERROR_WRONG_PASSWORD_TEXT = "login_error_wrong_password_text";
        public static final String LOGIN_FORGOTTEN_PASSWORD_URL = "login_forgotten_password_url";
        public static final String REGISTRATION_URL = "url_vote_registration_welcome_title";
        public static final String TEXT_VOTE_REGISTRATION_BANNER_URL = "text_vote_registration_banner_url";
        public static final String TEXT_VOTE_REGISTRATION_IMAGE = "text_vote_registration_banner_image";
        public static final String TEXT_VOTE_REGISTRATION_IMAGE_TABLET = "text_vote_registration_banner_image_tablet";
        public static final String TEXT_VOTE_REGISTRATION_TITLE = "text_vote_registration_register_title";
        public static final String TEXT_VOTE_REGISTRATION_DESCRIPTION = "text_vote_registration_register_description";
        public static final String TEXT_VOTE_REGISTRATION_BUTTON = "text_vote_registration_register_button";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_URL = "text_vote_registration_thanks_banner_url";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_IMAGE = "text_vote_registration_thanks_banner_image";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_IMAGE_TABLET = "text_vote_registration_thanks_banner_image_tablet";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_TITLE = "text_vote_registration_register_thanks_title";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_DESCRIPTION = "text_vote_registration_register_thanks_desciption";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BUTTON = "text_vote_registration_register_thanks_button";
        public static final String TEXT_VOTE_LOGOUT_ALERT_TITLE = "text_vote_logout_alert_title";
        public static final String TEXT_VOTE_LOGOUT_ALERT_MESSAGE = "text_vote_logout_alert_message";
        public static final String TEXT_VOTE_LOGOUT_ALERT_OK_BUTTON = "text_vote_logout_alert_ok_button";
        public static final String TEXT_VOTE_LOGOUT_ALERT_CANCEL_BUTTON = "text_vote_logout_alert_cancel_button";
        public static final String TEXT_VOTE_ERROR_ALERT_TITLE = "text_vote_error_alert_title";
        public static final String TEXT_VOTE_ERROR_ALERT_OK_BUTTON = "text_vote_error_alert_ok_button";
        public static final String TEXT_VOTE_ERROR_ALERT_TRY_AGAIN_BUTTON = "text_vote_error_alert_try_again_button";
        public static final String TEXT_VOTE_ERROR_ALERT_LOGIN_OR_REGISTER_AGAIN_BUTTON = "text_vote_error_alert_login_or_register_again_button";
        public static final String TEXT_VOTE_ERROR_TOKEN_RETRIEVAL = "text_vote_error_token_retrieval";
        public static final String TEXT_VOTE_ERROR_TOKEN_SAVING = "text_vote_error_token_saving";
        public static final String TEXT_VOTE_ERROR_TOKEN_PARSING = "text_vote_error_token_parsing";
        public static final String TEXT_VOTE_ERROR_TOKEN_EXPIRED = "text_vote_error_token_expired";
        public static final String TEXT_VOTE_ERROR_TOKEN_INVALID = "text_vote_error_token_invalid";
        public static final String TEXT_VOTE_ERROR_SIGNATURE_RETRIEVAL = "text_vote_error_signature_retrieval";
        public static final String TEXT_VOTE_ERROR_SIGNATURE_PARSING = "text_vote_error_signature_parsing";
        public static final String TEXT_VOTE_ERROR_SESSION_SIGNING = "text_vote_error_session_signing";
        public static final String TEXT_VOTE_ERROR_LOGIN_OR_REGISTRATION = "text_vote_error_login_or_registration";
        public static final String TEXT_VOTE_ERROR_EVENT_SUBSCRIPTION = "text_vote_error_event_subscription";
        public static final String TEXT_VOTE_ERROR_INVALID_USER_ID = "text_vote_error_invalid_user_id";
        public static final String TEXT_VOTE_ERROR_LOGOUT = "text_vote_error_logout";
        public static final String TEXT_VOTE_ERROR_USER_DOES_NOT_EXIST = "text_vote_error_user_does_not_exist";
        public static final String TEXT_VOTE_ERROR_EMAIL_NOT_CONFIRMED = "text_vote_error_email_not_confirmed";
        public static final String TEXT_VOTE_ERROR_EMAIL_VALIDATION = "text_vote_error_email_validation";
        public static final String TEXT_VOTE_ERROR_TOO_MANY_REGISTRATION_ATTEMPTS = "text_vote_error_too_many_registration_attempts";
        public static final String TEXT_VOTE_ERROR_REPORTS_GA_ID = "text_vote_error_reports_ga_id";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_BUCKET = "text_vote_error_reports_s3_bucket";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_KEY_PREFIX = "text_vote_error_reports_s3_key_prefix";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_URL_PREFIX = "text_vote_error_reports_s3_url_prefix";
        public static final String TEXT_ATTRIBUTE_RATER_SCORE = "text_attribute_rater_score";
        public static final String TEXT_ATTRIBUTE_RATER_BINARY = "text_attribute_rater_binary";
        public static final String KEY_EFFECT_SOUND_BINARY_RATER = "sound_animation_uri";
        public static final String RE_CAPTCHA_PUBLIC_KEY = "android_recaptcha_site_key";
        public static final String RE_CAPTCHA_SIGNER_URL = "android_recaptcha_signer_url";

        public static final String TEXT_POLL = "text_poll";
        public static final String TEXT_PREDICTION = "text_prediction";
        public static final String TEXT_MQQ = "text_mqq";
        public static final String TEXT_PROFILE = "text_profile";
        public static final String TEXT_LIVE_PLAY_RESULTS = "text_live_play_results";
        public static final String TEXT_SWING = "text_swing";
        public static final String TEXT_AUDITION_GAME = "text_audition_game";
        public static final String TEXT_RANKING_POLL = "text_ranking_poll";
        public static final String TEXT_VIDEO = "text_video";
        public static final String TEXT_ARTICLE = "text_article";
        public static final String TEXT_GALLERY = "text_gallery";
        public static final String TEXT_QUIZ = "text_quiz";
        public static final String TEXT_RATER = "text_rater";
        public static final String TEXT_VOTE = "text_vote";
        public static final String TEXT_SWIPE = "text_swipe";

        public static final String KEY_ELEMENT_CLOSED_TITLE = "element_closed";

        public static final String GRID_BACKGROUND_IMAGE = "grid_background_image";
        public static final String GRID_TABLET_BACKGROUND_IMAGE = "tablet_grid_right_columt_background_image";
        public static final String TIMEZONE_DIALOG_TEXT = "timezone_change_body";
        public static final String TIMEZONE_DIALOG_TITLE = "timezone_change_title";
        public static final String TIMEZONE_DIALOG_CONFIRM = "timezone_accept_button";
        public static final String TIMEZONE_DIALOG_CANCEL = "timezone_decline_button";

        public static final String COOKIE_TITLE = "cookie_title";
        public static final String COOKIE_BODY = "cookie_body";
        public static final String COOKIE_BUTTON = "cookie_button";
        public static final String COOKIE_POLICY_ENABLED = "cookie_policy_enabled";

        public static final String PLAYER_LAYER_PROJECT_ID = "player_layer_project_id";
        public static final String PLAYER_LAYER_LVIS_HOST = "player_layer_lvis_host";
        public static final String PLAYER_LAYER_BASE_URL = "player_layer_base_url";

        public static final String BRIGHTCOVE_ACCOUNT_ID = "brightcove_account_id";
        public static final String BRIGHTCOVE_POLICY_ID = "brightcove_policy_key";

        public static final String CONTENT_TRACKER_URL = "content_tracker_url";
        public static final String CONTENT_TRACKER_ELEMENT_LIMIT = "content_tracker_element_limit";

        public static final String SNS_ANDROID_APPLICATION_ARN = "sns_android_application_arn";
        public static final String SNS_ANDROID_TOPIC_ARN = "sns_android_topic_arn";

        public static final String LVIS_MOBILE_RELOAD_EVENTS_HISTORY = "lvis_mobile_reload_events_history";
        public static final String LVIS_MOBILE_USE_WSS_PROTOCOL = "lvis_mobile_use_wss_protocol";

        public static final String LOCALIZABLE_STRING_REPORT_SEND_SUCCESS = "theme_localizable_report_sent_success_string";
        public static final String LOCALIZABLE_STRING_REPORT_SENT_ERROR = "theme_localizable_report_sent_error_string";
        public static final String LOCALIZABLE_STRING_REPORT_INCORRECT_EMAIL = "theme_localizable_incorrect_email_string";
        public static final String LOCALIZABLE_STRING_REPORT_SUBMIT_ERROR = "theme_localizable_report_submit_error_message_string";
        public static final String LOCALIZABLE_STRING_RECONNECTION_RETRYING = "theme_localizable_retrying_string";
        public static final String LOCALIZABLE_STRING_RECONNECTION_COUNTDOWN = "theme_localizable_reconnection_countdown_string";
        public static final String LOCALIZABLE_STRING_RECONNECTION_TEMPLATE = "theme_localizable_reconnection_template_string";
        public static final String LOCALIZABLE_STRING_MENU_MORE = "theme_localizable_menu_more_string";
        public static final String LOCALIZABLE_STRING_MENU_EXPLORE = "theme_localizable_menu_xplore_string";
        public static final String LOCALIZABLE_STRING_SEE_ALL = "theme_localizable_see_all_string";
        public static final String LOCALIZABLE_STRING_FILTER = "theme_localizable_filter_label_string";
        public static final String LOCALIZABLE_STRING_NEW_ITEM = "theme_localizable_new_item_string";
        public static final String LOCALIZABLE_STRING_NEW_ITEMS = "theme_localizable_new_items_string";
        public static final String LOCALIZABLE_STRING_RECOMMENDED_WATCH_AGAIN = "theme_localizable_watch_again_string";
        public static final String LOCALIZABLE_STRING_RECOMMENDED_MORE = "theme_localizable_more_for_you_string";

        public static final String LOCALIZABLE_STRING_CONFIG_SWITCHER_TITLE = "theme_localizable_config_switcher_title_string";
        public static final String LOCALIZABLE_STRING_CONFIG_SWITCHER_DESCRIPTION = "theme_localizable_config_switcher_description_string";

        public static final String COUNTDOWN_TITLE = "countdown_title";
        public static final String COUNTDOWN_MOBILE_IMAGE = "countdown_mobile_image";
        public static final String COUNTDOWN_TABLET_IMAGE = "countdown_tablet_image";
        public static final String COUNTDOWN_CLICK_THROUGH = "countdown_clickthrough";
        public static final String COUNTDOWN_ZERO_TITLE = "countdown_zero_title";
        public static final String COUNTDOWN_ZERO_SUBTITLE = "countdown_zero_subtitle";
        public static final String COUNTDOWN_ZERO_MOBILE_IMG = "countdown_zero_mobile_img";
        public static final String COUNTDOWN_ZERO_TABLET_IMG = "countdown_zero_tablet_img";
        public static final String NO_TX_MOBILE_IMG = "no_tx_mobile_img";
        public static final String NO_TX_TABLET_IMG = "no_tx_tablet_img";
        public static final String NO_TX_TITLE = "no_tx_title";
        public static final String NO_TX_SUBTITLE = "no_tx_subtitle";
        public static final String COUNTDOWN_CLICK_TARGET = "countdown_click_target";
        public static final String APP_HEADER_SPONSOR_LOGO_IMAGE = "app_header_sponsor_logo_image";
        public static final String APP_HEADER_CLICK = "app_header_click";
        public static final String APP_HEADER_TARGET = "app_header_target";
        public static final String SSTO_COUNTDOWN_TEXT = "ssto_countdown_text";
        public static final String AWS_REGION = "aws_region";
        public static final String AWS_ACCESS_KEY_ID = "aws_access_key_id";
        public static final String AWS_SECRET_ACCESS_KEY = "aws_secret_access_key";
        public static final String S3_BUCKET = "s3_bucket";
        public static final String S3_KEY_PREFIX = "s3_key_prefix";
        public static final String S3_URL_PREFIX = "s3_url_prefix";

        public static final String AD_PREROLL = "ad_preroll";
        public static final String AD_POSTROLL = "ad_postroll";
        public static final String AD_PRESPONSOR = "ad_presponsor";
        public static final String AD_POSTSPONSOR = "ad_postsponsor";
        public static final String AD_PODCAST_IMAGE = "ad_podcast_image";
        public static final String AD_PODCAST_CLICK = "ad_podcast_click";
        public static final String AD_PODCAST_TARGET = "ad_podcast_target";
        public static final String VOTING_CLOSED_TITLE = "ad_voting_closed_title";
        public static final String VOTING_CLOSED_TEXT = "android_ad_voting_closed_text";
        public static final String AD_VOTING_POPUP_POLLING_THANKS = "ad_polling_confirmation_dialog_voted";
        public static final String AD_VOTING_SYSTEM_ERROR_TITLE = "ad_voting_system_error_title";
        public static final String AD_VOTING_GENERAL_ERROR_DETAILS = "ad_voting_general_error_details";
        public static final String AD_VOTING_ERROR_GEO_LOCATION_DETAILS = "ad_voting_error_geo_location_details";
        public static final String AD_VOTING_ERROR_ALREADY_VOTED_DETAILS = "ad_voting_error_already_voted_details";
        public static final String AD_VOTING_ERROR_VOTE_CLOSE_TITLE = "ad_voting_vote_closed_title";
        public static final String AD_VOTING_ERROR_VOTE_CLOSE_DETAILS = "ad_voting_vote_closed_details";
        public static final String AD_VOTING_ERROR_REGISTRER_TITLE = "ad_voting_error_register_title";
        public static final String AD_VOTING_ERROR_REGISTRER_DETAILS = "ad_voting_error_register_details";
        public static final String AD_VOTING_ERROR_LICENSING_VERIFICATION = "ad_voting_error_licensing_verification";
        public static final String AD_VOTING_ERROR_HIGH_DEMAND_504 = "ad_voting_error_high_demand_504";
        public static final String AD_VOTING_ERROR_MULTIPLE_API_CALLS_503 = "ad_voting_error_multiple_api_calls_503";
        public static final String AD_VOTING_ERROR_DEVICE_LIMIT_STORE_TITLE = "ad_voting_error_device_limit_store_title";
        public static final String AD_VOTING_ERROR_DEVICE_LIMIT_STORE_DETAILS = "ad_voting_error_device_limit_store_details_android";
        public static final String AD_VOTING_ERROR_DEVICE_LIMIT_DETAILS = "ad_voting_error_device_limit_details";
        public static final String AD_VOTING_NO_NETWORK = "ad_no_network_text";
        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_TEXT = "ad_voting_more_ways_to_vote_text";
        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_URL = "ad_voting_more_ways_to_vote_url";
        public static final String AD_VOTING_POPUP_CANCEL = "text_vote_cancel_button";
        public static final String AD_VOTING_POPUP_CONFIRM = "text_vote_confirm_button";
        public static final String AD_VOTING_UNLOCK_BANNER_TYPE = "ad_voting_unlock_banner_type";
        public static final String AD_VOTING_UNLOCK_BANNER_TIMEOUT = "ad_voting_unlock_banner_timeout";
        public static final String AD_VOTING_UNLOCK_CLICK = "ad_voting_unlock_click";
        public static final String AD_VOTING_UNLOCK_BANNER_PHONE = "ad_voting_unlock_banner_phone";
        public static final String AD_VOTING_UNLOCK_BANNER_TABLET = "ad_voting_unlock_banner_tablet";
        public static final String AD_VOTING_UNLOCK_TARGET = "ad_voting_unlock_target";
        public static final String AD_VOTING_THANKS_BANNER_TYPE = "ad_voting_thanks_banner_type";
        public static final String AD_VOTING_THANKS_BANNER_PHONE = "ad_voting_thanks_banner_phone";
        public static final String AD_VOTING_THANKS_BANNER_TABLET = "ad_voting_thanks_banner_tablet";
        public static final String AD_VOTING_THANKS_CLICK = "ad_voting_thanks_click";
        public static final String AD_VOTING_THANKS_TARGET = "ad_voting_thanks_target";
        public static final String AD_VOTING_REGISTER_SUBTITLE_TEXT = "android_register_to_vote_description_text";
        public static final String AD_VOTING_REGISTER_BUTTON = "ad_register_to_vote_register_button";
        public static final String AD_VOTING_REGISTER_TITLE_TEXT = "android_register_to_vote_title_text";
        public static final String AD_VOTING_POPUP_THANKS = "ad_voting_confirmation_dialog_voted";
        public static final String AD_VOTING_POPUP_VOTE_FOR = "ad_voting_confirmation_dialog_vote_for";
        public static final String AD_VOTING_POPUP_VOTES_LEFT = "ad_voting_confirmation_dialog_votes_left";
        public static final String AD_VOTING_CLOSED_MEDIUM_BANNER = "ad_voting_closed_medium_banner";
        public static final String AD_VOTING_CLOSED_MEDIUM_CLICK = "ad_voting_closed_medium_click";
        public static final String AD_VOTING_CLOSED_MEDIUM_TARGET = "ad_voting_closed_medium_target";
        public static final String AD_VOTING_LEADERBOARD_BANNER = "ad_voting_leaderboard_banner";
        public static final String AD_VOTING_LEADERBOARD_CLICK = "ad_voting_leaderboard_click";
        public static final String AD_VOTING_LEADERBOARD_TARGET = "ad_voting_leaderboard_target";
        public static final String AD_VOTING_LEADERBOARD_DIALOG_FREE_VOTES = "ad_voting_leaderboard_dialog_free_votes";
        public static final String AD_VOTING_LEADERBOARD_DIALOG_UNLOCK = "ad_voting_leaderboard_dialog_unlock";
        public static final String AD_VOTING_LEADERBOARD_DIALOG_VOTES_UNLOCK_TITLE = "ad_voting_leaderboard_votes_unlocked_title";
        public static final String AD_VOTING_LEADERBOARD_DIALOG_VOTES_UNLOCK_TEXT = "ad_voting_leaderboard_votes_unlocked_text";
        public static final String AD_VOTING_LEADERBOARD_FREE_VOTES_LEFT = "ad_voting_leaderboard_free_votes_left";
        public static final String AD_VOTING_LEADERBOARD_VOTE_FOR = "ad_voting_leaderboard_vote_for";
        public static final String AD_VOTING_LEADERBOARD_NEXT = "ad_voting_leaderboard_next";
        public static final String AD_VOTING_LEADERBOARD_CONTINUE = "ad_voting_leaderboard_continue";
        public static final String AD_VOTING_POPUP_MEDIUM_BANNER = "ad_voting_popup_medium_banner";
        public static final String AD_VOTING_POPUP_MEDIUM_CLICK = "ad_voting_popup_medium_click";
        public static final String AD_VOTING_POPUP_MEDIUM_TARGET = "ad_voting_popup_medium_target";
        public static final String AD_VOTING_REGISTER_MEDIUM_BANNER = "ad_voting_register_medium_banner";
        public static final String AD_VOTING_REGISTER_MEDIUM_CLICK = "ad_voting_register_medium_click";
        public static final String AD_VOTING_REGISTER_MEDIUM_TARGET = "ad_voting_register_medium_target";
        public static final String POLLING_THANKS_SUBTITLE_TEXT = "polling_thanks_subtitle_text";
        public static final String VOTING_THANKS_SUBTITLE_TEXT = "voting_thanks_subtitle_text";
        public static final String VOTING_THANKS_TITLE_TEXT = "voting_thanks_title_text";
        public static final String OPT_MARKETING_MATERIALS_TEXT = "opt_marketing_materials_text";
        public static final String GUIDANCE_TITLE = "video_warning_title";
        public static final String GUIDANCE_POPUP_TITLE = "video_warning_popup_title";
        public static final String GUIDANCE_PRIMARY_BUTTON = "video_warning_ok_button";
        public static final String GUIDANCE_SECONDARY_BUTTON = "video_warning_cancel_button";

        public static final String TEXT_AGE_GATE_TITLE = "age_gate_title";
        public static final String TEXT_AGE_GATE_MAIN_INFO = "age_gate_main_info";
        public static final String TEXT_AGE_GATE_DOB_LABEL = "age_gate_dob_label";
        public static final String TEXT_AGE_GATE_ACCEPT_BUTTON = "age_gate_accept_button";
        public static final String TEXT_AGE_GATE_POP_DONE_BUTTON = "age_gate_pop_done_btn";
        public static final String TEXT_AGE_GATE_EDIT_TEXT_LABEL = "age_gate_edittext_label";
        public static final String KEY_AGE_GATE_ENABLED = "age_gate_enabled";
        public static final String KEY_AGE_GATE_AD_AMOBILE_PREROLL = "age_gate_ad_preroll";
        public static final String KEY_AGE_GATE_AD_AMOBILE_POSTROLL = "age_gate_ad_postroll";
        public static final String KEY_AGE_GATE_AD_AMOBILE_PRESPONSOR = "age_gate_ad_presponsor";
        public static final String KEY_AGE_GATE_AD_AMOBILE_POSTSPONSOR = "age_gate_ad_postsponsor";
        public static final String KEY_AGE_GATE_VOTING_CLOSED_MEDIUM_BANNER = "age_gate_ad_voting_closed_medium_banner";
        public static final String KEY_AGE_GATE_VOTING_CLOSED_MEDIUM_BANNER_CLICK = "age_gate_ad_voting_closed_medium_click";
        public static final String KEY_AGE_GATE_VOTING_CLOSED_MEDIUM_BANNER_TARGET = "age_gate_ad_voting_closed_medium_target";
        public static final String KEY_AGE_GATE_VOTING_REGISTER_MEDIUM_BANNER = "age_gate_ad_voting_register_medium_banner";
        public static final String KEY_AGE_GATE_VOTING_REGISTER_MEDIUM_BANNER_CLICK = "age_gate_ad_voting_register_medium_click";
        public static final String KEY_AGE_GATE_VOTING_REGISTER_MEDIUM_BANNER_TARGET = "age_gate_ad_voting_register_medium_target";
        public static final String KEY_AGE_GATE_VOTING_LEADERBOARD_BANNER = "age_gate_ad_voting_leaderboard_banner";
        public static final String KEY_AGE_GATE_VOTING_LEADERBOARD_CLICK = "age_gate_ad_voting_leaderboard_click";
        public static final String KEY_AGE_GATE_VOTING_LEADERBOARD_TARGET = "age_gate_ad_voting_leaderboard_target";
        public static final String KEY_AGE_GATE_VOTING_POPUP_MEDIUM_BANNER = "age_gate_ad_voting_popup_medium_banner";
        public static final String KEY_AGE_GATE_VOTING_POPUP_MEDIUM_CLICK = "age_gate_ad_voting_popup_medium_click";
        public static final String KEY_AGE_GATE_VOTING_POPUP_MEDIUM_TARGET = "age_gate_ad_voting_popup_medium_target";
        public static final String KEY_AGE_GATE_VOTING_UNLOCK_BANNER_TYPE = "age_gate_ad_voting_unlock_banner_type";
        public static final String KEY_AGE_GATE_VOTING_UNLOCK_CLICK = "age_gate_ad_voting_unlock_click";
        public static final String KEY_AGE_GATE_VOTING_UNLOCK_BANNER_PHONE = "age_gate_ad_voting_unlock_banner_phone";
        public static final String KEY_AGE_GATE_VOTING_UNLOCK_BANNER_TABLET = "age_gate_ad_voting_unlock_banner_tablet";
        public static final String KEY_AGE_GATE_VOTING_UNLOCK_TARGET = "age_gate_ad_voting_unlock_target";
        public static final String KEY_AGE_GATE_VOTING_THANKS_BANNER_TABLET = "age_gate_ad_voting_thanks_banner_tablet";
        public static final String KEY_AGE_GATE_VOTING_THANKS_BANNER_PHONE = "age_gate_ad_voting_thanks_banner_phone";
        public static final String KEY_AGE_GATE_VOTING_THANKS_CLICK = "age_gate_ad_voting_thanks_click";
        public static final String KEY_AGE_GATE_VOTING_THANKS_TARGET = "age_gate_ad_voting_thanks_target";
        public static final String KEY_AGE_GATE_PODCAST_IMAGE = "age_gate_ad_podcast_image";
        public static final String KEY_AGE_GATE_PODCAST_CLICK = "age_gate_ad_podcast_click";
        public static final String KEY_AGE_GATE_PODCAST_TARGET = "age_gate_ad_podcast_target";

        public static final String KEY_AGE_GATE_HEADER_SPONSOR_LOGO = "age_gate_header_sponsor_logo_image";
        public static final String KEY_AGE_GATE_HEADER_CLICK = "age_gate_header_click";
        public static final String KEY_AGE_GATE_HEADER_TARGET = "age_gate_header_target";
        public static final String KEY_AGE_ERROR_DOB = "age_gate_error_dob";

        public static final String SHOW_REACTIONS_IN_ELEMENT_SCREENS = "show_reactions_in_element_screens";
        public static final String UPDATE_REACTIONS_FREQUENCY = "update_reactions_frequency";
        public static final String SHOW_VOTE_CLOSED_PLACEHOLDER = "show_vote_closed_placeholder";
        public static final String PLAY_ALONG_ENDS_TITLE = "text_episode_end_popup_title";
        public static final String PLAY_ALONG_TEXT1 = "text_episode_end_popup_description_1";
        public static final String PLAY_ALONG_TEXT2 = "text_episode_end_popup_description_2";

        /**
         * Array parsed by getLatestMenuTabs.
         */
        public static final String LATEST_MENU = "latest_menu";
        /**
         * Array parsed into FilterTab objects by getFilterTabs.
         */
        public static final String CONTESTANT_FILTER_TAGS = "contestant_filter_tags";

        public static final String DEFAULT_CONTESTANT_FILTER_LABEL = "default_contestant_filter_label";
        public static final String DEFAULT_CONTESTANT_GRID_LABEL = "default_contestant_grid_label";
        /**
         * Array parsed into BuzzerSkin objects by getBuzzerSkins.
         */
        public static final String BUZZER_SKIN_DATA = "buzzer_skin";

        public static final String SHOP_NAVIGATION_PAGES = "shop_nav_pages";
        public static final String SHOP_SEARCH_URL = "shop_search_url";
        public static final String SHOP_SEARCH_HINT = "shop_search_hint";
        public static final String SHOP_TOTAL_CAPTION = "shop_total_caption";
        public static final String PLAN_ITEMS = "plan_items";

        public static final String TECTONIC_SHOW_VOTE_CLOSED_PLACEHOLDER = "tectonic_show_vote_closed_placeholder";

        public static final String CONTACT_SUPPORT_URL = "contact_support_url";
        public static final String REPORT_A_PROBLEM_TITLE = "report_a_problem_title";
        public static final String REPORT_A_PROBLEM_SUBTITLE = "report_a_problem_subtitle";
        public static final String REPORT_A_PROBLEM_NAME = "report_a_problem_name";
        public static final String REPORT_A_PROBLEM_PHONE = "report_a_problem_phone";
        public static final String REPORT_A_PROBLEM_EMAIL = "report_a_problem_email";
        public static final String REPORT_A_PROBLEM_QUESTION = "report_a_problem_question";
        public static final String REPORT_A_PROBLEM_SUBMIT = "report_a_problem_submit";
        public static final String REPORT_A_PROBLEM_BUTTON = "report_a_problem_button";
        public static final String REPORT_A_PROBLEM_ERROR_BODY = "report_a_problem_error_body";
        public static final String REPORT_A_PROBLEM_ERROR_BUTTON = "report_a_problem_error_button";
        public static final String REPORT_A_PROBLEM_ERROR_TITLE = "report_a_problem_error_title";
        public static final String PROFILE_NOT_YOU_CONFIRMATION_TITLE = "profile_not_you_confirmation_title";
        public static final String PROFILE_NOT_YOU_CONFIRMATION_COPY = "profile_not_you_confirmation_copy";
        public static final String PROFILE_LOGOUT_CONFIRMATION_TITLE = "profile_logout_confirmation_title";
        public static final String PROFILE_LOGOUT_CONFIRMATION_COPY = "profile_logout_confirmation_copy";
        public static final String LOGIN_WRONG_USER_CONFIRMATION_TITLE = "login_wrong_user_confirmation_title";
        public static final String LOGIN_WRONG_USER_CONFIRMATION_COPY = "login_wrong_user_confirmation_copy";
        public static final String LOGIN_SUCCESS_PROMPT_TITLE = "login_success_prompt_title";
        public static final String LOGIN_SUCCESS_PROMPT_COPY = "login_success_prompt_copy";
        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_TITLE = "on_unauthenticated_share_attempt_prompt_title";
        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_COPY = "on_unauthenticated_share_attempt_prompt_copy";
        public static final String RECOMMENDED_VERSION_UPGRADE_CTA = "recommended_version_upgrade_cta";
        public static final String MIN_VERSION_UPGRADE_CTA = "min_version_upgrade_cta";
        public static final String DISCOVER_TAB_ENABLED = "discover_tab_enabled";
        public static final String DISCOVER_TAB_LABEL = "discover_tab_label";
        public static final String DISCOVER_LATEST_TAB_LABEL = "latest_tab_label";
        public static final String DISCOVER_FEATURED_TILES_ENABLED = "tiles_enabled";
        /**
         * The tile keys are meant to be passed to getDiscoverFeaturedTileUrl, getFeatureTileImage
         * and getDiscoverFeaturedTileTarget. Those methods return "" for a missing URL, URI or
         * image and "external" for a missing target.
         */
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_URL = "tile1_url";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_URI = "tile1_uri";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_IMAGE = "tile1_image";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_TARGET = "tile1_target";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_URL = "tile2_url";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_URI = "tile2_uri";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_IMAGE = "tile2_image";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_TARGET = "tile2_target";

        public static final String DISCOVER_FEATURED_CAROUSEL_TAG = "carousel_tag";
        public static final String DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS = "max_carousel_items";
        /**
         * Array parsed into DiscoverCategory objects by getDiscoverCategories.
         */
        public static final String DISCOVER_CATEGORIES = "categories";

        public static final String DISCOVER_PAGE_SIZE = "page_size";

        public static final String GA_ID = "ga_id_android";

        public static final String RECOMMENDED_VIDEO_TAG = "recommended_video_tag";
        public static final String RECOMMENDED_VIDEO_PAGE_SIZE_TAG = "recommended_video_page_size";
        public static final String RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG = "recommended_video_carousel_items";
        public static final String RECOMMENDED_VIDEO_ORDER_TAG = "recommended_video_order_by";
        public static final String VOTE_RECONNECTION_ATTEMPTS_MAXIMUM = "reconnection_attempts_maximum";
        public static final String TERMS_AND_CONDITIONS_TEXT = "terms_and_conditions_text";
        public static final String PINNED_ELEMENTS_EVENT_ID = "pinned_elements_event_id";
        public static final String PINNED_ELEMENT_ID = "pinned_element_id";
        public static final String VOTE_SESSION_TIME_TO_CONSIDER_INVALID = "session_time_to_consider_invalid";

        /**
         * Read as a JSON array and returned as JSON text by getSelfieFiltersData.
         */
        public static final String SELFIE_FILTERS_OBJ = "selfie_filters";
        public static final String SELFIE_FILTERS_SHARE_TEMPLATE = "selfie_filters_share_text";
        public static final String SELFIE_FILTERS_SHARE_LABEL_TEXT = "selfie_filters_share_label_text";
        public static final String SELFIE_FILTERS_SAVE_LABEL_TEXT = "selfie_filters_save_label_text";
        public static final String SELFIE_FILTERS_HINT_TEXT = "selfie_filters_hint_text";

        public static final String ANDROID_MIN_VERSION = "android_min_version";
        public static final String ANDROID_RECOMMENDED_VERSION = "android_recommended_version";
    }

    /**
     * Returned by getDiscoverFeaturedTileTarget when the tile's target key is missing.
     */
    private static final String DISCOVER_FEATURED_TILES_TARGET = "external";


    /**
     * Whole settings object, keyed by locale code. It is null until init receives a non-null
     * object.
     */
    public static JsonObject mProjectSettings;
    /**
     * Lazy cache for getContestants. init resets it to null so that the next call rebuilds it from
     * the new settings.
     */
    public static List<Contestant> mContestants;
    /**
     * Lazy cache for getReactionSets, reset to null by init in the same way as the contestant
     * cache.
     */
    public static List<List<Reaction>> mReactionSets;
    /**
     * Starts on the code "all", so before any setLocale call getSettings reads the object stored
     * under "all". The pa and av ids of this starting locale are null.
     */
    public static Locale mCurrentLocale = new Locale("all", "all", null, null);
    /**
     * Filled by extractLocales in init and null before that. getLocale and getLocaleByCode iterate
     * over it, so they need init to have run with non-null settings.
     */
    public static List<Locale> mLocales;

    /**
     * A null argument is ignored and leaves the earlier settings and caches in place. The caches
     * are cleared rather than rebuilt, so the next getContestants or getReactionSets call parses
     * the new data. The current locale is kept as it was, so its code must also be a key in the
     * new settings.
     */
    public static void init(JsonObject settings) {
        if (settings != null) {
            mProjectSettings = settings;
            mLocales = extractLocales(mProjectSettings);
            mContestants = null;
            mReactionSets = null;
        }
    }

    /**
     * True only until init has received a non-null settings object; getSettings still answers with
     * an empty object in that state.
     */
    public static boolean isEmpty() {
        return mProjectSettings == null;
    }

    public static Promo getPromo() {
        // getSettings().get returns null when promo is absent, and Gson returns null for a null
        // element, so the result can be null.
        return Enmasse.getGson().fromJson(getSettings().get(KEY.PROMO), Promo.class);
    }

    public static JsonObject getSettings() {
        // Before init this is a fresh empty object, so each has() check fails and the getters
        // return their defaults. After init, the current locale code must be a top-level key that
        // holds an object. A missing code makes get return null, and getAsJsonObject then throws
        // NullPointerException.
        return mProjectSettings != null ? mProjectSettings.get(mCurrentLocale.code).getAsJsonObject() : new JsonObject();
    }

    public static List<Tab> getTabs() {
        // Has no has() check, so an absent tabs key gives null rather than an empty list.
        return Enmasse.getGson().fromJson(getSettings().get(KEY.TABS), new TypeToken<List<Tab>>() {
        }.getType());
    }


    /**
     * Returns an empty, new list when xplore_menu is absent. Otherwise it returns the Gson-parsed
     * items, with sub-items filled in for "submenu" entries.
     */
    public static List<XploreMenuItem> getXploreMenu() {
        if (getSettings().has(KEY.XPLORE_MENU)) {
            // getAsJsonArray throws IllegalStateException if the value under this key is not an
            // array.
            JsonArray menu = getSettings().get(KEY.XPLORE_MENU).getAsJsonArray();
            List<XploreMenuItem> items = Enmasse.getGson().fromJson(menu, new TypeToken<ArrayList<XploreMenuItem>>() {
            }.getType());
            for (int i = 0; i < items.size(); ++i) {
                XploreMenuItem item = items.get(i);
                if ("submenu".equals(item.type)) {
                    // menu.get(i) is the raw object at the same position as the parsed item; Gson
                    // keeps array order, so the two line up. The raw object is needed because the
                    // flat sub_menu_tab_N_* keys have no field in XploreMenuItem.
                    item.subItems = getXploreMenuSubItems(menu.get(i).getAsJsonObject());
                }
            }
            return items;
        }

        return new ArrayList<XploreMenuItem>();
    }

    /**
     * For index 2 it reads sub_menu_tab_2_type, sub_menu_tab_2_uri and sub_menu_tab_2_caption,
     * which are required, and sub_menu_tab_2_target, which is optional. A missing required key
     * makes get return null and getAsString throw. The catch turns that into a null result, which
     * the caller skips.
     */
    public static MenuItem getXploreMenuSubItem(JsonObject menu, int index) {
        try {
            MenuItem item = new MenuItem();
            item.type = menu.get(String.format("sub_menu_tab_%d_type", index)).getAsString();
            item.uri = menu.get(String.format("sub_menu_tab_%d_uri", index)).getAsString();
            item.caption = menu.get(String.format("sub_menu_tab_%d_caption", index)).getAsString();
            if (menu.has(String.format("sub_menu_tab_%d_target", index))) {
                item.target = menu.get(String.format("sub_menu_tab_%d_target", index)).getAsString();
            }
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when no key starts with sub_menu_. Otherwise it returns a list covering indices
     * 1 to the count, without the indices whose required keys are missing, so the list can be
     * empty.
     */
    public static List<MenuItem> getXploreMenuSubItems(JsonObject menu) {
        // the count is the index taken from the last "sub_menu_tab_N_..." key
        int itemCount = 0;
        for (Map.Entry<String, JsonElement> entry : menu.entrySet()) {
            if (entry.getKey().startsWith("sub_menu_")) {
                // Splitting "sub_menu_tab_3_caption" on underscores gives sub, menu, tab, 3,
                // caption, so element 3 is the index. Keys met in the order 1, 3, 2 give a count
                // of 2, not 3. A non-numeric index makes Integer.valueOf throw
                // NumberFormatException, which is not caught here.
                itemCount = Integer.valueOf(entry.getKey().split("_")[3]);
            }
        }
        if (itemCount > 0) {
            List<MenuItem> items = null;
            for (int i = 1; i <= itemCount; i++) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                MenuItem item = getXploreMenuSubItem(menu, i);
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Returns an empty list when more_menu is absent. Otherwise each parsed item's tabs field is
     * replaced by tabs rebuilt from the raw array entry at the same position, and it becomes null
     * when that entry has no tab_ keys.
     */
    public static List<MenuItem> getMoreMenu() {
        if (getSettings().has(KEY.MORE_MENU)) {
            JsonArray menu = getSettings().get(KEY.MORE_MENU).getAsJsonArray();
            List<MenuItem> items = Enmasse.getGson().fromJson(menu, new TypeToken<ArrayList<MenuItem>>() {
            }.getType());
            for (int i = 0; i < items.size(); ++i) {
                items.get(i).tabs = getMenuItemTabs(menu.get(i).getAsJsonObject());
            }
            return items;
        }

        return new ArrayList<MenuItem>();
    }

    /**
     * type and caption are required, while uri and url are optional. Unlike getXploreMenuSubItem,
     * a failure is only logged and the partly filled tab is still returned. For example, a missing
     * tab_3_caption leaves type and uri set and caption null.
     */
    public static MenuItem getMenuItemTab(JsonObject menu, int index) {
        MenuItem tab = new MenuItem();
        try {
            tab.type = menu.get(String.format("tab_%d_type", index)).getAsString();
            String uriKey = String.format("tab_%d_uri", index);
            if (menu.has(uriKey)) {
                tab.uri = menu.get(uriKey).getAsString();
            }
            tab.caption = menu.get(String.format("tab_%d_caption", index)).getAsString();
            if (menu.has(String.format("tab_%d_url", index))) {
                tab.webviewUrl = menu.get(String.format("tab_%d_url", index)).getAsString();
            }
        } catch (Exception ex) {
            MLog.d("getMenuItemTab", "exception: " + ex.toString());
        }

        return tab;
    }

    /**
     * Returns null when no key starts with tab_. Otherwise it returns exactly one entry per index
     * from 1 to the count, including partly filled tabs from failed reads.
     */
    public static List<MenuItem> getMenuItemTabs(JsonObject menu) {
        // the count is the index taken from the last "tab_N_..." key
        int itemCount = 0;
        for (Map.Entry<String, JsonElement> entry : menu.entrySet()) {
            if (entry.getKey().startsWith("tab_")) {
                // Splitting "tab_2_uri" gives tab, 2, uri, so element 1 is the index. Keys met in
                // the order tab_1, tab_2, tab_1 give a count of 1. The key "tabs" does not start
                // with "tab_", so it is never counted. A non-numeric index throws
                // NumberFormatException.
                itemCount = Integer.valueOf(entry.getKey().split("_")[1]);
            }
        }
        if (itemCount > 0) {
            List<MenuItem> items = null;
            for (int i = 1; i <= itemCount; i++) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.add(getMenuItemTab(menu, i));
            }
            return items;
        }
        return null;
    }

    /**
     * Built on first use from the locale that is current at that moment, and cached until the next
     * init. Each entry needs name, image, tag, state and order. An entry with one of them missing
     * or of the wrong type is printed and skipped, and the remaining entries are kept.
     */
    public static List<Contestant> getContestants() {
        if (mContestants == null) {
            mContestants = new ArrayList<>();
            try {
                // Read with a raw key that has no KEY constant. If the key is absent, the
                // NullPointerException lands in the outer catch, and the cached list stays empty.
                JsonArray contestants = getSettings().get("contestants").getAsJsonArray();
                for (int i = 0; i < contestants.size(); i++) {
                    try {
                        JsonObject contestant = contestants.get(i).getAsJsonObject();
                        Contestant c = new Contestant();
                        c.name = contestant.get("name").getAsString();
                        // The image value is passed through UrlTools.fixUrl before it is stored.
                        c.image = UrlTools.fixUrl(contestant.get("image").getAsString());
                        c.tag = contestant.get("tag").getAsString();
                        c.state = contestant.get("state").getAsString();
                        c.order = contestant.get("order").getAsInt();
                        // Optional key: show_in_filter stays false when it is absent.
                        if (contestant.has("show_in_filter"))
                            c.show_in_filter = contestant.get("show_in_filter").getAsBoolean();
                        mContestants.add(c);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Collections.sort is stable, so contestants with equal order keep their settings
                // order. Orders 3, 1, 3 sort to 1, 3, 3, with the two 3s in their original order.
                Collections.sort(mContestants, new Comparator<Contestant>() {
                    @Override
                    public int compare(Contestant lhs, Contestant rhs) {
                        return lhs.order - rhs.order;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mContestants;
    }

    /**
     * Returns 0 when the key is absent. A value that is not numeric makes getAsInt throw.
     */
    public static int getRecommendedVideoPageSize() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_PAGE_SIZE_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_PAGE_SIZE_TAG).getAsInt();
        }

        return 0;
    }

    /**
     * Uses the same 0 default as the page size.
     */
    public static int getRecommendedVideoCarouselItems() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG).getAsInt();
        }

        return 0;
    }

    /**
     * Returns "" when the key is absent, unlike getRecommendedVideoTag, which returns null.
     */
    public static String getRecommendedVideoOrderBy() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_ORDER_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_ORDER_TAG).getAsString();
        }

        return "";
    }

    public static String getRecommendedVideoTag() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_TAG).getAsString();
        }

        return null;
    }

    /**
     * Returns a new empty list when contestant_filter_tags is absent.
     */
    public static List<FilterTab> getFilterTabs() {
        if (getSettings().has(KEY.CONTESTANT_FILTER_TAGS)) {
            JsonArray tabs = getSettings().get(KEY.CONTESTANT_FILTER_TAGS).getAsJsonArray();
            return Enmasse.getGson().fromJson(tabs, new TypeToken<ArrayList<FilterTab>>() {
            }.getType());
        }

        return new ArrayList<FilterTab>();
    }

    public static List<LatestMenuTab> getLatestMenuTabs() {
        // Has no has() check, so an absent latest_menu key gives null.
        return Enmasse.getGson().fromJson(getSettings().get(KEY.LATEST_MENU), new TypeToken<List<LatestMenuTab>>() {
        }.getType());
    }

    /**
     * Reads reactions_set_1, reactions_set_2 and so on, and stops at the first missing index. Sets
     * 1, 2 and 4 yield two sets, and set 4 is never read. With no reactions_set_1 the cache is an
     * empty list. The result is kept until the next init, even if the locale changes.
     */
    public static List<List<Reaction>> getReactionSets() {
        if (mReactionSets == null) {
            mReactionSets = new ArrayList<>();
            int setIndex = 1;
            while (true) {
                if (getSettings().has("reactions_set_" + setIndex)) {
                    List<Reaction> set = Enmasse.getGson().fromJson(
                            getSettings().get("reactions_set_" + setIndex), new TypeToken<List<Reaction>>() {
                            }.getType());
                    mReactionSets.add(set);
                    setIndex++;
                } else {
                    break;
                }
            }
        }

        return mReactionSets;
    }

    public static List<BuzzerSkin> getBuzzerSkins() {
        // Returns null when buzzer_skin is absent, because Gson gets a null element.
        return Enmasse.getGson().fromJson(getSettings().get(KEY.BUZZER_SKIN_DATA), new TypeToken<List<BuzzerSkin>>() {
        }.getType());
    }

    /**
     * -1 marks an absent page size, whereas the recommended-video getters use 0.
     */
    public static int getDiscoverPageSize() {
        if (getSettings().has(KEY.DISCOVER_PAGE_SIZE)) {
            return getSettings().get(KEY.DISCOVER_PAGE_SIZE).getAsInt();
        }
        return -1;
    }

    public static String getDiscoverFeaturedCarouselTag() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_CAROUSEL_TAG)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_CAROUSEL_TAG).getAsString();
        }

        return "";
    }

    /**
     * Returns -1 when max_carousel_items is absent, the same convention as getDiscoverPageSize.
     */
    public static int getDiscoverFeaturedMaxCarouselItems() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS).getAsInt();
        }
        return -1;
    }

    /**
     * False when the key is absent. For a string value, getAsBoolean is true only for "true", in
     * any letter case.
     */
    public static boolean getBoolean(String key) {
        return getSettings().has(key) && getSettings().get(key).getAsBoolean();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSettings().has(key) ? getSettings().get(key).getAsBoolean() : defaultValue;
    }

    /**
     * defaultValue is used only when the key is absent. A value that is present but not numeric
     * makes getAsLong throw.
     */
    public static long getLong(String key, long defaultValue) {
        return getSettings().has(key) ? getSettings().get(key).getAsLong() : defaultValue;
    }

    /**
     * The return type is a boxed Boolean, but both paths give a non-null value; false when
     * tiles_enabled is absent.
     */
    public static Boolean isDiscoverFeaturedTilesEnabled() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_TILES_ENABLED)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_TILES_ENABLED).getAsBoolean();
        }

        return false;
    }

    /**
     * Takes any key, typically one of the tile URL or URI keys, and returns "" when it is absent.
     */
    public static String getDiscoverFeaturedTileUrl(String key) {
        if (getSettings().has(key)) {
            return getSettings().get(key).getAsString();
        }
        return "";
    }

    /**
     * A missing target falls back to "external".
     */
    public static String getDiscoverFeaturedTileTarget(String key) {
        if (getSettings().has(key)) {
            return getSettings().get(key).getAsString();
        }
        return DISCOVER_FEATURED_TILES_TARGET;
    }

    /**
     * Returns "" when the image key is absent.
     */
    public static String getFeatureTileImage(String key) {
        if (getSettings().has(key)) {
            return getSettings().get(key).getAsString();
        }
        return "";
    }

    /**
     * Returns a new empty list when categories is absent.
     */
    public static List<DiscoverCategory> getDiscoverCategories() {
        JsonArray categories;
        if (getSettings().has(AppSetup.KEY.DISCOVER_CATEGORIES)) {
            categories = getSettings().get(AppSetup.KEY.DISCOVER_CATEGORIES).getAsJsonArray();
            return Enmasse.getGson().fromJson(categories, new TypeToken<ArrayList<DiscoverCategory>>() {
            }.getType());
        }
        return new ArrayList<DiscoverCategory>();
    }

    /**
     * Does not read the settings. Only Data elements carry tags; any other element, or a Data
     * element without custom fields or a tags key, gives an empty list. Entries without a tag key
     * are skipped, and order and duplicates are kept.
     */
    public static List<String> getElementTags(Element element) {
        List<String> tags = new ArrayList<>();

        if (element instanceof Data) {
            JsonObject customFields = ((Data) element).getCustomFields();
            if (customFields != null && customFields.has("tags")) {
                JsonArray array = customFields.get("tags").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // A tags entry that is not a JSON object makes this cast throw
                    // ClassCastException.
                    JsonObject tagObject = (JsonObject) array.get(i);
                    if (tagObject.has("tag")) {
                        tags.add(tagObject.get("tag").getAsString());
                    }
                }
            }
        }

        return tags;
    }

    /**
     * Non-empty values are trimmed, so " Hi " becomes "Hi". An absent key gives "", so callers
     * cannot tell a missing key from an empty value.
     */
    public static String getString(String key) {
        if (getSettings().has(key)) {
            String str = getSettings().get(key).getAsString();
            if (!TextUtils.isEmpty(str)) {
                str = str.trim();
            }
            return str;
        }
        return "";
    }

    /**
     * Returns a new empty list when plan_items is absent.
     */
    public static List<PlanItem> getPlanItems() {
        if (getSettings().has(KEY.PLAN_ITEMS)) {
            JsonArray tabs = getSettings().get(KEY.PLAN_ITEMS).getAsJsonArray();
            return Enmasse.getGson().fromJson(tabs, new TypeToken<ArrayList<PlanItem>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    /**
     * Returns a new empty list when shop_nav_pages is absent.
     */
    public static List<ShopTab> getShopNavigationTabs() {
        if (getSettings().has(KEY.SHOP_NAVIGATION_PAGES)) {
            JsonArray tabs = getSettings().get(KEY.SHOP_NAVIGATION_PAGES).getAsJsonArray();
            return Enmasse.getGson().fromJson(tabs, new TypeToken<ArrayList<ShopTab>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    /**
     * The key is built by putting the star count in place of X, so 3 gives
     * stars_result_title_3_star. A missing key makes get return null and the call throw. The catch
     * prints it, and the fixed English title is returned instead.
     */
    public static String getStarsResultTitle(int starCount) {
        String key = "stars_result_title_X_star".replace("X", String.valueOf(starCount));
        try {
            return AppSetup.getSettings().get(key).getAsString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "Well done!";
    }

    /**
     * Same lookup pattern as getStarsResultTitle, using the stars_result_body_N_star key and a
     * fixed English fallback body.
     */
    public static String getStarsResultBody(int starCount) {
        String key = "stars_result_body_X_star".replace("X", String.valueOf(starCount));
        try {
            return AppSetup.getSettings().get(key).getAsString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "You completed this Play-Along episode";
    }

    /**
     * The key uses # as the placeholder, so 2 gives stars_number_of_interactions_2_star. When the
     * key is missing or not numeric, the fallback is (starCount - 1) * 10 + 5: 5 for one star, 15
     * for two and 25 for three.
     */
    public static int getNumberOfInteractionsToGetStars(int starCount) {
        String key = "stars_number_of_interactions_#_star".replace("#", String.valueOf(starCount));
        try {
            return AppSetup.getSettings().get(key).getAsInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (starCount - 1) * 10 + 5;
    }

    /**
     * Matches tags ignoring case and returns the first hit in the order-sorted list. It loads the
     * contestant cache if needed. A null tag, or no match, gives null.
     */
    public static Contestant getContestantByTag(String tag) {
        if (tag != null) {
            for (Contestant c : getContestants()) {
                if (tag.equalsIgnoreCase(c.tag)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Each top-level value must be a JSON object, since getAsJsonObject throws for anything else.
     * Only objects with racecourse_name become locales, in settings order, with the top-level key
     * as the code. The pa and av ids stay null when absent. The "all" entry is listed only if it
     * also has a racecourse_name.
     */
    public static List<Locale> extractLocales(JsonObject settings) {
        List<Locale> locales = new ArrayList<>();
        for (Map.Entry<String, JsonElement> child : settings.entrySet()) {
            if (!child.getValue().getAsJsonObject().has("racecourse_name")) {
                continue;
            }

            JsonObject json = child.getValue().getAsJsonObject();
            String name = json.get("racecourse_name").getAsString();
            String pa_id = json.has("racecourse_pa_id") ? json.get("racecourse_pa_id").getAsString() : null;
            String av_id = json.has("racecourse_av_id") ? json.get("racecourse_av_id").getAsString() : null;
            locales.add(new Locale(child.getKey(), name, pa_id, av_id));
        }

        return locales;
    }

    public static List<Locale> getLocales() {
        return mLocales;
    }

    public static Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    /**
     * Only swaps the current locale; the contestant and reaction caches keep the data of the
     * locale they were built from. The new code must be a settings key, or the next getSettings
     * call throws.
     */
    public static void setLocale(Locale locale) {
        mCurrentLocale = locale;
    }

    /**
     * Exact, case-sensitive name match that returns the first hit, or null when there is none.
     */
    public static Locale getLocale(String name) {
        for (Locale locale : getLocales()) {
            if (locale.name.equals(name)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Code match that ignores case, so "ABC" finds a locale whose code is "abc". Returns null when
     * there is no match.
     */
    public static Locale getLocaleByCode(String code) {
        for (Locale locale : getLocales()) {
            if (locale.code.equalsIgnoreCase(code)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Reads default_racecourse from the current locale's settings. An empty or absent value gives
     * null; otherwise the method returns the locale whose code matches ignoring case, or null if
     * none does.
     */
    public static Locale getDefaultLocale() {
        final String code = getString(KEY.DEFAULT_RACECOURSE);
        return code == null || code.isEmpty() ? null : getLocaleByCode(code);
    }

    /**
     * getAsJsonArray returns null for a missing key, so toString throws and the catch leaves the
     * result as "". A value that is not an array also ends in the catch. Otherwise the array's
     * compact JSON text is returned.
     */
    public static String getSelfieFiltersData() {
        String data = "";

        try {
            data = getSettings().getAsJsonArray(KEY.SELFIE_FILTERS_OBJ).toString();
        } catch (Exception ex) {
            MLog.d("getSelfieFiltersData", "Exception: " + ex.toString());
        }

        return data;
    }
}
