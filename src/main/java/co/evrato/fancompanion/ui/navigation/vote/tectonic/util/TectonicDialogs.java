/*
 * Builds and shows the voting flow's pop-ups: confirm and thank-you dialogs carrying a sponsor
 * banner, error dialogs chosen from TectonicException codes, and plain message dialogs. Callers
 * get the shared instance through getInstance, which first refreshes the static banner fields and
 * then rebinds the instance to the current Activity. The layout-based pop-ups all end in
 * showViewDialog, and Tectonic error pop-ups end in showMessageDialog. Both of these replace the
 * single dialog field, so only one dialog is tracked at a time. Thank-you dialogs close themselves
 * through handler and dismissRunnable, and that timer has to be cancelled whenever a new dialog
 * takes over.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.Utils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicException;

public class TectonicDialogs {

    public static final String TAG = TectonicDialogs.class.getSimpleName();

    /**
     * Activity that inflates the layouts and hosts the dialogs. After the first call, getInstance
     * replaces it on each call, so it follows the most recent caller.
     */
    public Activity activity;
    /**
     * Tracked dialog. Each show method overwrites it. The button lambdas and dismissRunnable read
     * this field when they run rather than capturing a value, so they act on whichever dialog is
     * current at that moment.
     */
    public AlertDialog dialog;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this instance. It carries only the delayed auto-dismiss.
     */
    public Handler handler = new Handler();

    /**
     * Posted for 3000 ms by showViewDialog when autoDismiss is true. It closes whatever dialog is
     * tracked when it fires, which is why showViewDialog and showMessageDialog remove it before
     * replacing the dialog.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Banner for the confirm and unlock dialogs, chosen by preloadBanners. These fields are
     * static, so they are shared by all instances and rewritten on every getInstance call.
     */
    public static String bannerImage;
    public static String bannerUrl;
    public static String bannerTarget;
    /**
     * Banner for the thank-you dialogs. preloadBanners copies these from the three fields above,
     * so both sets match after a preload.
     */
    public static String confirmedBannerImage;
    public static String confirmedBannerUrl;
    public static String confirmedBannerTarget;

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static TectonicDialogs instance;

    public TectonicDialogs(Activity context) {
        activity = context;
    }

    /**
     * Banners are reloaded before returning, so even an existing instance picks up changed
     * age-gate prefs or config values.
     */
    public static TectonicDialogs getInstance(Activity context) {
        preloadBanners(context);
        if (instance == null) {
            instance = new TectonicDialogs(context);
        } else {
            instance.activity = context;
        }
        return instance;
    }

    /**
     * Dismisses on the UI thread and swallows any exception. It does nothing if no activity is
     * bound, and it leaves a pending auto-dismiss in place.
     */
    public void closeDialog() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    if (dialog != null) dialog.dismiss();
                } catch (Exception ignored) {
                }
            });
        }
    }

    /**
     * Delegates with a null listener, so no callback runs when a Tectonic error is shown.
     */
    public void showError(final Exception e, int mDevicesPerAccount) {
        MLog.d(TAG, "showError(final Exception e, int mDevicesPerAccount)");
        showError(e, mDevicesPerAccount, null);
    }

    public void showGeoBlockingError() {
        // Builds a local dialog instead of assigning the dialog field, so closeDialog and the show
        // methods never dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.theme_localizable_error_string);
        builder.setMessage(Utils.fromHtml(AppSetup.getString("ad_voting_error_geo_location_details")));
        builder.setPositiveButton(R.string.theme_localizable_close_string, (dialog, which) -> {
            // Closing the dialog terminates the app
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showLiveMessage(String content) {
        // The old dialog is dismissed on the calling thread and the new one is built on the UI
        // thread. A failure while building is only printed as a stack trace.
        if (dialog != null) dialog.dismiss();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                    builder.setTitle("This Morning");
                    builder.setMessage(content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.theme_localizable_ok_string, (dialog, id) -> dialog.cancel());
                    dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @SuppressLint("DefaultLocale")
    public void showPollConfirmDialog(String titlePopUp, View.OnClickListener onClickListener,
                                      View.OnClickListener onCloseListener) {
        // Uses the same layout as showVoteConfirmDialog and showVotesUnlockDialog. Here titlePopUp
        // is parsed as HTML.
        View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);
        ImageView bannerImageView = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerImageView, bannerImage);
        TectonicUtil.setBannerClick(activity, bannerImageView, bannerUrl, bannerTarget, Analytics.Action.CLICK, "Medium Banner");

        ((TextView) view.findViewById(R.id.title)).setText(Utils.fromHtml(AppSetup.getString("ad_voting_confirmation_dialog_vote_for")));

        ((TextView) view.findViewById(R.id.text)).setText(Utils.fromHtml(titlePopUp));

        Button btnCancel = view.findViewById(R.id.cancel);
        btnCancel.setText(Utils.fromHtml(AppSetup.getString("text_vote_cancel_button")));
        // The close callback runs before cancel. It only ever fires from this button, because
        // showViewDialog makes the dialog non-cancelable.
        btnCancel.setOnClickListener(v -> {
            if (onCloseListener != null) onCloseListener.onClick(v);
            dialog.cancel();
        });

        Button btnConfirm = view.findViewById(R.id.confirm);
        btnConfirm.setText(Utils.fromHtml(AppSetup.getString("text_vote_confirm_button")));
        // Runs the caller's action first, then closes the dialog.
        btnConfirm.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onClick(v);
            dialog.cancel();
        });

        showViewDialog(view, false);
    }

    @SuppressLint("DefaultLocale")
    public void showPollConfirmedDialog(String votesLeft) {
        MLog.d(TAG, "showPollConfirmedDialog " + votesLeft);
        // Closes itself after 3000 ms through showViewDialog. votesLeft is rendered as HTML under
        // the fixed voted caption.
        View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirmed, null);
        ImageView bannerImageView = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerImageView, confirmedBannerImage);
        TectonicUtil.setBannerClick(activity, bannerImageView, confirmedBannerUrl, confirmedBannerTarget, Analytics.Action.CLICK, "Thanks For Vote");
        ((TextView) view.findViewById(R.id.votes_left)).setText(Utils.fromHtml(AppSetup.getString("ad_polling_confirmation_dialog_voted")));
        ((TextView) view.findViewById(R.id.value)).setText(Utils.fromHtml(votesLeft));
        showViewDialog(view, true);
    }

    @SuppressLint("DefaultLocale")
    public void showVoteConfirmDialog(Contestant contestant, View.OnClickListener onClickListener) {
        View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);
        ImageView bannerImageView = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerImageView, bannerImage);
        TectonicUtil.setBannerClick(activity, bannerImageView, bannerUrl, bannerTarget, Analytics.Action.CLICK, "Medium Banner");

        ((TextView) view.findViewById(R.id.title)).setText(Utils.fromHtml(AppSetup.getString("ad_voting_confirmation_dialog_vote_for")));

        ((TextView) view.findViewById(R.id.text)).setText(contestant.name);

        Button btnCancel = view.findViewById(R.id.cancel);
        btnCancel.setText(Utils.fromHtml(AppSetup.getString("text_vote_cancel_button")));
        btnCancel.setOnClickListener(v -> dialog.cancel());

        Button btnConfirm = view.findViewById(R.id.confirm);
        btnConfirm.setText(Utils.fromHtml(AppSetup.getString("text_vote_confirm_button")));
        btnConfirm.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onClick(v);
            dialog.cancel();
        });

        showViewDialog(view, false);
    }

    @SuppressLint("DefaultLocale")
    public void showVoteConfirmedDialog(int votesLeft, Contestant contestant, int resId) {

        // Example: the template "You have {votes} votes left" with votesLeft 3 becomes "You have 3
        // votes left". A template without the placeholder is shown unchanged.
        String votesLeftString = AppSetup.getString("ad_voting_confirmation_dialog_votes_left");
        if (votesLeftString.contains("{votes}")) {
            votesLeftString = votesLeftString.replace("{votes}", String.valueOf(votesLeft));
        }
        // Arguments map to showConfirmedDialog's views: the voted caption goes to votes_left, the
        // contestant name to value, and the votes-left text to text.
        showConfirmedDialog(AppSetup.getString("ad_voting_confirmation_dialog_voted"), contestant.name, votesLeftString, resId);
    }

    @SuppressLint("DefaultLocale")
    public void showVotesUnlockDialog(int freeVotes, View.OnClickListener onClickListener) {
        View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);
        ImageView bannerImageView = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerImageView, bannerImage);
        TectonicUtil.setBannerClick(activity, bannerImageView, bannerUrl, bannerTarget, Analytics.Action.CLICK, "Medium Banner");

        ((TextView) view.findViewById(R.id.title)).setText(Utils.fromHtml(AppSetup.getString("ad_voting_leaderboard_dialog_unlock")));

        TextView textView = view.findViewById(R.id.text);

        // The size is applied in pixels because getDimension already returns a scaled pixel value,
        // which avoids scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.tectonic_dialog_title_text_unlock_size));
        // Example: freeVotes 2 replaces each {votes} in the free-votes template with "2".
        textView.setText(getFormattedString("ad_voting_leaderboard_dialog_free_votes", "{votes}", freeVotes));
        AppCompatImageView iconImageView =  view.findViewById(R.id.iv_tectonic_confirmation_pop_up_icon);
        // Swaps the layout's icon for the unlock icon. The other confirm dialogs keep the layout's
        // default icon.
        iconImageView.setImageResource(R.drawable.theme_tectonic_vote_open_unlock_pop_up_icon);

        Button btnCancel = view.findViewById(R.id.cancel);
        btnCancel.setText(Utils.fromHtml(AppSetup.getString("text_vote_cancel_button")));
        btnCancel.setOnClickListener(v -> dialog.cancel());

        Button btnConfirm = view.findViewById(R.id.confirm);
        btnConfirm.setText(Utils.fromHtml(AppSetup.getString("text_vote_confirm_button")));
        btnConfirm.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onClick(v);
            dialog.cancel();
        });

        showViewDialog(view, false);
    }

    @SuppressLint("DefaultLocale")
    public void showVotesUnlockedDialog(int newFreeVotes) {
        // The admin text is kept as-is unless it contains {votes}. Example: newFreeVotes 5 turns
        // "{votes} votes unlocked" into "5 votes unlocked".
        String unlockedTextAdminString = AppSetup.getString("ad_voting_leaderboard_votes_unlocked_text");
        String unlockedTextString = unlockedTextAdminString;
        if (unlockedTextAdminString.contains("{votes}")) {
            unlockedTextString = unlockedTextAdminString.replace("{votes}", String.valueOf(newFreeVotes));
        }
        // The empty first argument leaves the votes_left caption blank.
        showConfirmedDialog("", AppSetup.getString("ad_voting_leaderboard_votes_unlocked_title"), unlockedTextString, R.drawable.theme_tectonic_vote_open_unlock_thanks_pop_up_icon);
    }

    /**
     * Uses the regular medium-banner keys when the age gate is neither enabled in prefs nor
     * supported by the theme, or when the user is age-verified. Otherwise it uses the age_gate_
     * keys. Picasso's fetch only downloads into its cache, so setBannerImage can later load from
     * there.
     */
    public static void preloadBanners(Context context) {
        // Example: age_gate_enabled false with the theme flag false takes this branch. If either
        // one is true, age_gate_verified decides.
        if (!PrefsTools.readBoolean("age_gate_enabled") && !context.getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func)) {
            bannerImage = AppSetup.getString("ad_voting_popup_medium_banner");
            bannerUrl = AppSetup.getString("ad_voting_popup_medium_click");
            bannerTarget = AppSetup.getString("ad_voting_popup_medium_target");
        } else {
            if (PrefsTools.readBoolean("age_gate_verified")) {
                bannerImage = AppSetup.getString("ad_voting_popup_medium_banner");
                bannerUrl = AppSetup.getString("ad_voting_popup_medium_click");
                bannerTarget = AppSetup.getString("ad_voting_popup_medium_target");
            } else {
                bannerImage = AppSetup.getString("age_gate_ad_voting_popup_medium_banner");
                bannerUrl = AppSetup.getString("age_gate_ad_voting_popup_medium_click");
                bannerTarget = AppSetup.getString("age_gate_ad_voting_popup_medium_target");
            }
        }
        if (!TextUtils.isEmpty(bannerImage)) {
            Picasso.with(context).load(UrlTools.fixUrl(bannerImage)).fetch();
        }

        // The thank-you banner reuses the values just chosen.
        confirmedBannerImage = bannerImage;
        confirmedBannerUrl = bannerUrl;
        confirmedBannerTarget = bannerTarget;

        if (!TextUtils.isEmpty(confirmedBannerImage)) {
            Picasso.with(context).load(UrlTools.fixUrl(confirmedBannerImage)).fetch();
        }
    }

    /**
     * A Tectonic error starts from the system error title and general details, then overrides them
     * by code. Any other exception, including null, only produces a toast.
     */
    public void showError(final Exception e, int mDevicesPerAccount, final OnErrorDialogAction pollVotedListener) {

        MLog.d(TAG, "showError(final Exception e, int mDevicesPerAccount, final OnErrorDialogAction pollVotedListener)");

        String msgTitle;
        String errorString;

        if (e instanceof TectonicException) {
            MLog.d(TAG, "e instanceof TectonicException");
            int code = ((TectonicException) e).getErrorCode();

            msgTitle = AppSetup.getString("ad_voting_system_error_title");
            errorString = AppSetup.getString("ad_voting_general_error_details");

            // Codes 406 and 515 replace both title and details, and 402 replaces both and formats
            // in the device limit. Codes 110, 404, 503 and 504 keep the system error title.
            // Unmatched codes keep the general defaults.
            if (code == 406) {
                msgTitle = AppSetup.getString("ad_voting_vote_closed_title");
                errorString = AppSetup.getString("ad_voting_vote_closed_details");
            } else if (code == 110) {
                errorString = AppSetup.getString("ad_voting_error_device_limit_details");
            } else if (code == 515) {
                msgTitle = AppSetup.getString("ad_voting_error_register_title");
                errorString = AppSetup.getString("ad_voting_error_register_details");
            } else if (code == 402) {
                msgTitle = AppSetup.getString("ad_voting_error_device_limit_store_title");
                // The template receives mDevicesPerAccount as its only format argument. Example: a
                // %d placeholder with 3 gives "3".
                errorString = String.format(AppSetup.getString("ad_voting_error_device_limit_store_details_android"), mDevicesPerAccount);
            } else if (code == 404) {
                errorString = AppSetup.getString("ad_voting_error_already_voted_details");
            } else if (code == 503) {
                errorString = AppSetup.getString("ad_voting_error_multiple_api_calls_503");
            } else if (code == 504) {
                errorString = AppSetup.getString("ad_voting_error_high_demand_504");
            }

            // Runs for every Tectonic error, whatever the code, and before the dialog is shown.
            if(pollVotedListener != null) pollVotedListener.onErrorDialogAction();

            // toString on the parsed HTML drops the tags, so the dialog shows plain text with no
            // styling.
            showMessageDialog(Utils.fromHtml(msgTitle).toString(), Utils.fromHtml(errorString).toString());
        } else {
            // The message is the generic error string, followed by a newline and the exception
            // message when e is not null.
            String eMessage = activity.getString(R.string.theme_localizable_generic_error_string);
            if (e != null) {
                eMessage += "\n" + e.getMessage();
            }

            PopupTools.showToast(activity, eMessage);
        }
    }

    /**
     * Dismisses the old dialog and removes its pending auto-dismiss on the calling thread, so a
     * leftover 3000 ms timer cannot close this message. The dialog is non-cancelable, so only OK
     * closes it.
     */
    public final void showMessageDialog(String title, String message) {

        MLog.d(TAG, "e instanceof TectonicException");

        if (dialog != null) {
            dialog.dismiss();
            handler.removeCallbacks(dismissRunnable);
        }

        MLog.d(TAG, "mContext null = " + (activity == null));

        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.theme_localizable_ok_string, (dialog, id) -> dialog.cancel());

            dialog = builder.create();

            MLog.d(TAG, "mDialog.show()");
            dialog.show();
        });
    }

    /**
     * Shared display path for the layout pop-ups. Because the dialog is non-cancelable, only the
     * view's own buttons or the timer close it.
     */
    public final void showViewDialog(View view, boolean autoDismiss) {
        if (dialog != null) {
            dialog.dismiss();
            handler.removeCallbacks(dismissRunnable);
        }
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(view);

            dialog = builder.create();
            // The animation and transparent background are set only when the dialog has a window
            // with attributes.
            if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            dialog.show();
            GlobalHelper.fixDialogWidth(activity, dialog);
            if (autoDismiss) {
                // The timer starts only after show. When it fires, dismissRunnable closes
                // whichever dialog is tracked at that moment.
                handler.postDelayed(dismissRunnable, 3000);
            }
        });
    }

    /**
     * Fills the thank-you layout with the confirmed banner, the icon resId and three HTML texts,
     * then shows it with auto-dismiss.
     */
    public final void showConfirmedDialog(String votesLeft, String title, String text, int resId) {
        View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirmed, null);
        TectonicUtil.setBannerImage(activity, (ImageView) view.findViewById(R.id.popup_banner), confirmedBannerImage);
        TectonicUtil.setBannerClick(activity, (ImageView) view.findViewById(R.id.popup_banner), confirmedBannerUrl, confirmedBannerTarget, Analytics.Action.CLICK, "Thanks For Vote");
        ((TextView) view.findViewById(R.id.votes_left)).setText(Utils.fromHtml(votesLeft));
        ((TextView) view.findViewById(R.id.value)).setText(Utils.fromHtml(title));
        AppCompatImageView iconImageView =  view.findViewById(R.id.iv_tectonic_confirmation_pop_up_icon);
        iconImageView.setImageResource(resId);
        ((TextView) view.findViewById(R.id.text)).setText(Utils.fromHtml(text));
        showViewDialog(view, true);
    }

    /**
     * Replaces every occurrence of votesChar in the looked-up string, then parses the result as
     * HTML. Example: "<b>{votes}</b> free" with votes 2 gives a bold "2" followed by " free".
     */
    public final Spanned getFormattedString(String key, String votesChar, int votes) {
        String votesLeftString = AppSetup.getString(key);
        if (votesLeftString.contains(votesChar)) {
            votesLeftString = votesLeftString.replace(votesChar, String.valueOf(votes));
        }
        return Utils.fromHtml(votesLeftString);
    }

    /**
     * Callback that showError fires for any TectonicException, just before the error dialog
     * appears.
     */
    public interface OnErrorDialogAction{
        void onErrorDialogAction();
    }
}
