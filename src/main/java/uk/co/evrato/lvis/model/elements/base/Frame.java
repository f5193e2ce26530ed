/*
 * Timed, typed element. It holds the duration and custom fields, picks the custom fields for the
 * project's current language, and derives the seconds left from publish time, duration and server
 * time.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;

public abstract class Frame extends Element {
    public boolean fixed;

    public int duration;
    public String type;
    public String content_type;
    public JsonObject custom_fields;

    // Seconds left until the frame's duration runs out
    public int durationLeft;

    public String getType() {
        return type;
    }

    public String getContentType() {
        return content_type;
    }

    public JsonObject getCustomFields() {
        // Falls back to "all" when no project is loaded. If the chosen language key is missing,
        // the whole custom_fields object is returned.
        String selectedLanguage = "all";
        if (LViS.getInstance().getProject() != null) {
            selectedLanguage = LViS.getInstance().getProject().getCurrentLanguage();
        }
        if (custom_fields.has(selectedLanguage)) {
            return custom_fields.get(selectedLanguage).getAsJsonObject();
        }
        return custom_fields;
    }

    public boolean hasFixedDuration() {
        return fixed;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void update(Element newElement) {
        super.update(newElement);
        Frame newFrame = ((Frame) newElement);
        duration = newFrame.duration;
        custom_fields = newFrame.custom_fields;
    }

    public void updateDurationLeft() {
        long time = LViS.getInstance().getServerTime() / 1000; // server time in seconds
        // For example, a frame published at 1000 s with duration 60 has 30 left at server time
        // 1030 s. At 1070 s the result would be -10, which becomes 0.
        durationLeft = (int) (published_at + duration - time);

        if (durationLeft <= 0) durationLeft = 0;
    }
}
