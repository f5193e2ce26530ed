/*
 * Public contract of the live interaction client: setters for project, cache, delay and feature
 * flags, an open/close lifecycle that reports to an LViSObserver, and per-event
 * subscribe/unsubscribe whose results arrive through a ResultCallback.
 */
package uk.co.evrato.lvis;

import java.util.List;

import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.model.Event;

public interface LViSApi {

    //util api
    void setProject(String host, String projectId);
    long getServerTime();
    void setCacheDir(String path);
    List<Event> getAllEvents();
    void setDelay(int millis);
    void setWssSupport(boolean enabled);
    void loadSettings(ResultCallback resultCallback);
    void setReloadEventsHistorySupport(boolean enabled);

    //main
    void open(LViSObserver observer);
    void close();

    //events api
    void subscribe(Event event, ResultCallback resultCallback);
    void unsubscribe(Event event);

}
