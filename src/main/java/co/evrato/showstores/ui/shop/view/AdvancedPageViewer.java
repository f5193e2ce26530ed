/*
 * Adds only a shop-specific type to NonSwipeableViewPager; the sole constructor is the inflation
 * one, so it is built from XML.
 */
package co.evrato.showstores.ui.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import co.evrato.mercury.views.NonSwipeableViewPager;

/**
 * The shop's pager of collection pages; swiping can be turned off (setPagingEnabled).
 */
public class AdvancedPageViewer extends NonSwipeableViewPager {

    public AdvancedPageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
