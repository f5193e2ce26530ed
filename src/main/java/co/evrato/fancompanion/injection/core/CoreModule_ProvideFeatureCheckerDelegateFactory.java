/*
 * Supplies a FeatureCheckerDelegate built by CoreModule from a DataStorageRepository and the
 * RMApplication, each taken from its own Provider. The static provideFeatureCheckerDelegate holds
 * the real work, so it can be called without a factory instance, as DaggerCoreComponent does on
 * every request for this type; get only resolves the two providers and forwards to it.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideFeatureCheckerDelegateFactory implements Factory<FeatureCheckerDelegate> {
  public final CoreModule module;

  public final Provider<DataStorageRepository> dataStorageRepositoryProvider;

  public final Provider<RMApplication> applicationProvider;

  public CoreModule_ProvideFeatureCheckerDelegateFactory(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.dataStorageRepositoryProvider = dataStorageRepositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FeatureCheckerDelegate get() {
    // The repository provider is resolved before the application provider, matching the argument
    // order of the module method.
    return provideFeatureCheckerDelegate(
        module, dataStorageRepositoryProvider.get(), applicationProvider.get());
  }

  public static CoreModule_ProvideFeatureCheckerDelegateFactory create(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<RMApplication> applicationProvider) {
    return new CoreModule_ProvideFeatureCheckerDelegateFactory(
        module, dataStorageRepositoryProvider, applicationProvider);
  }

  public static FeatureCheckerDelegate provideFeatureCheckerDelegate(
      CoreModule instance,
      DataStorageRepository dataStorageRepository,
      RMApplication application) {
    // Rejects a null result with NullPointerException rather than passing it on.
    return Preconditions.checkNotNull(instance.provideFeatureCheckerDelegate(
        dataStorageRepository, application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
