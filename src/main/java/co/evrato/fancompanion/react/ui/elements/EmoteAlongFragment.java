/*
 * Poll for the "EmotionGame" component that adds the poll's total duration and its whole seconds
 * left to the launch options. It forces a reveal on the poll once rendering is reported.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.RegularPoll;

public class EmoteAlongFragment extends PollFragment {
    @Override
    public String getMainComponentName() {
        return "EmotionGame";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject json = super.getSpecificLaunchOptions();

        // The offset is server time minus local time. Subtracting it moves the server-based expiry
        // onto the local clock.
        long serverTimeOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        // publishedAt and duration are in seconds. For example, published 1000 s and duration 60
        // gives 1,060,000 ms. If the server is 2000 ms ahead, the local expiry is 1,058,000 ms.
        long expirationDateMillis = ((mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000L) - serverTimeOffset;
        long elementDurationLeftMillis = expirationDateMillis - System.currentTimeMillis();
        // Edge case
        if (elementDurationLeftMillis < 0)
            elementDurationLeftMillis = 0;

        json.addProperty("duration", mRegularPoll.getDuration());
        // Integer division truncates, so 4,999 ms left is sent as 4. "duration" is the poll's raw
        // value in seconds.
        json.addProperty("duration_left", elementDurationLeftMillis / 1000L );

        return json;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        // mRegularPoll is set only by getSpecificLaunchOptions, so the reveal is skipped if launch
        // options were never built.
        if (mRegularPoll != null)
            ((RegularPoll) mRegularPoll).setForceReveal();
    }
}
