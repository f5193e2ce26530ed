/*
 * Web view screen for a single product, created by the deep link handler when no collection is
 * given and pushed into the shop container.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;

/**
 * The product fragment
 */

public class ProductFragment extends BaseShopWebViewFragment {

    public static ProductFragment newInstance(String url) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("URL_KEY", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String TAG = "ProductFragment";

    public String getFragmentName() { return "ProductFragment"; };
}
