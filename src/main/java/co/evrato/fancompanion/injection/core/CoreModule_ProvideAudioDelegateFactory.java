/*
 * Supplies an AudioDelegate by calling CoreModule's no-argument provideAudioDelegate; get and the
 * static provideAudioDelegate do the same work, and the static form lets DaggerCoreComponent skip
 * creating a factory.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.util.AudioDelegate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideAudioDelegateFactory implements Factory<AudioDelegate> {
  public final CoreModule module;

  public CoreModule_ProvideAudioDelegateFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public AudioDelegate get() {
    return provideAudioDelegate(module);
  }

  public static CoreModule_ProvideAudioDelegateFactory create(CoreModule module) {
    return new CoreModule_ProvideAudioDelegateFactory(module);
  }

  public static AudioDelegate provideAudioDelegate(CoreModule instance) {
    // A null from the module becomes a NullPointerException carrying the given message.
    return Preconditions.checkNotNull(instance.provideAudioDelegate(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
