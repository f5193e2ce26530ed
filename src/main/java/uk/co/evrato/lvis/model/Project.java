/*
 * Project configuration read from JSON, with per-language lookups and an asynchronous settings
 * loader. The current language falls back lazily to the locale marked default. setCurrentLanguage
 * accepts only languages present in locales, and getSettings and Event.getCustomFields read
 * per-language JSON by that key. loadSettings fetches settings.json on the shared executor and
 * returns the parsed JsonObject or an error message through ResultCallback.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Project {
    public String uuid;
    public String embed;
    public String tracking_id;

    public List<Locale> locales;

    // Read only through getEventExtraTime here.
    public int event_extra_time;
    public int audio_sync_default_delay;
    public int audio_sync_max_delay;

    public boolean is_localisation_supported;

    public JsonObject settings;
    public String app_settings;
    public String app_settings_digest;

    public String currentLanguage;

    // Seconds added to an event's start, minus its adaptDelay, to form the point after which
    // Event.loadHistory fetches history.
    public int history_ignore;

    public Project() {
    }

    public String getUuid() {
        return uuid;
    }

    public int getEventExtraTime() {
        return event_extra_time;
    }

    public static void loadSettings(final ResultCallback resultCallback) {
        final String host = LViS.getInstance().getHost();
        final String projectUuid = LViS.getInstance().getProjectUuid();
        // The path uses the first two characters of the project uuid as a directory.
        final String url = "https://" + host + "/projects/" + projectUuid.substring(0, 2) + "/" + projectUuid + "/settings.json";

        LViS.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ELog.d(LViS.TAG, "loadSettings url=" + url);
                    // Allows ten seconds for the request, given in milliseconds.
                    String json = Misc.httpGet(url, 10 * 1000);
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    ELog.d(LViS.TAG, "loadSettings onSuccess json=" + json);
                    resultCallback.onSuccess(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage();
                    ELog.d(LViS.TAG, "loadSettings onFailed error=" + errorMessage);
                    resultCallback.onFailure(errorMessage);
                }
            }
        });
    }

    public String getEmbed() {
        return embed;
    }

    public String getTrackingId() {
        return tracking_id;
    }

    public List<Locale> getLocales() {
        return locales;
    }

    public String getCurrentLanguage() {
        // The value is cached after the first lookup. If no locale is marked default, null is
        // returned and the lookup is retried on the next call.
        if (currentLanguage == null)
            currentLanguage = getDefaultLanguage();

        return currentLanguage;
    }

    private boolean hasLanguage(String lang) {
        for (Locale locale : locales) {
            if (locale.getLanguage().equals(lang))
                return true;
        }

        return false;
    }

    public String getDefaultLanguage() {
        for (Locale locale : locales) {
            // The first locale marked default wins.
            if (locale.isDefault())
                return locale.getLanguage();
        }
        return null;
    }

    public void setCurrentLanguage(String language) {
        ELog.d(LViS.TAG, "setCurrentLanguage language=" + language);

        // An unknown language is logged and ignored, and the previous current language stays.
        if (hasLanguage(language)) {
            currentLanguage = language;
        } else {
            ELog.d(LViS.TAG, "attempt to set unknown language=" + language);
        }
    }

    public JsonObject getSettings() {
        // settings is keyed by language, and each value is a JsonObject. When settings is absent,
        // an empty object is returned.
        return settings != null ?
                settings.get(getCurrentLanguage()).getAsJsonObject() :
                new JsonObject();
    }

    public String getAppSettingsDigest() { return app_settings_digest; }

    public int getAudioSyncDefaultDelay() {
        return audio_sync_default_delay;
    }

    public int getAudioSyncMaxDelay() {
        return audio_sync_max_delay;
    }

    public boolean isLocalisationSupported() {
        return is_localisation_supported;
    }

    public int getHistoryIgnore() {
        return history_ignore;
    }
}
