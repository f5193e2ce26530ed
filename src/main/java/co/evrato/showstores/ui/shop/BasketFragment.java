/*
 * Web view screen for the basket page, opened from the header's basket button; its name is also
 * the tag ShopFragment checks to avoid opening it twice.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;

/**
 * The basket web view fragment
 */

public class BasketFragment extends BaseShopWebViewFragment {

    public static BasketFragment newInstance(String url) {
        BasketFragment basketFragment = new BasketFragment();
        Bundle args = new Bundle();
        args.putString("URL_KEY", url);
        basketFragment.setArguments(args);
        return basketFragment;
    }

    public static final String TAG = "BasketFragment";

    public String getFragmentName() { return "BasketFragment"; };
}
