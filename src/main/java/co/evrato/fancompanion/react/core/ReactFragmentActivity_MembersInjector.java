/*
 * Fills five fields of a ReactFragmentActivity, namely the advertising, audio, age gate, feature
 * checking and video player helpers, from matching providers. create and the constructor only keep
 * the providers, in the order given. injectMembers then calls get once on each provider and passes
 * the result to the matching static method, in the order the fields are declared. Each static
 * method assigns one field directly and can be called on its own with any value.
 */
package co.evrato.fancompanion.react.core;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReactFragmentActivity_MembersInjector implements MembersInjector<ReactFragmentActivity> {
  public final Provider<AdvertisingDelegate> advertisingDelegateProvider;

  public final Provider<AudioDelegate> audioDelegateProvider;

  public final Provider<AgeGateRepository> ageGateRepositoryProvider;

  public final Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider;

  public final Provider<VideoplayerHelper> videoplayerHelperProvider;

  /**
   * Stores each provider without calling it, so no dependency is built until injectMembers runs.
   */
  public ReactFragmentActivity_MembersInjector(Provider<AdvertisingDelegate> advertisingDelegateProvider, Provider<AudioDelegate> audioDelegateProvider, Provider<AgeGateRepository> ageGateRepositoryProvider, Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider, Provider<VideoplayerHelper> videoplayerHelperProvider) {
    this.advertisingDelegateProvider = advertisingDelegateProvider;
    this.audioDelegateProvider = audioDelegateProvider;
    this.ageGateRepositoryProvider = ageGateRepositoryProvider;
    this.featureCheckerDelegateProvider = featureCheckerDelegateProvider;
    this.videoplayerHelperProvider = videoplayerHelperProvider;
  }

  /**
   * Static factory with the constructor's parameter order; it only forwards to the constructor.
   */
  public static MembersInjector<ReactFragmentActivity> create(Provider<AdvertisingDelegate> advertisingDelegateProvider, Provider<AudioDelegate> audioDelegateProvider, Provider<AgeGateRepository> ageGateRepositoryProvider, Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider, Provider<VideoplayerHelper> videoplayerHelperProvider) {
    return new ReactFragmentActivity_MembersInjector(advertisingDelegateProvider, audioDelegateProvider, ageGateRepositoryProvider, featureCheckerDelegateProvider, videoplayerHelperProvider);
  }

  /**
   * Gets a value from every provider on each call; whether that is a new object or a shared one
   * depends on how each provider is set up.
   */
  @Override
  public void injectMembers(ReactFragmentActivity instance) {
    injectAdvertisingDelegate(instance, advertisingDelegateProvider.get());
    injectAudioDelegate(instance, audioDelegateProvider.get());
    injectAgeGateRepository(instance, ageGateRepositoryProvider.get());
    injectFeatureCheckerDelegate(instance, featureCheckerDelegateProvider.get());
    injectVideoplayerHelper(instance, videoplayerHelperProvider.get());
  }

  /**
   * The annotation names the field this method writes, and the value is assigned exactly as
   * passed.
   */
  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.advertisingDelegate")
  public static void injectAdvertisingDelegate(ReactFragmentActivity instance, AdvertisingDelegate advertisingDelegate) {
    instance.advertisingDelegate = advertisingDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.audioDelegate")
  public static void injectAudioDelegate(ReactFragmentActivity instance, AudioDelegate audioDelegate) {
    instance.audioDelegate = audioDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.ageGateRepository")
  public static void injectAgeGateRepository(ReactFragmentActivity instance, AgeGateRepository ageGateRepository) {
    instance.ageGateRepository = ageGateRepository;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.featureCheckerDelegate")
  public static void injectFeatureCheckerDelegate(ReactFragmentActivity instance, FeatureCheckerDelegate featureCheckerDelegate) {
    instance.featureCheckerDelegate = featureCheckerDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.videoplayerHelper")
  public static void injectVideoplayerHelper(ReactFragmentActivity instance, VideoplayerHelper videoplayerHelper) {
    instance.videoplayerHelper = videoplayerHelper;
  }
}
