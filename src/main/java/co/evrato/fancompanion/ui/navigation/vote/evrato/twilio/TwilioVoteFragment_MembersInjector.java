/*
 * Supplies TwilioVoteFragment with its TopicsHelper. injectMembers asks the held provider for an
 * instance on each call and passes it to the static injectTopicsHelper, which assigns it to the
 * fragment's public topicsHelper field. TwilioVoteFragment.onAttach reaches this through the app
 * component's inject call.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings("KotlinInternal")
public final class TwilioVoteFragment_MembersInjector implements MembersInjector<TwilioVoteFragment> {
  /**
   * Source of the TopicsHelper, queried on every injection rather than once in the constructor.
   */
  public final Provider<TopicsHelper> topicsHelperProvider;

  public TwilioVoteFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<TwilioVoteFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new TwilioVoteFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(TwilioVoteFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment.topicsHelper")
  public static void injectTopicsHelper(TwilioVoteFragment instance, TopicsHelper topicsHelper) {
    // This plain assignment replaces any TopicsHelper the fragment already holds.
    instance.topicsHelper = topicsHelper;
  }
}
