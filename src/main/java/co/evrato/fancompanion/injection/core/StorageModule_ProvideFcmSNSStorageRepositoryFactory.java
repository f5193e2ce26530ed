/*
 * Hands out FcmSNSStorageRepository instances by resolving the application from a provider and
 * calling StorageModule's matching method through the static helper. The helper is static so a
 * caller that already holds a module and an application can build the repository without a factory
 * object.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideFcmSNSStorageRepositoryFactory implements Factory<FcmSNSStorageRepository> {
  public final StorageModule module;

  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideFcmSNSStorageRepositoryFactory(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FcmSNSStorageRepository get() {
    // applicationProvider.get() runs before the module method, so if it fails, the module is never
    // called.
    return provideFcmSNSStorageRepository(module, applicationProvider.get());
  }

  public static StorageModule_ProvideFcmSNSStorageRepositoryFactory create(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideFcmSNSStorageRepositoryFactory(module, applicationProvider);
  }

  public static FcmSNSStorageRepository provideFcmSNSStorageRepository(StorageModule instance,
      RMApplication application) {
    // A null from the module method becomes a NullPointerException here rather than an injected
    // null.
    return Preconditions.checkNotNull(instance.provideFcmSNSStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
