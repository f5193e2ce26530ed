/*
 * Client that downloads a JSON config over HTTP, opens a connection through a ConnectionManager,
 * runs the server's auth handshake and routes incoming messages. open stores the URL and observer
 * and runs connect on a single-thread scheduler; connect uses a config cached for that URL or
 * downloads one, and if the download fails it schedules a retry after a backoff delay. Incoming
 * text is URL-decoded, parsed as channel/klass/timestamp/body and dispatched: auth messages
 * complete the handshake, poll events update the in-memory poll list, login results go to the
 * stored callback, pings are dropped and anything else reaches the observer. Subscribed channels
 * and messages that could not be sent are kept and replayed when authok arrives.
 */
package uk.co.evrato.enmasse.core;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import uk.co.evrato.enmasse.EnmasseApi;
import uk.co.evrato.enmasse.EnmasseObserver;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.Backoff;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.LocalStorage;
import uk.co.evrato.enmasse.util.Misc;
import uk.co.evrato.enmasse.util.ResultCallback;

public class Enmasse implements EnmasseApi {

    /**
     * Sent to the server in the auth response as android_ followed by this value.
     */
    public static final String VERSION = "22.2.5";

    private static Gson gson = new Gson();

    /**
     * Filled by poll-create events; polls of a p- channel are dropped on subscribe and
     * unsubscribe.
     */
    private List<Poll> polls;

    /**
     * Keyed by config URL, so a URL whose config was downloaded once is not fetched again by this
     * instance.
     */
    private Map<String, Config> configs;
    /**
     * Drives retries of config download and of sends made before any connection exists; each
     * ConnectionManager keeps its own separate backoff.
     */
    private Backoff backoff;
    private ConnectionManager connectionManager;
    private ScheduledExecutorService scheduler;
    /**
     * Kept in subscribe order with no duplicates, and resubscribed on every authok.
     */
    private Queue<String> channels;
    /**
     * Raw message strings queued when there is no ConnectionManager or a transport send fails;
     * drained on authok.
     */
    private Queue<String> unsentMessages;
    private ConnectTask connectTask;

    /**
     * Server milliseconds minus local milliseconds at the last authok; zero until the first one.
     */
    private long serverTimeShift;

    private EnmasseObserver observer;

    private String configUrl;


    private String pollChannel;
    private String authChannel;
    private ResultCallback loginCallback;
    /**
     * False until the first authok, then used to tell the observer whether an init is a reinit.
     */
    private boolean initialized;
    /**
     * Static, so it survives close, which only drops the singleton reference.
     */
    private static String cacheDir;

    public static Gson getGson() {
        return gson;
    }

    private static Enmasse instance;
    public static final String TAG = Enmasse.class.getSimpleName();
    /**
     * Static and filled either from storage in setCacheDir or from the first auth token; close
     * does not clear it.
     */
    private static String sessionId;

    /**
     * Returns singleton class instance
     */
    public static Enmasse getInstance() {
        // Creates the instance on first use, and again after close has set it back to null.
        if (instance == null) {
            instance = new Enmasse();
        }
        return instance;
    }

    public Enmasse() {
        polls = new ArrayList<>();
        configs = new HashMap<>();
        channels = new LinkedList<>();
        unsentMessages = new LinkedList<>();
        connectTask = new ConnectTask();
        // One thread, so connect attempts, whether from open or from a scheduled retry, run one at
        // a time.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        backoff = new Backoff();
    }

    @Override
    public void open(String configUrl, EnmasseObserver observer) {
        ELog.d(TAG, "open configUrl=" + configUrl);
        this.configUrl = configUrl;
        this.observer = observer;
        // connect, which may do a blocking HTTP download, runs on the scheduler thread rather than
        // the caller's.
        scheduler.execute(connectTask);
    }

    @Override
    public void subscribe(String channelId) {
        ELog.d(TAG, "subscribe channelId=" + channelId);
        // The channel is stored once, but a sub message is sent on every call.
        if (!channels.contains(channelId)) {
            channels.add(channelId);
        }
        // Existing polls for a channel whose id starts with p- are dropped before the sub message
        // goes out.
        removePollsForChannel(channelId);
        sendSubscribe(channelId);
    }

    @Override
    public void unsubscribe(String unsubChannelId) {
        ELog.d(TAG, "unsubscribe channelId=" + unsubChannelId);
        // Removing the channel keeps it out of the resubscribe done on the next authok.
        channels.remove(unsubChannelId);
        Message message = new Message.Builder()
                .header(unsubChannelId, "unsub")
                .body("")
                .build();
        send(message);
        removePollsForChannel(unsubChannelId);
    }


    @Override
    public void close() {
        ELog.d(TAG, "close");
        polls.clear();
        unsentMessages.clear();
        channels.clear();
        // shutdownNow cancels any pending scheduled connect, and clearing instance makes the next
        // getInstance build a new client.
        scheduler.shutdownNow();
        if (connectionManager != null) {
            connectionManager.disconnect();
        }
        instance = null;
    }

    @Override
    public void send(Message message) {
        String messageString = message.toString();
        sendRaw(messageString);
    }

    @Override
    public long getServerTime() {
        // Example: if authok carried 1000 s while the local clock read 999500 ms, the shift is 500
        // ms and every later call adds 500 ms to the local clock.
        return System.currentTimeMillis() + serverTimeShift;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void login(String login, long time, String token, ResultCallback callback) {
        loginCallback = callback;
        // Body is user|time|token, sent on the channel learned from the last auth message; each
        // call replaces the previous callback.
        String loginStr = login + "|" + time + "|" + token;
        send(new Message.Builder()
                .header(authChannel, "login")
                .body(loginStr).build());
    }

    @Override
    public void setCacheDir(String dir) {
        cacheDir = dir;
        // Setting the directory also reloads the stored session id, replacing any id already held
        // in memory.
        sessionId = LocalStorage.readString("key_session_id");
    }

    private class ConnectTask implements Runnable {
        @Override public void run() {
            connect();
        }
    }

    @Override
    public void setWssSupport(boolean supported) {
        // Applied as a static setting on the Websocket class, not on this instance.
        Websocket.setWssSupport(supported);
    }

    public void vote(long pollId, int[] optionIds, int[] votes) {
        // Sent on pollChannel, which holds the channel of the most recently created poll, with the
        // poll id before the first pipe.
        String body = pollId + "|" + Misc.concatWithSeparator(optionIds, votes, ":");
        Message message = new Message.Builder()
                .header(pollChannel, "v")
                .body(body)
                .build();
        send(message);
    }

    private void resubscribeToChannels() {
        ELog.d(TAG, "resubscribeToChannels count=" + channels.size());
        for (String chId : channels) {
            sendSubscribe(chId);
        }
    }

    /**
     * Each queued string goes back through sendRaw; this runs from authok, after a
     * ConnectionManager has been created.
     */
    private void sendUnsentMessages() {
        ELog.d(TAG, "sendUnsentMessages count=" + unsentMessages.size());
        // send all unsent messages and remove them from the queue
        Iterator<String> iterator = unsentMessages.iterator();
        while (iterator.hasNext()) {
            String unsentMsgStr = iterator.next();
            sendRaw(unsentMsgStr);
            iterator.remove();
        }
    }

    /**
     * Linear search returning the first poll with that id, or null if none matches.
     */
    public Poll findPollById(long pid) {
        for (Poll poll : polls) {
            if (poll.getPollId() == pid) {
                return poll;
            }
        }
        return null;
    }

    public String getCacheDirPath() {
        return cacheDir;
    }

    private class ConnectionObserver implements ConnectionManager.Observer {
        @Override public void onTransportMessageReceived(String data) {
            // Each piece is URL-decoded before parsing, and pieces that fail to parse are dropped.
            Message message = MessageParser.parseMessage(Uri.decode(data));
            if (message != null) {
                dispatchMessage(message);
            }
        }

        @Override public void onTransportFailedToSendMessage(String data) {
            ELog.d(TAG, "onTransportFailedToSendMessage message=" + data);
            // The failed message is kept for replay on the next authok.
            unsentMessages.add(data);
        }

        @Override
        public void onTransportScheduleReconnect(long timeoutMs) {
            ELog.d(TAG, "onScheduleReinit backoff=" + String.format("%.1fs", timeoutMs / 1000f));
            if (observer != null) {
                observer.onScheduleReinit(timeoutMs);
            }
        }

    }

    private ConnectionManager.Observer connectionObserver = new ConnectionObserver();

    private Config loadConfig() {
        try {
            ELog.d(TAG, "loadConfig url=" + configUrl);
            // Waits up to 5000 ms for the HTTP response.
            String configString = Misc.httpGet(configUrl, 5000);
            ELog.d(TAG, "config=" + configString);
            // Keep only the part from the first { to the last }
            configString = configString.substring(configString.indexOf("{"), configString.lastIndexOf("}") + 1);
            Config config = gson.fromJson(configString, Config.class);
            backoff.trackSuccess();
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            backoff.trackFailure();
            ELog.d(TAG, "failed to load config " + e.getMessage());
        }
        // A null result tells connect to schedule another attempt.
        return null;
    }

    private void scheduleReconnect() {
        long timeoutMs = backoff.getBackoff();
        ELog.d(TAG, "onScheduleReinit backoff=" + String.format("%.1fs", timeoutMs / 1000f));
        // The full connect task runs again after the delay, config lookup included.
        scheduler.schedule(connectTask, timeoutMs, TimeUnit.MILLISECONDS);
        if (observer != null) {
            observer.onScheduleReinit(timeoutMs);
        }
    }

    private void connect() {
        // do we have saved config?
        if (configs.get(configUrl) != null) {
            ELog.d(TAG, "config already downloaded");
            connectWith(configs.get(configUrl));
        } else {
            // no saved config; load
            Config downloadedConfig = loadConfig();
            if (downloadedConfig != null) {
                configs.put(configUrl, downloadedConfig);
                connectWith(downloadedConfig);
            } else {
                // we could not download config either; schedule reconnect
                scheduleReconnect();
            }
        }
    }

    private void sendRaw(String data) {
        ELog.d(TAG, "send message=" + data);
        // With no ConnectionManager yet, the message is queued and a retry scheduled instead of
        // being sent.
        if (connectionManager != null) {
            connectionManager.send(data);
        } else {
            ELog.d(TAG, "failed to send mConnectionManager=" + connectionManager);
            // Sending before the connection exists starts a reconnect, and the message is queued
            // until authok.
            unsentMessages.add(data);
            scheduleReconnect();
        }
    }

    private void connectWith(Config config) {
        ELog.d(TAG, "connect");
        // Each call makes a new ConnectionManager; the previous one is disconnected first.
        if (connectionManager != null) {
            connectionManager.disconnect();
        }
        // A new manager builds its own TransportManager and backoff from the config, so the
        // connection backoff restarts on every connectWith.
        connectionManager = new ConnectionManager(config, connectionObserver);
        connectionManager.connect();
    }

    private static class MessageParser {

        public static Message parseMessage(String message) {
            return tryParseMessage(message);
        }

        /**
         * Expects channel/klass/timestamp with an optional body after a further slash, e.g.
         * ch1/msg/42/hi gives channel ch1, klass msg, timestamp 42 and body hi. Fewer than three
         * parts or a non-numeric timestamp throws, is caught, and yields null.
         */
        private static Message tryParseMessage(String message) {
            Message resultMessage = null;
            try {
                String[] headerParts = message.split(Pattern.quote("/"));
                String channel = headerParts[0];
                String klass = headerParts[1];
                long timestamp = Long.valueOf(headerParts[2]);
                String body = "";
                if (headerParts.length >= 4) {
                    // The body is cut from the original string rather than taken from the split
                    // parts, so slashes inside the body are kept.
                    int startIndex = Misc.nthIndexOf(message,
                            "/".charAt(0),
                            3) + 1;
                    body = message.substring(startIndex);
                }

                resultMessage = new Message.Builder()
                        .header(channel, klass, timestamp)
                        .body(body)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMessage;
        }

        public static Poll parsePoll(Message message) {
            return tryParsePoll(message);
        }

        /**
         * Body fields are pipe-separated: id|ts|duration|question|options joined by
         * colons|param|validated flag|min|max. A missing field or non-numeric id, ts, min or max
         * throws and yields null; the validated flag is true only for exactly 1.
         */
        private static Poll tryParsePoll(Message message) {
            Poll resultPoll = null;
            try {
                String[] bodyParts = message.getBody().split(Pattern.quote("|"));
                long pollId = Long.valueOf(bodyParts[0]);
                long ts = Long.valueOf(bodyParts[1]);
                // A duration that is not an integer becomes -1 instead of failing the whole
                // parse.
                int duration = Misc.isInteger(bodyParts[2]) ? Integer.valueOf(bodyParts[2]) : -1;
                String question = bodyParts[3];
                String[] optionNames = bodyParts[4].split(":");
                String param = bodyParts[5];
                boolean requiresValidatedUser = "1".equals(bodyParts[6]);
                int minVoteOptions = Integer.valueOf(bodyParts[7]);
                int maxVoteOptions = Integer.valueOf(bodyParts[8]);
                resultPoll = new Poll(message.getChannel(),
                        pollId,
                        ts,
                        duration,
                        question,
                        optionNames,
                        param,
                        requiresValidatedUser,
                        minVoteOptions,
                        maxVoteOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultPoll;
        }

    }

    ////////////////
    // Internal
    ////////////////

    private void sendSubscribe(String sendChId) {
        Message message = new Message.Builder()
                .header(sendChId, "sub")
                .body("").build();
        send(message);
    }

    private void removePollsForChannel(String chId) {
        // Only channels whose id starts with p- carry polls here.
        if (chId.startsWith("p-")) {
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being iterated.
            List<Poll> pollsToRemove = new ArrayList<>();
            for (Poll poll : polls) {
                if (poll.getChannel().equals(chId)) {
                    pollsToRemove.add(poll);
                }
            }
            polls.removeAll(pollsToRemove);
        }
    }

    private void updateServerTimeShift(long serverTimestampSeconds) {
        // The server timestamp is in seconds, so it is scaled to milliseconds before the local
        // clock is subtracted.
        long serverTimestampMs = serverTimestampSeconds * 1000;
        long localTimeMs = System.currentTimeMillis();
        serverTimeShift = serverTimestampMs - localTimeMs;
        ELog.d(TAG, String.format("updateServerLocalTimeShift timeShift=%.2fs", serverTimeShift / 1000f));
    }

    private void handleAuth(Message message) {
        switch (message.getKlass()) {
            case "auth":
                authChannel = message.getChannel();
                // Auth body is token|protocolVersion; a missing second field throws when it is
                // read.
                String[] bodyParts = message.getBody().split(Pattern.quote("|"));
                String authToken = bodyParts[0];
                // Only the first token ever received is stored, so later handshakes answer with
                // the saved id rather than the new token.
                if (sessionId == null) {
                    // save session id
                    sessionId = authToken;
                    LocalStorage.writeString("key_session_id", sessionId);
                }
                int protocolVersion = Integer.valueOf(bodyParts[1]);
                // Example reply body: abc|8|android_22.2.5 when the stored session id is abc.
                String responseBody = sessionId
                        + "|"
                        + Protocol.VERSION
                        + "|"
                        + "android_" + VERSION;
                Message responseMessage = new Message.Builder()
                        .header(message.getChannel(), "authr")
                        .body(responseBody)
                        .build();
                send(responseMessage); // client auth check, send AuthResponse after receiving AuthRequest
                break;
            case "authok":
                // server auth check, connection is ready to receive messages
                boolean reinit = initialized;
                initialized = true;
                ELog.d(TAG, "onInit reinit=" + reinit);
                updateServerTimeShift(message.getTimestamp());
                // Channels are resubscribed and queued messages flushed before the observer hears
                // of the init.
                resubscribeToChannels();
                sendUnsentMessages();
                if (observer != null) {
                    observer.onInit(reinit);
                }
                break;
        }
    }

    private void handlePollEvent(Message message) {
        switch (message.getKlass()) {
            case Protocol.KLASS.POLL_CREATE:
                Poll poll = MessageParser.parsePoll(message);
                if (poll == null) {
                    break;
                }
                // Duplicate detection relies on Poll's equals; a repeated create for a poll
                // already held is ignored.
                if (!polls.contains(poll)) {
                    polls.add(poll);
                    // Remembered so that vote knows which channel to send on.
                    pollChannel = message.getChannel();
                    ELog.d(TAG, "onPollCreated poll=" + poll.getPollId());
                    if (observer != null) {
                        observer.onPollCreated(poll);
                    }
                } else {
                    ELog.d(TAG, "poll=" + poll.getPollId() + " ignore update");
                }
                break;
            case Protocol.KLASS.POLL_STOP:
                // pid|ts
                String body = message.getBody();
                String[] parts = body.split(Pattern.quote("|"));
                // A body with fewer than two pipe-separated parts is ignored.
                if (parts.length < 2) {
                    break;
                }
                long stoppedPollId = Long.valueOf(parts[0]);
                long ts = Long.valueOf(parts[1]);
                Poll stoppedPoll = findPollById(stoppedPollId);
                if (stoppedPoll != null) {
                    stoppedPoll.stop(ts);
                }
                break;
            case Protocol.KLASS.POLL_REVEAL:
                body = message.getBody();
                parts = body.split(Pattern.quote("|"));
                // Needs pollId|correctAnswerId|ts; a shorter body is ignored.
                if (parts.length < 3) {
                    break;
                }
                long pollId = Long.valueOf(parts[0]);
                int correctAnswerId = Integer.valueOf(parts[1]);
                ts = Long.valueOf(parts[2]);
                Poll revealedPoll = findPollById(pollId);
                if (revealedPoll != null) {
                    revealedPoll.reveal(correctAnswerId, ts);
                }
                break;
            case Protocol.KLASS.POLL_VOTES_BREAKDOWN:
                // pollId|fin|choice:count:choice:count|votes|ts
                body = message.getBody();
                // The limit of -1 keeps trailing empty fields, so 7|fin|||99 still yields five
                // parts with empty choices and votes.
                parts = body.split(Pattern.quote("|"), -1);
                if (parts.length < 5) {
                    break;
                }
                long votesPollId = Long.valueOf(parts[0]);
                boolean finished = "fin".equals(parts[1]);
                String joinedChoices = parts[2];
                String joinedVotes = parts[3];
                ts = Long.valueOf(parts[4]);
                Poll votesPoll = findPollById(votesPollId);
                // Breakdowns for unknown polls, or polls with no options, are ignored.
                if (votesPoll == null || votesPoll.getOptions() == null) {
                    break;
                }

                Map<String, Integer> choicesMap = new LinkedHashMap<String, Integer>();
                String[] choicesArray;

                if (joinedChoices.length() > 0) {
                    choicesArray = joinedChoices.split(":");
                    for (int i = 0; i < choicesArray.length; i++) {
                        // Pairs are read as name then count, so a:3:b:5 gives a=3 and b=5; an
                        // unpaired trailing name is ignored.
                        if (i % 2 == 0 && i + 1 < choicesArray.length) {
                            choicesMap.put(choicesArray[i], Integer.valueOf(choicesArray[i + 1]));
                        }
                    }
                }

                Map<String, int[]> byChMap = new HashMap<String, int[]>();
                // Rows stay null unless both votes and choices are present.
                int[][] answers = new int[choicesMap.size()][];

                if (joinedVotes.length() > 0 && joinedChoices.length() > 0) {
                    String[] votesArray = joinedVotes.split(":");
                    int[] votesArrayInt = new int[votesArray.length];
                    for (int i = 0; i < votesArray.length; i++) {
                        votesArrayInt[i] = Integer.valueOf(votesArray[i]);
                    }
                    // The flat vote list is cut into one row per choice, each as long as the
                    // option count. Rows are matched to choices in insertion order, so that
                    // pairing follows the wire order.
                    answers = Misc.chunkArray(votesArrayInt, votesPoll.getOptions().length);
                }

                int chId = 0;
                for (Map.Entry<String, Integer> entry : choicesMap.entrySet()) {
                    // Example with two options, votes 1:2:3:4 and choices a then b: a maps to
                    // [1,2] and b to [3,4]; a choice with no matching row maps to null.
                    byChMap.put(entry.getKey(), chId < answers.length ? answers[chId] : null);
                    chId++;
                }

                // Totals per option are summed down all rows, so the example above gives [4,6];
                // null or short rows contribute nothing.
                int[] answersTotal = new int[votesPoll.getOptions().length];
                for (int i = 0; i < answersTotal.length; i++) {
                    int pos = 0;
                    for (int n = 0; n < answers.length; n++) {
                        if (answers[n] != null && i < answers[n].length) {
                            pos += answers[n][i];
                        }
                    }
                    answersTotal[i] = pos;
                }
                votesPoll.votesBreakdown(answersTotal, byChMap, choicesMap, finished, ts);
                break;
        }
    }

    private void dispatchMessage(Message message) {
        ELog.d(TAG, "onMessageReceived message=" + message);
        switch (message.getKlass()) {
            case "auth":
            case "authok":
                handleAuth(message);
                break;
            case Protocol.KLASS.POLL_CREATE:
            case Protocol.KLASS.POLL_STOP:
            case Protocol.KLASS.POLL_REVEAL:
            case Protocol.KLASS.POLL_VOTES_BREAKDOWN:
                handlePollEvent(message);
                break;
            // The outcome goes only to the callback from the latest login call, with a null
            // argument either way.
            case "login_fail":
            case "login_ok":
                if (loginCallback != null) {
                    if (message.getKlass().equals("login_ok")) {
                        loginCallback.onSuccess(null);
                    } else {
                        loginCallback.onFailure(null);
                    }
                }
                break;
            // Pings are dropped without reaching the observer.
            case "ping":
                break;
            default:
                if (observer != null) {
                    observer.onMessageReceived(message);
                }
        }
    }

}
