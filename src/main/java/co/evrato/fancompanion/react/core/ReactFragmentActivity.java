/*
 * Base for activities that host ReactFragments, holding the five injected delegates they share and
 * a stream of LViS-close events. The fields are public and stay null until
 * DaggerAppComponent.inject runs for the activity. Being a PublishSubject, the stream delivers a
 * value only to subscribers that joined before it was sent.
 */
package co.evrato.fancompanion.react.core;

import androidx.appcompat.app.AppCompatActivity;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;

/**
 * Activity that hosts ReactFragments (they tell React Native themselves when they pause and resume).
 * Subclasses inject the fields below (ReactFragmentActivity_MembersInjector) before super.onCreate.
 */
public abstract class ReactFragmentActivity extends AppCompatActivity {

    @Inject
    public AdvertisingDelegate advertisingDelegate;
    @Inject
    public AudioDelegate audioDelegate;
    @Inject
    public AgeGateRepository ageGateRepository;
    @Inject
    public FeatureCheckerDelegate featureCheckerDelegate;
    @Inject
    public VideoplayerHelper videoplayerHelper;

    /**
     * The LViS-close stream that BaseLViSRelatedFragment subscribes to, to subscribe to LViS again.
     */
    public final PublishSubject<Boolean> lvisOnCloseSubject = PublishSubject.create();

    /**
     * Returns the injected field as it is, which is null before injection.
     */
    public VideoplayerHelper getVideoplayerHelper() {
        return videoplayerHelper;
    }
}
