/*
 * Feeds a ViewPager with one page fragment per DiscoverElement. Each page reports a click as a
 * bare position, and this adapter maps that position back to its element and passes it to the
 * outer listener. The adapter registers itself as every page's listener, which is why it
 * implements the page fragment's callback interface.
 */
package co.evrato.fancompanion.ui.navigation.discover.featured;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.evrato.fancompanion.model.DiscoverElement;

import java.util.List;

public class DiscoverFeaturedCategoryAdapter extends FragmentStatePagerAdapter implements DiscoverFeaturedElementPageFragment.ItemClickListener {

    public interface ItemClickListener {
        void onItemClick(DiscoverElement discoverElement);
    }

    public final List<DiscoverElement> elements;
    /**
     * This may be null, in which case page clicks are ignored.
     */
    public ItemClickListener itemClickListener;

    public DiscoverFeaturedCategoryAdapter(@NonNull final FragmentManager fragmentManager,
                                           final List<DiscoverElement> elements,
                                           final ItemClickListener itemClickListener) {
        super(fragmentManager);
        this.elements = elements;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Fragment getItem(int position) {
        DiscoverElement element = elements.get(position);
        // Only the title, the content type and the index go to the page. The full element is
        // looked up again on click, so the page never holds a DiscoverElement.
        return DiscoverFeaturedElementPageFragment.newInstance(element.title, element.contentType, position, this);
    }

    @Override
    public void onItemClick(int position) {
        if (itemClickListener != null && elements != null) {
            // A position at or past the list's end is dropped, for example position 3 in a list of
            // size 3. Negative positions are not checked here, because the page filters them
            // before calling.
            if (position < elements.size()) {
                itemClickListener.onItemClick(elements.get(position));
            }
        }
    }
}
