/*
 * Builds SettingsStorageRepository values. The constructor stores the module and an application
 * provider, and get() resolves the application and delegates to StorageModule through the static
 * helper, which forbids a null result.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideSettingsStorageRepositoryFactory implements Factory<SettingsStorageRepository> {
  public final StorageModule module;

  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideSettingsStorageRepositoryFactory(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SettingsStorageRepository get() {
    return provideSettingsStorageRepository(module, applicationProvider.get());
  }

  /**
   * Works the same as the constructor: it only wraps the two arguments and resolves nothing until
   * get() is called.
   */
  public static StorageModule_ProvideSettingsStorageRepositoryFactory create(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideSettingsStorageRepositoryFactory(module, applicationProvider);
  }

  public static SettingsStorageRepository provideSettingsStorageRepository(StorageModule instance,
      RMApplication application) {
    // Every module call passes through this check, whether it comes from get() or is made
    // directly.
    return Preconditions.checkNotNull(instance.provideSettingsStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
