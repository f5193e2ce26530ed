/*
 * Common base for shop screens: it exposes the host activity as IShopActivity, or null when the
 * host doesn't implement it, and a name that NavigationHelper uses as the fragment tag.
 */
package co.evrato.showstores.ui.shop;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.showstores.IShopActivity;

/**
 * Base class for Shop fragments
 */

public class BaseShopFragment extends Fragment {

    @Nullable
    public IShopActivity getShopActivity() {
        return getActivity() instanceof IShopActivity
                ? (IShopActivity) getActivity()
                : null;
    }

    public String getFragmentName() { return "BaseShopFragment"; };
}
