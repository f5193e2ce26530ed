/*
 * Web view screen for search results, created by ShopFragment.onSearch with the typed query.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The search web view fragment
 */

public class ShopSearchFragment extends BaseShopWebViewFragment {

    public static ShopSearchFragment newInstance(@NonNull String baseSearchUrl,
                                                 @NonNull String query) {
        ShopSearchFragment searchFragment = new ShopSearchFragment();
        Bundle args = new Bundle();
        // The query is joined to the base URL without encoding: base "B" and query "red shoes"
        // give "Bred shoes", so the base must end exactly where the query belongs.
        args.putString("URL_KEY", baseSearchUrl + query);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    public static final String TAG = "ShopSearchFragment";

    public String getFragmentName() { return "ShopSearchFragment"; };
}
