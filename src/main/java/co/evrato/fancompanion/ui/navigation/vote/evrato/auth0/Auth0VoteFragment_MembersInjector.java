/*
 * Dagger member injector for Auth0VoteFragment. It holds a provider of TopicsHelper and, on each
 * injectMembers call, asks the provider for an instance and assigns it to the fragment's
 * topicsHelper field.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class Auth0VoteFragment_MembersInjector implements MembersInjector<Auth0VoteFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public Auth0VoteFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<Auth0VoteFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new Auth0VoteFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(Auth0VoteFragment instance) {
    // The provider is queried on every call, so whether injected fragments share one TopicsHelper
    // depends on the provider's scope.
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment.topicsHelper")
  public static void injectTopicsHelper(Auth0VoteFragment instance, TopicsHelper topicsHelper) {
    instance.topicsHelper = topicsHelper;
  }
}
