/*
 * Shows the SDK log entries newest-first in a list, rendering each JSON entry as "Key: value"
 * lines. The report button opens a ReportProblemFragment as a child in child_fragment_container.
 * That child later calls closeReportProblemFragment to remove itself. The log array is read once
 * when the view is created and then backs the adapter.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;

import com.sybenor.android.sdk.TectonicLogManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingHistoryFragment extends Fragment {

	public JSONArray logs;
	/**
	 * Holds the child report fragment while it is shown and is null otherwise, so close can find
	 * it.
	 */
	public Fragment reportFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_voting_history, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Button reportButton = (Button)view.findViewById(R.id.button_report);
		Button restorePurchaseButton = (Button)view.findViewById(R.id.button_restore_purchase);

		if(RMApplication.isTablet) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)reportButton.getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tablet_medium_ad_width);
			reportButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams)restorePurchaseButton.getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tablet_medium_ad_width);
			restorePurchaseButton.setLayoutParams(layoutParams);

			// Tablets also get fixed-width buttons and their own background.
			view.setBackgroundResource(R.drawable.menu_background_tablet);
		}

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Each click makes a new instance, and replace() swaps out any report fragment
				// already in the container.
				reportFragment = new ReportProblemFragment();
				// commitAllowingStateLoss does not throw if state has already been saved, but the
				// transaction can be lost on restore.
				getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.child_fragment_container, reportFragment, ReportProblemFragment.class.getSimpleName())
					.commitAllowingStateLoss();
			}
		});
		reportButton.setText(AppSetup.getString("report_a_problem_button"));

		ListView logsList = (ListView) view.findViewById(R.id.history_list);
		// The list is read only here; entries logged later appear only after the view is created
		// again.
		logs = TectonicLogManager.getInstance().getLogs();
		logsList.setAdapter(logAdapter);

		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	public void closeReportProblemFragment() {
		if(reportFragment != null) {
			// Clears the reference so the next close call does nothing until a new report is
			// opened.
			getChildFragmentManager().beginTransaction().remove(reportFragment).commit();
			reportFragment = null;
		}
	}

	/**
	 * The adapter needs logs to be non-null, which onViewCreated ensures before setAdapter.
	 */
	public BaseAdapter logAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Recycled rows keep their LogRowHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.voting_history_list_item, null);

				LogRowHolder holder = new LogRowHolder();
				holder.logRow = (TextView) view.findViewById(R.id.log_row);

				view.setTag(holder);
			}

			JSONObject entry = (JSONObject) getItem(position);
			LogRowHolder holder = (LogRowHolder) view.getTag();

			// When getItem returns null, the row's text is left as it was.
			if (entry != null) {
				try {
					holder.logRow.setText(formatLogEntry(entry));
				} catch (Exception e) {
					holder.logRow.setText("Can't read this log entry" + "\n" + e.getMessage());
				}
			}

			return view;
		}

		// Newest entries are shown first.
		@Override
		public Object getItem(int position) {
			try {
				// The position is mirrored. For example, with 5 entries, position 0 reads index 4
				// and position 4 reads index 0.
				return logs.getJSONObject(getCount() - 1 - position);
			} catch (JSONException e) {
				// An element that is not a JSON object gives null instead of an exception.
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return logs.length();
		}
	};

	/**
	 * Lines follow the JSONObject's key order. For example, {"vote":"A","error":"false"} becomes
	 * "Vote: A".
	 */
	public final String formatLogEntry(JSONObject logEntry) throws Exception {
		StringBuilder message = new StringBuilder();
		Iterator<String> iterator = logEntry.keys();

		while (iterator.hasNext()) {
			String name = iterator.next();
			String value = logEntry.getString(name);

			// The "error" key is only shown when it is not "false".
			if(name.equals("error") && (!name.equals("error") || value.equals("false"))) {
				continue;
			}

			message.append(capitalize(name))
					.append(": ")
					.append(value)
					.append("\n");
		}

		// Drops the last newline; an object with no shown keys yields an empty string.
		if(message.toString().endsWith("\n")) {
			message.setLength(message.length() - 1);
		}

		return message.toString();
	}

	/**
	 * Upper-cases only the first character, so "vote" becomes "Vote"; empty or null input is
	 * returned unchanged.
	 */
	public final String capitalize(String name) {
		if(TextUtils.isEmpty(name)) {
			return name;
		}

		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	public static class LogRowHolder {
		public TextView logRow;
	}
}
