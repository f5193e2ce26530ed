/*
 * Post-registration screen that shows a thanks title, an HTML description and a button from
 * AppSetup strings, plus an optional banner and a logout control. Taps on the main button and on
 * the logout view go to two separate observers set by addObserver, and each observer receives null
 * arguments. The banner follows the same rule as the registration prompt: Picasso loads it only
 * when the tablet- or phone-specific image URL is non-empty, and tapping it tracks an analytics
 * event and opens a configured URL externally.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.Observer;

public class VoteThanksForRegistrationFragment extends Fragment {

    public Observer registrationObserver;
    public Observer logoutObserver;

    /**
     * Both observers are replaced together. Passing null for either one makes its control do
     * nothing when tapped.
     */
    public void addObserver(Observer registration, Observer logout) {
        this.registrationObserver = registration;
        this.logoutObserver = logout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrato_vote_auth0_thanks_for_registration_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.vote_register_thanks_title)).setText(AppSetup.getString("text_vote_registration_register_thanks_title"));
        ((TextView)view.findViewById(R.id.vote_register_thanks_info)).setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_thanks_desciption")));
        ((Button)view.findViewById(R.id.vote_register_thanks_button)).setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_thanks_button")));
        ((Button)view.findViewById(R.id.vote_register_thanks_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registrationObserver != null) {
                    registrationObserver.update(null, null);
                }
            }
        });

        String bannerUrl = AppSetup.getString(RMApplication.isTablet ? "text_vote_registration_thanks_banner_image_tablet" : "text_vote_registration_thanks_banner_image");
        // Without a banner URL the image view gets neither an image nor a click listener, and the
        // rest of the screen is unaffected.
        if (!TextUtils.isEmpty(bannerUrl)) {
            Picasso.with(getContext())
                    .load(UrlTools.fixUrl(bannerUrl))
                    .into((ImageView) view.findViewById(R.id.vote_register_thanks_banner));
            view.findViewById(R.id.vote_register_thanks_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same register-banner analytics event as the registration prompt, so
                    // banner clicks from both screens are recorded under one event.
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerClickRegister());
                    UrlTools.openUrlExternally(getActivity(), AppSetup.getString("text_vote_registration_thanks_banner_url"));
                }
            });
        }

        // The logout listener is attached regardless of the banner, so it works whether or not a
        // banner URL is configured.
        view.findViewById(R.id.vote_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutObserver != null) {
                    logoutObserver.update(null, null);
                }
            }
        });
    }
}
