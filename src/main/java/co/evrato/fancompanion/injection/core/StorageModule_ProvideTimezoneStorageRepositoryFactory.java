/*
 * Produces TimezoneStorageRepository objects on demand from StorageModule and the application.
 * Nothing is built at construction. Each get() resolves the application, calls the module through
 * the static helper and returns whatever that call yields, with null rejected.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideTimezoneStorageRepositoryFactory implements Factory<TimezoneStorageRepository> {
  public final StorageModule module;

  /**
   * Read on each get(), so this provider decides whether the same application object is reused.
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideTimezoneStorageRepositoryFactory(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TimezoneStorageRepository get() {
    return provideTimezoneStorageRepository(module, applicationProvider.get());
  }

  public static StorageModule_ProvideTimezoneStorageRepositoryFactory create(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideTimezoneStorageRepositoryFactory(module, applicationProvider);
  }

  public static TimezoneStorageRepository provideTimezoneStorageRepository(StorageModule instance,
      RMApplication application) {
    // Once it is non-null, the module's return value is passed back unchanged.
    return Preconditions.checkNotNull(instance.provideTimezoneStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
