/*
 * Binds a grid cell that holds a WebView. It fills the cell only when the element is an ad
 * scroller. In that case the cell takes the RecyclerView's full height and the ad child takes 98%
 * of it. The ad URL is loaded and an impression is tracked on every bind. A touch listener holds
 * the gesture against parent interception and reports a click when the finger lifts close to where
 * it went down.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.views.DynamicHeightRelativeLayout;

public class WebViewViewHolder extends GridViewHolder {

    public RecyclerView recyclerView;
    public WebView webView;
    public View dividerLine;

    public WebViewViewHolder(View itemView, RecyclerView recyclerView) {
        super(itemView);

        this.recyclerView = recyclerView;
        webView = itemView.findViewById(R.id.web_view);
        dividerLine = itemView.findViewById(R.id.divider_line);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bind(GridCell cell, int cellIndex, GridAdapter gridAdapter) {
        // The divider is always hidden for these cells, whatever their index.
        dividerLine.setVisibility(View.GONE);

        // Cells that are not ad scrollers leave the WebView and layout as they were.
        if (LViSBridge.isAdScrollerElement(cell.getElement())) {
            boolean isFirstElement = cellIndex == 0;
            // Every ad except the first in the list gets a 5dp top gap.
            int marginTop = (int) DeviceTools.dpToPx(5.0F);
            // Uses the RecyclerView's current height, so the ad fills one screen of the list. With
            // 1600px the ad child is (int)(1600 × 0.98) = 1568px.
            int height = recyclerView.getHeight();
            ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(0, isFirstElement ? 0 : marginTop, 0, 0);
            ((DynamicHeightRelativeLayout) itemView).setHeight(height);
            View adLayout = ((DynamicHeightRelativeLayout) itemView).getChildAt(0);
            adLayout.getLayoutParams().height =  (int) (height * 0.98F);

            String adName = LViSBridge.Parser.getAdScrollerName(cell.getElement());
            String urlAdHtml = LViSBridge.Parser.getAdScrollerUrl(cell.getElement());
            webView.loadUrl(urlAdHtml);

            // An impression is counted each time the holder is bound, including rebinds of the
            // same cell.
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdScrollerImpression(adName));
            // A new listener replaces the previous one, so taps are reported under the current
            // ad's name.
            webView.setOnTouchListener(new AdScrollerTouchListener(adName));
        }
    }

    public class AdScrollerTouchListener implements View.OnTouchListener {

        /**
         * Holds the ACTION_DOWN position, which ACTION_UP compares against. Values are MotionEvent
         * view coordinates in pixels.
         */
        public float downX;
        public float downY;
        public String adName;

        public AdScrollerTouchListener(String adName) {
            this.adName = adName;
        }

        /**
         * Counts as a tap when neither axis moved more than 200 pixels. Down (100,100) with up
         * (250,120) moves 150 and 20, so it is a tap. Up at (350,100) moves 250, so it is not.
         */
        public final boolean isTapWithinSlop(float downX, float upX, float downY, float upY) {
            float movementX = Math.abs(downX - upX);
            float movementY = Math.abs(downY - upY);

            return !(movementX > 200.0F || movementY > 200.0F);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Prevent parent from intercepting while we are processing this event
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // reset values to get down actions for diff swipes
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float upX = event.getX();
                    float upY = event.getY();

                    if (isTapWithinSlop(downX, upX, downY, upY)) {
                        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdScrollerClick(adName));
                    }

                    // Allow touch events from by-standing components again,
                    // we are done with this gesture...
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
            }

            return false;
        }
    }
}
