/*
 * Builds the top-level menu screen: a ViewPager with two pages (explore and more) supplied by a
 * MenuItemTabsAdapter and linked to a TabLayout whose selected-tab indicator is a gradient.
 * Selecting a tab restyles the tab labels and sends analytics events. The listener is attached
 * after setupWithViewPager, so the initial selection never reaches it; that is why the first tab's
 * style is applied by hand at the end of setup.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;

import com.google.android.material.tabs.TabLayout;

public class MenuFragment extends Fragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		ViewPager pager = view.findViewById(R.id.pager);
		final TabLayout tabLayout = view.findViewById(R.id.tab_layout);


		// Two theme colours blended horizontally make the selected-tab underline.
		GradientDrawable gd = new GradientDrawable();
		gd.setColors(new int[] {
				getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_start_colour),
				getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_end_colour)
		});
		gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

		// The solid indicator colour uses the same start colour before the gradient drawable is
		// installed.
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_start_colour));
		tabLayout.setSelectedTabIndicator(gd);

		MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
		adapter.addItem(AppSetup.getString("theme_localizable_menu_xplore_string"), new XploreMenuFragment());
		adapter.addItem(AppSetup.getString("theme_localizable_menu_more_string"), new MoreMenuFragment());
		pager.setAdapter(adapter);
		
		// With the limit equal to the page count (two here), both pages stay alive instead of
		// being destroyed when swiped off screen.
		pager.setOffscreenPageLimit(adapter.getCount());

		tabLayout.setupWithViewPager(pager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updateTabStyle(tabLayout, tab.getPosition());

				// Position 0 is the explore page because it was added first; every other position
				// is the more page.
				if (tab.getPosition() == 0) {
					RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getTopNavExplore());
					RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getExploreView());
				} else {
					RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMoreView());
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Applies the label style for the first tab, since the listener above missed the initial
		// selection.
		updateTabStyle(tabLayout, 0);
	}

	/**
	 * Reads the tab strip (the TabLayout's first child) and each tab view's direct children, and
	 * applies the all-caps resource setting to every TextView found. If the hierarchy differs from
	 * the casts, the exception is printed and the labels keep their current style.
	 */
	public final void updateTabStyle(TabLayout tabLayout, int position) {
		int textColorGradientStart = ContextCompat.getColor(getActivity(), R.color.colorMenuTabTextGradientStart);
		int textColorGradientEnd = ContextCompat.getColor(getActivity(), R.color.colorMenuTabTextGradientEnd);
		boolean textShadow = getResources().getBoolean(R.bool.menuTabTextShadow);
		boolean textAllCaps = getResources().getBoolean(R.bool.menuTabTextAllCaps);


		try {
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			int tabsCtn = vg.getChildCount();
			for (int j = 0; j < tabsCtn; j++) {
				ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
				int tabChildsCtn = vgTab.getChildCount();
				for (int i = 0; i < tabChildsCtn; i++) {
					View tabViewChild = vgTab.getChildAt(i);
					if (tabViewChild instanceof TextView) {
						((TextView) tabViewChild).setAllCaps(textAllCaps);
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
}
