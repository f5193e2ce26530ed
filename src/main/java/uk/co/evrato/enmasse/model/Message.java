/*
 * Carries one message of channel, class tag, timestamp and body, built through Builder so a header
 * overload can stamp the current time.
 */
package uk.co.evrato.enmasse.model;

import uk.co.evrato.enmasse.util.Misc;

public class Message {

    public String channel;
    public String klass;
    public long timestamp;
    public String body;

    /**
     * Copies the builder's four fields; calling build() without any header call leaves channel and
     * klass null and timestamp 0.
     */
    public Message(Builder builder) {
        this.channel = builder.channel;
        this.klass = builder.klass;
        this.timestamp = builder.timestamp;
        this.body = builder.body;
    }

    public String getBody() {
        return body;
    }

    public String getChannel() {
        return channel;
    }

    public String getKlass() {
        return klass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Joins fields in the order channel, klass, timestamp, body with SLASH, e.g. channel "c",
        // klass "k", timestamp 5, body "hi" gives "c/k/5/hi".
        return channel + Misc.SLASH + klass + Misc.SLASH + timestamp +  Misc.SLASH + body;
    }

    public static class Builder {

        public String channel;
        public String klass;
        public long timestamp;
        public String body;

        public Builder() {
        }

        public Builder body(String val) {
            body = val;
            return this;
        }

        public Message build() {
            return new Message(this);
        }

        public Builder header(String channel, String klass) {
            this.channel = channel;
            this.klass = klass;
            // Whole seconds, not milliseconds: a clock reading of 1700000000123 ms is stored as
            // 1700000000.
            this.timestamp = System.currentTimeMillis() / 1000;
            return this;
        }

        public Builder header(String channel, String klass, long timestamp) {
            this.channel = channel;
            this.klass = klass;
            this.timestamp = timestamp;
            return this;
        }
    }
}
