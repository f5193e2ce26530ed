/*
 * Routes a shop deep link, already split into collection, product and query, to the right screen.
 * handle selects the collection's tab in the pager. When a product is also given, it loads the
 * product page into that tab's existing web view. With only a product, it pushes a new
 * ProductFragment into the shop container instead. Every URL starts from the base shop URL held by
 * ShopSettings.
 */
package co.evrato.showstores.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import co.evrato.showstores.R;
import co.evrato.showstores.adapter.CollectionsViewPagerAdapter;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.ui.shop.BaseShopWebViewFragment;
import co.evrato.showstores.ui.shop.NavigationHelper;
import co.evrato.showstores.ui.shop.ProductFragment;
import co.evrato.showstores.ui.shop.view.AdvancedPageViewer;

/**
 * "shop" deep link handler
 */

public class ShopDeepLinkHandler {

    private static final String TAG = "ShopDeepLinkHandler";

    /**
     * A plain prefix test, so any path starting with /shop matches, including /shopping or
     * /shop/anything.
     */
    public static boolean isShopDeepLink(@NonNull String deepLinkPath) {
        Log.d("DeepLink", "isShopDeepLink: " +  deepLinkPath.startsWith("/shop"));
        return deepLinkPath.startsWith("/shop");
    }

    public static void handle(@Nullable String collectionName,
                              @Nullable String productId,
                              @Nullable String query,
                              @NonNull CollectionsViewPagerAdapter viewPagerAdapter,
                              @NonNull AdvancedPageViewer collectionViewPager,
                              @NonNull FragmentManager fragmentManager) {
        ShopSettings settings = ShopSettings.getInstance();
        String baseShopUrl = settings.getBaseShopUrl();
        // try to eval a tab
        if (collectionName != null && !collectionName.isEmpty()) {
            // A null index means no tab has that collection name; the product is then ignored as
            // well and only an error is logged.
            Integer tabIndex = viewPagerAdapter.findTabIndex(collectionName);
            if (tabIndex != null) {
                collectionViewPager.setCurrentItem(tabIndex);
                // try to eval a product
                if (productId != null && !productId.isEmpty()) {
                    // show this product in a tab web view
                    BaseShopWebViewFragment webViewFragment = viewPagerAdapter.getFragment(tabIndex);
                    if (webViewFragment != null) {
                        // Both path parts are percent-encoded but the query is appended raw.
                        // Example: collection "summer sale", product "42" and query "size=m" give
                        // base/collections/summer%20sale/products/42?size=m.
                        String productUrl = baseShopUrl + "/collections/" + Uri.encode(collectionName) + "/" + "products/" + Uri.encode(productId);
                        if (!TextUtils.isEmpty(query)) {
                            productUrl += "?" + query;
                        }
                        webViewFragment.load(productUrl);
                    }
                }
            }
            else {
                Log.e(TAG, "The tab wasn't found: " + collectionName);
            }
        }
        else if (productId != null && !productId.isEmpty()) {
            // show the product in a web view
            String productUrl = baseShopUrl + "/" + "products/" + Uri.encode(productId);
            if (!TextUtils.isEmpty(query)) {
                productUrl += "?" + query;
            }
            // Without a collection the product opens at base/products/<id> in its own fragment,
            // pushed onto the given manager's back stack into shopMainLayout.
            ProductFragment productFragment = ProductFragment.newInstance(productUrl);
            NavigationHelper.showFragment(fragmentManager, R.id.shopMainLayout, productFragment);
        }
    }
}
