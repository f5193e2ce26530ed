/*
 * Supplies a DataStorageRepository by passing an AndroidResourceManager, not the application, to
 * StorageModule, so a resource manager must be resolvable first; that is the type
 * StorageModule_ProvideAndroidResourceManagerFactory produces. get() resolves that dependency from
 * its provider on every call and routes it through the static helper, which fails on null.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.util.AndroidResourceManager;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideDataStorageRepositoryFactory implements Factory<DataStorageRepository> {
  public final StorageModule module;

  public final Provider<AndroidResourceManager> androidResourceManagerProvider;

  public StorageModule_ProvideDataStorageRepositoryFactory(StorageModule module,
      Provider<AndroidResourceManager> androidResourceManagerProvider) {
    this.module = module;
    this.androidResourceManagerProvider = androidResourceManagerProvider;
  }

  @Override
  public DataStorageRepository get() {
    // The module method runs once per get(). Whether the resource manager is shared across calls
    // depends only on the provider given to the constructor.
    return provideDataStorageRepository(module, androidResourceManagerProvider.get());
  }

  public static StorageModule_ProvideDataStorageRepositoryFactory create(StorageModule module,
      Provider<AndroidResourceManager> androidResourceManagerProvider) {
    return new StorageModule_ProvideDataStorageRepositoryFactory(module, androidResourceManagerProvider);
  }

  public static DataStorageRepository provideDataStorageRepository(StorageModule instance,
      AndroidResourceManager androidResourceManager) {
    return Preconditions.checkNotNull(instance.provideDataStorageRepository(androidResourceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
