/*
 * Keeps per-event interaction counts and points, plus a set of element ids that have earned
 * points, all through PrefsTools. Also turns interaction counts into a star rating from AppSetup
 * thresholds. Counts are stored as decimal strings, so each update reads, parses, changes and
 * writes back the value. A missing value counts as zero.
 */
package co.evrato.fancompanion.util;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PrefsTools;

import java.util.Set;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class PointsHelper {
    public static final String logTag = PointsHelper.class.getSimpleName();

    // SHARED PREFS KEYS
    public static final String KEY_ELEMENTS_WITH_POINTS = "key_elements_with_points";
    /**
     * Suffix that keeps an event's points key apart from its interaction key, which is the bare
     * event id.
     */
    private static final String POINTS = "_points";

    /**
     * Tries 5 stars down to 1 and returns the first level whose threshold is met, or 0. addedNow
     * counts one pending interaction: with 5 stored interactions and a 3-star threshold of 6,
     * passing true returns at least 3.
     */
    public static int getStars(int interactions, boolean addedNow) {
        for (int i = 5; i > 0; i--) {
            if (interactions + (addedNow ? 1 : 0) >= AppSetup.getNumberOfInteractionsToGetStars(i)) {
                return i;
            }
        }
        return 0;
    }

    public static int getInteractions(Event event) {
        if (event == null) {
            return 0;
        }
        // Interactions are stored under the event id alone.
        String value = PrefsTools.readString(String.valueOf(event.getId()));
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    public static void increaseInteractions(Event event) {
        MLog.d(logTag, "increaseInteractions event=" + event);
        if (event == null) {
            return;
        }
        final String eventId = String.valueOf(event.getId());
        String value = PrefsTools.readString(eventId);
        // A missing value starts at zero, so the first call on an event stores "1".
        int count = TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
        ++count;
        PrefsTools.writeString(eventId, String.valueOf(count));

        MLog.d(logTag, "increaseInteractions interactions=" + count);
    }

    public static void increasePoints(Event event, int points) {
        if (event == null) {
            return;
        }
        final String pointsId = event.getId() + POINTS;
        String value = PrefsTools.readString(pointsId);
        int count = TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
        // Adds points as given, so a negative value lowers the stored total.
        count += points;
        PrefsTools.writeString(pointsId, String.valueOf(count));
    }

    public static boolean isElementHasPoints(Element element) {
        if (element == null) {
            return false;
        }
        Set<String> elementIdsWithPoints = PrefsTools.readSet(KEY_ELEMENTS_WITH_POINTS);
        return elementIdsWithPoints.contains(String.valueOf(element.getId()));
    }

    public static void markElementHasPoints(Element element) {
        if (element == null) {
            return;
        }
        Set<String> elementIdsWithPoints = PrefsTools.readSet(KEY_ELEMENTS_WITH_POINTS);
        // The set is written back only when the id is new, so marking an element twice leaves
        // storage unchanged.
        if (!elementIdsWithPoints.contains(String.valueOf(element.getId()))) {
            elementIdsWithPoints.add(String.valueOf(element.getId()));
            PrefsTools.writeSet(KEY_ELEMENTS_WITH_POINTS, elementIdsWithPoints);
        }
    }

    public static int getPoints(Event event) {
        if (event == null) {
            return 0;
        }
        final String pointsId = event.getId() + POINTS;
        String value = PrefsTools.readString(pointsId);
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }
}
