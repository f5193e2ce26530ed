/*
 * Supplies a DynamicLinksHelper through Dagger by calling the CoreModule's
 * provideDynamicLinksHelper with an RMApplication. get() asks the held application provider for
 * that application on each call. It then passes the application to the static
 * provideDynamicLinksHelper, which can also be called directly with a module and an application
 * already in hand.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.links.DynamicLinksHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CoreModule_ProvideDynamicLinksHelperFactory implements Factory<DynamicLinksHelper> {
  public final CoreModule module;

  public final Provider<RMApplication> applicationProvider;

  public CoreModule_ProvideDynamicLinksHelperFactory(CoreModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DynamicLinksHelper get() {
    return provideDynamicLinksHelper(module, applicationProvider.get());
  }

  public static CoreModule_ProvideDynamicLinksHelperFactory create(CoreModule module,
      Provider<RMApplication> applicationProvider) {
    return new CoreModule_ProvideDynamicLinksHelperFactory(module, applicationProvider);
  }

  public static DynamicLinksHelper provideDynamicLinksHelper(CoreModule instance,
      RMApplication application) {
    // checkNotNullFromProvides throws here, so a null returned by the module never reaches a
    // consumer of DynamicLinksHelper.
    return Preconditions.checkNotNullFromProvides(instance.provideDynamicLinksHelper(application));
  }
}
