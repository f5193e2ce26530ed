/*
 * Fills the @Inject fields of the app's activities, fragments and push registration service,
 * taking every object from the CoreComponent handed to the Builder. Each inject method calls the
 * core getters at that moment and sets the results through the members injectors or directly on
 * public fields, so the core component alone decides how long each object lives. Every value
 * passes a null check that throws with NON_NULL's message, so a null from the core fails at
 * injection instead of later when the field is used. Build it with
 * builder().coreComponent(core).build().
 */
package co.evrato.fancompanion.injection;

import co.evrato.fancompanion.injection.core.CoreComponent;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.core.ReactFragmentActivity;
import co.evrato.fancompanion.react.core.ReactFragmentActivity_MembersInjector;
import co.evrato.fancompanion.react.core.ReactFragment_MembersInjector;
import co.evrato.fancompanion.services.fcm.FcmRegistrationIntentService;
import co.evrato.fancompanion.services.fcm.FcmRegistrationIntentService_MembersInjector;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.HomeActivity_MembersInjector;
import co.evrato.fancompanion.ui.SplashActivity;
import co.evrato.fancompanion.ui.SplashActivity_MembersInjector;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment;
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicFragment;

import dagger.internal.Preconditions;

/**
 * Component over CoreComponent: every binding comes from the core component's getters, so the two
 * graphs share the core singletons. LatestFragment, TectonicFragment and DiscoverSeeAllFragment
 * have no members injector of their own and get their fields set here.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Message for the NullPointerException that Preconditions.checkNotNull throws when a core getter
   * returns null during injection.
   */
  private static final String NON_NULL = "Cannot return null from a non-@Nullable component method";

  /**
   * Every inject method reads from this field; build() passes in the one the Builder checked.
   */
  public final CoreComponent coreComponent;

  public DaggerAppComponent(CoreComponent coreComponent) {
    this.coreComponent = coreComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ReactFragment fragment) {
    ReactFragment_MembersInjector.injectAudioDelegate(fragment, Preconditions.checkNotNull(coreComponent.getAudioDelegate(), NON_NULL));
  }

  @Override
  public void inject(ReactFragmentActivity activity) {
    // Sets all five fields ReactFragmentActivity declares; subclasses injected through this
    // component call this first, as inject(HomeActivity) does.
    ReactFragmentActivity_MembersInjector.injectAdvertisingDelegate(activity, Preconditions.checkNotNull(coreComponent.getAdvertisingDelegate(), NON_NULL));
    ReactFragmentActivity_MembersInjector.injectAudioDelegate(activity, Preconditions.checkNotNull(coreComponent.getAudioDelegate(), NON_NULL));
    ReactFragmentActivity_MembersInjector.injectAgeGateRepository(activity, Preconditions.checkNotNull(coreComponent.getAgeGateRepository(), NON_NULL));
    ReactFragmentActivity_MembersInjector.injectFeatureCheckerDelegate(activity, Preconditions.checkNotNull(coreComponent.getFeatureCheckerDelegate(), NON_NULL));
    ReactFragmentActivity_MembersInjector.injectVideoplayerHelper(activity, Preconditions.checkNotNull(coreComponent.getVideoplayerHelper(), NON_NULL));
  }

  @Override
  public void inject(FcmRegistrationIntentService service) {
    // The push registration service gets its SNS manager and time zones helper here rather than
    // through any activity.
    FcmRegistrationIntentService_MembersInjector.injectFcmSNSManager(service, Preconditions.checkNotNull(coreComponent.getFcmSNSManager(), NON_NULL));
    FcmRegistrationIntentService_MembersInjector.injectTimeZonesHelper(service, Preconditions.checkNotNull(coreComponent.getTimeZonesHelper(), NON_NULL));
  }

  @Override
  public void inject(HomeActivity activity) {
    // The inherited fields first, as HomeActivity_MembersInjector sets them.
    inject((ReactFragmentActivity) activity);
    HomeActivity_MembersInjector.injectTopicsHelper(activity, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(SplashActivity activity) {
    SplashActivity_MembersInjector.injectTimeZonesHelper(activity, Preconditions.checkNotNull(coreComponent.getTimeZonesHelper(), NON_NULL));
    SplashActivity_MembersInjector.injectFeatureCheckerDelegate(activity, Preconditions.checkNotNull(coreComponent.getFeatureCheckerDelegate(), NON_NULL));
  }

  @Override
  public void inject(RecommendedVideosFragment recommendedVideosFragment) {
    // Every fragment that filters content uses this same getTopicsHelper getter; whether they
    // share one instance is up to the core component.
    RecommendedVideosFragment_MembersInjector.injectTopicsHelper(recommendedVideosFragment, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(DevMenuFragment fragment) {
    DevMenuFragment_MembersInjector.injectMTopicsSubscriptionManager(fragment, Preconditions.checkNotNull(coreComponent.getTopicsSubscriptionManager(), NON_NULL));
  }

  @Override
  public void inject(DiscoverFragment discoverFragment) {
    DiscoverFragment_MembersInjector.injectTopicsHelper(discoverFragment, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(DiscoverSeeAllFragment discoverSeeAllFragment) {
    // Set on the public field itself, as in LatestFragment and TectonicFragment, because these
    // classes have no members injector; the field must stay public and non-final for this to
    // compile.
    discoverSeeAllFragment.topicsHelper = Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL);
  }

  @Override
  public void inject(LatestFragment fragment) {
    // LatestFragment gets three fields here at once, so renaming or hiding any of them in
    // LatestFragment needs the same change here.
    fragment.advertisingDelegate = Preconditions.checkNotNull(coreComponent.getAdvertisingDelegate(), NON_NULL);
    fragment.topicsHelper = Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL);
    fragment.videoplayerHelper = Preconditions.checkNotNull(coreComponent.getVideoplayerHelper(), NON_NULL);
  }

  @Override
  public void inject(Auth0VoteFragment fragment) {
    Auth0VoteFragment_MembersInjector.injectTopicsHelper(fragment, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(CaptchaVoteFragment fragment) {
    CaptchaVoteFragment_MembersInjector.injectTopicsHelper(fragment, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(TwilioVoteFragment fragment) {
    TwilioVoteFragment_MembersInjector.injectTopicsHelper(fragment, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), NON_NULL));
  }

  @Override
  public void inject(TectonicFragment fragment) {
    // TectonicFragment needs only the advertising delegate, set directly like LatestFragment's
    // fields.
    fragment.advertisingDelegate = Preconditions.checkNotNull(coreComponent.getAdvertisingDelegate(), NON_NULL);
  }

  /**
   * Builder requires the core component before build().
   */
  public static final class Builder {
    /**
     * Stays null until coreComponent(...) is called; build() throws an IllegalStateException
     * naming CoreComponent if it is still null.
     */
    public CoreComponent coreComponent;

    public Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      // A null argument throws a NullPointerException at once, before build() is ever reached.
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public AppComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      // Each build() returns a new component over the same core, so components built from one core
      // share its objects.
      return new DaggerAppComponent(coreComponent);
    }
  }
}
