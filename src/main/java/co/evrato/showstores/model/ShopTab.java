/*
 * A plain holder for one shop tab's title and URL.
 */
package co.evrato.showstores.model;

/**
 * One shop page of the settings' shop_nav_pages: {"title", "url"}.
 */
public class ShopTab {

    public String title;
    public String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
