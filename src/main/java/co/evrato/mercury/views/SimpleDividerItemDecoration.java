/*
 * Gives every RecyclerView item the same top gap, converted once from dp to whole pixels when the
 * decoration is built.
 */
package co.evrato.mercury.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.evrato.mercury.tools.DeviceTools;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    public int topOffset;

    public SimpleDividerItemDecoration(float offsetDp) {
        topOffset = (int) DeviceTools.dpToPx(offsetDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top is set, and the first item gets the gap too.
        outRect.top = topOffset;
    }
}
