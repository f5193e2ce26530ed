/*
 * Language entry read by Gson, where the JSON "key" fills lang and "default" fills isDefault.
 * Project uses these entries to choose and check languages.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.annotations.SerializedName;

public class Locale {
    @SerializedName("key") public String lang;
    @SerializedName("default") public boolean isDefault;
    public String name;

    public Locale() {
    }

    public String getLanguage() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
