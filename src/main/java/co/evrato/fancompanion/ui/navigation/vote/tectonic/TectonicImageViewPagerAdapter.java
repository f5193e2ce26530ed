/*
 * Pager adapter that builds one inflated page per list item, with a name in the title and a
 * picture loaded by Picasso. The list may hold contestants or poll models. Each page view is both
 * added to the container and used as the page key, which is what destroyItem and isViewFromObject
 * rely on.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per vote contestant or poll answer: its picture and its name.
 */
public class TectonicImageViewPagerAdapter<T> extends PagerAdapter {

    private final Activity activity;
    private final List<T> items;

    public TectonicImageViewPagerAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The adapter keeps the caller's list rather than a copy, so the caller must call
        // notifyDataSetChanged after changing it.
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = activity.getLayoutInflater().inflate(R.layout.view_pair_viewpager_item, container, false);
        T item = items.get(position);
        // Any item that is not a Contestant is cast to PollModel, so the list may hold only these
        // two types.
        String image = item instanceof Contestant ? ((Contestant) item).image : ((PollModel) item).getImg();
        String name = item instanceof Contestant ? ((Contestant) item).name : ((PollModel) item).getText();
        ((TextView) page.findViewById(R.id.poll_contestant_item_title)).setText(name);
        // With a null or empty image URL the ImageView keeps whatever the layout gives it, and no
        // load is started.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(activity).load(image).into((ImageView) page.findViewById(R.id.poll_contestant_item));
        }
        // The page must be added to the container here, because the pager only receives the
        // returned object; that same view is the key that destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check, since instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
