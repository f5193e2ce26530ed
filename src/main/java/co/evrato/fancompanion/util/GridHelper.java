/*
 * Classifies feed elements and lays them out as Hero, Square or Rectangle grid cells. Also finds
 * where a newly published element belongs in an existing cell list. The type checks delegate to
 * LViSBridge or to an element's custom fields, and the layout methods build on those checks.
 * Pinning is switched on only by two AppSetup values.
 */
package co.evrato.fancompanion.util;

import android.text.TextUtils;
import android.util.Pair;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.MLog;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

public class GridHelper {

    public static final String logTag = GridHelper.class.getSimpleName();

    public interface IConfigurePinnedElementCallback {

        void onConfigured(boolean success);
    }

    /**
     * An element is regular when it is none of video, MPU, promo tile or SSTO; only regular
     * elements can be paired into squares.
     */
    public static boolean isRegularElement(Element element) {
        return !LViSBridge.isVideoElement(element) &&
               !LViSBridge.isMPUElement(element) &&
               !LViSBridge.isPromoTileElement(element) &&
               !LViSBridge.isSSTOElement(element);
    }

    /**
     * A null element gives false. Any other element is treated as a Frame and is a hero only when
     * its custom fields hold a "hero" key whose value is true.
     */
    public static boolean isHeroElement(Element element) {
        Frame frame = (Frame) element;
        return frame != null && frame.getCustomFields() != null
                && frame.getCustomFields().has("hero")
                && frame.getCustomFields().get("hero").getAsBoolean();

    }

    /**
     * Counts the leading cells whose elements were published after the given element, which is its
     * insertion index when the list runs newest first. Null cells, cells without an element and
     * promo elements are skipped without ending the scan. The first other item that is not newer
     * stops it. Any exception is printed, and the count reached so far is returned.
     */
    public static int findShiftValuePublishedElement(List<GridCell> items, Element element) {
        int elementShift = 0;

        try {
            final long publishedAt = element.getPublishedAt();
            for (int i = 0; i < items.size(); i++) {
                GridCell cell = items.get(i);
                if (cell != null) {
                    Element item = cell.getElement();
                    if (item != null && !LViSBridge.isPromoElement(item)) {

                        final long itemPublishTime = item.getPublishedAt();

                        if (itemPublishTime > publishedAt) {
                            ++elementShift;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MLog.d(logTag, "elementShift = " + elementShift);
        return elementShift;
    }

    public static boolean isElementNotSupportReactions(Element element) {
        return LViSBridge.isAdScrollerElement(element)
                || LViSBridge.isMPUElement(element)
                || LViSBridge.isPromoTileElement(element);
    }

    /**
     * Pinning applies only when both the event id and the element id are non-empty.
     */
    public static boolean isShouldBePinnedElement() {
        final String pinnedElementsId = AppSetup.getString("pinned_elements_event_id");
        final String pinnedElementId = AppSetup.getString("pinned_element_id");
        return !TextUtils.isEmpty(pinnedElementsId) && !TextUtils.isEmpty(pinnedElementId);
    }

    /**
     * Heroes always become Hero cells. A regular element followed by a regular non-hero becomes
     * two squares, and the loop skips the partner. Anything else, including a last unpaired
     * element, becomes a rectangle. For regular A, regular B, hero C, regular D the result is
     * Square A, Square B, Hero C, Rectangle D.
     */
    public static List<GridCell> wrapHistoryElements(List<Pair<Event, Element>> pairs) {
        List<GridCell> results = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            if (isHeroElement(pairs.get(i).second)) {
                results.add(new GridCell(GridCell.Type.Hero,
                                         pairs.get(i).first, pairs.get(i).second));
            } else if (isRegularElement(pairs.get(i).second) && (i != pairs.size() - 1)
                    && isRegularElement(pairs.get(i + 1).second)
                    && !isHeroElement(pairs.get(i + 1).second)) {

                results.add(new GridCell(GridCell.Type.Square,
                                         pairs.get(i).first, pairs.get(i).second));
                results.add(new GridCell(GridCell.Type.Square,
                                         pairs.get(i + 1).first, pairs.get(i + 1).second));
                ++i;
            } else {
                results.add(new GridCell(GridCell.Type.Rectangle,
                                         pairs.get(i).first, pairs.get(i).second));
            }
        }
        return results;
    }

    /**
     * A single published element has no neighbour to pair with, so it is never a square.
     */
    public static GridCell wrapPublishedElement(Event event, Element element) {
        if (isHeroElement(element)) {
            return new GridCell(GridCell.Type.Hero, event, element);
        } else {
            return new GridCell(GridCell.Type.Rectangle, event, element);
        }
    }

}
