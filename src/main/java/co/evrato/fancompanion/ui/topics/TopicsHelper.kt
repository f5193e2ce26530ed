/*
 * Filters events, data elements and discover items by the topic ids the user is subscribed to,
 * read from TopicsSubscriptionManager at each call. The hasSubscribedTopics overloads share one
 * rule: an item with no topics always passes, an item with topics fails when there are no
 * subscriptions, and otherwise it passes if any subscribed id is among its topics. The filter
 * methods apply that rule to an item and to its event, keeping input order.
 */
package co.evrato.fancompanion.ui.topics

import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.DiscoverElement

import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.base.Element

class TopicsHelper(
    val subscriptionManager: TopicsSubscriptionManager
) {
    /**
     * Items with a null event are dropped in both branches. With subscriptions, the element and
     * its event must each pass hasSubscribedTopics; without any, only items whose event and own
     * topic lists are both empty are kept.
     */
    fun filterDiscoverElements(elements: List<DiscoverElement>): List<DiscoverElement> {
        val filteredList = ArrayList<DiscoverElement>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        if (subscriptions.isNotEmpty()) {
            for (element in elements) {
                if (hasSubscribedTopics(element, subscriptions)) {
                    val event = element.event ?: continue
                    if (hasSubscribedTopics(event, subscriptions)) {
                        filteredList.add(element)
                    }
                }
            }
        } else {
            for (element in elements) {
                val event = element.event ?: continue
                val eventTopics = LViSBridge.getEventTopics(event)
                val elementTopics = element.topics
                if (eventTopics.isEmpty() && elementTopics.isEmpty()) {
                    filteredList.add(element)
                }
            }
        }
        return filteredList
    }

    /**
     * The same event is checked for every element. With no subscriptions, the event's topics are
     * read once, and an element is kept only if both the event and the element have no topics.
     */
    fun filterElements(elements: List<Element>, event: Event): List<Element> {
        val filteredList = ArrayList<Element>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        if (subscriptions.isNotEmpty()) {
            for (element in elements) {
                if (hasSubscribedTopics(element, subscriptions) && hasSubscribedTopics(event, subscriptions)) {
                    filteredList.add(element)
                }
            }
        } else {
            val eventTopics = LViSBridge.getEventTopics(event)
            for (element in elements) {
                val elementTopics = LViSBridge.Parser.getElementTopics(element)
                if (eventTopics.isEmpty() && elementTopics.isEmpty()) {
                    filteredList.add(element)
                }
            }
        }
        return filteredList
    }

    /**
     * Without subscriptions, only events that carry no topics survive, which matches what
     * hasSubscribedTopics returns for an empty subscription list.
     */
    fun filterEvents(events: List<Event>): List<Event> {
        val filteredList = ArrayList<Event>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        if (subscriptions.isNotEmpty()) {
            for (event in events) {
                if (hasSubscribedTopics(event, subscriptions)) {
                    filteredList.add(event)
                }
            }
        } else {
            for (event in events) {
                val eventTopics = LViSBridge.getEventTopics(event)
                if (eventTopics.isEmpty()) {
                    filteredList.add(event)
                }
            }
        }
        return filteredList
    }

    /**
     * Example: event topics [news] with subscriptions [sport] give false; adding news to the
     * subscriptions gives true; an event with no topics gives true even with no subscriptions.
     * Matching is exact string containment.
     */
    fun hasSubscribedTopics(event: Event, topics: List<String>): Boolean {
        val eventTopics = LViSBridge.getEventTopics(event)
        if (eventTopics.isEmpty()) {
            return true
        }
        if (topics.isEmpty()) {
            return false
        }

        for (topic in topics) {
            if (eventTopics.contains(topic)) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the current subscriptions on each call.
     */
    fun hasSubscribedTopics(event: Event): Boolean {
        return hasSubscribedTopics(event, subscriptionManager.getSubscriptionsList())
    }

    /**
     * Same rule as the event overload, using topics parsed from the element.
     */
    fun hasSubscribedTopics(element: Element, topics: List<String>): Boolean {
        val elementTopics = LViSBridge.Parser.getElementTopics(element)
        if (elementTopics.isEmpty()) {
            return true
        }
        if (topics.isEmpty()) {
            return false
        }

        for (topic in topics) {
            if (elementTopics.contains(topic)) {
                return true
            }
        }
        return false
    }

    /**
     * Same rule, using the discover item's own topics list.
     */
    fun hasSubscribedTopics(element: DiscoverElement, topics: List<String>): Boolean {
        val elementTopics = element.topics
        if (elementTopics.isEmpty()) {
            return true
        }
        if (topics.isEmpty()) {
            return false
        }

        for (topic in topics) {
            if (elementTopics.contains(topic)) {
                return true
            }
        }
        return false
    }

    /**
     * The event and the element must both pass against the same subscription snapshot; the event
     * is checked first, so the element's topics are not parsed when the event fails.
     */
    fun hasSubscribedTopics(element: Element, event: Event): Boolean {
        val topics = subscriptionManager.getSubscriptionsList()
        return hasSubscribedTopics(event, topics) && hasSubscribedTopics(element, topics)
    }
}
