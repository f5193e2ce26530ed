/*
 * Keeps an append-only event log as a JSON array stored as one string under a single preferences
 * key through PrefsTools. The shared instance loads the stored array when it is constructed. Each
 * logEntry call builds an entry with time, type and error fields plus extras that depend on the
 * event type. It then appends the entry to the in-memory array and rewrites the whole array to
 * storage. Stored data that is missing or can't be parsed leads to a fresh empty array.
 */
package com.sybenor.android.sdk;

import android.os.Build;

import co.evrato.mercury.tools.PrefsTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicLogManager {

	/**
	 * static inner class to hold event names
	 */
	public static class EVENT {
		
		public final static String	VOTES_LEFT_CHANGED	= "votes left";
		public final static String	LOGIN				= "login";
		public final static String	REGISTER			= "register";
		public final static String	POLL_OPEN			= "poll open";
		public final static String	POLL_CLOSED			= "poll closed";
		public final static String	VOTE_OPEN			= "vote open";
		public final static String	VOTE_CLOSED			= "vote closed";
		public final static String	CONNECTED			= "connected";
		public final static String	DISCONNECTED		= "disconnected";
		public final static String	VOTE_SENT			= "vote sent";
		public final static String	INIT				= "init";
	}

	public static class ENTRY {
		public final static String	TIME	= "time";
		public final static String	TYPE	= "type";
		public final static String	ERROR	= "error";
	}
	
	public static class ENTRY_EXTRA {
		public final static String	VERSION		= "version";
		public final static String	OS			= "os";
		public final static String	NUMBER		= "number";
		public final static String	CONTESTANT	= "contestant";
	}
	
	
	/**
	 * The pattern puts a literal T between spaces and uses the device's default locale;
	 * DATA_FORMAT_PATTERN repeats the same pattern as plain text.
	 */
	public static final SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss Z", Locale.getDefault());
	public static final String DATA_FORMAT_PATTERN = "yyyy-MM-dd 'T' HH:mm:ss Z";
	
	// singleton
    public static TectonicLogManager		mInstance;
	/**
	 * Every logEntry appends to this array, and nothing here removes entries, so it grows with
	 * each event.
	 */
	public JSONArray						mLogData		= new JSONArray();
	
	
	public TectonicLogManager() {
		// Replaces the empty starting array with the stored log, so earlier entries carry over
		// into the new array.
		mLogData = getLogs();
	}

	
	public static TectonicLogManager getInstance() {
		if (mInstance == null ) {
			mInstance = new TectonicLogManager();
		}
		return mInstance;
	}


	private void appendAndSave(JSONObject entry) {
		mLogData.put(entry);
		// The whole array is serialized on each append, so the cost of writing grows with the
		// number of entries.
		writeTectonicLog(mLogData);
	}
	
	
	private JSONObject makeDefaultEntry(String type, String error) {
		JSONObject entry = new JSONObject();
		try {
			//  time
			String timestamp = DATA_FORMAT.format(new Date());
			entry.put(ENTRY.TIME, timestamp);
			//  type
			entry.put(ENTRY.TYPE, type);
			//  error
			if (error == null) {
				// A null error is stored as the string "false", so every entry has an error field.
				error = "false";
			}
			
			entry.put(ENTRY.ERROR, error);
			
		} catch (JSONException e) {
			// If a put fails, the partly filled entry is still returned and later saved.
			e.printStackTrace();
		}
		
		return entry;
	}


	public JSONArray getLogs() {
		JSONArray logData;
		try {
			// Any exception from reading or parsing, for example text that isn't valid JSON, falls
			// through to an empty array.
			String logs = readTectonicLog();
			logData = new JSONArray(logs);	
		} catch (Exception e) {
			logData  = new JSONArray();
		}
		return logData;
	}
	
	
	public void logEntry(String type,  String error, Object extra) {
		JSONObject entry = makeDefaultEntry(type, error);
		try {
			
			// A null type throws here inside the try, so the base entry is still saved without
			// extras.
			switch (type) {

				case EVENT.INIT:
					entry.put(ENTRY_EXTRA.OS, "Android " + Build.VERSION.RELEASE);
					entry.put(ENTRY_EXTRA.VERSION, "v");
					break;
					
				case EVENT.VOTE_SENT:
					if (extra != null) {
						// For VOTE_SENT and VOTES_LEFT_CHANGED, extra must be an Integer; any
						// other type throws ClassCastException, which is caught below, and the
						// entry is saved without that field.
						entry.put(ENTRY_EXTRA.CONTESTANT, ((Integer) extra).intValue());	
					} 
					
					break;
					
				case EVENT.VOTES_LEFT_CHANGED:
					if (extra != null) {
						int votes = (Integer) extra;
						entry.put(ENTRY_EXTRA.NUMBER, votes);	
					} 
					
					break;

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the try, so the entry is appended and persisted even when adding extras
		// failed.
		appendAndSave(entry);
	}


	/**********************************************************
	 * Statics: read / write log data
	 ***********************************************************/
	private static final String LOGS_KEY	= "key_logs";


	/**
	 * Reads the tectonic log data on file
	 * @return the stored log data as a JSON string
	 */
	public static String readTectonicLog() {
		return PrefsTools.readString(LOGS_KEY);
	}


	/**
	 * Write the local data as a JSON string to local data on file
	 */
	public static void  writeTectonicLog(JSONArray data) {
		PrefsTools.writeString(LOGS_KEY, data.toString());
	}
}
