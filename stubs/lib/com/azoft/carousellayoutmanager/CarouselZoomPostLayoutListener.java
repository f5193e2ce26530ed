// Stand-in for carousellayoutmanager's CarouselZoomPostLayoutListener (not served): after each layout, tells the
// layout manager how to scale and shift each item, from its distance to the centre (in items, signed).
package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Abstract here with no zoom of its own, while the library's listener computes the zoom for each
 * item.
 */
public abstract class CarouselZoomPostLayoutListener {

    public abstract ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
}
