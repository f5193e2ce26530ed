/*
 * Supplies one CollectionFragment per shop tab to a ViewPager and builds the matching custom
 * TabLayout views. getItem creates the fragments and records them by position so that getFragment
 * can return them later. Tab titles come from the same tabs list, so positions in the pager, the
 * tabs and the map line up. Callers inflate each tab with getTabView, then call onSelectTab and
 * onUnselectTab as the selection changes to recolour its label.
 */
package co.evrato.showstores.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.evrato.showstores.R;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.CollectionFragment;
import co.evrato.showstores.util.DisplayUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionsViewPagerAdapter extends FragmentStatePagerAdapter {
    @NonNull
    public final Context context;
    @NonNull
    public List<ShopTab> tabs;
    /**
     * Holds the last fragment made for each position; a later getItem for the same position
     * replaces the entry.
     */
    public Map<Integer, CollectionFragment> fragments = new HashMap<>();

    public CollectionsViewPagerAdapter(FragmentManager fragmentManager, @NonNull List<ShopTab> tabs, @NonNull Context context) {
        super(fragmentManager);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public CollectionFragment getItem(int position) {
        // A new fragment is built each time the pager asks, and none is reused from the map.
        CollectionFragment newFragment = CollectionFragment.newInstance(tabs.get(position));
        fragments.put(position, newFragment);
        return newFragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    public final void bindTabView(int position, View view) {
        String title = tabs.get(position).getTitle();
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(title);
        // Each tab gets a fixed 50 dp height, while its width follows its title.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(50f)));
    }

    public View getTabView(int position) {
        // The view is inflated without a parent, so its layout params are set by hand in
        // bindTabView.
        View tab = LayoutInflater.from(context).inflate(R.layout.home_button_layout, null);
        bindTabView(position, tab);
        return tab;
    }

    @Nullable
    public Integer findTabIndex(String tabTitle) {
        // Matches ignore case and the first match wins: with titles Men and Women, the title women
        // gives 1, and no match gives null.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabTitle.equalsIgnoreCase(tabs.get(i).getTitle()))
                return i;
        }
        return null;
    }

    @Nullable
    public final View findTabView(TabLayout tabLayout, int position) {
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null)
            return null;

        View tabView = tab.getCustomView();
        if (tabView == null)
            return null;

        return tabView;
    }

    @Nullable
    public CollectionFragment getFragment(int position) {
        return fragments.get(position);
    }

    public void onUnselectTab(TabLayout tabLayout, int position) {
        View tabView = findTabView(tabLayout, position);
        // Positions with no tab, and tabs with no custom view, are skipped.
        if (tabView == null)
            return;

        TextView textView = tabView.findViewById(R.id.textView);
        textView.setTextColor(context.getResources().getColor(R.color.theme_shop_text_normal_colour));
    }

    public void onSelectTab(TabLayout tabLayout, int position) {
        View tabView = findTabView(tabLayout, position);
        if (tabView == null)
            return;

        TextView textView = tabView.findViewById(R.id.textView);
        textView.setTextColor(context.getResources().getColor(R.color.theme_shop_text_active_colour));
    }
}
