/*
 * Registration prompt for voting. It fills a title, an HTML description and a button from AppSetup
 * strings, and passes button taps to a single observer. A banner image, chosen by whether the
 * device is a tablet, is loaded with Picasso when its URL is set. Tapping the banner records an
 * analytics event and opens a separately configured URL outside the app.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.Observer;

public class VoteLoginRegistrationFragment extends Fragment {

    public Observer observer;

    /**
     * Keeps only one observer; a later call replaces the earlier one.
     */
    public void addObserver(Observer observer) {
        this.observer = observer;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrato_vote_auth0_register_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.vote_register_title)).setText(AppSetup.getString("text_vote_registration_register_title"));
        // The title shrinks uniformly from 20sp down to 14sp in 1sp steps to fit its bounds. The
        // description below uses a range of 10sp to 16sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView)view.findViewById(R.id.vote_register_title)), 14, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        ((TextView)view.findViewById(R.id.vote_register_info)).setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_description")));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView)view.findViewById(R.id.vote_register_info)), 10, 16, 1, TypedValue.COMPLEX_UNIT_SP );
        ((Button)view.findViewById(R.id.vote_register_button)).setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_button")));
        ((Button)view.findViewById(R.id.vote_register_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before addObserver is called are ignored.
                if (observer != null) {
                    observer.update(null, null);
                }
            }
        });

        String bannerUrl = AppSetup.getString(RMApplication.isTablet ? "text_vote_registration_banner_image_tablet" : "text_vote_registration_banner_image");
        // With an empty URL the banner view is left without an image and without a click listener.
        if (!TextUtils.isEmpty(bannerUrl)) {
            Picasso.with(getContext())
                    .load(UrlTools.fixUrl(bannerUrl))
                    .into((ImageView) view.findViewById(R.id.vote_register_banner));
            view.findViewById(R.id.vote_register_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the external URL opens. It uses the same
                    // register-banner event as the thanks screen.
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerClickRegister());
                    UrlTools.openUrlExternally(getActivity(), AppSetup.getString("text_vote_registration_banner_url"));
                }
            });
        }
    }
}
