/*
 * Pager adapter backed by two parallel lists: addItem appends a title and its page together, so
 * index i in both lists describes the same page, and the page count is the number of fragments.
 * Pages must all be added before the adapter is set on a pager.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenuItemTabsAdapter extends FragmentPagerAdapter {
	public List<String> titles = new ArrayList<>();
	public List<Fragment> fragments = new ArrayList<>();

	public MenuItemTabsAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void addItem(String title, Fragment fragment) {
		titles.add(title);
		fragments.add(fragment);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
