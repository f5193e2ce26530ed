/*
 * Fills the six dependency fields of a HomeActivity from Dagger providers. The constructor and the
 * create factory only store the providers, and nothing is fetched until injectMembers runs.
 * injectMembers calls get() on each provider once per call and assigns the results in a fixed
 * order. Five of the values are passed to static inject methods of
 * ReactFragmentActivity_MembersInjector, while topicsHelper is assigned here through
 * injectTopicsHelper.
 */
package co.evrato.fancompanion.ui;

import co.evrato.fancompanion.react.core.ReactFragmentActivity_MembersInjector;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * Each provider field is final and set once in the constructor, so one injector reuses the same
   * providers for every activity instance it injects.
   */
  public final Provider<AdvertisingDelegate> advertisingDelegateProvider;

  public final Provider<AudioDelegate> audioDelegateProvider;

  public final Provider<AgeGateRepository> ageGateRepositoryProvider;

  public final Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider;

  public final Provider<VideoplayerHelper> videoplayerHelperProvider;

  public final Provider<TopicsHelper> topicsHelperProvider;

  public HomeActivity_MembersInjector(
      Provider<AdvertisingDelegate> advertisingDelegateProvider,
      Provider<AudioDelegate> audioDelegateProvider,
      Provider<AgeGateRepository> ageGateRepositoryProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider,
      Provider<VideoplayerHelper> videoplayerHelperProvider,
      Provider<TopicsHelper> topicsHelperProvider) {
    this.advertisingDelegateProvider = advertisingDelegateProvider;
    this.audioDelegateProvider = audioDelegateProvider;
    this.ageGateRepositoryProvider = ageGateRepositoryProvider;
    this.featureCheckerDelegateProvider = featureCheckerDelegateProvider;
    this.videoplayerHelperProvider = videoplayerHelperProvider;
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<AdvertisingDelegate> advertisingDelegateProvider,
      Provider<AudioDelegate> audioDelegateProvider,
      Provider<AgeGateRepository> ageGateRepositoryProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider,
      Provider<VideoplayerHelper> videoplayerHelperProvider,
      Provider<TopicsHelper> topicsHelperProvider) {
    // Returns a new injector on every call and keeps no cache; it is equivalent to calling the
    // public constructor with the same arguments.
    return new HomeActivity_MembersInjector(advertisingDelegateProvider, audioDelegateProvider, ageGateRepositoryProvider, featureCheckerDelegateProvider, videoplayerHelperProvider, topicsHelperProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // The first five values go through ReactFragmentActivity_MembersInjector rather than being
    // assigned here, so any change to those fields has to be matched there.
    ReactFragmentActivity_MembersInjector.injectAdvertisingDelegate(instance, advertisingDelegateProvider.get());
    ReactFragmentActivity_MembersInjector.injectAudioDelegate(instance, audioDelegateProvider.get());
    ReactFragmentActivity_MembersInjector.injectAgeGateRepository(instance, ageGateRepositoryProvider.get());
    ReactFragmentActivity_MembersInjector.injectFeatureCheckerDelegate(instance, featureCheckerDelegateProvider.get());
    ReactFragmentActivity_MembersInjector.injectVideoplayerHelper(instance, videoplayerHelperProvider.get());
    // topicsHelper is handled last and is the only field that this class writes itself.
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  /**
   * The field is assigned directly, so HomeActivity.topicsHelper must stay non-private and in this
   * package, and the annotation string must be renamed together with the field.
   */
  @InjectedFieldSignature("co.evrato.fancompanion.ui.HomeActivity.topicsHelper")
  public static void injectTopicsHelper(HomeActivity instance, TopicsHelper topicsHelper) {
    instance.topicsHelper = topicsHelper;
  }
}
