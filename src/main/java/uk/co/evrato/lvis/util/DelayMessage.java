/*
 * Queue entry that either wraps a received Message or names a poll event by klass plus Poll. When
 * a Message is present, its klass takes precedence, as toString shows.
 */
package uk.co.evrato.lvis.util;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;

public class DelayMessage {

  public Message message;
  public String klass;
  public Poll poll;

  public DelayMessage(String klass, Poll poll) {
    this.klass = klass;
    this.poll = poll;
  }

  /**
   * Message-only entries leave klass and poll null.
   */
  public DelayMessage(Message message) {
    this.message = message;
  }

  public String getKlass() {
    return klass;
  }

  public Message getMessage() {
    return message;
  }

  public Poll getPoll() {
    return poll;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  public void setPoll(Poll poll) {
    this.poll = poll;
  }

  public String toString() {
    return "DelayMessage " + (message != null ? message.getKlass() : klass);
  }
}
