/*
 * Runs the vote screen: it gets the user registered and signed in, then fills the container with
 * an open vote, a closed notice or a registration form, depending on the event's state and element
 * updates. onInit starts the flow. A stored ticket leads to registerWithUserId; otherwise the
 * registration form appears, and showVoteRegistrationCaptcha can feed a reCAPTCHA token to
 * registerWithToken. Both paths reach requestRegistrationTicket, which posts on a background
 * thread, stores the returned id and calls signIn. On success authenticated becomes true and
 * setEvent is replayed with the event stored earlier. Each show method posts to the UI thread,
 * replaces the container child and records it in detailFragment.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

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

/**
 * Vote fragment with LViS.
 *
 */
public class CaptchaVoteFragment extends BaseVoteFragment implements IEvratoVote {

    /**
     * Tag passed to every VoteLogger and Log call in this class.
     */
    public static final String TAG = CaptchaVoteFragment.class.getSimpleName();

    /**
     * Last event passed to setEvent, possibly null. It is stored even before sign-in so the
     * registration callbacks can replay setEvent with it once authenticated.
     */
    public Event event;

    /**
     * Progress overlay faded in by showProgress and out by hideProgress.
     */
    public View progressView;
    /**
     * Shown together with the progress overlay while disconnected and hidden again by
     * hideProgress.
     */
    public View noConnectionView;

    /**
     * Receives State.Open or State.Closed with a null Observable. showVoteOpen, showVoteClosed and
     * the FINISHED branch call it directly, so setStateListener must have run before any of them.
     */
    public Observer stateListener;

    /**
     * Dialog most recently built by showError; showError dismisses it before building a new one,
     * so only one error dialog from here is up at a time.
     */
    public AlertDialog errorDialog;
    /**
     * Becomes true only after a sign-in succeeds; until then setEvent only stores the event and
     * renders nothing.
     */
    public boolean authenticated;

    /**
     * Child currently placed in R.id.container by a show method; showProgress resets it to null
     * when it removes the child.
     */
    public ReactFragment detailFragment;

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

        DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
        if (daggerComponentFactory != null) {
            daggerComponentFactory.
                    initAppComponent().
                    inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_evrato_vote_captcha, container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        progressView = rootView.findViewById(R.id.progress);
        noConnectionView = rootView.findViewById(R.id.screen_no_connection);

        // The no-connection screen gets a different background drawable on tablets than on phones.
        if (RMApplication.isTablet) {
            noConnectionView.setBackgroundResource(R.drawable.vote_background_tablet);
        } else {
            noConnectionView.setBackgroundResource(R.drawable.vote_background_phone);
        }

        // init only writes a separator to the vote log; the registration flow itself starts from
        // onInit.
        init();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        VoteLogger.log(TAG, "connectionChanged connected=" + connected);

        if (!connected) {
            showProgress();
        } else {
            onInit();
        }
    }

    @Override
    public void setEvent(final Event event) {
        VoteLogger.log(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);

        this.event = event;

        if (!authenticated) {
            return;
        }

        if (event == null) {
            // With a signed-in user but no event, the closed screen is shown and the overlay is
            // removed.
            showVoteClosed();
            hideProgress();
            return;
        }

        // An event that is already subscribed is rendered from its current state. An unsubscribed
        // event gets the callback registered before subscribeToEvent runs, so updates that arrive right
        // after subscribing are not missed.
        if (event.isSubscribed()) {
            handleEventState(event.getState());
        } else {
            listenToEvent(event);
            subscribeToEvent(event);
        }
    }

    @Override
    public void setStateListener(Observer observer) {
        stateListener = observer;
    }

    @Override
    public void onInit() {
        boolean showVoteClosedPlaceholder = AppSetup.getBoolean("show_vote_closed_placeholder");

        VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showVoteClosedPlaceholder);

        if (showVoteClosedPlaceholder) {
            showVoteClosed();
            hideProgress();
            return;
        }

        // This key is the one requestRegistrationTicket writes after a successful signer response,
        // so after the first registration later runs skip the form and sign in directly.
        String userId = SecurePrefsTools.readString("key_registration_ticket");
        if (!TextUtils.isEmpty(userId)) {
            registerWithUserId(userId);
        } else {
            showVoteRegistration();
        }
    }

    public final void init() {
        VoteLogger.log(TAG, "// -----");
    }

    public final void subscribeToEvent(final Event event) {
        // Only failures change the screen here, through the error dialog; the rendering after a
        // successful subscribe comes from the callback registered by listenToEvent.
        VoteLogger.log(TAG, "subscribe event=" + event.getName());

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

    public final void handleEventState(Event.State state) {
        // Reads the vote element from the event field rather than from a parameter, so setEvent
        // must have stored the event first. Example: ACTIVE with a stopped poll shows the closed
        // screen, hides the overlay and still runs the trigger check. Any state other than the
        // three handled ones leaves the screen and the overlay untouched.
        switch (state) {
            case ACTIVE:
                FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                // A missing vote element is treated like a stopped one.
                if (voteElement == null || voteElement.isStopped()) {
                    showVoteClosed();
                } else {
                    showVoteOpen(event, voteElement);
                }
                // For ACTIVE, FINISHED and UPCOMING the progress view is hidden.
                hideProgress();

                VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE");
                // The same check also runs at the end of every element and state callback in
                // listenToEvent.
                checkRunningVoteTriggerElement(event, this);
                break;

            case FINISHED:
                showVoteClosed();
                hideProgress();
                // FINISHED notifies Closed directly here, and again from the runnable that
                // showVoteClosed posts, so the listener can receive Closed twice.
                stateListener.update(null, State.Closed);
                break;

            case UPCOMING:
                showVoteClosed();
                hideProgress();
                break;

            default:
                break;
        }
    }

    public final void listenToEvent(final Event event) {
        // onUpdated is left empty; only element publication, revocation, updates and state changes
        // affect the screen.
        VoteLogger.log(TAG, "listen event=" + event.getName());

        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
            }

            @Override
            public void onElementPublished(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());

                // Elements outside the user's subscribed topics are ignored completely, including
                // the trigger check below.
                if (!topicsHelper.hasSubscribedTopics(element, event)) {
                    return;
                }

                // A published trigger element leaves the screen as it is. Any other published
                // element re-renders the event's current vote element, which need not be the
                // published one.
                if (!LViSBridge.isVoteTriggerElement(element)) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                    if (voteElement != null) {
                        showVoteOpen(event, voteElement);
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished");

                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onElementRevoked(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());

                // The comparison uses object identity. findShowingElement returns null unless a
                // VoteFragment is showing, so revocations while the closed or registration screen
                // is up never change the screen.
                if (element == findShowingElement()) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);

                    if (voteElement != null) {
                        showVoteOpen(event, voteElement);
                    } else {
                        showVoteClosed();
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked");

                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onElementUpdated(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());

                // An update re-renders only when it is the current vote element itself, compared
                // by identity. If the event has no vote element, any update switches to the closed
                // screen.
                FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                if (voteElement != null) {
                    if (voteElement == element) {
                        showVoteOpen(event, voteElement);
                    }
                } else {
                    showVoteClosed();
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated");

                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onStateChanged(Event.State state) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
                // For ACTIVE the trigger check runs twice: once inside handleEventState and once
                // more here.
                handleEventState(state);

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged");

                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }
        });
    }

    public final void registerWithUserId(final String userId) {
        // The stored registration id is appended to the signer URL in place of a captcha token. On
        // failure the error dialog appears and the user is sent back to the registration form.
        VoteLogger.log(TAG, "registerWithUserId");

        requestRegistrationTicket(userId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                authenticated = true;
                // Replays setEvent with the stored event now that authenticated is true; this call
                // arrives on the background thread that requestRegistrationTicket started.
                setEvent(event);
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                showVoteRegistration();
            }
        });
    }

    @Override
    public void showVoteOpen(@NotNull final Event event, @NotNull final FlexiPoll element) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());

        // Calls reach here from network and event callbacks that can arrive after detach, when
        // getActivity would return null. Such calls are dropped.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoteFragment voteFragment;

                    if (LViSBridge.isCompositeVoteElement(element)) {
                        CompositeVoteFragment compositeVoteFragment = new CompositeVoteFragment();
                        compositeVoteFragment.setSlaveElements(VoteHelper.getSlaveElements(event, element));

                        voteFragment = compositeVoteFragment;

                    } else {
                        voteFragment = new VoteFragment();
                    }

                    voteFragment.setRootViewColor(android.R.color.transparent);
                    // The cast requires the host activity to be a HomeActivity.
                    voteFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
                    voteFragment.setData(event, element);
                    voteFragment.setIsVote(true);

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.container, voteFragment, VoteFragment.class.getSimpleName());
                    // Allowing state loss lets the replacement go through even when a callback
                    // lands after the activity has saved its state.
                    ft.commitAllowingStateLoss();

                    detailFragment = voteFragment;

                    stateListener.update(null, State.Open);

                    // Makes the vote screen switch to closed when the poll reports that its
                    // element stopped.
                    bindExternalObserver(voteFragment);
                }
            });
        }
    }

    @Override
    public void showVoteClosed() {
        VoteLogger.log(TAG, "showVoteClosed");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoteClosedFragment voteClosedFragment = new VoteClosedFragment();
                    voteClosedFragment.setRootViewColor(android.R.color.transparent);
                    voteClosedFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.container, voteClosedFragment, VoteClosedFragment.class.getSimpleName());
                    ft.commitAllowingStateLoss();

                    detailFragment = voteClosedFragment;

                    stateListener.update(null, State.Closed);
                }
            });
        }
    }

    public final void showVoteRegistration() {
        // Shows the registration form through the VoteRegistrationCaptcha React component; unlike
        // the other screens it sends nothing to stateListener.
        VoteLogger.log(TAG, "showVoteRegistration");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoteRegistrationFragment registrationFragment = new VoteRegistrationFragment();
                    registrationFragment.setReactComponentName("VoteRegistrationCaptcha");
                    registrationFragment.setRootViewColor(android.R.color.transparent);
                    registrationFragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.container, registrationFragment, VoteRegistrationFragment.class.getSimpleName());
                    ft.commitAllowingStateLoss();

                    detailFragment = registrationFragment;
                }
            });
        }
    }

    public final void showProgress() {
        // Besides fading in the overlay and the no-connection screen, it removes whatever child is
        // in the container, so the next render starts from an empty container.
        VoteLogger.log(TAG, "showProgress");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, true);
                    showNoConnection();

                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        CaptchaVoteFragment.this.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        detailFragment = null;
                    }
                }
            });
        }
    }

    public final void hideProgress() {
        // Leaves the container child in place; it only hides the overlay and the no-connection
        // screen.
        VoteLogger.log(TAG, "hideProgress");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, false);
                    hideNoConnection();
                }
            });
        }
    }

    public final void showNoConnection() {
        // The view is null until onViewCreated has run, hence the check.
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideNoConnection() {
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.GONE);
        }
    }

    public final void showError(final String error) {
        // Runs on the UI thread because most callers are background callbacks; it does nothing
        // once the fragment is detached.
        VoteLogger.log(TAG, "showError error=" + error);

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater li = getLayoutInflater();

                    // Not cancelable, so the button is the only way to close the dialog.
                    errorDialogBuilder.setCancelable(false);

                    View contentView = li.inflate(R.layout.dialog_error, null);

                    TextView title = (TextView) contentView.findViewById(R.id.title);
                    TextView text = (TextView) contentView.findViewById(R.id.text);

                    Button button = (Button) contentView.findViewById(R.id.button);

                    title.setText(R.string.theme_localizable_error_string);
                    text.setText(error);
                    button.setText(R.string.theme_localizable_ok_string);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field at click time, which by then holds the dialog
                            // created below.
                            errorDialog.dismiss();
                        }
                    });

                    errorDialogBuilder.setView(contentView);

                    errorDialog = errorDialogBuilder.create();
                    // The window animation and transparent background are set after create, so the
                    // window exists, and before show.
                    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();

                    // The width is adjusted after show.
                    GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
                }
            });
        }
    }

    public final Element findShowingElement() {
        // Returns the element of a showing VoteFragment, or null for any other screen or no
        // screen.
        Fragment fragment = getShowingFragment();

        if (fragment == null) {
            return null;
        }

        if (fragment instanceof VoteFragment) {
            return ((VoteFragment) fragment).getElement();
        }

        return null;
    }

    @Override
    public ReactFragment getDetailFragment() {
        return detailFragment;
    }

    public final void bindExternalObserver(VoteFragment voteFragment) {
        // Replaces any observer already set on the given VoteFragment.
        voteFragment.externalObserver = new PollFragment.ExternalObserver() {

            @Override
            public void onElementStopped() {
                showVoteClosed();
            }
        };
    }

    public void showVoteRegistrationCaptcha() {

        // The site key comes from AppSetup. A non-empty token goes on to registerWithToken; an
        // empty token or a failure is only logged, and the registration screen stays as it is.
        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(AppSetup.getString("android_recaptcha_site_key"))
                .addOnSuccessListener(
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                String userResponseToken = response.getTokenResult();
                                if (!userResponseToken.isEmpty()) {
                                    Log.d(TAG, "onSuccess userResponseToken received");
                                    registerWithToken(userResponseToken);
                                }
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // For an ApiException the numeric status code is turned into its readable
                        // name through CommonStatusCodes before logging.
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            Log.e(TAG, "Error: " + CommonStatusCodes
                                    .getStatusCodeString(statusCode));
                        } else {
                            // A different, unknown type of error occurred.
                            Log.e(TAG, "Error: " + e.getMessage());
                        }
                    }
                });
    }


    public final void registerWithToken(final String token) {
        // Same outcome handling as registerWithUserId, but the suffix sent to the signer is the
        // fresh reCAPTCHA token.
        VoteLogger.log(TAG, "registerWithToken");

        requestRegistrationTicket(token, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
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

    public final void requestRegistrationTicket(final String userId, final ResultCallback callback) {
        // Posts an empty JSON object to the signer URL with the id or token appended, and waits
        // for the answer on a new thread so the network call stays off the UI thread. The callback
        // is invoked on that thread.
        VoteLogger.log(TAG, "register");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<Integer, String> result = HttpTools.httpPostExtra(
                            AppSetup.getString("android_recaptcha_signer_url") + userId,
                            new JSONObject().toString());
                    int resultCode = result.first;
                    String response = result.second;
                    VoteLogger.log(TAG, "register result: " + resultCode);
                    // The body is parsed as JSON before the status code is checked, so a non-JSON
                    // error body throws and ends in the catch below.
                    JSONObject resultObject = new JSONObject(response);
                    // Both conditions are needed. Example: HTTP 200 with success=false, or any
                    // code of 400 or above, sends the raw body to onFailure.
                    if (resultCode < 400 && resultObject.getBoolean("success")) {
                        String id = resultObject.getString("id");
                        long timecode = resultObject.getLong("timecode");
                        String signature = resultObject.getString("signature");

                        // The id is saved before sign-in, so it stays stored even if the login
                        // then fails; the next onInit still takes the registerWithUserId path.
                        SecurePrefsTools.writeString("key_registration_ticket", id);
                        signIn(id, timecode, signature, callback);
                    } else {
                        // todo: localize and check
                        callback.onFailure(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Some exceptions have a null message, so toString is used as the fallback
                    // text.
                    callback.onFailure(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }).start();
    }

    public final void signIn(String regId, long timecode, String signature, final ResultCallback callback) {
        // Hands the signer's id, timecode and signature to User.login and adapts its result for
        // the given callback.
        VoteLogger.log(TAG, "signIn" + "");

        User.login(regId, timecode, signature, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                // The login error detail is replaced with a generic localized string. getString
                // needs the fragment to be attached, so a login result that arrives after detach
                // passes the raw error instead.
                callback.onFailure(isAdded() ? getString(R.string.theme_localizable_generic_error_string) : error);
            }

            @Override
            public void onSuccess(Object result) {
                // The login result is dropped; callers only learn that sign-in succeeded.
                callback.onSuccess(null);
            }
        });
    }
}
