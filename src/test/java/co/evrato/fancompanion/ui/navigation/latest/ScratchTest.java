package co.evrato.fancompanion.ui.navigation.latest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stub.server.tracker.ContentTracker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    private final Device device = new Device(System.out);

    RecyclerView grid() { return device.top().findViewById(R.id.grid); }

    void dump() {
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            device.waitSeconds(0.2);
            RecyclerView.ViewHolder vh = grid.findViewHolderForAdapterPosition(i);
            List<String> texts = new ArrayList<>();
            if (vh != null) collect(vh.itemView, texts);
            System.out.println("CELL " + i + " " + (vh == null ? null : vh.getClass().getSimpleName()) + " " + texts);
        }
        System.out.println("COUNT " + grid.getAdapter().getItemCount());
    }

    void tapCell(String text) {
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            device.waitSeconds(0.2);
            RecyclerView.ViewHolder vh = grid.findViewHolderForAdapterPosition(i);
            List<String> texts = new ArrayList<>();
            if (vh != null) collect(vh.itemView, texts);
            if (texts.contains(text)) { device.tap(vh.itemView); return; }
        }
        throw new AssertionError("no cell " + text);
    }

    void tapPos(int pos) {
        grid().scrollToPosition(pos);
        device.waitSeconds(0.3);
        device.tap(grid().findViewHolderForAdapterPosition(pos).itemView);
    }

    @Test
    public void explore2() throws Exception {
        device.start();
        device.waitForText("Not now", 15);
        device.tap("\"Not now\"");
        device.waitSeconds(1);
        device.tap("\"Discover\"");
        device.waitSeconds(4);
        device.screen("y-discover");
        device.swipe("featured_carousel_view_pager", -200, 0);
        device.waitSeconds(1);
        device.screen("y-discover-swiped");
        device.swipe("featured_carousel_container", 0, -250);
        device.waitSeconds(1);
        device.screen("y-discover2");
        device.swipe("featured_carousel_container", 0, -250);
        device.waitSeconds(1);
        device.screen("y-discover3");
        android.widget.ScrollView sv = (android.widget.ScrollView) device.top().findViewById(R.id.discover_container).getParent().getParent();
        System.out.println("SCROLLY " + sv.getScrollY());
        device.tap("\"See all\"");
        device.waitSeconds(3);
        device.screen("y-seeall");
        device.back();
        device.waitSeconds(1);
        device.screen("y-afterback");
    }

    @Test
    public void explore3() throws Exception {
        device.start();
        device.waitForText("Try it", 15);
        device.tap("\"Try it\"");
        device.waitSeconds(2);
        device.screen("z-buzzer");
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
