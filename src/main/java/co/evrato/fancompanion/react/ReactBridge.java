/*
 * Connects the React Native JavaScript layer to the native home screen. Methods marked
 * @ReactMethod receive calls from JavaScript, each carrying a map with an "is_live" flag, an
 * optional "is_vote" flag and a "payload" array. The send methods push named events back to
 * JavaScript as JSON strings through the device event emitter. Most receivers use
 * getDetailFragment to find the detail fragment currently shown under the vote, live or latest
 * screen, then read its Element or Event and act on it. The current activity must be a
 * HomeActivity, because most paths cast it to that type.
 */
package co.evrato.fancompanion.react;

import android.app.Activity;
import android.text.TextUtils;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterBinaryFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterScoreFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.MultiUserVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.BuzzerHelper;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.ReactNativeUtils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;
import co.evrato.mercury.tools.ShareTools;
import co.evrato.mercury.tools.UrlTools;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.Misc;

/**
 * Module that contains all receiver methods of the advertorial js api
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ReactBridge extends ReactContextBaseJavaModule {
    // Log tag used by every MLog call in this module.
    public static final String TAG = ReactBridge.class.getSimpleName();

    // Audio player that onPlaySound resets, loads and starts for each downloaded sound.
    @Inject
    public AudioDelegate audioDelegate;

    // Stores the audio delegate passed in, so onPlaySound can use it once the module is built.
    public ReactBridge(ReactApplicationContext reactContext, AudioDelegate audioDelegate) {
        super(reactContext);
        this.audioDelegate = audioDelegate;
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so the JS side must use
        // the same string.
        return "ReactBridge";
    }

    // Emits LOGIN_SUCCESSFUL with "is_vote" set to true and "payload" set to JSON null, so the JS
    // side can tell that the login came from the vote flow.
    public void sendLoginSuccess() {
        // With no React context there is nothing to emit to, so the event is dropped without
        // error.
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("is_vote", true);
            jsonObject.add(Keys.PAYLOAD, null);

            MLog.d(TAG, "sendLoginSuccess");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(ReactBridge.Events.LOGIN_SUCCESSFUL, jsonObject.toString());
        }
    }

    // Sends an empty JSON object ("{}"), because the event name alone carries the meaning.
    public void sendViewWillAppear() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();

            MLog.d(TAG, "sendViewWillAppear");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(ReactBridge.Events.VIEW_WILL_APPEAR, jsonObject.toString());
        }
    }

    // Like sendViewWillAppear, this sends "{}" and only the event name differs.
    public void sendViewWillDisappear() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();

            MLog.d(TAG, "sendViewWillDisappear");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(ReactBridge.Events.VIEW_WILL_DISAPPEAR, jsonObject.toString());
        }
    }

    // Sends "{}" under SSTO_WILL_SHOW, with no payload.
    public void sendSSTOWillShow() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();

            MLog.d(TAG, "sendSSTOWillShow");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(ReactBridge.Events.SSTO_WILL_SHOW, jsonObject.toString());
        }
    }

    // The screen name goes out as {"payload": screen}. onJsRendered calls this with HomeActivity's
    // current screen once a detail view has rendered.
    public void sendActiveScreenChanged(String screen) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(Keys.PAYLOAD, screen);

            MLog.d(TAG, "sendActiveScreenChanged screen=" + screen);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ACTIVE_SCREEN_CHANGED, jsonObject.toString());
        }
    }

    public void sendOrientationChanged(String screen) {
        // This sender also requires an active catalyst instance, so orientation changes that
        // happen while the JS runtime is down are skipped instead of being sent to a missing JS
        // module.
        if (getReactApplicationContext() != null && getReactApplicationContext().hasActiveCatalystInstance()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(Keys.PAYLOAD, screen);

            MLog.d(TAG, "sendOrientationChanged screen=" + screen);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ORIENTATION_CHANGED, jsonObject.toString());
        }
    }

    // Sends {"is_live": isLive, "payload": null}, so the JS side knows which screen's like state
    // to toggle.
    public void sendToggleLike(boolean isLive) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("is_live", isLive);
            jsonObject.add(Keys.PAYLOAD, null);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.TOGGLE_LIKE, jsonObject.toString());
        }
    }

    // Wraps the skin data in a nested payload, for example
    // {"payload":{"buzzer_skin":"gold","unlocked_skins":["red","gold"]}}.
    public void sendPrimaryBuzzerUpdate(String currentSkin, Set<String> unlockedSkins) {
        if (getReactApplicationContext() != null) {
            JsonObject payload = new JsonObject();

            JsonObject output = new JsonObject();
            // The payload object is attached before it is filled, and its fields are added by
            // reference, so they still show up in the output.
            output.add(Keys.PAYLOAD, payload);

            payload.addProperty("buzzer_skin", currentSkin);
            payload.add("unlocked_skins", setToJson(unlockedSkins));

            MLog.d(TAG, "sendPrimaryBuzzerUpdate currentSkin: " + currentSkin);
            // unlockedSkins must be non-null here, because toString is called on it directly,
            // although setToJson itself accepts null.
            MLog.d(TAG, "sendPrimaryBuzzerUpdate unlockedSkins: " + unlockedSkins.toString());
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(ReactBridge.Events.BUZZER_STATE_CHANGE, output.toString());
        }
    }

    // Sends the session token to JavaScript as {"payload": token}.
    public void sendSessionToken(String sessionToken) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(Keys.PAYLOAD, sessionToken);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.UPDATE_SESSION_TOKEN, jsonObject.toString());
        }
    }

    // Copies each string of the set into a Gson array in the set's iteration order. A null set
    // gives an empty array "[]".
    public static JsonArray setToJson(Set<String> set) {
        JsonArray jsArray = new JsonArray();

        if (set != null) {
            for (String obj : set) {
                jsArray.add(obj);
            }
        }

        return jsArray;
    }

    // Shares the current detail element. "is_live" is required, and a missing "is_vote" counts as
    // false.
    @ReactMethod
    public void onShare(ReadableMap map) {
        boolean isLive = map.getBoolean("is_live");
        boolean isVote = map.hasKey("is_vote") ? map.getBoolean("is_vote") : false;

        MLog.d(TAG, "onShare isLive=" + isLive);
        Activity a = getCurrentActivity();
        Event e = getEvent(a, isLive, isVote);
        Element element = getElement(a, isLive, isVote);

        // Sharing happens only when the activity, event and element are all resolved. Otherwise
        // the call does nothing.
        if (a != null && e != null && element != null) {
            String title = LViSBridge.Parser.getDataTitleText(element);
            // The share text is the element's title, a space, then its deep link, so for the title
            // "Match report" it starts "Match report " followed by the link.
            ShareTools.share(a, title, title + " " + LViSBridge.Parser.getDataDeepLink(element));

            // Analytics are tracked only for article and gallery elements. Any other element type
            // is shared without tracking.
            if (LViSBridge.isArticleElement(element)) {
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getArticleShare(title));
            } else if (LViSBridge.isGalleryElement(element)) {
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGalleryShare(title));
            }
        }
    }

    // Only a captcha-based vote fragment reacts here, by showing its registration captcha. Any
    // other vote fragment type ignores the click.
    @ReactMethod
    public void onVoteRegistrationClick(ReadableMap map) {
        HomeActivity a = ((HomeActivity) getCurrentActivity());

        IEvratoVote fragment = a.getEvratoVoteFragment();
        if (fragment instanceof CaptchaVoteFragment) {
            ((CaptchaVoteFragment) fragment).showVoteRegistrationCaptcha();
        }
    }

    // Casts a single vote. The payload is [optionIndex] or [optionIndex, count], and the count
    // defaults to 1.
    @ReactMethod
    public void onVote(ReadableMap data) {
        Activity a = getCurrentActivity();
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;
        int voteIndex = data.getArray(Keys.PAYLOAD).getInt(0);
        // For example, payload [2] gives vote([2],[1]), and payload [2,5] gives vote([2],[5]).
        int voteCount = data.getArray(Keys.PAYLOAD).size() > 1 ? data.getArray(Keys.PAYLOAD).getInt(1) : 1;

        MLog.d(TAG, "onVote optionIndex=" + voteIndex + " optionVote=" + voteCount + " isLive=" + isLive);

        // The element is resolved again inside the block, so each call walks the fragment lookup
        // twice.
        if (getElement(a, isLive, isVote) != null) {
            Element element = getElement(a, isLive, isVote);
            // Only polls, predictions and trivia take votes here. Other element types are ignored
            // silently.
            if (element instanceof RegularPoll) {
                ((RegularPoll) element).vote(new int[]{voteIndex}, new int[]{voteCount});
            } else if (element instanceof Prediction) {
                ((Prediction) element).vote(new int[]{voteIndex}, new int[]{voteCount});
            } else if (element instanceof Trivia) {
                ((Trivia) element).vote(new int[]{voteIndex}, new int[]{voteCount});
            }
        }
    }

    // Casts several votes at once. The payload is [[indexes],[counts]], for example [[0,3],[1,2]],
    // which gives indexes {0,3} and counts {1,2}.
    @ReactMethod
    public void onMultivote(ReadableMap data) {
        Activity a = getCurrentActivity();
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;
        ReadableArray arrayOptionsIndexes = data.getArray(Keys.PAYLOAD).getArray(0);
        ReadableArray arrayOptionsVotes = data.getArray(Keys.PAYLOAD).getArray(1);
        MLog.d(TAG, "onMultivote optionIndexes=" + arrayOptionsIndexes + " optionVotes=" + arrayOptionsVotes + " isLive=" + isLive);
        // Each array is sized from its own JS array, so indexes and counts of different lengths
        // are copied as they are, without checking.
        int[] optionsIndexes = new int[arrayOptionsIndexes.size()];
        int[] optionsVotes = new int[arrayOptionsVotes.size()];

        for (int i = 0; i < arrayOptionsIndexes.size(); i++) {
            optionsIndexes[i] = arrayOptionsIndexes.getInt(i);
        }
        for (int i = 0; i < arrayOptionsVotes.size(); i++) {
            optionsVotes[i] = arrayOptionsVotes.getInt(i);
        }

        if (getElement(a, isLive, isVote) != null) {
            Element element = getElement(a, isLive, isVote);
            // Only RegularPoll elements accept a multivote. Other element types are ignored.
            if (element instanceof RegularPoll) {
                BaseReactFragment baseReactFragment = getDetailFragment(a, isLive, isVote);
                // On a multi-user vote screen, the indexes and counts are joined with Misc.concat
                // and saved under the element id for the current user before the poll vote is
                // cast.
                if (baseReactFragment != null && baseReactFragment instanceof MultiUserVoteFragment) {
                    ((MultiUserVoteFragment) baseReactFragment).saveVotesForCurrentUser(element.getId(), Misc.concat(optionsIndexes, optionsVotes));
                }

                ((RegularPoll) element).vote(optionsIndexes, optionsVotes);
            }
        }
    }

    //handle in a specific way elements with composite votes
    @ReactMethod
    public void onCompositeVote(ReadableMap data) {
        // The payload is [{elementId: [[indexes],[counts]], ...}]. Each entry votes on the
        // composite sub-element with that id.
        Activity a = getCurrentActivity();

        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;

        BaseReactFragment baseFragment = getDetailFragment(a, isLive, isVote);

        // Only a CompositeVoteFragment can resolve the sub-element ids, so any other fragment
        // returns at once.
        if (baseFragment == null || !(baseFragment instanceof CompositeVoteFragment)) {
            return;
        }

        ReadableMap catalog = data.getArray(Keys.PAYLOAD).getMap(0);
        ReadableMapKeySetIterator iter = catalog.keySetIterator();


        List<String> idsList = new ArrayList<>();
        String mainVoteId = null;
        // Walks the catalog keys, keeps every id except the fragment's own element id, and holds
        // that main id aside.
        while (iter.hasNextKey()) {
            String id = iter.nextKey();
            if (baseFragment.getElement().getId().equals(id)) {
                //make sure the main vote is always the last one to be executed
                mainVoteId = id;
                continue;
            }

            idsList.add(id);
        }

        // Appending the main id after the loop makes the main element's vote run after all
        // sub-element votes.
        idsList.add(mainVoteId);

        // For each id, the index and count arrays are copied to int arrays, as in onMultivote, and
        // passed to the matching composite element's vote.
        for (String id : idsList) {
            ReadableArray voteData = catalog.getArray(id);
            ReadableArray arrayOptionsIndexes = voteData.getArray(0);
            ReadableArray arrayOptionsVotes = voteData.getArray(1);

            int[] optionsIndexes = new int[arrayOptionsIndexes.size()];
            int[] optionsVotes = new int[arrayOptionsVotes.size()];

            for (int i = 0; i < arrayOptionsIndexes.size(); i++) {
                optionsIndexes[i] = arrayOptionsIndexes.getInt(i);
            }
            for (int i = 0; i < arrayOptionsVotes.size(); i++) {
                optionsVotes[i] = arrayOptionsVotes.getInt(i);
            }


            ((CompositeVoteFragment) baseFragment).getCompositeElement(id).vote(optionsIndexes, optionsVotes);
        }
    }

    // Saves a JSON string in preferences. The payload is [{"key": k, "json": s}], and the write
    // happens only while a detail element is resolved.
    @ReactMethod
    public void saveByKey(ReadableMap data) {
        MLog.d(TAG, "saveByKey params: " + data);

        Activity a = getCurrentActivity();
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;

        if (getElement(a, isLive, isVote) == null) {
            return;
        }

        String json = data.getArray(Keys.PAYLOAD).getMap(0).getString("json");
        String key = data.getArray(Keys.PAYLOAD).getMap(0).getString("key");

        // An existing value under the same key is replaced.
        PrefsTools.writeString(key, json);
    }

    // Reads a JSON string saved by saveByKey and sends it back to the current fragment. The
    // payload is [key].
    @ReactMethod
    public void getByKey(ReadableMap data) {
        MLog.d(TAG, "getByKey params: " + data);
        // The loading signal is sent before any check, so it goes out even when a later step
        // returns early.
        sendLoading(true);

        Activity a = getCurrentActivity();
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;

        if (getElement(a, isLive, isVote) == null) {
            return;
        }

        String key = data.getArray(Keys.PAYLOAD).getString(0);
        String json = PrefsTools.readString(key);
        // When nothing is stored under the key, no reply is sent.
        if (json == null) {
            return;
        }

        // The reply has the form {"json": storedString, "key": key}. A put failure is only logged,
        // which leaves a partial object.
        JSONObject obj = new JSONObject();
        try {
            obj.put("json", json);
            obj.put("key", key);

        } catch (Exception ex) {
            MLog.d(TAG, "getByKey Exception: " + ex.toString());
        }

        // The fragment is looked up again, and only the types listed below get the reply through
        // sendData under GET_BY_KEY.
        BaseReactFragment baseFragment = getDetailFragment(getCurrentActivity(), isLive, isVote);
        if (baseFragment instanceof AttributeRaterScoreFragment) {
            ((AttributeRaterScoreFragment) baseFragment).sendData(Events.GET_BY_KEY, obj.toString());
        }
        if (baseFragment instanceof AttributeRaterBinaryFragment) {
            ((AttributeRaterBinaryFragment) baseFragment).sendData(Events.GET_BY_KEY, obj.toString());
        } else if (baseFragment instanceof LiveGameResultsFragment) {
            ((LiveGameResultsFragment) baseFragment).sendData(Events.GET_BY_KEY, obj.toString());
        } else if (baseFragment instanceof MultiQuizFragment) {
            ((MultiQuizFragment) baseFragment).sendData(Events.GET_BY_KEY, obj.toString());
        }
    }

    // Opens any URI from payload [uri] through HomeActivity. The call is posted to the UI thread,
    // because React methods run off the main thread.
    @ReactMethod
    public void onOpenUri(ReadableMap data) {
        MLog.d(TAG, "onOpenUri params: " + data);
        String input = ((ReadableNativeMap) data).getArray(Keys.PAYLOAD).getString(0);

        HomeActivity a = ((HomeActivity) getCurrentActivity());
        a.runOnUiThread(() -> a.openAnyURI(input));
    }

    // The payload is [{"type": t, "url": u}]. Type "internal" opens the page inside the app with
    // the primary colour, and any other type opens it externally.
    @ReactMethod
    public void onOpenUrl(ReadableMap data) {
        MLog.d(TAG, "onOpenUrl params: " + data);
        ReadableNativeMap map = (ReadableNativeMap) data;
        ReadableMap payloadMap = map.getArray(Keys.PAYLOAD).getMap(0);

        // A payload without both keys is logged and ignored.
        if (!payloadMap.hasKey("type") || !payloadMap.hasKey("url")) {
            MLog.d(TAG, "onOpenUrl invalid params");
        } else {
            String type = map.getArray(Keys.PAYLOAD).getMap(0).getString("type");
            String url = map.getArray(Keys.PAYLOAD).getMap(0).getString("url");

            Activity a = getCurrentActivity();
            if ("internal".equals(type)) {
                int color = R.color.colorPrimary;
                UrlTools.openUrlInternally(a, url, color);
            } else {
                UrlTools.openUrlExternally(a, url);
            }
        }
    }

    // Reads the vertical offset from a scroll event payload [{"contentOffset":{"y":...}}] and
    // passes it to the latest fragment, for example y=120.5.
    @ReactMethod
    public void onScroll(ReadableMap data) {
        MLog.d(TAG, "onScroll params=" + data);

        double position = data.getArray(Keys.PAYLOAD).getMap(0).getMap("contentOffset").getDouble("y");
        ((HomeActivity) getCurrentActivity()).getLatestFragment().onScrolledVertically(position);
    }

    // Plays a sound from payload [url]. The file is downloaded into the app cache with an ".mp3"
    // suffix, and the callback plays the local copy.
    @ReactMethod
    public void onPlaySound(ReadableMap data) {
        String payload = data.getArray(Keys.PAYLOAD).getString(0);
        File cacheDir = getReactApplicationContext().getCacheDir();
        MLog.d(TAG, "onPlaySound url=" + payload);

        // An empty URL or a missing cache directory skips the download.
        if (!TextUtils.isEmpty(payload) && cacheDir != null) {
            HttpTools.downloadAndCache(cacheDir, UrlTools.fixUrl(payload), ".mp3", (observable, data1) -> {
                // The callback's data is the local file path. Null means no file, and then nothing
                // plays.
                String localUri = data1 != null ? (String) data1 : null;

                if (data1 != null) {
                    try {
                        // reset must come before setDataSource so that a sound already loaded or
                        // playing is cleared first. Errors are only printed.
                        this.audioDelegate.reset();
                        this.audioDelegate.setDataSource(localUri);
                        this.audioDelegate.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Only logs the gallery title and the image number from payload [title, number].
    @ReactMethod
    public void onGalleryImageClicked(ReadableMap data) {
        String payload = data.getArray(Keys.PAYLOAD).getString(0);
        int imageNumber = data.getArray(Keys.PAYLOAD).getInt(1);

        MLog.d(TAG, "onGalleryImageClicked title=" + payload + " imageNumber=" + imageNumber);
    }

    // Only logs the title from payload [title].
    @ReactMethod
    public void onGalleryCaptionsShown(ReadableMap data) {
        String title = data.getArray(Keys.PAYLOAD).getString(0);

        MLog.d(TAG, "onGalleryCaptionsShown title=" + title);
    }

    // Counts an interaction only for live content, and always resolves the event with is_vote
    // false.
    @ReactMethod
    public void onInteractionIncrease(ReadableMap data) {
        boolean isLive = data.getBoolean("is_live");
        MLog.d(TAG, "onInteractionIncrease isLive=" + isLive);

        if (isLive) {
            Event e = getEvent(getCurrentActivity(), isLive, false);

            if (e != null) {
                PointsHelper.increaseInteractions(e);
            }
        }
    }

    // Adds points. The score comes from payload [score], and a missing or unreadable value leaves
    // it at 0.
    @ReactMethod
    public void onScoreIncrease(ReadableMap data) {
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;
        int score = 0;

        try {
            score = data.getArray(Keys.PAYLOAD).getInt(0);
        } catch (Exception e) {
            MLog.d(TAG, "onScoreIncrease score is empty -> 0");
        }

        MLog.d(TAG, "onScoreIncrease score=" + score + " isLive=" + isLive);

        Activity a = getCurrentActivity();
        // The element is marked as having points in every mode, even when the element is null,
        // before the live check.
        PointsHelper.markElementHasPoints(getElement(a, isLive, isVote));

        Event e = getEvent(a, isLive, isVote);

        // Points are added to the event only on the live screen.
        if (isLive && e != null) {
            PointsHelper.increasePoints(e, score);
        }
    }

    // Closes the child fragment of the current menu item. A missing activity is ignored.
    @ReactMethod
    public void onProfileRedirect(ReadableMap data) {
        MLog.d(TAG, "onProfileRedirect");
        Activity a = getCurrentActivity();

        if (a != null) {
            ((HomeActivity) a).closeMenuItemChildFragment();
        }
    }

    // Selects a buzzer skin from payload [skinName].
    @ReactMethod
    public void onSkinSelect(ReadableMap data) {
        MLog.d(TAG, "onSkinSelect params" + data);

        ReadableArray payloadArray = data.getArray(Keys.PAYLOAD);

        if (payloadArray != null && payloadArray.size() > 0) {
            String skinName = payloadArray.getString(0);
            MLog.d(TAG, "onSkinSelect:" + skinName);

            if (skinName != null) {
                // In order: the skin is removed from the unlocked set, saved as the current skin,
                // and then the buzzer is refreshed with both changes.
                BuzzerHelper.INSTANCE.removeUnlockedSkin(skinName);
                BuzzerHelper.INSTANCE.writeCurrentSkin(skinName);
                BuzzerHelper.INSTANCE.updateBuzzer();
            }
        }
    }

    // Runs once the JS view of a detail fragment has rendered. It reports the active screen, sets
    // the emoji bar and then notifies the fragment.
    @ReactMethod
    public void onJsRendered(ReadableMap data) {
        boolean isLive = data.getBoolean("is_live");
        boolean isVote = data.hasKey("is_vote") ? data.getBoolean("is_vote") : false;
        Activity a = getCurrentActivity();

        MLog.d(TAG, "onJsRendered isLive=" + isLive);

        BaseReactFragment baseFragment = getDetailFragment(a, isLive, isVote);
        if (baseFragment != null) {
            // Uses the application-wide bridge instance rather than this one to send the active
            // screen change.
            ReactBridge reactBridge = RMApplication.reactBridge;

            if (reactBridge != null && a != null) {
                reactBridge.sendActiveScreenChanged(((HomeActivity) a).getCurrentScreen());

                // The emoji visibility change touches views, so it is posted to the UI thread, and
                // the element is resolved there at run time.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Element element = getElement(a, isLive, isVote);

                        // Emojis are shown only for a Data element that is not an advertorial and
                        // has a reactions set other than -1.
                        boolean shouldShowEmojis = (element instanceof Data &&
                                !LViSBridge.Parser.getDataAdvertorial(element) &&
                                LViSBridge.Parser.getReactionsSet(element) != -1);

                        ((HomeActivity) a).getLatestFragment().changeEmojisVisibility(shouldShowEmojis);
                    }
                });
            }

            // The fragment is resolved again, and onJsRendered is forwarded only while it is still
            // added to its activity.
            baseFragment = getDetailFragment(a, isLive, isVote);
            if (baseFragment.isAdded()) {
                baseFragment.onJsRendered();
            }
        }
    }

    // Records a tip as shown by adding payload [tip] to the "key_shown_tips" set. Adding a tip
    // twice leaves a single entry.
    @ReactMethod
    public void onShowTip(ReadableMap data) {
        MLog.d(TAG, "onShowTip params: " + data);

        String tip = data.getArray(Keys.PAYLOAD).getString(0);

        Set<String> allTips = PrefsTools.readSet("key_shown_tips");
        allTips.add(tip);

        PrefsTools.writeSet("key_shown_tips", allTips);
        MLog.d(TAG, "onShowTip tip: " + tip);
    }

    // Only a vote fragment of the Auth0VoteFragment type reacts to logout, by showing its log-out
    // alert.
    @ReactMethod
    public void onLogout(ReadableMap data) {
        Activity a = getCurrentActivity();

        if (a != null) {
            IEvratoVote evratoVoteFragment = ((HomeActivity) a).getEvratoVoteFragment();

            if (evratoVoteFragment instanceof Auth0VoteFragment) {
                ((Auth0VoteFragment) evratoVoteFragment).showLogOutAlert();
            }
        }
    }

    // Only logs the call. No state changes.
    @ReactMethod
    public void onSessionExpired(ReadableMap data) {
        MLog.d(TAG, "onSessionExpired params: " + data);
    }

    // Saves the registration ticket from payload [ticket] in secure preferences before handing it
    // to a TwilioVoteFragment, so it is stored even when another vote fragment type is active.
    @ReactMethod
    public void onSaveRegistrationTicket(ReadableMap data) {
        MLog.d(TAG, "onSaveRegistrationTicket");

        Activity a = getCurrentActivity();
        String ticket = ((ReadableNativeMap) data).getArray(Keys.PAYLOAD).getString(0);
        SecurePrefsTools.writeString("key_registration_ticket", ticket);

        IEvratoVote fragment = ((HomeActivity) a).getEvratoVoteFragment();

        if (fragment instanceof TwilioVoteFragment) {
            ((TwilioVoteFragment) fragment).registerUserFromReactNative(ticket);
        }
    }

    // Opens a video from payload [{src, id keys}] through the HomeActivity video helper, and does
    // nothing without a payload, activity or helper.
    @ReactMethod
    public void onOpenVideoByUrl(ReadableMap data) {
        ReadableArray payload = data.getArray(Keys.PAYLOAD);

        if (payload != null) {
            ReadableNativeMap dataMap = (ReadableNativeMap) payload.getMap(0);
            Activity a = getCurrentActivity();

            if (a != null) {
                HomeActivity homeActivity = (HomeActivity) a;

                VideoplayerHelper cvpHelper = homeActivity.getVideoplayerHelper();
                if (cvpHelper != null && dataMap != null) {
                    // Each missing key becomes null, so the helper receives whichever of the
                    // source, reference id and video id are present.
                    String videoSrc = dataMap.hasKey(Keys.VIDEO_SRC) ? dataMap.getString(Keys.VIDEO_SRC) : null;
                    String referenceId = dataMap.hasKey(Keys.VIDEO_BRIGHTCOVE_REFERENCE_ID) ? dataMap.getString(Keys.VIDEO_BRIGHTCOVE_REFERENCE_ID) : null;
                    String videoId = dataMap.hasKey(Keys.VIDEO_BRIGHTCOVE_ID) ? dataMap.getString(Keys.VIDEO_BRIGHTCOVE_ID) : null;

                    cvpHelper.openVideo(a, videoSrc, referenceId, videoId, true, R.drawable.theme_video_video_play_icon, R.drawable.theme_video_video_pause_icon,
                            () -> {
                                LatestFragment latestFragment = homeActivity.getLatestFragment();

                                if (latestFragment != null && dataMap.hasKey(Keys.VIDEO_SRC)) {
                                    latestFragment.showGridWebViewFragment(null, dataMap.getString(Keys.VIDEO_SRC), true);
                                }
                            });
                }
            }
        }
    }

    // Finds the current detail fragment. The vote screen takes precedence over the live screen,
    // and the latest screen is used when neither flag is set. A null activity gives null.
    public BaseReactFragment getDetailFragment(Activity a, boolean isLive, boolean isVote) {
        if (a != null) {
            HomeActivity activity = (HomeActivity) a;

            if (isVote) {
                IEvratoVote evratoVoteFragment = activity.getEvratoVoteFragment();
                // On the vote screen, only a VoteFragment is returned, and any other detail
                // fragment type maps to null.
                ReactFragment reactFragment = (ReactFragment) evratoVoteFragment.getDetailFragment();

                return reactFragment instanceof VoteFragment ? (VoteFragment) reactFragment : null;
            } else if (isLive) {
                return activity.getLiveFragment().getDetailFragment();
            } else {
                LatestFragment fragment = activity.getLatestFragment();
                return fragment.getDetailFragment();
            }
        }

        return null;
    }

    // Returns the element of the resolved detail fragment, or null when no fragment is found.
    public Element getElement(Activity a, boolean isLive, boolean isVote) {
        BaseReactFragment baseFragment = getDetailFragment(a, isLive, isVote);
        return baseFragment != null ? baseFragment.getElement() : null;
    }

    // Returns the event of the resolved detail fragment, or null when no fragment is found.
    public Event getEvent(Activity a, boolean isLive, boolean isVote) {
        BaseReactFragment baseFragment = getDetailFragment(a, isLive, isVote);
        return baseFragment != null ? baseFragment.getEvent() : null;
    }

    // Tracks an analytics action from payload [map]. The map is converted to JSON, and a failed
    // conversion leaves an empty object "{}" that is tracked anyway.
    @ReactMethod
    public void onAnalyticAction(ReadableMap data) {
        MLog.d(TAG, "onAnalyticAction params: " + data);

        ReadableArray payloadArray = data.getArray(Keys.PAYLOAD);

        if (payloadArray != null) {
            ReadableMap readableMap
                    = payloadArray.getMap(0);

            if (readableMap != null) {
                JSONObject jsonParams = new JSONObject();

                try {
                    jsonParams = ReactNativeUtils.convertMapToJson(readableMap);
                } catch (JSONException e) {
                    MLog.d(TAG, "onAnalyticAction Exception: " + e.toString());
                }

                Activity a = getCurrentActivity();
                // Tracking happens only while an activity is present.
                if (a != null) {
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getReactBridgeAnalytics(jsonParams.toString()));
                }
            }
        }
    }

    // Starts the vote flow by calling onInit on the current vote fragment.
    @ReactMethod
    public void onStartVoting(ReadableMap data) {
        MLog.d(TAG, "onStartVoting params: " + data);

        HomeActivity a = ((HomeActivity) getCurrentActivity());
        IEvratoVote fragment = a.getEvratoVoteFragment();

        fragment.onInit();

    }

    // Tells an attribute rater on the latest screen whether data is loading by sending {"json":
    // true} or {"json": false}. It uses the same GET_BY_KEY event that getByKey replies on.
    public void sendLoading(boolean isLoading) {
        // Both flags are false here, so only the latest screen's detail fragment is checked, and
        // all other fragment types get nothing.
        BaseReactFragment baseFragment = getDetailFragment(getCurrentActivity(), false, false);
        boolean isAttributeRaterScore = baseFragment instanceof AttributeRaterScoreFragment;
        boolean isAttributeRaterBinary = baseFragment instanceof AttributeRaterBinaryFragment;

        if (isAttributeRaterScore || isAttributeRaterBinary) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("json", isLoading);
            } catch (Exception ex) {
                MLog.d(TAG, "sendLoading Exception: " + ex.toString());
            }

            if (isAttributeRaterScore) {
                ((AttributeRaterScoreFragment) baseFragment).sendData(Events.GET_BY_KEY, jsonData.toString());
            }
            if (isAttributeRaterBinary) {
                ((AttributeRaterBinaryFragment) baseFragment).sendData(Events.GET_BY_KEY, jsonData.toString());
            }
        }
    }

    // Event names sent to JavaScript, either through the emitter or through a fragment's sendData.
    // The JS listeners must use the same strings.
    public static class Events {
        public static final String LOGIN_SUCCESSFUL = "login-successful";
        public static final String VIEW_WILL_APPEAR = "view-will-appear";
        public static final String VIEW_WILL_DISAPPEAR = "view-will-disappear";
        public static final String BUZZER_STATE_CHANGE = "buzzer-state-change";
        public static final String COMPOSITE_VOTED = "composite-voted";
        public static final String SSTO_WILL_SHOW = "ssto-will-show";
        public static final String ACTIVE_SCREEN_CHANGED = "active-screen-changed";
        public static final String ORIENTATION_CHANGED = "orientation-changed";
        public static final String TOGGLE_LIKE = "toggle-like";
        public static final String RESULTS = "results";
        public static final String GET_BY_KEY = "get-by-key";
        public static final String RESULTS_PER_SOURCE = "results-per-source";
        public static final String STOPPED = "stopped";
        public static final String REVEALED = "revealed";
        public static final String UPDATE_SESSION_TOKEN = "update-session-token";
        public static final String VOTED = "voted";
        public static final String DURATION = "duration";
    }

    // Map keys shared with JavaScript. "payload" holds each call's argument array, and the other
    // keys name fields in a video payload.
    public static class Keys {
        public static final String PAYLOAD = "payload";
        public static final String VIDEO_SRC = "src";
        public static final String VIDEO_BRIGHTCOVE_ID = "data-brightcove-id";
        public static final String VIDEO_BRIGHTCOVE_REFERENCE_ID = "data-brightcove-reference-id";

    }
}
