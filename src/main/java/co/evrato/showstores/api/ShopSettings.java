/*
 * Holds the shop's URLs, user agent, basket cookie, search hint and tab list in one lazily created
 * shared instance. getInstance creates it on the first call, and init fills all the fields at
 * once. The getters return only what init stored, apart from getShopTabs, which falls back to an
 * empty list.
 */
package co.evrato.showstores.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.showstores.model.ShopTab;

import java.util.ArrayList;
import java.util.List;

public class ShopSettings {

    public static ShopSettings instance;

    @NonNull
    public String baseShopUrl;
    @NonNull
    public String basketUrl;
    @NonNull
    public String userAgent;
    @NonNull
    public String basketCookie;
    @Nullable
    public List<ShopTab> shopTabs;

    @Nullable
    public String searchHint;
    @NonNull
    public String searchUrl;

    /**
     * Only the basket URL, basket cookie and user agent start out empty; the other fields stay
     * null until init runs.
     */
    public ShopSettings() {

        basketUrl = "";
        basketCookie = "";
        userAgent = "";

    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized ShopSettings getInstance() {
        if (instance == null) {
            instance = new ShopSettings();
        }

        return instance;
    }

    public void init(@NonNull List<ShopTab> shopTabs,
                     @NonNull String baseShopUrl, @NonNull String basketUrl,
                     @NonNull String basketCookie, @NonNull String userAgent,
                     @NonNull String searchUrl, @Nullable String searchHint) {
        // The list is stored as passed, so later changes the caller makes to it show through
        // getShopTabs.
        this.shopTabs = shopTabs;
        this.baseShopUrl = baseShopUrl;
        this.basketUrl = basketUrl;
        this.basketCookie = basketCookie;
        this.userAgent = userAgent;
        this.searchUrl = searchUrl;
        this.searchHint = searchHint;
    }

    @NonNull
    public String getBaseShopUrl() {
        return baseShopUrl;
    }

    @NonNull
    public String getBasketUrl() {
        return basketUrl;
    }

    @NonNull
    public List<ShopTab> getShopTabs() {
        List<ShopTab> tabs = shopTabs;
        if (tabs == null) {
            Log.d("ShopSettings", "init method has to be called");
            // The fallback list is new on each call and is not stored, so items added to it are
            // lost.
            tabs = new ArrayList<>();
        }
        return tabs;
    }

    @NonNull
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public String getBasketCookie() {
        return basketCookie;
    }

    /**
     * Get search url hint.
     *
     * @return search url hint
     */
    @Nullable
    public String getSearchHint() {
        return searchHint;
    }

    /**
     * Get search request url.
     *
     * @return search request url
     */
    @NonNull
    public String getSearchUrl() {
        return searchUrl;
    }
}
