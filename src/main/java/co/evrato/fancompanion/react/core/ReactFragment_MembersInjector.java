/*
 * Sets ReactFragment.audioDelegate, the field ReactFragment releases in onPause, from a provider.
 * injectMembers takes one value from the provider on each call and passes it to
 * injectAudioDelegate, which assigns it directly. ReactFragment only injects when onCreate finds a
 * component factory, so the field can still be null afterwards.
 */
package co.evrato.fancompanion.react.core;

import co.evrato.fancompanion.util.AudioDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReactFragment_MembersInjector implements MembersInjector<ReactFragment> {
  public final Provider<AudioDelegate> audioDelegateProvider;

  public ReactFragment_MembersInjector(Provider<AudioDelegate> audioDelegateProvider) {
    this.audioDelegateProvider = audioDelegateProvider;
  }

  public static MembersInjector<ReactFragment> create(Provider<AudioDelegate> audioDelegateProvider) {
    return new ReactFragment_MembersInjector(audioDelegateProvider);
  }

  @Override
  public void injectMembers(ReactFragment instance) {
    injectAudioDelegate(instance, audioDelegateProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragment.audioDelegate")
  public static void injectAudioDelegate(ReactFragment instance, AudioDelegate audioDelegate) {
    instance.audioDelegate = audioDelegate;
  }
}
