/*
 * The top shop screen: a tab pager of collection web views under a header with search and basket
 * controls. onCreateView binds the views, then onActivityCreated builds the tabs from ShopSettings
 * and applies the header padding from the arguments. onResume and onPause register and clear it as
 * the activity's shop listener, so network reconnects reach only a visible fragment. Basket,
 * search results and deep-linked products are pushed through the child fragment manager into
 * shopMainLayout, and handleBack pops them. Web fragments send cart counts back through
 * onCartViewUpdate to update the badge.
 */
package co.evrato.showstores.ui.shop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.evrato.showstores.IShopListener;
import co.evrato.showstores.R;
import co.evrato.showstores.adapter.CollectionsViewPagerAdapter;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.helper.ShopDeepLinkHandler;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.view.AdvancedPageViewer;
import co.evrato.showstores.util.KeyboardUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * The top Shop fragment which contains the tab layout and basket icon
 */

public class ShopFragment extends BaseShopFragment implements IShopListener {

    // ui
    public AdvancedPageViewer viewPager;
    public TabLayout tabLayout;
    /**
     * Created in setupViewPager, and left unset if the fragment had no context at that point.
     */
    public CollectionsViewPagerAdapter pagerAdapter;

    // search
    public View searchView;
    public EditText searchEditText;
    public View searchButton;
    public View basketButton;
    public View quantityIcon;
    public TextView quantityText;

    // orientation and background
    public boolean isTablet;
    // background
    public int backgroundResId;

    public View searchIconDivider;

    /** Fragment lifecycle listener */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs viewPager and tabLayout, which onCreateView bound earlier.
        setupTabs(ShopSettings.getInstance().getShopTabs());
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, so value is never null here and the
            // padding defaults to 0.
            Integer value = getArguments().getInt(HEADER_PADDING_KEY);
            setHeaderPadding(value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // connectivity
        if (getShopActivity() != null) {
            // Because it registers only while resumed, onNetworkReconnect reaches this fragment
            // only between onResume and onPause.
            getShopActivity().setShopListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // connectivity
        if (getShopActivity() != null) {
            getShopActivity().setShopListener(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.shop_fragment, container,false);
        // layout
        isTablet = getResources().getBoolean(R.bool.isTablet);
        backgroundResId = getThemeBackground();
        bindViews(mainView);
        // Swiping between collections is off; the page changes only through tab selection or
        // setCurrentItem.
        viewPager.setPagingEnabled(false);
        return mainView;
    }

    public boolean handleBack() {
        // Each Back pops one pushed screen (basket, search or product); false is returned when
        // only the tabs remain, so the caller can handle it.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** API call **/

    public void setHeaderPadding(@Nullable Integer value) {
        // Does nothing before the view exists and treats null as 0; only the top padding of
        // shopMainLayout changes.
        View mainView = getView();
        if (mainView == null) {
            return;
        }
        if (value == null) {
            value = 0;
        }
        View layoutMain = mainView.findViewById(R.id.shopMainLayout);
        layoutMain.setPadding(0, value, 0, 0);
    }

    /** Public methods */

    // Connectivity
    @Override
    public void onNetworkReconnect() {
        // Reloads resumed web fragments both inside this fragment and at activity level; fragments
        // that aren't resumed keep their page.
        reloadFragments(getChildFragmentManager().getFragments());
        if (getActivity() != null) {
            reloadFragments(getActivity().getSupportFragmentManager().getFragments());
        }
    }

    /**
     * Deep link.
     */
    public void handleDeepLink(@Nullable String collectionName,
                               @Nullable String productId,
                               @Nullable String query) {
        Log.d("DeepLink", "handleDeepLink");
        // Passes the child fragment manager, so a product opened without a collection lands in
        // shopMainLayout on this fragment's back stack.
        ShopDeepLinkHandler.handle(collectionName, productId, query, pagerAdapter, viewPager, getChildFragmentManager());
    }

    /** Public search methods */

    public void onCartViewUpdate(@NonNull Integer quantity) {
        Log.v("ShopFragment", "cart quantity: " + quantity);
        // Zero hides the badge but keeps its layout space (INVISIBLE); the text is still set, so
        // it reads 0 if the badge is shown again.
        if (quantity.equals(0)) {
            quantityIcon.setVisibility(View.INVISIBLE);
        }
        else {
            quantityIcon.setVisibility(View.VISIBLE);
        }
        quantityText.setText(String.valueOf(quantity));
    }

    public void showShopSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void hideShopSearchView() {
        searchView.setVisibility(View.GONE);
    }

    /**
     * true shows the search button, basket button and divider; false collapses all three (GONE)
     * while the search bar is open.
     */
    public void setTopPanelVisibility(boolean value) {
        searchButton.setVisibility(value ? View.VISIBLE : View.GONE);
        basketButton.setVisibility(value ? View.VISIBLE : View.GONE);
        searchIconDivider.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /** Public static */

    public static ShopFragment newInstance(@NonNull Integer headerPadding) {
        // The header padding travels in the arguments and is applied later in onActivityCreated.
        Bundle args = new Bundle();
        args.putInt(HEADER_PADDING_KEY, headerPadding);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Helper methods */

    public final void bindViews(@NonNull View mainView) {
        // background
        mainView.findViewById(R.id.v_bg_for_header).setBackgroundResource(this.backgroundResId);
        // pager
        this.viewPager = mainView.findViewById(R.id.collectionsPageViewer);
        this.tabLayout = mainView.findViewById(R.id.tabLayout);
        // progress
        ProgressBar progressBar = mainView.findViewById(R.id.progressBar);
        // basket icon status
        this.quantityIcon = mainView.findViewById(R.id.quantityIcon);
        this.quantityText = mainView.findViewById(R.id.quantityIconNumber);

        // search UI
        this.basketButton = mainView.findViewById(R.id.basketButton);
        // Also binds the search bar and sets its background, so backgroundResId must already be
        // assigned.
        initSearchView(mainView);

        // click listeners
        basketButton.setOnClickListener(v -> onBasketIconClick());
    }

    /**
     * Reads isTablet, so the result is valid only after onCreateView has assigned it.
     */
    public final int getThemeBackground() {
        return isTablet
                ? R.drawable.theme_shop_background_tablet_image
                : R.drawable.theme_shop_background_image;
    }

    // Search
    public final void initSearchView(View mainView) {
        // backgrounds
        searchView = mainView.findViewById(R.id.shopSearchView);
        searchView.setBackgroundResource(this.backgroundResId);

        searchEditText = mainView.findViewById(R.id.searchEditText);
        View btnSearchCancel = mainView.findViewById(R.id.shopSearchCancelButton);
        String searchHint = ShopSettings.getInstance().getSearchHint();

        searchEditText.setHint(searchHint);
        // Only the keyboard's search action submits: it opens the results, closes the bar,
        // restores the header buttons and hides the keyboard. Other actions return false, so
        // default handling runs.
        searchEditText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchSubmitted(v);
                hideShopSearchView();
                setTopPanelVisibility(true);
                // hide keyboard
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    hideKeyboard(activity);
                }
                // handled
                return true;
            }
            return false;
        });

        searchButton = mainView.findViewById(R.id.searchButton);
        searchIconDivider = mainView.findViewById(R.id.search_icon_divider);

        // search cancel
        btnSearchCancel.setOnClickListener(v -> {

            // Cancel clears the typed text as well as closing the bar, so the next search starts
            // empty.
            searchEditText.setText("");
            setTopPanelVisibility(true);
            hideShopSearchView();
        });

        // Hides the header buttons first, then shows the bar in their place.
        searchButton.setOnClickListener(v -> {
            setTopPanelVisibility(false);
            showShopSearchView();
        });
    }

    public void onBasketIconClick() {
        // check if the basket page is already opened
        Fragment openedBasket = getChildFragmentManager().findFragmentByTag("BasketFragment");
        if (openedBasket != null && openedBasket.isAdded()) {
            return;
        }
        BasketFragment basketFragment = BasketFragment.newInstance(ShopSettings.getInstance().getBasketUrl());
        NavigationHelper.showFragment(getChildFragmentManager(), R.id.shopMainLayout, basketFragment);
    }

    public final void onSearchSubmitted(TextView v) {
        onSearch(String.valueOf(v.getText()));
    }

    public void onSearch(@NonNull String query) {
        // Every submit pushes a new search screen onto the back stack, with the query appended to
        // the search URL as typed.
        ShopSearchFragment searchFragment = ShopSearchFragment.newInstance(ShopSettings.getInstance().getSearchUrl(), query);
        NavigationHelper.showFragment(getChildFragmentManager(), R.id.shopMainLayout, searchFragment);
    }

    public final void reloadFragments(@NonNull List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseShopWebViewFragment) {
                BaseShopWebViewFragment baseShopFragment = (BaseShopWebViewFragment) fragment;
                // Only resumed fragments reload, and each one returns to its stored start URL, not
                // the page it was on.
                if (baseShopFragment.isResumed()) {
                    baseShopFragment.reload();
                }
            }
        }
    }

    // tabs
    public final void setupTabs(List<ShopTab> tabs) {
        // setup tabs and View pager
        setupViewPager(tabs);
        // set custom tab views
        setCustomTabViews();
        // select first one
        selectFirstTab();
    }

    /**
     * Calls onSelectTab directly as well. If tab 0 is already selected, select triggers only
     * onTabReselected, which is empty here.
     */
    public final void selectFirstTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
            pagerAdapter.onSelectTab(tabLayout, 0);
        }
    }

    public final void setCustomTabViews() {
        // Replaces each tab's view with the adapter's custom view, so it must run after
        // setupWithViewPager has created the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }
    }

    public final void setupViewPager(List<ShopTab> tabs) {
        if (getContext() == null) {
            return;
        }
        // The adapter gets the child fragment manager, so collection fragments live inside this
        // fragment. Without a context nothing is set up and pagerAdapter keeps its previous value.
        pagerAdapter = new CollectionsViewPagerAdapter(getChildFragmentManager(), tabs, getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Added next to the listener that setupWithViewPager registers, so tab changes also reach
        // the adapter's select and unselect hooks.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Forwards select and unselect to the adapter by tab position; reselecting the current tab
     * does nothing.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            pagerAdapter.onSelectTab(tabLayout, position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            pagerAdapter.onUnselectTab(tabLayout, position);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public final void hideKeyboard(Activity activity) {
        KeyboardUtils.hideKeyboard(activity);
    }

    private static final String HEADER_PADDING_KEY = "HEADER_PADDING_KEY";

}
