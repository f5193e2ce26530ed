/*
 * Sets the timeZonesHelper and featureCheckerDelegate fields of a SplashActivity from two Dagger
 * providers. The providers are stored at construction and queried only inside injectMembers, once
 * each per call, with timeZonesHelper first.
 */
package co.evrato.fancompanion.ui;

import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  public final Provider<TimeZonesHelper> timeZonesHelperProvider;

  public final Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider;

  public SplashActivity_MembersInjector(
      Provider<TimeZonesHelper> timeZonesHelperProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider) {
    this.timeZonesHelperProvider = timeZonesHelperProvider;
    this.featureCheckerDelegateProvider = featureCheckerDelegateProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<TimeZonesHelper> timeZonesHelperProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider) {
    return new SplashActivity_MembersInjector(timeZonesHelperProvider, featureCheckerDelegateProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // get() is called on every injectMembers call, so whether two activities share one helper
    // depends on the provider's binding and not on this class.
    injectTimeZonesHelper(instance, timeZonesHelperProvider.get());
    injectFeatureCheckerDelegate(instance, featureCheckerDelegateProvider.get());
  }

  /**
   * This is public and static, so a single field can be set without an injector instance. The
   * direct assignment requires the field to be non-private and in the same package.
   */
  @InjectedFieldSignature("co.evrato.fancompanion.ui.SplashActivity.featureCheckerDelegate")
  public static void injectFeatureCheckerDelegate(SplashActivity instance,
      FeatureCheckerDelegate featureCheckerDelegate) {
    instance.featureCheckerDelegate = featureCheckerDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.SplashActivity.timeZonesHelper")
  public static void injectTimeZonesHelper(SplashActivity instance, TimeZonesHelper timeZonesHelper) {
    // The annotation string has to keep naming this exact field if the field is renamed.
    instance.timeZonesHelper = timeZonesHelper;
  }
}
