/*
 * Models one live event: its schedule, its state, its subscription to two channels, and two lists
 * that together make up its timeline. One list holds polls from the Enmasse library and the other
 * holds elements. Changes are reported to the single Callback set by registerCallback.
 * calculateState turns the server time into a State, and setState reports a state only when it
 * changes. subscribe stores an Observer and opens two channels, and the two setSub setters call
 * that Observer once both flags are true. A BasePoll element is announced only after handlePoll
 * pairs it with the Poll of the same id, whichever of the two arrives second. HistoryLoader
 * fetches history.json on the shared executor and parses it into a History.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;
import java.util.UUID;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.Misc;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class Event {
    // equals and hashCode use only this id. It also names the two channels and builds the history
    // URL.
    public String id;

    public String name;

    // Compared against the server time divided by 1000, so both values are in seconds.
    public long start_at;
    public long end_at;

    // calculateState and loadHistory subtract adaptDelay, and calculateState adds extra_time to
    // form the end of the PROLONGED window.
    public int adaptDelay;
    public int extra_time;

    public String start_at_iso;
    public String end_at_iso;

    public JsonObject custom_fields;

    // calculateState keeps the event UPCOMING while this is false, even after start_at has passed.
    public boolean started;
    public boolean on_hold;

    public String image_url;

    public String digest;

    // Each Poll is matched to a BasePoll element through getPollId and getEnmasseId.
    public List<Poll> enmassePolls = new ArrayList<>();
    public List<Element> lvisElements = new ArrayList<>();

    public boolean isSubToPollChannel;
    public boolean isSubToLiveChannel;

    // This is null until the first setState and again after clear. Because of that, the next
    // setState call always fires onStateChanged.
    public State state;

    public Callback mCallback;

    public interface Callback {
        void onUpdated();
        void onStateChanged(State state);
        void onElementPublished(Element element);
        void onElementUpdated(Element element);
        void onElementRevoked(Element element);
    }

    public enum State {
        UPCOMING, ACTIVE, FINISHED, PROLONGED;
    }

    // Set only by subscribe, and then called with two null arguments. clear does not reset it.
    public Observer subscriptionCallback;

    public Event() {
    }

    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return Misc.fixUrl(image_url);
    }

    public JsonObject getCustomFields() {
        // "all" is the lookup key when reading the project's current language throws.
        String currentLanguage = "all";
        try {
            currentLanguage = LViS.getInstance().getProject().getCurrentLanguage();
        } catch (Exception e) {
            //ignore
        }

        // custom_fields is keyed by language code, and each value is a JsonObject.
        return custom_fields.get(currentLanguage).getAsJsonObject();
    }

    public long getStartAt() {
        return start_at;
    }

    public String getStartAtIso() {
        return start_at_iso;
    }

    public long getEndAt() {
        return end_at;
    }

    public String getEndAtIso() {
        return end_at_iso;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isOnHold() {
        return on_hold;
    }

    public State getState() {
        return state;
    }

    public String getDigest() { return digest; }

    public int getAdaptDelay() {
        return adaptDelay;
    }

    public int getExtraTime() {
        return extra_time;
    }

    public boolean isSubscribed() {
        return isSubToPollChannel && isSubToLiveChannel;
    }

    public void setSubToPollChannel(boolean subToPollChannel) {
        isSubToPollChannel = subToPollChannel;

        // This fires on every call made while both flags are true, so repeating a true setter
        // after both are set calls the Observer again.
        if (isSubscribed()) {
            if (subscriptionCallback != null) {
                subscriptionCallback.update(null, null);
            }
        }
    }

    public void setSubToLiveChannel(boolean subLiveChannel) {
        isSubToLiveChannel = subLiveChannel;

        if (isSubscribed()) {
            if (subscriptionCallback != null) {
                subscriptionCallback.update(null, null);
            }
        }
    }

    // Only listing fields are copied. id, the delays, both lists, the subscription flags and state
    // stay as they are, and state is not recomputed here.
    public void update(Event listingEvent) {
        this.name = listingEvent.name;
        this.start_at = listingEvent.start_at;
        this.start_at_iso = listingEvent.start_at_iso;
        this.end_at = listingEvent.end_at;
        this.end_at_iso = listingEvent.end_at_iso;
        this.started = listingEvent.started;
        this.on_hold = listingEvent.on_hold;
        this.image_url = listingEvent.image_url;
        this.custom_fields = listingEvent.custom_fields;
        this.digest = listingEvent.digest;
    }

    public void markUpdated() {
        ELog.d(LViS.TAG, "event=" + name + " onUpdated");
        if (mCallback != null) {
            mCallback.onUpdated();
        }
    }

    public void calculateState() {
        // The server time is in milliseconds and is divided to seconds to match start_at and
        // end_at.
        long serverTime = LViS.getInstance().getServerTime() / 1000;
        if (isStarted() && serverTime >= getStartAt()) {
            if (serverTime < getEndAt()) {
                setState(State.ACTIVE);
            } else if (serverTime < getEndAt() - getAdaptDelay() + getExtraTime()) {
                setState(State.PROLONGED);
            } else {
                setState(State.FINISHED);
            }
        } else {
            setState(State.UPCOMING);
        }
    }

    public void setEndAt(long endAt) {
        this.end_at = endAt;
    }

    public void setEndAtIso(String endAtIso) {
        this.end_at_iso = endAtIso;
    }

    public void setStartAt(long startAt) {
        this.start_at = startAt;
    }

    public void setStartAtIso(String startAtIso) {
        this.start_at_iso = startAtIso;
    }

    public void setAdaptDelay(int value) {
        this.adaptDelay = value;
    }

    public void setState(State state) {
        // The callback fires only on a real change, so calling calculateState repeatedly stays
        // quiet.
        if (this.state != state) {
            this.state = state;
            ELog.d(LViS.TAG, "event=" + name + " onStateChanged " + state);
            if (mCallback != null) {
                mCallback.onStateChanged(state);
            }
        }
    }

    public void subscribe(Observer subscriptionCallback) {
        // A null state, from before calculateState or after clear, counts as not finished, so
        // subscribing proceeds.
        boolean needToSubscribe = getState() != Event.State.FINISHED;

        ELog.d(LViS.TAG, "event=" + getName() + " needToSubscribe=" + needToSubscribe);

        if (needToSubscribe) {
            this.subscriptionCallback = subscriptionCallback;
            Enmasse.getInstance().subscribe("l-" + getId());
            Enmasse.getInstance().subscribe("p-" + getId());
        } else {
            // For a FINISHED event nothing is subscribed and the Observer is not stored, but it is
            // still called at once so the caller can carry on.
            subscriptionCallback.update(null, null);
        }
    }

    public void unsubscribe() {
        Enmasse.getInstance().unsubscribe("l-" + getId());
        Enmasse.getInstance().unsubscribe("p-" + getId());
        // Resetting the flags and the state makes a later subscribe and calculateState start
        // fresh.
        clear();
    }

    public void clear() {
        isSubToPollChannel = false;
        isSubToLiveChannel = false;
        state = null;
    }

    public void addEnmassePoll(Poll poll) {
        // contains and indexOf use Poll.equals. On a match, the stored instance is replaced by the
        // incoming poll before the pairing is tried.
        boolean updated = enmassePolls.contains(poll);

        if (!updated) {
            enmassePolls.add(poll);
        } else {
            int index = enmassePolls.indexOf(poll);
            enmassePolls.set(index, poll);
        }

        handlePoll(poll.getPollId(), updated);
    }

    public void addLvisElement(Element element) {
        // Matching uses Element.equals, and the stored instance is kept and updated in place.
        boolean updated = lvisElements.contains(element);

        if (!updated) {
            lvisElements.add(element);
        } else {
            int index = lvisElements.indexOf(element);
            Element previous = lvisElements.get(index);
            // Only a strictly newer updatedAt is applied. An equal or older copy can still change
            // a Data duration, but it fires no callback.
            if (previous.getUpdatedAt() < element.getUpdatedAt()) {
                previous.update(element);
            } else {
                updateElementDurationIfNeeded(previous, element);
                //not needed to handle this element
                ELog.d(LViS.TAG, "element=" + element.getId() + " ignore update");
                return;
            }
        }

        // For a BasePoll, a callback fires only if its Poll is already present. Otherwise the
        // announcement waits until addEnmassePoll brings the Poll.
        if (element instanceof BasePoll) {
            handlePoll(((BasePoll) element).getEnmasseId(), updated);
        } else {
            if (!updated) {
                fireElementCreatedCallback(element);
            } else {
                fireElementUpdatedCallback(element);
            }
        }
    }

    // The snapshot path fires no callback and checks for no duplicates. Each BasePoll gets a new
    // empty Poll with its id, added to enmassePolls.
    public void addSnapshotElement(Element element) {
        if (element instanceof BasePoll) {
            BasePoll basePoll = (BasePoll) element;

            Poll enmassePoll = new Poll(basePoll.getEnmasseId());
            enmassePolls.add(enmassePoll);

            basePoll.setEnmassePoll(enmassePoll);
        }
        lvisElements.add(element);
    }

    // The updated flag decides between the published and updated callbacks. Nothing fires while
    // either half of the pair is missing.
    private void handlePoll(long enmassePollId, boolean updated) {
        Poll enmassePoll = findEnmassePollById(enmassePollId);
        BasePoll poll = findPollById(enmassePollId);

        if (poll != null && enmassePoll != null) {
            poll.setEnmassePoll(enmassePoll);
            if (!updated) {
                fireElementCreatedCallback(poll);
            } else {
                fireElementUpdatedCallback(poll);
            }
        }
    }

    private void updateElementDurationIfNeeded(Element currentElement, Element updatedElement) {
        // Duration changes are applied even when updatedAt is not newer, and only when both
        // elements are Data.
        if (currentElement instanceof Data && updatedElement instanceof Data) {
            long currentDuration = ((Data) currentElement).getDuration();
            long updatedDuration = ((Data) updatedElement).getDuration();
            if (currentDuration != updatedDuration) {
                currentElement.update(updatedElement);
            }
        }
    }

    public void removeLvisElement(String id) {
        Element element = findElementById(id);
        if (element != null) {
            lvisElements.remove(element);
            fireElementRevokedCallback(element);
        }
    }

    // An unknown operation string does nothing. update and revoke skip ids that are not found.
    public void reloadSnapshotElement(Element element, String operation) {
        switch (operation) {
            case "create":
                addSnapshotElement(element);
                fireElementCreatedCallback(element);
                break;

            case "update":
                Element current = findElementById(element.getId());
                if (current != null) {
                    current.update(element);
                    fireElementUpdatedCallback(current);
                }
                break;

            case "revoke":
                current = findElementById(element.getId());
                if (current != null) {
                    lvisElements.remove(current);
                    fireElementRevokedCallback(current);
                }
                break;
        }
    }

    // Returns a new sorted list and leaves lvisElements in its own order. BasePoll elements that
    // are not initialized are left out.
    public List<Element> getHistory() {
        List<Element> list = new ArrayList<>();

        for (Element element : lvisElements) {
            if (!(element instanceof BasePoll) || ((BasePoll) element).isInitialized()) {
                list.add(element);
            }
        }

        Collections.sort(list, new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {

                // Ties on publish time are ordered by the ids parsed as UUIDs.
                if (o1.getPublishedAt() == o2.getPublishedAt()) {

                    try {
                        UUID o1Id = UUID.fromString(o1.getId());
                        UUID o2Id = UUID.fromString(o2.getId());

                        return o1Id.compareTo(o2Id);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When an id is not a UUID, the pair counts as equal. Because Collections.sort
                    // is stable, those elements keep their list order.
                    return 0;
                } else {
                    // Publish times are compared directly, so the order holds for any difference.
                    return Long.compare(o1.getPublishedAt(), o2.getPublishedAt());
                }
            }
        });

        return list;
    }

    public void loadHistory(final ResultCallback resultCallback) {
        Project project = LViS.getInstance().getProject();
        int historyIgnore = project.getHistoryIgnore();

        // Example: start 1000, adaptDelay 30, historyIgnore 60 gives a floor of 1030. History
        // loads only once the server time in seconds passes 1030.
        int updateFloor = (int) getStartAt() - getAdaptDelay() + historyIgnore;

        long currentTime = LViS.getInstance().getServerTime() / 1000;
        boolean needToLoadHistory = currentTime > updateFloor;

        ELog.d(LViS.TAG, "event=" + getName() + " needToLoadHistory=" + needToLoadHistory);

        if (needToLoadHistory) {
            HistoryLoader.loadHistory(this, resultCallback);
        } else {
            // Before the floor, the callback receives success with null rather than a History.
            resultCallback.onSuccess(null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Event event = (Event) obj;
        return id.equals(event.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    // This is a linear scan that returns the first element with an equal id, or null.
    public Element findElementById(String id) {
        for (Element e : lvisElements) {
            if (e.getId().equals(id)) return e;
        }

        return null;
    }

    // This is a linear scan over the elements that returns the first BasePoll with this Enmasse
    // id, or null.
    public BasePoll findPollById(long enmassePollId) {
        for (Element element : lvisElements) {
            if (element instanceof BasePoll) {
                BasePoll poll = (BasePoll) element;
                if (poll.getEnmasseId() == enmassePollId) {
                    return poll;
                }
            }
        }

        return null;
    }

    private Poll findEnmassePollById(long enmassePollId) {
        for (Poll poll : enmassePolls) {
            if (poll.getPollId() == enmassePollId) {
                return poll;
            }
        }

        return null;
    }

    private void fireElementCreatedCallback(Element element) {
        ELog.d(LViS.TAG, "event=" + name + " onElementPublished " + element.getClass().getSimpleName() + "=" + element.getId());
        if (mCallback != null) {
            mCallback.onElementPublished(element);
        }
    }

    private void fireElementUpdatedCallback(Element element) {
        ELog.d(LViS.TAG, "event=" + name + " onElementUpdated " + element.getClass().getSimpleName() + "=" + element.getId());
        if (mCallback != null) {
            mCallback.onElementUpdated(element);
        }
    }

    private void fireElementRevokedCallback(Element element) {
        ELog.d(LViS.TAG, "event=" + name + " onElementRevoked " + element.getClass().getSimpleName() + "=" + element.getId());
        if (mCallback != null) {
            mCallback.onElementRevoked(element);
        }
    }

    // Loads history off the calling thread and reports through ResultCallback on an executor
    // thread.
    public static class HistoryLoader {
        public static final int LOAD_HISTORY_TIMEOUT_MILLIS = 5000;

        public static void loadHistory(final Event event, final ResultCallback resultCallback) {
            final String host = LViS.getInstance().getHost();
            final String eventId = event.getId();

            // The path uses the first two characters of the event id as a directory, so the id
            // needs at least two characters.
            final String url = "https://" + host + "/events/" + eventId.substring(0, 2) + "/" + eventId + "/history.json";

            ELog.d(LViS.TAG, "event=" + event.getName() + " loadHistory url=" + url);

            LViS.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    loadHistory(url, resultCallback);
                }
            });
        }

        /**
         * Network, timeout and Gson parse exceptions all go to onFailure with the exception's
         * message, which may be null.
         */
        public static void loadHistory(String url, final ResultCallback resultCallback) {
            try {
                final String json = uk.co.evrato.enmasse.util.Misc.httpGet(url, LOAD_HISTORY_TIMEOUT_MILLIS);
                ELog.d(LViS.TAG, "historyLoaded json=" + json);

                resultCallback.onSuccess(Enmasse.getGson().fromJson(json, History.class));
            } catch (Exception e) {
                e.printStackTrace();

                resultCallback.onFailure(e.getMessage());
            }
        }
    }
}
