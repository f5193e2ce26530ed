/*
 * Lets Dagger fill an AnonymousAuthFragment's mTopicsHelper field. injectMembers draws a
 * TopicsHelper from the held provider each time it runs and passes it to the static
 * injectMTopicsHelper. That method writes the field and can be called alone with a helper already
 * obtained.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class AnonymousAuthFragment_MembersInjector implements MembersInjector<AnonymousAuthFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public AnonymousAuthFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<AnonymousAuthFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new AnonymousAuthFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(AnonymousAuthFragment instance) {
    injectMTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.AnonymousAuthFragment.mTopicsHelper")
  public static void injectMTopicsHelper(AnonymousAuthFragment instance,
      TopicsHelper mTopicsHelper) {
    // A direct assignment, so mTopicsHelper must not be private and must keep the name recorded in
    // the annotation above.
    instance.mTopicsHelper = mTopicsHelper;
  }
}
