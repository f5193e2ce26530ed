/*
 * A ViewPager page transformer that narrows each page horizontally as it moves away from the
 * center.
 */
package co.evrato.mercury.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.evrato.mercury.tools.DeviceTools;

/**
 * Transforms a viewpager child animating its horizontal scale up and down
 *
 */
public class VotePagerTransformer implements ViewPager.PageTransformer {

    static {
        DeviceTools.dpToPx(20.0F);
    }

    @Override
    public void transformPage(View page, float position) {
        float normalizedposition = Math.abs(position);

        float scaleAmount = 0.050000012f;
        float minScale = 0.95f;

        // Position 0 gives scale 1.0, ±1 gives 0.95 and 0.5 gives 0.975; pages beyond ±1 shrink
        // further, e.g. 2 gives 0.9.
        page.setScaleX(minScale + scaleAmount * (1 - normalizedposition));

    }
}
