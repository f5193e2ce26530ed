/*
 * Lets HomeActivity drive the latest tab without depending on its fragment class: showing a pushed
 * element, tab reselection, back presses and replacing the events shown.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * What HomeActivity asks of the latest tab.
 */
public interface ILatestScreen {

    void onShowElementFromExternal(Event event, Element element);

    void onTabReselected();

    /**
     * @return true when the screen handled the back press itself
     */
    boolean onBackPressed();

    void setEvent(Event event);

    void setEvents(List<Event> events, boolean subscribed, boolean clearList);
}
