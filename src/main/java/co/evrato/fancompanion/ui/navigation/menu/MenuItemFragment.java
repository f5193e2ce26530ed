/*
 * Shows one configured menu item, choosing the content by the item's type string: a pager of child
 * tabs, a single web view, a report-problem or voting-history page in a frame, a dialog for
 * choosing the configuration URL, or a hand-off to a listener. setItem and setOnItemClickListener
 * must be called before the view is created, because onViewCreated reads both; with no item it
 * leaves the inflated layout empty. Child pages go through the child fragment manager using
 * commits that allow state loss.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.PrefsTools;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import uk.co.evrato.lvis.core.LViS;

public class MenuItemFragment extends Fragment {
	public static final String TYPE_PROJECT_SWITCHER = "project_switcher";
	public static final String TYPE_TECTONIC = "tectonic";

	/**
	 * Set through setItem; its type, tabs, caption and URLs drive everything shown.
	 */
	public AppSetup.MenuItem menuItem;

	/**
	 * Kept so a repeated showConfigSwitcher call returns while the dialog is still showing, and so
	 * the OK handler can dismiss it.
	 */
	public AlertDialog configDialog;

	/**
	 * Used only for tectonic items, which get no content here.
	 */
	public OnItemClickListener itemClickListener;

	public AppSetup.MenuItem getItem() {
		return menuItem;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_item, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		if (menuItem == null) {
			return;
		}

		// A type outside these cases leaves the layout as inflated; a null type makes the String
		// switch throw.
		switch (menuItem.type) {
			case "tabs": {
				setupTabs(view);
				break;
			}
			case "profile":
			case "webview": {
				showWebview(view);
				break;
			}

			case "report_problem": {
				showReportProblem(view);
				break;
			}

			case "voting-history": {
				showVotingHistory(view);
				break;
			}

			// No view content; the item is passed to the listener if one is set.
			case TYPE_TECTONIC: {
				if (itemClickListener != null) {
					itemClickListener.onClick(menuItem);
				}
				break;
			}
			case TYPE_PROJECT_SWITCHER: {
				showConfigSwitcher();
				break;
			}
		}
	}

	public void setItem(AppSetup.MenuItem item) {
		menuItem = item;
	}

	/**
	 * Reveals the shared frame and replaces whatever child fragment it holds with a web view.
	 */
	public final void showWebview(View view) {
		View webViewContainer = view.findViewById(R.id.menu_item_frame_layout);
		webViewContainer.setVisibility(View.VISIBLE);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

		// The web-view URL wins; the generic uri is used only when it is null.
		String url = menuItem.webviewUrl != null ? menuItem.webviewUrl : menuItem.uri;
		AdvancedWebviewFragment fragment = AdvancedWebviewFragment.newInstance(url, false, true);
		ft.replace(R.id.menu_item_frame_layout, fragment).commitAllowingStateLoss();
	}

	/**
	 * Turns each entry in menuItem.tabs into a pager page. Only webview and voting-history entries
	 * produce pages, and other types are skipped. If one entry throws (for example, a null type),
	 * the error is printed and the loop continues with the next entry.
	 */
	public final void setupTabs(View fragmentView) {
		fragmentView.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

		ViewPager pager = fragmentView.findViewById(R.id.pager);
		final TabLayout tabLayout = fragmentView.findViewById(R.id.tab_layout);

		GradientDrawable gd = new GradientDrawable();
		gd.setColors(new int[]{
				getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_start_colour),
				getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_end_colour)
		});
		gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_start_colour));
		tabLayout.setSelectedTabIndicator(gd);

		MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
		if (menuItem != null && menuItem.tabs != null) {
			for (AppSetup.MenuItem item : menuItem.tabs) {
				try {
					switch (item.type) {
						case "webview":
							String url = item.webviewUrl != null ? item.webviewUrl : item.uri;
							AdvancedWebviewFragment webviewFragment = AdvancedWebviewFragment.newInstance(url, false, true);
							adapter.addItem(item.caption, webviewFragment);
							break;
						case "voting-history":
							VotingHistoryFragment votingHistoryFragment = new VotingHistoryFragment();
							adapter.addItem(item.caption, votingHistoryFragment);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		pager.setAdapter(adapter);

		// Keeps every tab page alive while the user swipes between them.
		pager.setOffscreenPageLimit(adapter.getCount());

		tabLayout.setupWithViewPager(pager);

		// Hack: set the weight to equally distribute the tabs width
		ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
		// Tab i is taken to be child i of the strip, and each tab's params are cast to
		// LinearLayout.LayoutParams; this runs outside any try block.
		for(int i = 0; i < tabLayout.getTabCount(); i++) {
			View tab = vg.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tab.getLayoutParams();
			layoutParams.weight = 1;
			tab.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Uses the same frame as the web view, so it replaces any child fragment already there.
	 */
	public final void showReportProblem(View view) {
		View noticationsContainer = view.findViewById(R.id.menu_item_frame_layout);
		noticationsContainer.setVisibility(View.VISIBLE);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

		ReportProblemFragment fragment = new ReportProblemFragment();
		ft.replace(R.id.menu_item_frame_layout, fragment).commitAllowingStateLoss();
	}

	/**
	 * Same frame-replacement pattern as showReportProblem, with the voting-history page.
	 */
	public final void showVotingHistory(View view) {
		View noticationsContainer = view.findViewById(R.id.menu_item_frame_layout);
		noticationsContainer.setVisibility(View.VISIBLE);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

		VotingHistoryFragment fragment = new VotingHistoryFragment();
		ft.replace(R.id.menu_item_frame_layout, fragment).commitAllowingStateLoss();
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Does nothing while the dialog is already showing or when the fragment has no context.
	 */
	public final void showConfigSwitcher() {
		if (configDialog != null && configDialog.isShowing()) {
			return;
		}

		if (getContext() == null) {
			return;
		}

		// A one-element array so the anonymous listeners below can update the chosen index.
		final int[] selectedConfig = new int[1];

		String url = PrefsTools.readString("key_project_config_url");
		// split takes a regex in which a bare "|" matches the empty string and would split the
		// text into single characters, so the separator is quoted; the result has two entries.
		String[] configUrls = "https://apps.example/fc/app/static/config-prod.json|http://config.example/fc/app/static/config-prod.json".split(Pattern.quote("|"));
		// The stored URL preselects its matching index; an empty value or one not in the list
		// leaves index 0.
		if (!TextUtils.isEmpty(url)) {
			for (int i = 0; i < configUrls.length; i++) {
				if (configUrls[i].equals(url)) {
					selectedConfig[0] = i;
					break;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		View alertView = getLayoutInflater().inflate(R.layout.dialog_choose_config, null);
		((TextView) alertView.findViewById(R.id.title)).setText(AppSetup.getString("theme_localizable_config_switcher_title_string"));
		((TextView) alertView.findViewById(R.id.description)).setText(AppSetup.getString("theme_localizable_config_switcher_description_string"));

		AppCompatSpinner spinnerSelectConfig = alertView.findViewById(R.id.spinner_select_config);

		ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.config_simple_spinner_item, new ArrayList<String>());

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.config_simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerSelectConfig.setAdapter(adapter);
		// The adapter order matches configUrls, so spinner position i corresponds to
		// configUrls[i].
		adapter.addAll(new ArrayList<>(Arrays.asList(configUrls)));
		spinnerSelectConfig.setSelection(selectedConfig[0]);

		spinnerSelectConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				selectedConfig[0] = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		alertView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves the chosen URL, closes the dialog, then closes the LViS instance before
				// asking the host activity, assumed to be a HomeActivity, to restart.
				PrefsTools.writeString("key_project_config_url", configUrls[selectedConfig[0]]);
				configDialog.dismiss();

				HomeActivity activity = (HomeActivity)getActivity();
				if (activity != null) {
					LViS.getInstance().close();
					activity.restart();
				}
			}
		});

		builder.setView(alertView);

		configDialog = builder.create();

		if (configDialog.getWindow() != null) {
			// Set proper window animation
			configDialog.getWindow().getAttributes().windowAnimations = R.style.SlideDownAnimation;
			// Set transparent background
			configDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		}
		// The cancel path (not OK) asks the activity to close this menu item fragment.
		configDialog.show();
		configDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HomeActivity activity = (HomeActivity)getActivity();
				if (activity != null)
					activity.closeMenuItemFragment();
			}
		});

		// The width adjustment runs after show, once the dialog window exists.
		GlobalHelper.fixDialogWidth(getContext(), configDialog);
	}

	/**
	 * Callback that receives tectonic items instead of rendering them.
	 */
	public interface OnItemClickListener {
		void onClick(AppSetup.MenuItem item);
	}
}
