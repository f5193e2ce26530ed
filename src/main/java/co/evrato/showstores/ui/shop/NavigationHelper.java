/*
 * Pushes a shop fragment into a container with replace, tagged with its getFragmentName and added
 * to the back stack, so popBackStack brings back the previous screen.
 */
package co.evrato.showstores.ui.shop;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Navigation helper
 */

public class NavigationHelper {

    public static void showFragment(@NonNull FragmentManager fragmentManager,
                                    @IdRes int containerId,
                                    @NonNull BaseShopFragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment, fragment.getFragmentName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
