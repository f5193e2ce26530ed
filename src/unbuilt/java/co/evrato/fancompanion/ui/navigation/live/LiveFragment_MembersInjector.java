/*
 * Lets Dagger fill a LiveFragment's topicsHelper field. injectMembers takes a TopicsHelper from
 * the held provider on each call and hands it to the static injectTopicsHelper. That method can
 * also be used alone with a helper already in hand.
 */
package co.evrato.fancompanion.ui.navigation.live;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LiveFragment_MembersInjector implements MembersInjector<LiveFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public LiveFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<LiveFragment> create(Provider<TopicsHelper> topicsHelperProvider) {
    return new LiveFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(LiveFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.live.LiveFragment.topicsHelper")
  public static void injectTopicsHelper(LiveFragment instance, TopicsHelper topicsHelper) {
    // The field is assigned directly rather than through a setter, so it must stay visible to this
    // package.
    instance.topicsHelper = topicsHelper;
  }
}
