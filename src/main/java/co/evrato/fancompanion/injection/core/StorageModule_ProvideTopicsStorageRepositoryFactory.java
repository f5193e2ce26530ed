/*
 * Supplies TopicsStorageRepository by delegating to StorageModule with the application object.
 * get() resolves the dependency, the static helper makes the module call and throws
 * NullPointerException on a null return, and create() builds the factory without resolving
 * anything.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideTopicsStorageRepositoryFactory implements Factory<TopicsStorageRepository> {
  /**
   * The module whose provideTopicsStorageRepository method does the construction. Every get() call
   * on this factory uses this same instance.
   */
  public final StorageModule module;

  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideTopicsStorageRepositoryFactory(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TopicsStorageRepository get() {
    return provideTopicsStorageRepository(module, applicationProvider.get());
  }

  public static StorageModule_ProvideTopicsStorageRepositoryFactory create(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideTopicsStorageRepositoryFactory(module, applicationProvider);
  }

  public static TopicsStorageRepository provideTopicsStorageRepository(StorageModule instance,
      RMApplication application) {
    return Preconditions.checkNotNull(instance.provideTopicsStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
