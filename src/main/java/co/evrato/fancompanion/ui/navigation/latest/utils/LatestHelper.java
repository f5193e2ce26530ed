/*
 * Static helpers for the latest screen. One decides how a touch over an ad-scroller cell is shared
 * between the RecyclerView and the cell's image. The other sorts events in place by a time that
 * depends on whether each event is a 24-plus event.
 */
package co.evrato.fancompanion.ui.navigation.latest.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.ui.navigation.latest.grid.WebViewViewHolder;
import co.evrato.fancompanion.util.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.evrato.lvis.model.Event;

public class LatestHelper {

    /**
     * Looks at the cell under the touch, in view coordinates, and acts only for WebViewViewHolder
     * cells. It checks just the first ImageView child against the touch in raw screen coordinates.
     * A touch inside the image, no image, or no cell returns false. A touch outside the image
     * returns true only while the list is scrolling. When the list is idle it stops the parent
     * intercepting until ACTION_UP and returns false.
     */
    public static boolean adScrollerInterceptTouchHandler(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        ViewGroup view = (ViewGroup) recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        boolean handled = false;
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);

            if (holder instanceof WebViewViewHolder) {
                // Loop through all views in the cell to find the first ImageView
                for (int i = 0; i < view.getChildCount(); i++) {
                    View childView = view.getChildAt(i);

                    if (childView instanceof ImageView) {
                        //check if the tap is inside the bounds of the image view
                        if (ViewUtils.isViewInBounds(childView, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            handled = false;
                        } else {
                            // Prevent RecyclerView from intercepting touch events
                            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                childView.getParent().requestDisallowInterceptTouchEvent(true);

                                int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                                if (action == MotionEvent.ACTION_UP) {
                                    childView.getParent().requestDisallowInterceptTouchEvent(false);
                                }

                                handled = false;
                            } else {
                                handled = true;
                            }
                        }
                        break;
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Sorts ascending by key. A 24-plus event uses its end time, and any other event uses its
     * start. An end of 0 or less means now, converted to seconds to match getEndAt. For example,
     * with now = 1000, a 24-plus event with end 0 has key 1000, and a plain event starting at 900
     * comes first.
     */
    public static void sortLatestEventsByDuration(List<Event> eventList) {
        Collections.sort(eventList, new Comparator<Event>() {
            @Override
            public int compare(final Event event1, final Event event2) {
                long eventEnd1 = event1.getEndAt() > 0 ? event1.getEndAt() : (System.currentTimeMillis() / 1000);
                long eventEnd2 = event2.getEndAt() > 0 ? event2.getEndAt() : (System.currentTimeMillis() / 1000);
                return (int) ((LViSBridge.isLatest24PlusEvent(event1) ? eventEnd1 : event1.getStartAt()) -
                        (LViSBridge.isLatest24PlusEvent(event2) ? eventEnd2 : event2.getStartAt()));
            }
        });
    }
}
