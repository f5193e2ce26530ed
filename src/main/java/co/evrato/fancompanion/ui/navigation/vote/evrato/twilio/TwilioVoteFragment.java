/*
 * Hosts the voting screen by swapping one child fragment in R.id.container between a registration
 * form, a closed placeholder and an open vote, with a progress overlay above them. onInit either
 * shows the placeholder or signs in with a stored ticket. registerUser posts that ticket on a
 * worker thread, signIn finishes the login, and on success the fragment is marked authenticated
 * and the stored event is replayed through setEvent. setEvent then handles the event state at
 * once, or registers an Event.Callback and subscribes. Each UI change runs through runOnUiThread
 * and is skipped once the fragment is detached.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteRegistrationFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.BaseVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import java.util.Observer;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

public class TwilioVoteFragment extends BaseVoteFragment implements IEvratoVote {
    public static final String TAG = TwilioVoteFragment.class.getSimpleName();

    /**
     * Overlay faded in while the connection is down and faded out once a vote state is shown; it
     * is set in onViewCreated, so the show and hide helpers rely on the view existing.
     */
    public View progressView;
    /**
     * Holds the most recent error dialog so a new error can dismiss the old one, and so the OK
     * button closes whichever dialog is current.
     */
    public AlertDialog errorDialog;
    /**
     * Last event passed to setEvent, kept even while unauthenticated so a later successful native
     * sign-in can replay it; handleEventState reads this field rather than taking the event as a
     * parameter.
     */
    public Event    event;
    /**
     * Stays false until registerUserFromNative succeeds; while false, setEvent only records the
     * event and changes no UI.
     */
    public boolean  authenticated;
    /**
     * Receives Open and Closed reports; it is dereferenced without a null check, so
     * setStateListener must run before any vote state is shown.
     */
    public Observer stateListener;
    /**
     * Child currently placed in R.id.container, or null after showProgress removes it.
     */
    public ReactFragment detailFragment;

    /**
     * Filled in during onAttach, so it is null before the fragment is attached; showVoteOpen and
     * listenToEvent call it directly.
     */
    @Inject
    public TopicsHelper topicsHelper;

    @NotNull
    @Override
    public TopicsHelper getTopicsHelper() {
        return topicsHelper;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Injection happens only when the application's component factory already exists;
        // otherwise topicsHelper stays unset.
        DaggerComponentFactory daggerFactory = RMApplication.daggerComponentFactory;
        if (daggerFactory != null)
            daggerFactory.initAppComponent().inject(this);
    }

    @Override
    public ReactFragment getDetailFragment() {
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evrato_vote_twillio,
                container, false);
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        // progressView is looked up here, after the view is inflated, so the progress helpers must
        // not run before this point.
        super.onViewCreated(view, savedInstanceState);
        //get UI
        progressView = view.findViewById(R.id.progress);
        //init
        init();
    }

    /**
     * Only writes a log separator; it sets up no state.
     */
    public final void init() {
        VoteLogger.log(TAG, "// -----");
    }

    /************************************************************************************/
    // region HELPERS

    public final void showProgress() {
        VoteLogger.log(TAG, "showProgress");
        // getActivity() is null once the fragment is detached, so every UI helper checks isAdded
        // first and silently does nothing otherwise.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, true);
                    // Disconnecting also drops whatever vote, closed or registration child is
                    // showing, so a reconnect rebuilds it from scratch through onInit.
                    Fragment fragment =
                            getChildFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        // Committing with state loss allowed keeps the transaction from throwing
                        // when it runs after the activity has saved its state; the cost is that
                        // the change may not survive a restore.
                        getChildFragmentManager().beginTransaction().remove(fragment)
                                .commitAllowingStateLoss();
                        detailFragment = null;
                    }
                }
            });
        }
    }

    public final void hideProgress() {
        VoteLogger.log(TAG, "hideProgress");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, false);
                }
            });
        }
    }

    public final void showVoteRegistration() {
        VoteLogger.log(TAG, "showVoteRegistration");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() { @Override public void run() {
                VoteRegistrationFragment detailFragment = new VoteRegistrationFragment();
                // The same fragment class can render different screens, and this component name
                // selects the registration one.
                detailFragment.setReactComponentName("VoteRegistrationTwilio");
                detailFragment.setRootViewColor(android.R.color.transparent);
                // The cast requires the host activity to be a HomeActivity, and the same holds in
                // showVoteClosed and showVoteOpen.
                detailFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.container, detailFragment,
                        VoteRegistrationFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
                // The outer field is set explicitly because the local variable of the same name
                // shadows it inside the runnable.
                TwilioVoteFragment.this.detailFragment = detailFragment;
            }});
        }
    }

    @Override
    public void showVoteClosed() {
        VoteLogger.log(TAG, "showVoteClosed");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() { @Override public void run() {
                //create dummy empty detail fragment (show when event is stopped)
                VoteClosedFragment detailFragment = new VoteClosedFragment();
                detailFragment.setRootViewColor(android.R.color.transparent);
                detailFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.container, detailFragment,
                        VoteClosedFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
                TwilioVoteFragment.this.detailFragment = detailFragment;
                // The Closed report is sent on the UI thread after the transaction is committed,
                // each time this placeholder is shown.
                stateListener.update(null, IEvratoVote.State.Closed);
            }});
        }
    }


    @Override
    public void showVoteOpen(@NotNull final Event event, @NotNull final FlexiPoll element) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());
        // If the user has no subscribed topics for this element and event, nothing is replaced and
        // whatever child is showing stays on screen.
        if (isAdded() && topicsHelper.hasSubscribedTopics(element, event)) {
            getActivity().runOnUiThread(new Runnable() { @Override public void run() {
                //create detail fragment
                VoteFragment detailFragment;
                // Composite elements get a CompositeVoteFragment that also carries the event's
                // slave elements; any other element gets a plain VoteFragment.
                if (LViSBridge.isCompositeVoteElement(element)) {
                    detailFragment = new CompositeVoteFragment();
                    ((CompositeVoteFragment) detailFragment).setSlaveElements(VoteHelper.getSlaveElements(event, element));
                } else {
                    detailFragment = new VoteFragment();
                }
                detailFragment.setRootViewColor(android.R.color.transparent);
                detailFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
                detailFragment.setData(event, element);
                // Marks this poll as a vote, as opposed to an ordinary poll shown by the same
                // fragment type.
                detailFragment.setIsVote(true);

                //show detail fragment
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.container, detailFragment,
                        VoteFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
                TwilioVoteFragment.this.detailFragment = detailFragment;
                stateListener.update(null, IEvratoVote.State.Open);
                // The stop hook is attached after the replace, so a poll stopped on the server
                // swaps this child for the closed placeholder.
                bindVoteFragment(detailFragment);
            }});
        }
    }

    public final void bindVoteFragment(final VoteFragment detailFragment) {
        // Any observer already set on this VoteFragment is replaced.
        detailFragment.externalObserver = new PollFragment.ExternalObserver() {
            @Override
            public void onElementStopped() {
                showVoteClosed();
            }
        };
    }

    public final void showError(final String error) {
        VoteLogger.log(TAG, "showError error=" + error);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //close previous dialog
                    if (errorDialog != null) {
                        // Dismissing first keeps at most one error dialog on screen when errors
                        // arrive back to back.
                        errorDialog.dismiss();
                    }

                    //create dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater factory = getLayoutInflater();
                    // Not cancelable, so back or an outside tap does not close it; only the OK
                    // button does.
                    builder.setCancelable(false);
                    View dialogView = factory.inflate(R.layout.dialog_error, null);

                    //get UI
                    TextView title  = dialogView.findViewById(R.id.title);
                    TextView text   = dialogView.findViewById(R.id.text);
                    Button   button = dialogView.findViewById(R.id.button);

                    //configure UI
                    title .setText(R.string.theme_localizable_error_string);
                    text  .setText(error);
                    button.setText(R.string.theme_localizable_ok_string);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This reads the field when the button is clicked, which is the dialog
                            // created just below.
                            errorDialog.dismiss();
                        }
                    });

                    //show dialog
                    builder.setView(dialogView);
                    errorDialog = builder.create();
                    // The window animation and background are set before show() so the first
                    // appearance already uses them.
                    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();
                    // Applied after show() because the dialog's window layout is in place by then.
                    GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
                }
            });
        }
    }
    // endregion

    /************************************************************************************/
    // region IEvratoVote

    @Override
    public void setEvent(Event event) {
        // The event is stored before the authentication check so registerUserFromNative can pass
        // the same event back in later.
        VoteLogger.log(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);
        this.event = event;
        if (!authenticated) {
            return;
        }
        if (event == null) {
            // A null event means there is nothing to vote on, so the closed placeholder replaces
            // the progress overlay.
            showVoteClosed();
            hideProgress();
        } else {
            // An event that is already subscribed has a current state to act on. Otherwise the
            // callback is registered before subscribing, so the notifications the subscription
            // triggers reach it.
            if (event.isSubscribed()) {
                //handle state immediately
                handleEventState(event.getState());
            } else {
                //listen to the event, we'll be notified when it's subscribed
                listenToEvent(event);
                //subscribe to the event
                subscribeToEvent(event);
            }
        }
    }

    @Override
    public void setStateListener(Observer listener) {
        this.stateListener = listener;
    }

    // endregion

    /************************************************************************************/
    // region AbstractConnection

    @Override
    public void onInit() {
        // When the placeholder flag is set, the fragment shows Closed and never signs in. As a
        // result authenticated stays false and setEvent changes no UI.
        boolean showVoteClosedPlaceholder = AppSetup.getBoolean("show_vote_closed_placeholder");
        VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showVoteClosedPlaceholder);
        if (showVoteClosedPlaceholder) {
            showVoteClosed();
            hideProgress();
        } else {
            // A non-empty stored ticket skips the registration form and signs in directly; an
            // empty or missing one shows the form.
            String ticket = SecurePrefsTools.readString("key_registration_ticket");
            if (!TextUtils.isEmpty(ticket)) {
                registerUserFromNative(ticket);
            } else {
                showVoteRegistration();
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        VoteLogger.log(TAG, "connectionChanged connected=" + connected);
        // Losing the connection shows progress and drops the child. Regaining it reruns onInit,
        // which signs in again with the stored ticket.
        if (!connected) {
            showProgress();
        } else {
            onInit();
        }
    }

    /**
     * Entry point for a ticket submitted from the registration form. Success only notifies the
     * bridge and does not set authenticated or replay the event, unlike registerUserFromNative.
     */
    public void registerUserFromReactNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromReactNative");
        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                RMApplication.reactBridge.sendLoginSuccess();
            }

            @Override
            public void onFailure(String error) {
                // On failure the error dialog is shown and the registration form is put back so
                // the user can try another ticket; registerUserFromNative reacts the same way.
                showError(error);
                showVoteRegistration();
            }
        });
    }

    public final void registerUserFromNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromNative");
        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The flag is set before setEvent so the replayed event passes its authentication
                // check. If no event has arrived yet, the null event shows the closed placeholder.
                authenticated = true;
                setEvent(event);
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                showVoteRegistration();
            }
        });
    }

    // endregion

    /************************************************************************************/
    // region LViS events

    public final void subscribeToEvent(final Event event) {
        VoteLogger.log(TAG, "subscribe event=" + event.getName());
        // Success is only logged. State and element changes arrive through the callback that
        // listenToEvent registered, and failure shows an error dialog.
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailure(String error) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailure error=" + error);
                showError(error);
            }
        });
    }

    public final void listenToEvent(final Event event) {
        // Without subscribed topics no callback is registered, so this event never drives the UI.
        // setEvent still subscribes to it.
        if (!topicsHelper.hasSubscribedTopics(event)) return;
        VoteLogger.log(TAG, "listen event=" + event.getName());
        // Every handler except onUpdated ends with checkRunningVoteTriggerElement, whatever branch
        // it took.
        Event.Callback callback = new Event.Callback() {
            @Override
            public void onStateChanged(Event.State state) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
                handleEventState(state);
                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged");
                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onUpdated() {}

            @Override
            public void onElementPublished(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
                // Elements outside the user's subscribed topics are ignored completely, including
                // the trigger check at the end.
                if (!topicsHelper.hasSubscribedTopics(element, event)) return;

                // Trigger elements do not open a vote here. For any other element, the event's
                // current vote element, if there is one, is shown.
                if (!LViSBridge.isVoteTriggerElement(element)) {
                    FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                    if (pollElement != null) {
                        showVoteOpen(event, pollElement);
                    }
                }
                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished");
                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onElementUpdated(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                if (pollElement != null) {
                    // The updated element is compared by identity. An update to another element
                    // while a vote element exists changes nothing, while having no vote element at
                    // all closes the vote.
                    if (pollElement == element) {
                        showVoteOpen(event, pollElement);
                    }
                } else {
                    showVoteClosed();
                }
                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated");
                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onElementRevoked(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
                // Only revoking the element currently on screen matters; a VoteFragment then falls
                // back to the event's next vote element or to the closed placeholder.
                if (element == getShowingVoteElement()) {
                    FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                    if (pollElement != null) {
                        showVoteOpen(event, pollElement);
                    } else {
                        showVoteClosed();
                    }
                }
                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked");
                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }
        };

        // The callback is added to the event, and the shown code never removes it.
        event.registerCallback(callback);
    }

    public final void handleEventState(Event.State state) {
        // A state not handled by these cases leaves the UI and the progress overlay as they are.
        switch (state) {
            case ACTIVE:
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                // A poll that exists but is stopped counts as closed. For example, ACTIVE with a
                // stopped poll shows the placeholder.
                if (pollElement != null && !pollElement.isStopped()) {
                    showVoteOpen(event, pollElement);
                } else {
                    showVoteClosed();
                }
                hideProgress();
                VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE");
                checkRunningVoteTriggerElement(event, this);
                break;
            case UPCOMING:
                // An event that has not started yet shows the closed placeholder but reports
                // nothing extra to the listener.
                showVoteClosed();
                hideProgress();
                break;
            case FINISHED:
                showVoteClosed();
                // showVoteClosed already reports Closed on the UI thread, so FINISHED reports it
                // twice; progress is hidden here.
                stateListener.update(null, IEvratoVote.State.Closed);
                hideProgress();
                break;
        }
    }

    /**
     * Helper method.  Will return the voting element that the fragment is currently using
     * based on the current state of the fragment.
     */
    @Nullable
    public final Element getShowingVoteElement() {
        // Returns null when no child is shown or the child is not a VoteFragment. A
        // CompositeVoteFragment is a VoteFragment, so it counts.
        Fragment voteFragment = getShowingFragment();
        if (voteFragment != null && voteFragment instanceof VoteFragment) {
            return ((VoteFragment) voteFragment).getElement();
        }
        return null;
    }

    // endregion

    /************************************************************************************/
    // region Voting and registration

    public final void registerUser(final String ticket, final ResultCallback callback) {
        VoteLogger.log(TAG, "registerUser");
        // The network call runs on a new thread, and both callback methods are invoked from that
        // thread or from the login callback, not necessarily on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is the configured base, a slash, the project UUID and "/sign".
                    final String registerUrl = AppSetup.getString("url_vote_registration_welcome_title")
                            + "/" + LViS.getInstance().getProjectUuid() + "/sign";

                    JSONObject json = new JSONObject();
                    // The request body is a single JSON object holding the ticket.
                    json.put("ticket", ticket);

                    // result.first is the HTTP status and result.second is the response body.
                    Pair<Integer, String> result = HttpTools.httpPostExtra(registerUrl, json.toString());
                    // the response body carries the login signature, so only the status is logged
                    VoteLogger.log(TAG, "registerUser result=" + result.first);

                    // The body is parsed in both branches, so a non-JSON body throws and ends in
                    // the catch.
                    json = new JSONObject(result.second);

                    // A status below 400, such as 200, carries the sign-in fields. A status such
                    // as 401 or 500 goes to the error branch.
                    if (result.first < 400) {
                        String  userId    = json.getString("user_id");
                        long    timestamp = json.getLong  ("timestamp");
                        String  signature = json.getString("signature");
                        signIn(userId, timestamp, signature, callback);
                    } else {
                        String code = json.getString("code");
                        String message = json.getString("message");
                        // Only error code "16" clears the stored ticket; the next onInit then
                        // finds it empty and shows the registration form.
                        if (code.equals("16")) {
                            //reset the stored ticket
                            SecurePrefsTools.writeString("key_registration_ticket", "");
                        }
                        // The server's message text is what showError displays to the user.
                        callback.onFailure(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing JSON key or a failed request also ends here, and the exception
                    // message passed on may be null.
                    callback.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    public final void signIn(String userId, long timestamp, String signature, final ResultCallback callback) {
        VoteLogger.log(TAG, "signIn");
        User.login(userId, timestamp, signature, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The login result is dropped, and callers receive null on success.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String error) {
                // Any login failure text is replaced by the generic localized error; once the
                // fragment is detached the original error text is passed on instead.
                Context context = getContext();
                callback.onFailure(context != null
                        ? context.getString(R.string.theme_localizable_generic_error_string) : error);
            }
        });
    }

    // endregion
}
