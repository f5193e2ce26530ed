/*
 * Shows a confirmation popup that lists the contestant pairs the user picked, one row per pair,
 * with a configurable ad banner below. The caller sets the pair map and an optional dismiss
 * listener, then calls show. The first show runs onCreate, which inflates the layout, finds the
 * views, builds the rows and then loads the banner. Because the rows are built in onCreate, the
 * pair map must be set before the first show.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.util.ImageActionHelper;
import co.evrato.mercury.views.AspectRatioImageView;

import java.util.LinkedHashMap;
import java.util.Map;

public class WhittlePollConfirmDialog extends Dialog {

    public AspectRatioImageView bannerImage;

    public ImageActionHelper imageActionHelper;


    public interface DialogDismissListener {
        void onDialogDismissed();
    }

    public LinearLayout contestantsContainer;
    /**
     * Keys are left-hand contestant names and values the matching right-hand names; the
     * LinkedHashMap's insertion order sets the row order.
     */
    public LinkedHashMap<String, String> namesOfAlreadyPairedContestants;
    public Context context;
    /**
     * Optional; dismiss calls it before the window goes away.
     */
    public DialogDismissListener dismissListener;

    public WhittlePollConfirmDialog(@NonNull final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the image, click link and target from AppSetup config keys and passes them to the
     * helper. It only works after onCreate has created imageActionHelper and found bannerImage,
     * since both are null before that.
     */
    public final void setupBanner() {

        String imageUrl = AppSetup.getString("ad_voting_register_medium_banner");
        String clickLink = AppSetup.getString("ad_voting_register_medium_click");
        String targetName = AppSetup.getString("ad_voting_register_medium_target");

        imageActionHelper.setBannerImage(bannerImage, imageUrl);

        imageActionHelper.setBannerClick(bannerImage, clickLink, targetName, Analytics.Action.AD_CLICK_REGISTER, "Medium Banner");
    }

    /**
     * Copies the current attributes first so that only the size changes: full screen width, height
     * wrapping the content. With no window it does nothing.
     */
    public final void applyWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window == null) {
            return;
        }

        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Inflates one view_pair_contestant row per entry, with the left name in the first text view
     * and the right name in the second. For example, {"A"→"B", "C"→"D"} gives rows A|B then C|D.
     * An empty map gives no rows but still sets up the banner.
     */
    public final void populateContestantNames() {
        for (Map.Entry<String, String> pair : namesOfAlreadyPairedContestants.entrySet()) {
            String leftContestant = pair.getKey();
            String rightContestant = pair.getValue();
            RelativeLayout contestantNames = (RelativeLayout) View.inflate(context, R.layout.view_pair_contestant, null);
            TextView leftNameTextView = contestantNames.findViewById(R.id.firstPairedContestantName);
            setNameText(leftNameTextView, leftContestant);
            TextView rightNameTextView = contestantNames.findViewById(R.id.secondPairedContestantName);
            setNameText(rightNameTextView, rightContestant);
            contestantsContainer.addView(contestantNames);
            contestantsContainer.requestLayout();
        }

        setupBanner();
    }

    public final void setNameText(TextView textView, String name) {
        textView.setText(name);
    }

    /**
     * The listener runs before super.dismiss, while the dialog is still showing, and it runs again
     * on every dismiss call, including the cancel button's.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tectonic_poll_whittle_confirm);
        contestantsContainer = findViewById(R.id.contestantsNamesContainer);
        bannerImage = findViewById(R.id.popup_banner);
        imageActionHelper = new ImageActionHelper(context);

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs once per dialog creation, so a later call to setNamesOfAlreadyPairedContestants
        // does not rebuild the rows.
        populateContestantNames();
    }

    public void setDialogDismissListener(DialogDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Comes after super.show, which runs onCreate on the first show; from then on the back key
        // cannot close the dialog, only the cancel button.
        setCancelable(false);
        applyWindowParams();

        if (getWindow() == null) {
            return;
        }
        // A transparent window background replaces the default dialog background, so only the
        // layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    public void setNamesOfAlreadyPairedContestants(LinkedHashMap<String, String> allPairs) {
        this.namesOfAlreadyPairedContestants = allPairs;
    }
}
