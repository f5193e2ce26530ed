/*
 * Web view page for one collection tab, starting at the tab's URL. It keeps the base name
 * "BaseShopFragment", so it has no tag of its own.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;

import androidx.annotation.NonNull;

import co.evrato.showstores.model.ShopTab;

/**
 * The collection web view fragment
 */

public class CollectionFragment extends BaseShopWebViewFragment {

    public static CollectionFragment newInstance(@NonNull ShopTab shopTab) {
        String url = shopTab.getUrl();
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString("URL_KEY", url);
        fragment.setArguments(args);
        return fragment;
    }
}
