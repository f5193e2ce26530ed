/*
 * Builds the "more" page: a list of buttons, one for each item from AppSetup.getMoreMenu, where
 * items flagged secret are hidden unless a stored preference is "true". A button tap passes the
 * item to HomeActivity and logs an analytics click. Eight alternating taps on two buttons flip
 * that preference, rebuild the list and re-run setup of the vote fragment when it is a Twilio one.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuFragment extends Fragment {
	public LinearLayout itemsContainer;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_more, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		TextView versionView = view.findViewById(R.id.version);
		versionView.setText("v".concat("4.1.0"));

		final boolean isTablet = RMApplication.isTablet;

		View leftButton = view.findViewById(R.id.left_btn);
		View rightButton = view.findViewById(R.id.right_btn);
		leftButton.setOnClickListener(secretClickListener);
		rightButton.setOnClickListener(secretClickListener);


		itemsContainer = view.findViewById(R.id.items);
		populateItems();
	}

	/**
	 * Rebuilds the list first, then re-initialises a Twilio vote fragment. A missing or
	 * non-HomeActivity host throws, and the exception is printed and swallowed.
	 */
	public final void initVoteFragment() {
		try {
			populateItems();

			HomeActivity activity = (HomeActivity)getActivity();
			IEvratoVote voteFragment = activity.getEvratoVoteFragment();
			if (voteFragment instanceof TwilioVoteFragment) {
				TwilioVoteFragment twilioVoteFragment = (TwilioVoteFragment)voteFragment;
				if (twilioVoteFragment != null) {
					twilioVoteFragment.onInit();
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Clears the container first so repeated calls never duplicate buttons; itemsContainer must
	 * already be set by onViewCreated.
	 */
	public final void populateItems() {
		itemsContainer.removeAllViews();
		List<co.evrato.fancompanion.lvis.AppSetup.MenuItem> items = AppSetup.getMoreMenu();

		// Tablets get a fixed button width from resources; phones fill the row width. One params
		// object is shared by every button.
		final LinearLayout.LayoutParams params = RMApplication.isTablet ?
				new LinearLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.tablet_menu_button_width),
						LinearLayout.LayoutParams.WRAP_CONTENT) :
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

		String showSecretElementsValue = PrefsTools.readString("key_menu_show_hidden_elements");
		// A missing or empty value means false; otherwise Boolean.valueOf is true only for "true",
		// ignoring case.
		boolean showSecretElements = TextUtils.isEmpty(showSecretElementsValue) ? false : Boolean.valueOf(showSecretElementsValue);

		List<AppSetup.MenuItem> allowedItems = new ArrayList<>();
		for (AppSetup.MenuItem item : items) {
			if (item.secret && !showSecretElements) {
				continue;
			}
			allowedItems.add(item);
		}

		for (int i = 0; i < allowedItems.size(); i++) {
			final AppSetup.MenuItem menuItem = allowedItems.get(i);

			// Inflated without a parent; the layout params are supplied when the view is added.
			View view = View.inflate(getContext(), R.layout.menu_more_item, null);
			Button button = view.findViewById(R.id.item_button);
			button.setText(menuItem.caption);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openItem(menuItem);
				}
			});

			itemsContainer.addView(view, params);
		}
	}

	/**
	 * Assumes the host is a HomeActivity and that the item has a caption for the analytics event.
	 */
	public final void openItem(AppSetup.MenuItem menuItem) {
		((HomeActivity)getActivity()).openMenuItem(menuItem);

		RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMoreClick(menuItem.caption));
	}

	// Eight taps alternating between the left and right buttons toggle the hidden menu items
	public View.OnClickListener secretClickListener = new View.OnClickListener() {
		// 0 means no button has been tapped since the last reset.
		public int lastClickedId = 0;
		public int clicks = 0;

		@Override
		public void onClick(View v) {
			// Tapping the same button twice in a row restarts the count, so L, L leaves clicks at
			// 1 after the second tap, while L, R, L, R, L, R, L, R reaches 8.
			if (v.getId() == lastClickedId) {
				clicks = 0;
				lastClickedId = 0;
			}
			lastClickedId = v.getId();

			clicks++;

			if (clicks < 8) {
				return;
			}

			// Resets so that the next toggle needs another full sequence.
			clicks = 0;
			lastClickedId = 0;

			String enabledSecretMode = PrefsTools.readString("key_menu_show_hidden_elements");
			enabledSecretMode = TextUtils.isEmpty(enabledSecretMode) ? "false" : enabledSecretMode;

			// The toast names the new state: a stored "true" flips to disabled, and anything else
			// flips to enabled.
			boolean hiddenEnabled = Boolean.valueOf(enabledSecretMode);

			PopupTools.showToast(getActivity(), "Secret mode " + (hiddenEnabled ? "disabled" : "enabled"));

			PrefsTools.writeString("key_menu_show_hidden_elements", String.valueOf(!hiddenEnabled));

			// Rebuilds the buttons so the new flag takes effect at once.
			initVoteFragment();
		}
	};
}
