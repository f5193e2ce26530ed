/*
 * Keeps a rolling log of vote events in memory as a JSON array of timestamped strings and persists
 * it to secure preferences under one key. loadLogs parses the stored text and keeps the newest
 * 1000 entries, falling back to an empty array on any failure. log writes to the debug log and
 * queues an append on a single worker thread. That thread loads the logs if they are absent,
 * prefixes the entry with the date and rewrites the whole array to storage.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.SecurePrefsTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class VoteLogger {

    //~ Static fields/initializers =================================================================

    public static JSONArray logs;
    /**
     * A single thread runs appends one at a time, so the put and the write of one entry never
     * interleave with another's.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The trailing space separates the timestamp from the log text.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());

    //~ Methods ====================================================================================

    public static JSONArray currentLogs() {
        return logs;
    }

    public static void reloadLogs() {
        loadLogs();
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static void loadLogs() {
        try {
            logs = new JSONArray(readStoredLogs());
            logs = trimLogs(logs);
        } catch (final Exception e) {
            e.printStackTrace();
            logs = new JSONArray();
        }
    }

    public static String readStoredLogs() {
        return SecurePrefsTools.readString("key_vote_logs_storage");
    }

    public static JSONArray getLogs() {
        return logs;
    }

    public static void log(String tag, String log) {
        MLog.d(tag, log);
        appendLog(log);
    }

    // - Save logs

    public static void saveLogs(JSONArray logs) {
        writeLogs(logs);
    }

    public static JSONArray trimLogs(JSONArray voteLogs) throws Exception {
        int maxLogs = 1000;

        if (voteLogs.length() > maxLogs) {
            JSONArray newLogs = new JSONArray();
            // With 1200 entries, indices 200 to 1199 are copied, keeping the newest 1000.
            for (int i = voteLogs.length() - maxLogs; i < voteLogs.length(); i++) {
                newLogs.put(voteLogs.get(i));
            }
            return newLogs;
        } else {
            return voteLogs;
        }
    }

    public static void writeLogs(final JSONArray logs) {
        String key = "key_vote_logs_storage";
        SecurePrefsTools.writeString(key, logs.toString());
    }

    public static void appendLog(String text) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The logs are null when loadLogs has not run yet. Trimming happens only on load,
                // so appends can grow the array past 1000 until the next load.
                if (currentLogs() == null) {
                    //Safety load
                    reloadLogs();
                }
                String logEntry = getDateFormat().format(new Date()) + text;
                currentLogs().put(logEntry);
                saveLogs(currentLogs());
            }
        });
    }
}
