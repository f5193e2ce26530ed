/*
 * Supplies an AgeGateRepository by calling StorageModule's no-argument provideAgeGateRepository.
 * DaggerCoreComponent calls the static method directly on each getAgeGateRepository call and,
 * unlike its other storage repositories, does not cache the result.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AgeGateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageModule_ProvideAgeGateRepositoryFactory implements Factory<AgeGateRepository> {
  public final StorageModule module;

  public StorageModule_ProvideAgeGateRepositoryFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public AgeGateRepository get() {
    return provideAgeGateRepository(module);
  }

  public static StorageModule_ProvideAgeGateRepositoryFactory create(StorageModule module) {
    return new StorageModule_ProvideAgeGateRepositoryFactory(module);
  }

  public static AgeGateRepository provideAgeGateRepository(StorageModule instance) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAgeGateRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
