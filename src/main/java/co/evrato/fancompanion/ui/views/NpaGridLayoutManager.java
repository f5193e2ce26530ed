/*
 * GridLayoutManager that turns off predictive item animations and otherwise behaves as the
 * standard grid.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid without predictive item animations: the latest grid swaps whole cell lists, and
 * predictive layout would look up positions the new list no longer has.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass that would map old positions onto the
        // swapped list.
        return false;
    }
}
