/*
 * Holds incoming messages and poll events until their timestamp plus a configurable delay has
 * passed, then shifts their timestamps by that delay and hands them to the subclass. Producers
 * call add, which also runs an immediate tick; start adds a tick every second on the same
 * single-thread executor, so ticks run one at a time. Each tick walks the queue and, for each
 * entry, calls isDue, then applyDelay, dispatch and removal. The delay is in milliseconds while
 * message timestamps are in seconds, so every shift adds getDelay()/1000. A listings message also
 * resets the maximum and default delay from project settings.
 */
package uk.co.evrato.lvis.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.Listings;

public abstract class DelayMessageQueue extends ConcurrentLinkedQueue<DelayMessage> {

  public final static String className = DelayMessageQueue.class.getSimpleName();

  /**
   * Delays are in milliseconds. defaultDelay is capped at maxDelay, and delay stays null until
   * first set, which lets setDefaultDelay apply the default only while nothing has been set.
   */
  public int defaultDelay = 0;
  public int maxDelay = Integer.MAX_VALUE;
  public Integer delay = null;

  public ScheduledExecutorService executor;
  public Observer tickObserver;

  /**
   * Run both by add and by the fixed-rate schedule; the observer, if registered, is told after
   * every pass, with null arguments.
   */
  public Runnable tickTask = new Runnable() {

    @Override
    public void run() {
      tick();
      if (tickObserver != null) {
        tickObserver.update(null, null);
      }
    }
  };

  /**
   * Called from dispatch for entries that wrap a Message; onDelayedPollMessage gets the klass and
   * Poll of entries built without one.
   */
  public abstract void onDelayedMessage(Message message);

  public abstract void onDelayedPollMessage(String pollType, Poll poll);

  /**
   * Shifts a snapshot's published_at and updated_at (and a prediction's data times) by the current
   * delay, rebuilds the ISO copies and replaces the wrapped Message, then dispatches at once
   * without queuing or checking isDue. Example: a delay of 2500 ms adds 2 s, because the integer
   * division drops the remainder.
   */
  public void adaptSnapshot(DelayMessage delayMessage) {

    Message message = delayMessage.getMessage();

    JsonReader reader = new JsonReader(new StringReader(message.getBody()));
    // Lenient parsing accepts bodies that strict JSON parsing would reject.
    reader.setLenient(true);

    JsonElement root = new JsonParser().parse(reader);
    JsonObject body = root.getAsJsonObject();

    long publishedAt = body.get("published_at").getAsLong() + getDelay() / 1000;
    long updatedAt = body.get("updated_at").getAsLong() + getDelay() / 1000;
    body.addProperty("published_at", publishedAt);
    body.addProperty("published_at_iso", Misc.getFormattedDate(publishedAt * 1000));
    body.addProperty("updated_at", updatedAt);
    body.addProperty("updated_at_iso", Misc.getFormattedDate(updatedAt * 1000));

    if ("prediction".equals(body.get("type").getAsString())) {
      applyPredictionDelay(body);
    } else {
      applyNoop(body);
    }

    delayMessage.setMessage(new Message.Builder()
        .header(message.getChannel(), message.getKlass())
        .body(body.toString()).build());

    dispatch(delayMessage);
  }

  public final void applyPredictionDelay(JsonObject body) {
    // When data is present it must carry start_at, stop_at and reveal_answer_at, or getAsLong on a
    // missing key fails; data is edited in place.
    if (body.get("data") != null) {
      JsonObject data = body.get("data").getAsJsonObject();
      data.addProperty("start_at", data.get("start_at").getAsLong() + getDelay() / 1000);
      data.addProperty("stop_at", data.get("stop_at").getAsLong() + getDelay() / 1000);
      data.addProperty("reveal_answer_at", data.get("reveal_answer_at").getAsLong() + getDelay() / 1000);
      body.add("data", data);
    }
  }

  /**
   * The three poll shifts edit the Poll object itself and only set it back on the entry; poll
   * times are in seconds.
   */
  public final void applyPollRevealDelay(DelayMessage dm) {
    Poll poll = dm.getPoll();
    poll.setRevealTime(poll.getRevealTime() + getDelay() / 1000);
    dm.setPoll(poll);
  }

  public final void applyPollStartDelay(DelayMessage dm) {
    Poll poll = dm.getPoll();
    poll.setStartTime(poll.getStartTime() + getDelay() / 1000);
    dm.setPoll(poll);
  }

  public final void applyPollStopDelay(DelayMessage dm) {
    Poll poll = dm.getPoll();
    poll.setStopTime(poll.getStopTime() + getDelay() / 1000);
    dm.setPoll(poll);
  }

  /**
   * Same timestamp shift as adaptSnapshot, but without the prediction step or dispatch; tick
   * dispatches afterwards.
   */
  public final void applyPublishedDelay(DelayMessage delayMessage) {

    Message message = delayMessage.getMessage();

    JsonReader reader = new JsonReader(new StringReader(message.getBody()));
    reader.setLenient(true);

    JsonElement root = new JsonParser().parse(reader);
    JsonObject body = root.getAsJsonObject();

    long publishedAt = body.get("published_at").getAsLong() + getDelay() / 1000;
    long updatedAt = body.get("updated_at").getAsLong() + getDelay() / 1000;
    body.addProperty("published_at", publishedAt);
    body.addProperty("published_at_iso", Misc.getFormattedDate(publishedAt * 1000));
    body.addProperty("updated_at", updatedAt);
    body.addProperty("updated_at_iso", Misc.getFormattedDate(updatedAt * 1000));

    delayMessage.setMessage(new Message.Builder()
        .header(message.getChannel(), message.getKlass())
        .body(body.toString()).build());
  }

  public final void applyListings(DelayMessage delayMessage) {

    Message message = delayMessage.getMessage();

    JsonReader reader = new JsonReader(new StringReader(message.getBody()));
    reader.setLenient(true);

    Listings listings = Enmasse.getGson().fromJson(reader, Listings.class);

    // Settings are read as seconds and converted to milliseconds. The maximum is set first because
    // setDefaultDelay caps against it; if no delay was set yet, the new default becomes the delay
    // before the events are shifted, so those events use it.
    setMaxDelay(listings.getProject().getAudioSyncMaxDelay() * 1000);
    setDefaultDelay(listings.getProject().getAudioSyncDefaultDelay() * 1000);

    // Apply delay to events.
    for (Event event : listings.getEvents()) {
      applyEventDelay(event);
    }

    delayMessage.setMessage(new Message.Builder()
        .header(message.getChannel(), message.getKlass())
        .body(Enmasse.getGson().toJson(listings)).build());
  }

  /**
   * Used for revoke messages; the body must hold sent_at in seconds.
   */
  public final void applyMessageDelay(DelayMessage dm) {

    Message message = dm.getMessage();

    JsonObject body = new JsonParser().parse(message.getBody()).getAsJsonObject();
    long sentAt = body.get("sent_at").getAsLong() + getDelay() / 1000;
    body.addProperty("sent_at", sentAt);
    body.addProperty("sent_at_iso", Misc.getFormattedDate(sentAt * 1000));

    dm.setMessage(new Message.Builder()
        .header(message.getChannel(), message.getKlass())
        .body(body.toString()).build());
  }

  /**
   * Start and end move by whole seconds, the ISO strings are rebuilt from the shifted values, and
   * the event records the seconds added.
   */
  public final void applyEventDelay(Event event) {
    event.setStartAt(event.getStartAt() + getDelay() / 1000);
    event.setEndAt(event.getEndAt() + getDelay() / 1000);
    event.setStartAtIso(Misc.getFormattedDate(event.getStartAt() * 1000));
    event.setEndAtIso(Misc.getFormattedDate(event.getEndAt() * 1000));
    event.setAdaptDelay(getDelay() / 1000);
  }

  public final void applyNoop(JsonObject body) {

  }

  public final void applyDelay(DelayMessage delayMessage) {

    // klass comes from the Message when one is wrapped, else from the entry. Kinds that match no
    // branch pass through unchanged; p is a poll start.
    String klass = delayMessage.getMessage() != null ? delayMessage.getMessage().getKlass() : delayMessage.getKlass();

    if ("listings".equals(klass)) {
      applyListings(delayMessage);
    } else if ("create".equals(klass)) {
      applyPublishedDelay(delayMessage);
    } else if ("revoke".equals(klass)) {
      applyMessageDelay(delayMessage);
    } else if ("p".equals(klass)) {
      applyPollStartDelay(delayMessage);
    } else if ("reveal".equals(klass)) {
      applyPollRevealDelay(delayMessage);
    } else if ("stop".equals(klass)) {
      applyPollStopDelay(delayMessage);
    }
  }

  /**
   * Checks use the unshifted timestamps plus the delay, which is why tick calls this before
   * applyDelay; shifting first would count the delay twice. Kinds without a rule, such as
   * listings, are due at once. Example: published_at 100 s with a delay of 3000 ms is due once
   * server time reaches 103000.
   */
  public final boolean isDue(DelayMessage delayMessage) {

    String klass = delayMessage.getMessage() != null ? delayMessage.getMessage().getKlass() : delayMessage.getKlass();

    if ("create".equals(klass)) {
      return isPublishedDue(delayMessage.getMessage());
    } else if ("revoke".equals(klass)) {
      return isSentDue(delayMessage.getMessage());
    } else if ("p".equals(klass)) {
      return isStartDue(delayMessage.getPoll());
    } else if ("reveal".equals(klass)) {
      return isRevealDue(delayMessage.getPoll());
    } else if ("stop".equals(klass)) {
      return isStopDue(delayMessage.getPoll());
    }

    return isDefaultDue();
  }

  public final boolean isDefaultDue() {
    return true;
  }

  public final boolean isPublishedDue(Message message) {
    JsonObject body = new JsonParser().parse(message.getBody()).getAsJsonObject();
    return (body.get("published_at").getAsLong() * 1000 + getDelay() <= LViS.getInstance().getServerTime());
  }

  public final boolean isSentDue(Message message) {
    JsonObject body = new JsonParser().parse(message.getBody()).getAsJsonObject();
    return (body.get("sent_at").getAsLong() * 1000 + getDelay() <= LViS.getInstance().getServerTime());
  }

  public final boolean isStartDue(Poll poll) {
    return (poll.getStartTime() * 1000 + getDelay() <= LViS.getInstance().getServerTime());
  }

  public final boolean isStopDue(Poll poll) {
    return (poll.getStopTime() * 1000 + getDelay() <= LViS.getInstance().getServerTime());
  }

  public final boolean isRevealDue(Poll poll) {
    return (poll.getRevealTime() * 1000 + getDelay() <= LViS.getInstance().getServerTime());
  }

  public final void dispatch(DelayMessage delayMessage) {
    // Entries holding a Message go to onDelayedMessage; poll entries go to onDelayedPollMessage.
    if (delayMessage.getMessage() != null) {
      onDelayedMessage(delayMessage.getMessage());
    } else {
      onDelayedPollMessage(delayMessage.getKlass(), delayMessage.getPoll());
    }
  }

  public final void tick() {

    try {

      // The concurrent queue's iterator stays usable while add runs on other threads, so removing
      // through it during the walk is allowed. An exception ends the pass, and entries not yet
      // removed are checked again on the next tick.
      Iterator<DelayMessage> iterator = iterator();

      while (iterator.hasNext()) {

        DelayMessage message = iterator.next();

        if (isDue(message)) {
          applyDelay(message);
          dispatch(message);
          iterator.remove();
        }
      }

    } catch (Exception e) {
      System.out.println(className + " Exception=" + e.getMessage());
      e.printStackTrace();
    }
  }

  public final void setDefaultDelay(int defaultDelay) {
    // Negative values are ignored; the value is capped at maxDelay and becomes the current delay
    // only while no delay was ever set.
    if (defaultDelay >= 0) {
      this.defaultDelay = defaultDelay;
      if (this.defaultDelay >= maxDelay) {
        this.defaultDelay = maxDelay;
      }
      if (delay == null) {
        setDelay(this.defaultDelay);
      }
    }
  }

  public final void setMaxDelay(int maxDelay) {
    // Negative values are ignored. Changing the maximum leaves the delay and defaultDelay already
    // stored as they are.
    if (maxDelay >= 0) {
      this.maxDelay = maxDelay;
    }
  }

  public int getDelay() {
    return delay != null ? delay : 0;
  }

  public void setDelay(int delay) {

    // Clamps to the range 0 to maxDelay: with maxDelay 10000, 15000 becomes 10000 and -5 becomes
    // 0. The log shows the requested, maximum and effective values in seconds.
    if (delay <= 0) {
      this.delay = 0;
    } else if (delay >= maxDelay) {
      this.delay = maxDelay;
    } else {
      this.delay = delay;
    }

    ELog.d(LViS.TAG, String.format("setDelay value=%.2fs maxDelay=%.2fs delay=%.2fs", delay / 1000f, maxDelay / 1000f, this.delay / 1000f));
  }

  public ScheduledExecutorService getScheduledExecutorService() {
    // Created on first use as a one-thread pool; stop nulls it so the next add or start builds a
    // new one.
    if (executor == null) {
      executor = Executors.newScheduledThreadPool(1);
    }
    return executor;
  }

  @Override
  public boolean add(DelayMessage message) {
    boolean isAdded = super.add(message);
    // Runs a pass right away, so a due entry does not wait for the next scheduled tick.
    getScheduledExecutorService().execute(tickTask);
    return isAdded;
  }

  public void start() {
    ELog.d(LViS.TAG, "DelayMessageQueue start");
    // Schedules a tick every 1000 ms starting now; each call adds another series.
    getScheduledExecutorService().scheduleAtFixedRate(tickTask, 0, 1000, TimeUnit.MILLISECONDS);
  }

  public void registerTickObserver(Observer tickObserver) {
    this.tickObserver = tickObserver;
  }

  public void stop() {
    ELog.d(LViS.TAG, "DelayMessageQueue stop");
    // Drops queued entries without dispatching them and stops all ticks. After this, add still
    // triggers single passes, but nothing repeats until start is called.
    clear();
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
  }
}
