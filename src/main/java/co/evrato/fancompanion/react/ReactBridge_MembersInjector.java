/*
 * Sets the audioDelegate field of a ReactBridge from an AudioDelegate provider. create and the
 * constructor only store the provider. Each injectMembers call asks the provider for a value and
 * hands it to injectAudioDelegate. That method assigns the field directly, so it can also be
 * called on its own with any value.
 */
package co.evrato.fancompanion.react;

import co.evrato.fancompanion.util.AudioDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReactBridge_MembersInjector implements MembersInjector<ReactBridge> {
  public final Provider<AudioDelegate> audioDelegateProvider;

  public ReactBridge_MembersInjector(Provider<AudioDelegate> audioDelegateProvider) {
    this.audioDelegateProvider = audioDelegateProvider;
  }

  public static MembersInjector<ReactBridge> create(Provider<AudioDelegate> audioDelegateProvider) {
    return new ReactBridge_MembersInjector(audioDelegateProvider);
  }

  @Override
  public void injectMembers(ReactBridge instance) {
    injectAudioDelegate(instance, audioDelegateProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.ReactBridge.audioDelegate")
  public static void injectAudioDelegate(ReactBridge instance, AudioDelegate audioDelegate) {
    instance.audioDelegate = audioDelegate;
  }
}
