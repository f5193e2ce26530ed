/*
 * Hosts ShopFragment in a bare FragmentActivity with two tabs set through ShopSettings, then
 * drives its deep links, basket button and search. What each web view loaded is read through
 * Robolectric's WebView shadow. The main looper is idled after every action because fragment
 * transactions and pager changes run there.
 */
package co.evrato.showstores.helper;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import co.evrato.showstores.R;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.BaseShopWebViewFragment;
import co.evrato.showstores.ui.shop.BasketFragment;
import co.evrato.showstores.ui.shop.ShopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shop deep links (/shop?collection=&product=&querystring=) handed to the shop tab, as HomeActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDeepLinkHandlerTest {

    private ShopFragment shop;

    private static ShopTab tab(String title, String url) {
        ShopTab tab = new ShopTab();
        tab.title = title;
        tab.url = url;
        return tab;
    }

    @Before
    public void openShop() {
        // ShopSettings is a shared instance, so it is set up again before each test. The two tab
        // titles give the indexes that deep links resolve to, and "cart_count" is the query
        // parameter that getCartQuantity reads in the last test.
        ShopSettings.getInstance().init(Arrays.asList(tab("New in", "https://shop.example/collections/new"),
                        tab("Summer Looks", "https://shop.example/collections/summer-looks")),
                "https://shop.example", "https://shop.example/cart", "cart_count", "show-android",
                "https://shop.example/search?q=", "Search the shop");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup drives the lifecycle, so the views the fragment inflates
        // later get an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        shop = ShopFragment.newInstance(0);
        // commitNow attaches the fragment at once; the idle that follows runs whatever the
        // fragment posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrlOf(Fragment fragment) {
        // requireView throws if the fragment has no view yet, so this may only be called after the
        // looper has been idled.
        return shadowOf((WebView) fragment.requireView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void aProductOfACollectionOpensInItsTab() {
        assertTrue(ShopDeepLinkHandler.isShopDeepLink("/shop"));
        assertFalse(ShopDeepLinkHandler.isShopDeepLink("/latest"));

        // "summer looks" matches the tab title "Summer Looks" regardless of case, which gives tab
        // 1. The URL is the shop base +
        // /collections/<collection>/products/<product>?<querystring>, with spaces encoded as %20,
        // so it uses "summer%20looks" and not the tab's own "summer-looks" path.
        shop.handleDeepLink("summer looks", "linen shirt", "variant=42&utm=app");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shop.viewPager.getCurrentItem());
        assertEquals("https://shop.example/collections/summer%20looks/products/linen%20shirt?variant=42&utm=app",
                lastUrlOf(shop.pagerAdapter.getFragment(1)));
    }

    @Test
    public void aProductAloneOpensOverTheShopAndTheBasketStillOpens() {
        // With no collection, the product page opens in shopMainLayout over the tabs, at base +
        // /products/mug; a null querystring adds no "?".
        shop.handleDeepLink(null, "mug", null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment product = shop.getChildFragmentManager().findFragmentById(R.id.shopMainLayout);
        assertEquals("https://shop.example/products/mug", product.requireArguments().getString(BaseShopWebViewFragment.URL_KEY));

        shop.basketButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The basket is found by its tag "BasketFragment" and must have loaded the cart URL given
        // to ShopSettings.
        Fragment basket = shop.getChildFragmentManager().findFragmentByTag("BasketFragment");
        assertNotNull("the basket did not open", basket);
        assertEquals("https://shop.example/cart", lastUrlOf(basket));

        // a search in place of the basket, then the basket again: the basket kept on the back stack does not stop it
        shop.onSearch("mug");
        shadowOf(Looper.getMainLooper()).idle();
        shop.basketButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shop.getChildFragmentManager().findFragmentById(R.id.shopMainLayout) instanceof BasketFragment);
    }

    @Test
    public void theCartCountIsReadFromThePageUrl() {
        BaseShopWebViewFragment page = shop.pagerAdapter.getFragment(0);
        // The count is the cart_count query parameter of the page URL parsed as an Integer, here
        // 3.
        assertEquals(Integer.valueOf(3), page.getCartQuantity("https://shop.example/cart?cart_count=3"));
    }
}
