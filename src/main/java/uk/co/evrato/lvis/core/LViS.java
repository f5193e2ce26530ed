/*
 * Connects to Enmasse as a singleton client and turns its channel traffic into a list of Event
 * objects. Incoming Enmasse messages and poll changes are not handled at once: they are put on a
 * DelayMessageQueue, which hands them back after the configured delay to handleMessage or
 * handlePollMessage. handleMessage dispatches on the message klass: LISTINGS replaces the
 * listings, an end-of-channel on the listings channel first fills and later merges the events
 * list, and SNAPSHOT, CREATE and REVOKE edit elements of the event whose id ends the channel name.
 * On each tick the queue reports, subscribed events are rechecked and those no longer active are
 * unsubscribed. When history reload is enabled, subscribed events are saved as Enmasse schedules a
 * reinit, and after the reinit only their new or changed elements are resent as snapshots.
 * setProject must run before open, because the config URL and the listings channel are built from
 * the static host and projectUuid.
 */
package uk.co.evrato.lvis.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.evrato.enmasse.EnmasseObserver;
import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.LocalStorage;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.LViSApi;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.Protocol.ELEMENT_TYPE;
import uk.co.evrato.lvis.core.Protocol.KLASS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.History;
import uk.co.evrato.lvis.model.Listings;
import uk.co.evrato.lvis.model.Project;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.EmotingPoll;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Powerbar;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;
import uk.co.evrato.lvis.model.elements.base.Quiz;
import uk.co.evrato.lvis.util.DelayMessage;
import uk.co.evrato.lvis.util.DelayMessageQueue;

public class LViS implements LViSApi {

    /**
     * Bridges Enmasse into this client: the first init subscribes to the listings channel, a later
     * init reloads saved history, and messages and poll changes go onto the delay queue.
     */
    public EnmasseObserver enmasseObserver = new EnmasseObserver() {

        @Override
        public void onInit(boolean updated) {
            ELog.d(TAG, "onEnmasseInit reinit=" + updated);
            // Only the first init subscribes to the listings channel of the current project; on a
            // reinit the subscription is not repeated here.
            if (!updated) {
                Enmasse enmasse = Enmasse.getInstance();
                enmasse.subscribe(ChannelPrefix.LISTINGS + currentProjectUuid());
            }
            // Reload happens only after a reinit with the feature enabled, and works on the events
            // that onScheduleReinit saved before the connection was rebuilt.
            if (isReloadEventsHistorySupported()) {
                if (updated) {
                    reloadEventsHistory();
                }
            }
        }

        @Override
        public void onMessageReceived(Message message) {
            ELog.d(TAG, "onEnmasseMessageReceived " + message);
            enqueueMessage(message);
        }

        @Override
        public void onPollCreated(Poll poll) {
            ELog.d(TAG, "onEnmassePollCreated poll=" + poll.getPollId());
            // "p" marks poll creation; the callback registered below enqueues the later lifecycle
            // steps as "reveal", "stop" and "fb", which handlePollMessage maps to PollActions
            // calls.
            enqueuePoll("p", poll);
            poll.registerCallback(new Poll.Callback() {
                @Override
                public void onRevealed() {
                    enqueuePoll("reveal", poll);
                }

                @Override
                public void onStopped() {
                    enqueuePoll("stop", poll);
                }

                @Override
                public void onVotesBreakdown() {
                    enqueuePoll("fb", poll);
                }
            });
        }

        @Override
        public void onScheduleReinit(long backOffMillis) {
            ELog.d(TAG, "onEnmasseScheduleReinit backoff=" + String.format("%.1fs", backOffMillis / 1000f));
            // The observer hears of the backoff first; the subscribed events are then captured so
            // reloadEventsHistory can resend their changes once onInit reports a reinit.
            observer.onScheduleReinit(backOffMillis);
            if (isReloadEventsHistorySupported()) {
                saveEventsToReloadHistory();
            }
        }

    };
    /**
     * Messages added to this queue come back here after the delay, so all element and poll changes
     * are applied by handleMessage and handlePollMessage rather than by the Enmasse callbacks.
     */
    public DelayMessageQueue delayMessageQueue = new DelayMessageQueue() {
        @Override
        public void onDelayedMessage(Message message) {
            handleMessage(message);
        }

        @Override
        public void onDelayedPollMessage(String pollType, Poll poll) {
            handlePollMessage(pollType, poll);
        }
    };
    /**
     * Last parsed listings; null until the first LISTINGS message and replaced by a freshly
     * deserialized object on every later one.
     */
    public Listings listings;
    private LViSObserver observer;
    public static final String TAG = "LViS";
    /**
     * Singleton set by getInstance and cleared by close, so the next getInstance builds a new
     * object with an empty events list and a new queue.
     */
    public static LViS instance;
    /**
     * Events known from the listings: filled on the first listings end-of-channel, then kept in
     * step by updateEvents, and emptied by close.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * For every subscribed event the state is recalculated; events neither ACTIVE nor PROLONGED
     * are unsubscribed, while active ones refresh the countdown of each Data element with a fixed
     * duration.
     */
    public Observer tickObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            for (Event event : getEventList()) {
                if (event.isSubscribed()) {
                    event.calculateState();
                    boolean isEventActive =
                            event.getState() == Event.State.ACTIVE || event.getState() == Event.State.PROLONGED;

                    if (!isEventActive) {
                        unsubscribe(event);
                    }
                    if (isEventActive) {
                        List<Element> history = event.getHistory();
                        for (Element e : history) {
                            if (e instanceof Data) {
                                Data element = (Data) e;
                                if (element.hasFixedDuration()) {
                                    element.updateDurationLeft(); //for refresh timer
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Subscribed events captured when a reinit is scheduled; non-null means a capture is waiting
     * for reloadEventsHistory.
     */
    public List<Event> savedEvents;

    /**
     * LISTINGS and LIVE share the same prefix, so a channel name alone does not tell the listings
     * channel from an event's live channel; the EOC handling compares against the full listings
     * channel name first.
     */
    public final class ChannelPrefix {
        public static final String LISTINGS = "l-";
        public static final String LIVE = "l-";
        public static final String POLL = "p-";
    }

    /**
     * Both values are static, so they are shared by every instance and remain set after close.
     */
    private static String projectUuid;
    public static String host;

    public String getHost() {
        return host;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public String getCacheDirPath() {
        Enmasse enmasse = Enmasse.getInstance();
        return enmasse.getCacheDirPath();
    }

    /**
     * Null until the first LISTINGS message has been parsed.
     */
    public Project getProject() {
        if (listings != null) {
            return listings.getProject();
        } else {
            return null;
        }
    }

    public JsonObject getAssets() {
        if (listings != null) {
            return listings.getAssets();
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    //--- Util API

    public void setProject(String host, String projectId) {
        ELog.d(TAG, "setProject " + host + " " + projectId);
        // These statics feed open, which builds the config URL from host, and the first Enmasse
        // init, which subscribes to the listings channel of projectUuid.
        LViS.host = host;
        projectUuid = projectId;
    }

    public long getServerTime() {
        Enmasse enmasse = Enmasse.getInstance();
        return enmasse.getServerTime();
    }

    public void setCacheDir(String path) {
        Enmasse enmasse = Enmasse.getInstance();
        enmasse.setCacheDir(path);
    }

    public void setDelay(int mills) {
        // The value is in milliseconds and decides how long each queued message waits before being
        // handled.
        delayMessageQueue.setDelay(mills);
    }

    public void setWssSupport(boolean value) {
        Enmasse enmasse = Enmasse.getInstance();
        enmasse.setWssSupport(value);
    }

    public void loadSettings(ResultCallback callback) {
        Project.loadSettings(callback);
    }

    public void setReloadEventsHistorySupport(boolean value) {
        // Stored in a static field, so the choice applies to every instance and survives close.
        reloadEventsHistorySupport = value;
    }

    //--------------------------------------------------------------------------------
    //--- Main api

    public static final String VERSION = "22.2.7";
    /**
     * Defaults to true, so history reload runs unless it is switched off.
     */
    private static boolean reloadEventsHistorySupport = true;

    /**
     * Lazily creates the singleton; after close has cleared it, the next call returns a new
     * instance.
     */
    public static LViS getInstance() {
        if (instance == null) {
            instance = new LViS();
        }
        return instance;
    }

    public void open(LViSObserver observer) {
        this.observer = observer;

        // The tick observer is registered and the queue started before Enmasse opens, so the first
        // messages from Enmasse already have a running queue to pass through.
        delayMessageQueue.registerTickObserver(tickObserver);
        delayMessageQueue.start();

        String url = "https://" + host + "/config/enmasse.json";

        Enmasse enmasse = Enmasse.getInstance();
        enmasse.open(url, enmasseObserver);
    }

    /**
     * Tears down in order: the events list, the delay queue, the shared executor, the Enmasse
     * connection and finally the singleton reference; host, projectUuid and the reload flag stay
     * set.
     */
    public void close() {
        ELog.d(TAG, "close");
        events.clear();

        delayMessageQueue.stop();

        if (executorService != null) {
            // shutdownNow interrupts running tasks and drops queued ones; setting the field to
            // null makes getExecutorService build a fresh executor later.
            executorService.shutdownNow();
            executorService = null;
        }

        Enmasse enmasse = Enmasse.getInstance();
        enmasse.close();

        instance = null;
    }

    //--------------------------------------------------------------------------------
    //--- Event API

    public List<Event> getAllEvents() {
        // Returns the live list itself, so callers see later additions and removals.
        return events;
    }

    /**
     * History is loaded only when the event is neither subscribed nor already holding history;
     * otherwise success is reported at once. After a successful load the elements are queued as
     * "create" snapshots, then the event is subscribed and the callback fires when the event's
     * observer is notified. A load failure passes its reason straight to the callback.
     */
    public void subscribe(final Event event, final ResultCallback callback) {
        ELog.d(TAG, "subscribe event=" + event.getName());

        if (!event.isSubscribed() && event.getHistory().size() <= 0) {
            event.loadHistory(new ResultCallback() {
                @Override
                public void onFailure(String s) {
                    ELog.d(TAG, "event=" + event.getName() + " failed to subscribe reason=" + s);
                    callback.onFailure(s);
                }

                @Override
                public void onSuccess(Object result) {
                    // A null old list means this is not a reload, so every history element is sent
                    // with action "create".
                    sendHistory(null, (History) result);
                    event.subscribe(new Observer() {
                        @Override
                        public void update(Observable observable, Object o) {
                            ELog.d(TAG, "event=" + event.getName() + " subscribed");
                            callback.onSuccess(null);
                        }
                    });
                }
            });
        } else {
            // Already subscribed or history already loaded
            callback.onSuccess(null);
        }

    }

    /**
     * Also called from the tick observer for events that have left the ACTIVE and PROLONGED
     * states.
     */
    public void unsubscribe(Event event) {
        ELog.d(TAG, "unsubscribe event=" + event.getName());
        event.unsubscribe();
    }

    //--------------------------------------------------------------------------------
    //--- Private methods

    private List<Event> getEventList() {
        return events;
    }

    private static String currentProjectUuid() {
        return projectUuid;
    }

    private static boolean isReloadEventsHistorySupported() {
        return reloadEventsHistorySupport;
    }

    public static ExecutorService executorService;
    /**
     * A single-thread executor shared through a static field; created on first use and shut down
     * by close.
     */
    public static ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    private void saveEventsToReloadHistory() {
        // Already saved and not reloaded yet
        if(savedEvents != null) {
            return;
        }

        List<Event> copy = new ArrayList<>(events);
        savedEvents = new ArrayList<>();

        for (Event event : copy) {
            if (event.isSubscribed()) {
                savedEvents.add(event);
            }
        }

        ELog.d(TAG, "saveEventsToReloadHistory " + savedEvents.size());
    }

    /**
     * For each saved event except PROLONGED ones, history is fetched again and a copy of the
     * current history is passed as the old list, so sendHistory resends only new or changed
     * elements.
     */
    private void reloadEventsHistory() {
        if (savedEvents == null) return;
        ELog.d(TAG, "reloadEventsHistory " + savedEvents.size());
        for (final Event event : savedEvents) {
            if (event.getState() == Event.State.PROLONGED) {
                continue;
            } else {
                event.loadHistory(new ResultCallback() {
                    @Override
                    public void onFailure(String reason) {
                        ELog.d(TAG, "reloadEventsHistory event=" + event.getName() + " failed to load history=" + reason);
                    }

                    @Override
                    public void onSuccess(Object history) {
                        sendHistory(new ArrayList<>(event.getHistory()), (History) history);
                    }
                });
            }
        }

        // Cleared as soon as the loads are started, not when they finish, so a later reinit can
        // capture again.
        savedEvents = null;
    }

    //--------------------------------------------------------------------------------
    //--- Private message handling

    private void enqueueMessage(Message message) {
        DelayMessage dm = new DelayMessage(message);
        delayMessageQueue.add(dm);
    }

    /**
     * Dispatches on the message klass; any klass not listed below is passed unchanged to
     * observer.onMessageReceived.
     */
    private void handleMessage(Message message) {
        switch (message.getKlass()) {

            //LIVE
            case KLASS.SNAPSHOT: {

                JsonParser jsonParser = new JsonParser();
                JsonObject object = jsonParser.parse(message.getBody()).getAsJsonObject();

                Element element = ElementFactory.parseElement(object);
                if (element == null) break;

                // isHistoryReloaded and action are only added by sendSnapshot; a snapshot without
                // them reads as false and null and is appended as an ordinary snapshot element.
                boolean reloadSnapshot = object.has("isHistoryReloaded") && object.get("isHistoryReloaded").getAsBoolean();
                String action = null;
                if(object.has("action")) {
                    action = object.get("action").getAsString();
                }

                if (!reloadSnapshot) {
                    Event event = findEventByChannel(message.getChannel());
                    event.addSnapshotElement(element);
                } else {
                    Event e = findEventByChannel(message.getChannel());
                    e.reloadSnapshotElement(element, action);
                }
            } break;

            // A newly created live element is added to the event whose id ends the channel name.
            case KLASS.CREATE: {

                JsonParser jsonParser = new JsonParser();
                JsonObject object = jsonParser.parse(message.getBody()).getAsJsonObject();

                Element element = ElementFactory.parseElement(object);
                if (element == null) break;

                Event event = findEventByChannel(message.getChannel());
                event.addLvisElement(element);

            } break;
            // The body of a revoke carries the "id" of the element to remove from the event found
            // by channel.
            case KLASS.REVOKE: {

                JsonParser jsonParser = new JsonParser();
                JsonObject object = jsonParser.parse(message.getBody()).getAsJsonObject();

                String id = object.get("id").getAsString();

                // Find parent event
                Event event = findEventByChannel(message.getChannel());

                event.removeLvisElement(id);

            } break;
            // An end-of-channel on the listings channel means the listings subscription is ready;
            // on any other channel it marks a finished live or poll channel of an event.
            case KLASS.EOC: {
                if (message.getChannel().equals(ChannelPrefix.LISTINGS + currentProjectUuid())) {

                    // Precondition: a LISTINGS message has already set listings. Its subscribed
                    // flag is true only after an earlier end-of-channel, which makes this one a
                    // reinit.
                    boolean updated = listings.isSubscribed();

                    // On the first init events are taken from the listings without duplicates, as
                    // judged by Event.equals.
                    if (!updated) {
                        for (Event event : listings.getEvents()) {
                            if (!events.contains(event)) {
                                events.add(event);
                            }
                        }
                    }

                    ELog.d(TAG, "onInit " + " reinit=" + updated + " events=" + events.size());
                    observer.onInit(updated);

                    // On a reinit the observer hears onInit(true) before updateEvents runs, so any
                    // onEventPublished calls for new events come after it.
                    if (updated) {
                        updateEvents(listings.getEvents());
                    }

                    listings.setSubscribed(true);
                } else {
                    // Only unsubscribed events are flagged; for example channel "p-42" sets the
                    // poll-channel flag of the event with id "42", and "l-42" sets its
                    // live-channel flag.
                    for (Event event : events) {
                        if (event.isSubscribed()) continue;

                        if (message.getChannel().equals(ChannelPrefix.LIVE + event.getId())) {
                            event.setSubToLiveChannel(true);
                        } else if (message.getChannel().equals(ChannelPrefix.POLL + event.getId())) {
                            event.setSubToPollChannel(true);
                        }
                    }
                }
            } break;

            // A fresh Listings object is deserialized from a lenient reader, so the subscribed
            // flag and the current language of the previous listings are read first and copied
            // across. Events are merged only when the listings were already subscribed, and the
            // settings digest is then checked. Any exception is logged and the rest of the step is
            // skipped.
            case KLASS.LISTINGS: {

                JsonReader reader = new JsonReader(new StringReader(message.getBody()));
                reader.setLenient(true);

                try {

                    // On the first LISTINGS message this is false, so events are not merged here;
                    // the following end-of-channel fills the list instead.
                    boolean updated = listings != null && listings.isSubscribed();
                	String currentLang = listings != null && listings.getProject() != null ?
                    		listings.getProject().getCurrentLanguage() : null;
                    
                    listings = Enmasse.getGson().fromJson(reader, Listings.class);
                    listings.setSubscribed(updated);
                    
                    //Need to initialize field currentLanguage manually.
                	if(currentLang != null && listings.getProject() != null) {
                		listings.getProject().setCurrentLanguage(currentLang);
                	}

                    if (updated) {
                        updateEvents(listings.getEvents());
                    }

                    // checkSettings reads getProject, so it expects the new listings to carry a
                    // project.
                    checkSettings(updated);
                } catch (Exception e) {
                    e.printStackTrace();
                    ELog.d(TAG, "internal error " + e.getMessage());
                }

            } break;
            default: {
                observer.onMessageReceived(message);
            }
        }
    }

    /**
     * Returns the first event, in list order, whose id ends the channel name, or null when none
     * does.
     */
    public Event findEventByChannel(String enmasseChannel) {
        for (Event event : events) {
            if (enmasseChannel.endsWith(event.getId())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Exact id match, or null when no event in the list has that id.
     */
    public Event findEventById(String eventId) {
        for (Event event : events) {
            if (event.getId().equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Merges a new event list into events: unknown events are appended and published, known ones
     * are updated in place, and events no longer listed are removed, with subscribed ones set
     * FINISHED. For example, with events [A, B] and newEvents [B, C], B is updated, C is added and
     * published, and A is removed.
     */
    public final void updateEvents(List<Event> newEvents) {
        for (Event event : newEvents) {
            if (!events.contains(event)) {
                events.add(event);
                ELog.d(TAG, "onEventPublished event=" + event.getName());
                observer.onEventPublished(event);
            } else {
                //else update event content
                updateEvent(event);
            }
        }

        //check deprecated
        List<Event> deprecatedEvents = new ArrayList<>();
        // Removals are collected first and applied with removeAll, because removing from events
        // inside this for-each loop would throw a ConcurrentModificationException.
        for (Event event : events) {
            if (!newEvents.contains(event)) {
                deprecatedEvents.add(event);
            }
        }
        events.removeAll(deprecatedEvents);

        // Mark removed events that were subscribed as finished
        for (Event event : deprecatedEvents) {
            if (event.isSubscribed()) {
                event.setState(Event.State.FINISHED);
            }
        }
    }

    /**
     * Looks up the stored event with the same id; a subscribed event whose content changed is
     * marked updated only when its state matches the state implied by isStarted, ACTIVE if started
     * and UPCOMING otherwise. For example, a started event in ACTIVE with a new digest is marked,
     * while one in PROLONGED is not.
     */
    public final void updateEvent(Event newEvent) {
        Event event = findEventById(newEvent.getId());

        // The digests are compared before event.update, which would otherwise overwrite the stored
        // digest.
        boolean contentUpdated = !newEvent.getDigest().equals(event.getDigest());
        boolean subscribed = event.isSubscribed();
        event.update(newEvent);

        if (subscribed && contentUpdated) {

            Event.State newState =
                    event.isStarted() ? Event.State.ACTIVE : Event.State.UPCOMING;
            //mark as updated
            if (event.getState() == newState) {
                event.markUpdated();
            }

        }
    }

    private void enqueuePoll(String channelType, Poll poll) {
        DelayMessage delayMessage = new DelayMessage(channelType, poll);
        delayMessageQueue.add(delayMessage);
    }

    /**
     * Each branch matches one of the literals that enqueuePoll is called with; any other type is
     * ignored. "p" attaches the new poll to its event, the others act on the poll already stored
     * under the same id.
     */
    private void handlePollMessage(String pollType, Poll poll) {
        if (pollType == "p") {
            findEventByChannel(poll.getChannel()).addEnmassePoll(poll);
        } else if (pollType == "fb") {
            // A null poll from findPollById has no effect, since revealResults checks for null and
            // every instanceof test is false for null.
            PollActions.revealPoll(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()));
        } else if (pollType == "reveal") {
            PollActions.revealQuizOption(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()), poll.getCorrectOption());
        } else if (pollType == "stop") {
            PollActions.stopPoll(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()));
        }
    }

    public static class PollActions {
        public static void revealPoll(BasePoll poll) {
            revealResults(poll);
        }

        public static void revealResults(BasePoll poll) {
            if (poll != null) {
                poll.revealResults();
            }
        }

        /**
         * Sets the type-specific Stopped state; Prediction and Trivia share Quiz.State,
         * EmotingPoll and SwingPoll share Diametric.State, and FlexiPoll or any other type is left
         * unchanged.
         */
        public static void stopPoll(BasePoll pollBase) {
            if (pollBase instanceof RegularPoll) {
                ((RegularPoll) pollBase).setState(RegularPoll.State.Stopped);
            } else if (pollBase instanceof Prediction) {
                ((Prediction) pollBase).setState(Quiz.State.Stopped);
            } else if (pollBase instanceof Trivia) {
                ((Trivia) pollBase).setState(Quiz.State.Stopped);
            } else if (pollBase instanceof Powerbar) {
                ((Powerbar) pollBase).setState(Powerbar.State.Stopped);
            } else if (pollBase instanceof EmotingPoll) {
                ((EmotingPoll) pollBase).setState(Diametric.State.Stopped);
            } else if (pollBase instanceof SwingPoll) {
                ((SwingPoll) pollBase).setState(Diametric.State.Stopped);
            }
        }

        /**
         * Only Prediction and Trivia take a correct option; index comes from the Enmasse poll and
         * any other poll type is left unchanged.
         */
        public static void revealQuizOption(BasePoll pollBase, int index) {
            if (pollBase instanceof Prediction) {
                Prediction poll = (Prediction) pollBase;
                poll.revealCorrectOption(index);
                poll.setState(Quiz.State.Revealed);
            } else if (pollBase instanceof Trivia) {
                Trivia poll = (Trivia) pollBase;
                poll.revealCorrectOption(index);
                poll.setState(Quiz.State.Revealed);
            }
        }
    }

    /**
     * Sends history elements one by one to the delay message queue as snapshots.
     */
    private void sendHistory(List<Element> oldList, History newHistory) {
        if (newHistory == null) {
            return;
        }

        // Reload mode is chosen by the presence of an old list, which only reloadEventsHistory
        // supplies.
        boolean reloadSnapshot = oldList != null;
        List<Element> newList = new ArrayList<>();
        // Timeline entries of unknown type parse to null and are left out of the list.
        for (JsonObject object : newHistory.getTimeline()) {
            Element element = ElementFactory.parseElement(object);
            if (element != null) {
                newList.add(element);
            }
        }

        // When reloading, an element equal to one in the old list is skipped unless it is newer or
        // a frame whose duration changed; changed ones are sent as "update" and all others as
        // "create". For example, an old frame with updatedAt 100 and duration 30 against a new one
        // with updatedAt 100 and duration 45 is sent as "update", while updatedAt 90 and duration
        // 30 is skipped.
        for (Element element : newList) {
            if (reloadSnapshot && oldList.contains(element)) {
                Element oldElement = oldList.get(oldList.indexOf(element));

                if (element.getUpdatedAt() <= oldElement.getUpdatedAt()) {
                    Boolean isSameDuration = compareFrames(oldElement, element);
                    // compareFrames returns an autoboxed boolean, which Java maps to the canonical
                    // Boolean.FALSE instance, so this test is true for a matching duration and for
                    // null, meaning non-frame elements.
                    if (isSameDuration != Boolean.FALSE) {
                        continue;   //Not needed resend for reloaded snapshot (because not changed)
                    }
                }

                //else - needed to reload
                sendSnapshot(newHistory, element, reloadSnapshot, "update");

            } else {
                sendSnapshot(newHistory, element, reloadSnapshot, "create");
            }
        }
    }

    /**
     * The element goes back through the delay queue as a SNAPSHOT message on the live channel of
     * the history's event, via adaptSnapshot rather than add; handleMessage then reads
     * isHistoryReloaded and action to choose between adding and reloading the element.
     */
    public final void sendSnapshot(History history, Element element, boolean reloadSnapshot, String action) {
        JsonObject elJsonObject = Enmasse.getGson().toJsonTree(element).getAsJsonObject();
        elJsonObject.addProperty("isHistoryReloaded", reloadSnapshot);
        elJsonObject.addProperty("action", action);

        Message message = new Message.Builder()
                .header(ChannelPrefix.LIVE + history.getConfig().getId(), KLASS.SNAPSHOT).body(elJsonObject.toString()).build();

        delayMessageQueue.adaptSnapshot(new DelayMessage(message));
    }

    /**
     * Compares durations of two frames; null if either element is not a frame.
     */
    public final Boolean compareFrames(Element e1, Element e2) {
        // Yields null when either element is not a Frame, which sendHistory treats like an
        // unchanged duration.
        if (e1 instanceof Frame && e2 instanceof Frame) {
            Frame f1 = (Frame) e1;
            Frame f2 = (Frame) e2;
            return f1.getDuration() == f2.getDuration();
        }
        return null;
    }

    public static class ElementFactory {
        public static Element parseElement(JsonObject object) {
            return parseElementByType(object);
        }

        /**
         * Chooses the model class from the "type" field and lets Gson fill it; a type without a
         * branch here, such as ELEMENT_TYPE.COMBI_POLL, yields null and callers skip the element.
         */
        public static Element parseElementByType(JsonObject object) {
            String type = object.get("type").getAsString();
            if (type.equals(ELEMENT_TYPE.REGULAR_POLL)) {
                RegularPoll element = Enmasse.getGson().fromJson(object, RegularPoll.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.PREDICTION)) {
                Prediction element = Enmasse.getGson().fromJson(object, Prediction.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.TRIVIA)) {
                Trivia element = Enmasse.getGson().fromJson(object, Trivia.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.DATA)) {
                Data element = Enmasse.getGson().fromJson(object, Data.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.POWER_BAR)) {
                Powerbar element = Enmasse.getGson().fromJson(object, Powerbar.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.EMOTING_POLL)) {
                EmotingPoll element = Enmasse.getGson().fromJson(object, EmotingPoll.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.SWING_POLL)) {
                SwingPoll element = Enmasse.getGson().fromJson(object, SwingPoll.class);
                return element;
            } else if (type.equals(ELEMENT_TYPE.FLEXI_POLL)) {
                FlexiPoll element = Enmasse.getGson().fromJson(object, FlexiPoll.class);
                return element;
            } else {
                return null;
            }
        }
    }

    /**
     * The project's app settings digest is compared with the one stored under
     * "key_settings_digest"; observers hear onSettingsChanged only on a reinit with a changed
     * digest, and the current digest is then stored. On the first load a differing digest is only
     * stored.
     */
    public final void checkSettings(boolean reinit) {
        String appSettingsDigest = getProject().getAppSettingsDigest();
        // With no digest nothing is compared or written, so the previously stored digest stays in
        // place.
        if (appSettingsDigest == null) {
            return;
        }
        boolean updated = !appSettingsDigest.equals(LocalStorage.readString("key_settings_digest"));
        if (reinit && updated) {
            ELog.d(TAG, "onSettingsChanged");
            observer.onSettingsChanged();
        }
        //Save current settings digest
        LocalStorage.writeString("key_settings_digest", appSettingsDigest);
    }
}
