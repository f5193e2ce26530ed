/*
 * Supplies an AdvertisingDelegate to Dagger by asking CoreModule's provideAdvertisingDelegate for
 * one, fed with a DataStorageRepository pulled from a Provider. The factory can be used through
 * create and get, or its static provideAdvertisingDelegate can be called directly, as
 * DaggerCoreComponent does before caching the result in its own field.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideAdvertisingDelegateFactory implements Factory<AdvertisingDelegate> {
  public final CoreModule module;

  public final Provider<DataStorageRepository> dataStorageRepositoryProvider;

  public CoreModule_ProvideAdvertisingDelegateFactory(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider) {
    this.module = module;
    this.dataStorageRepositoryProvider = dataStorageRepositoryProvider;
  }

  @Override
  public AdvertisingDelegate get() {
    // Each get asks the provider again, so whether the repository is shared depends on that
    // provider.
    return provideAdvertisingDelegate(
        module, dataStorageRepositoryProvider.get());
  }

  public static CoreModule_ProvideAdvertisingDelegateFactory create(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider) {
    return new CoreModule_ProvideAdvertisingDelegateFactory(
        module, dataStorageRepositoryProvider);
  }

  public static AdvertisingDelegate provideAdvertisingDelegate(
      CoreModule instance,
      DataStorageRepository dataStorageRepository) {
    // Throws NullPointerException with the quoted message if the module method returns null, so
    // callers never receive null.
    return Preconditions.checkNotNull(instance.provideAdvertisingDelegate(
        dataStorageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
