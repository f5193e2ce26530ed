/*
 * A plain ViewPager subclass with the two usual constructors and no behaviour of its own.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a grid cell's pages (Instagram carousels).
 */
public class SimpleViewPager extends ViewPager {

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
