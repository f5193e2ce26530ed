/*
 * Runs the vote panel's sign-in chain and then shows the vote for the current Event. Auth0 web
 * login yields credentials, which are saved and decoded to get the user's subject id and
 * email-verified claim. A background request to the signer endpoint trades the access token for a
 * user id, timestamp and signature, which User.login uses to start the session. After that,
 * setEvent and the LViS event callbacks choose among the open-vote, closed-vote and error screens.
 * Each screen method swaps the single child in R.id.container on the UI thread and does nothing
 * when the fragment is not added.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.BaseVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.GAVoteErrorsTracker;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.HttpTools;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SecureCredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.jwt.JWT;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.VoidCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * State such as authenticated, userId, event and detailFragment is read and written from Auth0
 * callbacks, the signing worker thread and LViS event callbacks, while every screen change is
 * posted through runOnUiThread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Auth0VoteFragment extends BaseVoteFragment implements IEvratoVote {

	/**
	 * Used as the log tag for every VoteLogger line, so one grep follows a whole sign-in attempt.
	 */
	public static final String TAG = Auth0VoteFragment.class.getSimpleName();

	/**
	 * Each constant holds the AppSetup key of its message text, and every constant uses one shared
	 * title key. The constant's name is what showError sends to the errors tracker, and the button
	 * options are chosen per constant. SignerInternal and SignerUnknown share a message key, so
	 * they look the same to the user and differ only in tracking.
	 */
	public enum VoteError {
		// ---------------------------------------------------------------------
		// Registration
		RegistrationLogin("text_vote_error_login_or_registration"),
		RegistrationTokenRetrieval("text_vote_error_token_retrieval"),
		RegistrationTokenSaving("text_vote_error_token_saving"),
		RegistrationTokenParsing("text_vote_error_token_parsing"),
		// ---------------------------------------------------------------------
		// Signer
		SignerTokenInvalid("text_vote_error_token_invalid"),
		SignerTokenExpired("text_vote_error_token_expired"),
		SignerEmailNotConfirmed("text_vote_error_email_not_confirmed"),
		SignerTooManyRegistrationAttempts("text_vote_error_too_many_registration_attempts"),
		SignerInvalidUserId("text_vote_error_invalid_user_id"),
		SignerUserDoesntExist("text_vote_error_user_does_not_exist"),
		SignerInternal("text_vote_error_signature_retrieval"),
		/**
		 * Fallback in showSignerError for any response code not mapped there, e.g. 502 or 503.
		 */
		SignerUnknown("text_vote_error_signature_retrieval"),
		// ---------------------------------------------------------------------
		// App
		AppEmailNotConfirmed("text_vote_error_email_not_confirmed"),
		/**
		 * Raised when the email_verified claim cannot be read as a boolean, including when it is
		 * absent.
		 */
		AppEmailValidation("text_vote_error_email_validation"),
		/**
		 * Raised for any exception on the signing thread, not only JSON parsing: network, asset
		 * lookup and storage failures land here too.
		 */
		AppSignatureParsing("text_vote_error_signature_parsing"),
		/**
		 * Raised when User.login rejects the signed triple from the signer.
		 */
		EnmasseSessionSigningError("text_vote_error_session_signing"),
		AppEventSubscription("text_vote_error_event_subscription"),
		/**
		 * The only error whose single option runs no action.
		 */
		AppLogOut("text_vote_error_logout");

		public final String messageKey;

		VoteError(String messageKey) {
			this.messageKey = messageKey;
		}

		/**
		 * The title key is the same for every constant, so only the message text tells the errors
		 * apart.
		 */
		public String getTitleKey() {
			return "text_vote_error_alert_title";
		}

		public String getMessageKey() {
			return messageKey;
		}
	}

	/**
	 * Injected in onAttach. It stays null when no component factory exists at attach time.
	 */
	@Inject public TopicsHelper topicsHelper;

	/**
	 * Created on first use by getAuth0. It stays null while the fragment has no context.
	 */
	public Auth0 auth0;
	/**
	 * Built once by getCredentialsManager. It holds the Auth0 credentials between launches, which
	 * is what lets autoLogin skip the browser.
	 */
	public SecureCredentialsManager credentialsManager;

	/**
	 * Shown by showProgress and hidden by each screen method right after it swaps the child
	 * fragment.
	 */
	public View progressView;

	/**
	 * Only the logout confirmation uses this. It is kept so a second showLogOutAlert dismisses the
	 * first instead of stacking two dialogs.
	 */
	public AlertDialog dialog;

	/**
	 * The "sub" claim of the Auth0 access token, set in parseCredentials. It is the key for
	 * ExternalIdentitiesStorage and the external identity handed to the vote screen, not the
	 * signer-issued user id.
	 */
	public String userId;
	/**
	 * Subject ids whose holder tapped continue on the thanks screen. Only this in-memory set
	 * decides between thanks and AppEmailNotConfirmed, so a new fragment instance starts empty and
	 * shows thanks again.
	 */
	public Set<String> registeredUserIds = new HashSet<>();

	/**
	 * The child currently in the container. showProgress sets it to null when it removes that
	 * child.
	 */
	public Fragment detailFragment;

	/**
	 * The last event passed to setEvent, kept even while unauthenticated so signIn can replay it
	 * once the session exists.
	 */
	public Event event;

	/**
	 * Receives IEvratoVote.State values. showVoteOpen and showVoteClosed call it without a null
	 * check, so setStateListener must run before any vote screen is shown.
	 */
	public Observer stateObserver;
	/**
	 * Set to true only in signIn's success callback and back to false after a logout succeeds. It
	 * gates setEvent and every LViS event callback.
	 */
	public boolean authenticated;

	/**
	 * Created in onViewCreated and used by showError for every error shown.
	 */
	public GAVoteErrorsTracker errorsTracker;
	/**
	 * Cache for getAuth0Data, read once from the LViS assets.
	 */
	public String auth0Data;

	@Nullable
	@Override
	public Fragment getDetailFragment() {
		return detailFragment;
	}

	@NonNull
	@Override
	public TopicsHelper getTopicsHelper() {
		return topicsHelper;
	}

	/**
	 * Injection runs here, before any view exists, so topicsHelper is ready by the time event
	 * callbacks can fire.
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		if(RMApplication.daggerComponentFactory != null) {
			RMApplication.daggerComponentFactory.initAppComponent().inject(this);
		}
	}

	/**
	 * A reconnect restarts the whole chain from onInit: the placeholder check, then stored
	 * credentials. A disconnect removes the current child and leaves only the spinner.
	 */
	@Override
	public void onConnectionChanged(boolean connected) {
		VoteLogger.log(TAG, "onConnectionChanged connected=" + connected);
		if(connected) {
			onInit();
		} else {
			showProgress();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_evrato_vote_auth0, container, false);
	}

	/**
	 * Views are bound first so progressView exists before any screen method hides it. Sign-in is
	 * not started here but in onInit.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews(view);
		initErrorsTracker();
	}

	/**
	 * When the AppSetup placeholder flag is on, no login is attempted. The closed screen is shown
	 * and authenticated stays false, so later setEvent calls only store the event.
	 */
	@Override
	public void onInit() {

		boolean showPlaceholder = AppSetup.getBoolean("show_vote_closed_placeholder");
		VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showPlaceholder);
		if(showPlaceholder) {
			showVoteClosed();
			return;
		}

		autoLogin();
	}

	/**
	 * The event is stored before the authentication check so signIn can replay it. For an event
	 * that is not yet subscribed, the callback is registered before the subscribe request, and
	 * rendering then comes from those callbacks. A null event after sign-in means there is nothing
	 * to vote on, so the closed screen is shown.
	 */
	@Override
	public void setEvent(Event event) {
		VoteLogger.log(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);
		this.event = event;

		if(!authenticated) return;

		if(event == null) {
			showVoteClosed();
			return;
		}

		if(event.isSubscribed()) {
			handleEventState(event.getState());
		} else {
			listenToEvent(event);
			subscribeToEvent(event);
		}
	}

	@Override
	public void setStateListener(Observer observer) {
		stateObserver = observer;
	}

	/**
	 * Clears the Auth0 browser session first. Local credentials are cleared only when that
	 * succeeds, so a failed logout keeps the stored login and shows AppLogOut. Most error screens
	 * offer this as their login-or-register-again button.
	 */
	public void logOut() {
		// Nothing to do without an attached activity
		if(getActivity() == null) return;

		VoteLogger.log(TAG, "logOut");

		// Uses the same scheme resource as openRegistrationLogin so the browser returns to this
		// app after logout.
		String scheme = getString(R.string.com_auth0_scheme);
		WebAuthProvider.logout(getAuth0())
				.withScheme(scheme)
				.start(getActivity(), new VoidCallback() {
					@Override
					public void onSuccess(Void payload) {
						authenticated = false;
						clearLocalCredentials();
						showRegistrationOrLoginScreen();
					}

					@Override
					public void onFailure(Auth0Exception error) {
						showError(VoteError.AppLogOut);
					}
				});
	}

	/**
	 * Asks for confirmation before logOut. It is reached from the thanks screen's second action,
	 * and because the dialog is not cancelable only its two buttons close it.
	 */
	public void showLogOutAlert() {
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(dialog != null) dialog.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					LayoutInflater inflater = getLayoutInflater();

					builder.setCancelable(false);
					// Inflated without a parent because the dialog supplies the window that hosts
					// it.
					View alertView = inflater.inflate(R.layout.dialog_notification, null);
					final Button ok = alertView.findViewById(R.id.ok);
					final Button cancel = alertView.findViewById(R.id.cancel);

					TextView title = alertView.findViewById(R.id.title);
					TextView text = alertView.findViewById(R.id.text);
					title.setText(AppSetup.getString("text_vote_logout_alert_title"));
					text.setText(AppSetup.getString("text_vote_logout_alert_message"));
					ok.setText(AppSetup.getString("text_vote_logout_alert_ok_button"));
					cancel.setText(AppSetup.getString("text_vote_logout_alert_cancel_button"));

					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							logOut();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					builder.setView(alertView);
					dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
					dialog.show();

					GlobalHelper.fixDialogWidth(getContext(), dialog);
				}
			});
		}
	}

	/**
	 * On tablets the container is narrowed to the menu background width and the tablet background
	 * view is shown; on phones only the phone background view is shown.
	 */
	public final void setupViews(View view) {
		progressView = view.findViewById(R.id.progress);

		// Tablet optimization
		if(RMApplication.isTablet) {
			// Set the container width to the menu background width
			int menuBgWidth = (int)getResources().getDimension(R.dimen.menu_bg_width);
			// The cast needs the container's parent to be a RelativeLayout in this layout.
			RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)((FrameLayout)view.findViewById(R.id.container)).getLayoutParams();
			frameParams.width = menuBgWidth;

			view.setBackgroundResource(R.drawable.menu_background_tablet);
			View rightBg = view.findViewById(R.id.tablet_items_bg);
			rightBg.setVisibility(View.VISIBLE);
		} else {
			View rightBg = view.findViewById(R.id.phone_items_bg);
			rightBg.setVisibility(View.VISIBLE);
		}
	}

	public final void initErrorsTracker() {

		// The tracking id comes from AppSetup, so error reports go wherever the app setup points
		// them.
		String trackingId = AppSetup.getString("text_vote_error_reports_ga_id");
		errorsTracker = new GAVoteErrorsTracker(getContext(), trackingId);
		// A divider in the log that marks a fresh view and tracker, to separate runs when reading
		// logs.
		VoteLogger.log(TAG, "// -----");
	}

	/**
	 * Without valid stored credentials the user gets the login screen and no network call is made.
	 * With them, the browser is skipped and the chain resumes at fetchCredentials.
	 */
	public final void autoLogin() {
		boolean hasValidCredentials = getCredentialsManager().hasValidCredentials();
		VoteLogger.log(TAG, "loginAutomatically hasValidCredentials=" + hasValidCredentials);
		if(!hasValidCredentials) {
			showRegistrationOrLoginScreen();
			return;
		}

		// Obtain the existing credentials
		fetchCredentials();
	}

	/**
	 * Opens Auth0 login in the browser with the audience and scope from resources. On success the
	 * credentials are saved and then parsed. Both failure overloads end in RegistrationLogin,
	 * whose only option logs out.
	 */
	public final void openRegistrationLogin() {
		// Nothing to do without an attached activity
		if(getActivity() == null) return;

		VoteLogger.log(TAG, "openRegistrationLoginWebPage");

		String scheme = getString(R.string.com_auth0_scheme);
		String audience = getString(R.string.com_auth0_audience);
		String scope = getString(R.string.com_auth0_scope);
		WebAuthProvider.login(getAuth0())
				.withScheme(scheme)
				.withAudience(audience)
				.withScope(scope)
				.start(getActivity(), new AuthCallback() {
					@Override
					public void onFailure(@NonNull Dialog dialog) {
						VoteLogger.log(TAG, "openRegistrationLoginWebPage onFailure");
						showError(VoteError.RegistrationLogin);
					}

					@Override
					public void onSuccess(@NonNull Credentials credentials) {
						VoteLogger.log(TAG, "openRegistrationLoginWebPage onSuccess");
						// Shown before saving so the login screen is removed while the rest of the
						// chain runs.
						showProgress();
						try {
							VoteLogger.log(TAG, "saveCredentials");
							// Saving comes before parsing so a later autoLogin can reuse these
							// credentials. A failed save stops the chain before any signer
							// request.
							getCredentialsManager().saveCredentials(credentials);
						} catch(Exception exception) {
							showError(VoteError.RegistrationTokenSaving);
							return;
						}
						parseCredentials(credentials);
					}

					@Override
					public void onFailure(AuthenticationException exception) {
						VoteLogger.log(TAG, "openRegistrationLoginWebPage onFailure exception=" + exception);
						showError(VoteError.RegistrationLogin);
					}
				});
	}

	/**
	 * Serves both autoLogin and the try-again option of most errors. It never opens the browser,
	 * and on success it resumes at parseCredentials.
	 */
	public final void fetchCredentials() {
		VoteLogger.log(TAG, "getCredentials");
		getCredentialsManager().getCredentials(new BaseCallback<Credentials, CredentialsManagerException>() {
			@Override
			public void onSuccess(Credentials credentials) {
				VoteLogger.log(TAG, "getCredentials onSuccess");
				parseCredentials(credentials);
			}

			@Override
			public void onFailure(CredentialsManagerException error) {
				VoteLogger.log(TAG, "getCredentials onFailure error=" + error);
				showError(VoteError.RegistrationTokenRetrieval);
			}
		});
	}

	/**
	 * Decodes the access token as a JWT and stores its subject in the userId field, which
	 * verifyEmail and signUser read later. Any exception while decoding stops the chain with
	 * RegistrationTokenParsing.
	 */
	public final void parseCredentials(Credentials credentials) {
		VoteLogger.log(TAG, "parseCredentials");
		String accessToken;
		JWT jwt;
		try {
			accessToken = credentials.getAccessToken();
			jwt = new JWT(accessToken);
			userId = jwt.getClaim("sub").asString();
		} catch(Exception exception) {
			VoteLogger.log(TAG, "parseCredentials error=" + exception);
			showError(VoteError.RegistrationTokenParsing);
			return;
		}

		verifyEmail(jwt, accessToken);
	}

	/**
	 * A confirmed email goes straight to signUser. Otherwise registeredUserIds picks the screen.
	 * Example: a new user with a false claim gets the thanks screen; continue adds the id and
	 * reopens login; if the new token is still false, AppEmailNotConfirmed is shown.
	 */
	public final void verifyEmail(JWT jwt, String accessToken) {
		VoteLogger.log(TAG, "verifyEmail");
		boolean emailConfirmed;
		try {
			// This is a custom claim namespaced with the app's Auth0 domain. If it is absent,
			// asBoolean() returns null and unboxing throws, so a missing claim is reported as
			// AppEmailValidation, not as an unconfirmed email.
			emailConfirmed = jwt.getClaim("https://" + getString(R.string.com_auth0_domain) + "/email_verified").asBoolean();
		} catch(Exception exception) {
			VoteLogger.log(TAG, "verifyEmail error=" + exception);
			showError(VoteError.AppEmailValidation);
			return;
		}

		VoteLogger.log(TAG, "verifyEmail emailConfirmed=" + emailConfirmed);
		if(!emailConfirmed) {
			boolean userRegisteredBefore = registeredUserIds.contains(userId);
			if(!userRegisteredBefore) {
				showThanksForRegistration();
			} else {
				showError(VoteError.AppEmailNotConfirmed);
			}
			return;
		}

		signUser(accessToken);
	}

	/**
	 * HttpTools returns its result directly, so each call gets a new thread. If no signer user id
	 * is stored for the Auth0 subject, the token is POSTed to create one; otherwise a GET sends
	 * the stored id and the token. A 200 or 201 reply must carry a timestamp and signature, and
	 * may carry a userId.
	 */
	public final void signUser(final String accessToken) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Maps the Auth0 subject (the field, hence the qualified this) to the id the
					// signer issued earlier. An empty or missing result means this subject has not
					// been registered yet.
					String registeredUserId = ExternalIdentitiesStorage.getInstance().getUserIdForExternalIdentity(Auth0VoteFragment.this.userId);
					boolean userExists = !TextUtils.isEmpty(registeredUserId);
					VoteLogger.log(TAG, "sign userExists=" + userExists);
					android.util.Pair<Integer, String> postResult;
					if(!userExists) {
						VoteLogger.log(TAG, "sign post");
						// Example URL: the base from getAuth0Data plus "/user?projectId=<uuid>",
						// with body {"accessToken": token}.
						postResult = HttpTools.httpPostExtra(
								getAuth0Data() + "/user" + "?projectId=" + LViS.getInstance().getProjectUuid(),
								new JSONObject()
										.put("accessToken", accessToken)
										.toString());
					} else {
						VoteLogger.log(TAG, "sign get");
						// On this path the token travels in the query string together with the
						// stored userId.
						postResult = HttpTools.httpGetExtra(
								getAuth0Data() + "/user" +
										"?projectId=" + LViS.getInstance().getProjectUuid() +
										"&userId=" + registeredUserId +
										"&accessToken=" + accessToken);
					}
					int responseCode = postResult.first;
					String responseJson = postResult.second;
					VoteLogger.log(TAG, "sign responseCode=" + responseCode);
					if(responseCode == 200 || responseCode == 201) {
						JSONObject payload = new JSONObject(responseJson);
						// This local userId shadows the field: the local is the signer's id, the
						// field the Auth0 subject.
						String userId = payload.has("userId") ? payload.getString("userId") : null;
						long timestamp = payload.getLong("timestamp");
						String signature = payload.getString("signature");
						if(userId != null) {
							VoteLogger.log(TAG, "saveUserId");
							// Only an id present in the response is stored, so the next signUser
							// for this subject takes the GET path.
							ExternalIdentitiesStorage.getInstance().saveUserIdForExternalIdentity(Auth0VoteFragment.this.userId, userId);
						}
						// When the response omits userId, the id already stored is used instead.
						userId = userId != null ? userId : registeredUserId;
						signIn(userId, timestamp, signature);
					} else {
						// Any status other than 200 or 201 becomes a VoteError.
						showSignerError(responseCode);
					}
				} catch(Exception exception) {
					VoteLogger.log(TAG, "sign exception=" + exception);
					showError(VoteError.AppSignatureParsing);
					// Exceptions from crash reporting are ignored so none can escape the worker
					// thread.
					try {
						FirebaseCrashlytics.getInstance().recordException(exception);
					} catch(Exception e) {
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Maps signer HTTP codes to errors. Example: 429 becomes SignerTooManyRegistrationAttempts,
	 * whose only option logs out; 408 becomes SignerTokenExpired, which offers a retry; a code not
	 * listed, such as 502, stays SignerUnknown.
	 */
	public final void showSignerError(int responseCode) {
		VoteError error = VoteError.SignerUnknown;
		switch(responseCode) {
			case 400:
				error = VoteError.SignerInvalidUserId;
				break;
			case 401:
				error = VoteError.SignerTokenInvalid;
				break;
			case 403:
				error = VoteError.SignerEmailNotConfirmed;
				break;
			case 404:
				error = VoteError.SignerUserDoesntExist;
				break;
			case 408:
				error = VoteError.SignerTokenExpired;
				break;
			case 429:
				error = VoteError.SignerTooManyRegistrationAttempts;
				break;
			case 500:
				error = VoteError.SignerInternal;
				break;
		}
		showError(error);
	}

	/**
	 * Starts the session with the signed triple. On success, authenticated is set before setEvent
	 * runs, because setEvent returns early without it; with a null stored event the replay shows
	 * the closed screen.
	 */
	public final void signIn(String userId, long timestamp, String signature) {
		VoteLogger.log(TAG, "signIn" + "");
		User.login(userId, timestamp, signature, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				authenticated = true;
				setEvent(event); // Lets call setup event again
			}

			@Override
			public void onFailure(String s) {
				showError(VoteError.EnmasseSessionSigningError);
			}
		});
	}

	/**
	 * Reads the "data" string of the first "auth0" asset entry and caches it. If that asset is
	 * missing, the exception reaches signUser's catch and becomes AppSignatureParsing.
	 */
	public final String getAuth0Data() {
		if(auth0Data == null) {
			auth0Data = LViS.getInstance().getAssets().getAsJsonArray("auth0").get(0).getAsJsonObject().get("data").getAsString();
		}
		return auth0Data;
	}

	/**
	 * Clears only the stored credentials. The browser session is cleared by logOut before this is
	 * called.
	 */
	public final void clearLocalCredentials() {
		VoteLogger.log(TAG, "clearLocalCredentials");
		getCredentialsManager().clearCredentials();
	}

	/**
	 * When the poll inside the vote fragment stops, the panel switches to the closed screen
	 * without waiting for an event callback.
	 */
	public final void setExternalObserver(VoteFragment fragment) {
		fragment.externalObserver = new PollFragment.ExternalObserver() {
			@Override
			public void onElementStopped() {
				showVoteClosed();
			}
		};
	}

	/**
	 * Removes the current child so no stale screen sits under the spinner. commitAllowingStateLoss
	 * lets this run after the activity has saved its state, when a plain commit would throw, which
	 * matters because callbacks from the browser and network can arrive late.
	 */
	public final void showProgress() {
		VoteLogger.log(TAG, "showProgress");
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressView.setVisibility(View.VISIBLE);
					Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
					if(fragment != null) {
						getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
						detailFragment = null;
					}
				}
			});
		}
	}

	/**
	 * Touches the view directly with no thread hop. It is only called from inside runnables that
	 * are already on the UI thread.
	 */
	public final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Reports the error name with the current session id, then picks the buttons by group. The
	 * switch covers all 18 constants, so every error screen has at least one option. It is often
	 * called from the signing thread, so all of this runs inside runOnUiThread.
	 */
	public final void showError(VoteError error) {
		VoteLogger.log(TAG, "showError error=" + error);
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					errorsTracker.trackEvent(GAVoteErrorsTracker.Category.PLATFORM, error.name(), Enmasse.getInstance().getSessionId());

					String okText = AppSetup.getString("text_vote_error_alert_ok_button");
					String tryAgainText = AppSetup.getString("text_vote_error_alert_try_again_button");
					String loginOrRegisterAgainText = AppSetup.getString("text_vote_error_alert_login_or_register_again_button");

					List<Pair<String, Observer>> options = new ArrayList<>();
					switch(error) {

						// -------------------------------------------------
						// Registration
						case RegistrationLogin:
						// Grouped with the registration errors: here the only way forward is to
						// log out and log in again.
						case SignerTooManyRegistrationAttempts:
						case RegistrationTokenSaving:
						case RegistrationTokenParsing:
							options.add(new Pair<>(okText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									logOut();
								}
							}));
							break;

						// -------------------------------------------------
						// Retry with the stored credentials
						case RegistrationTokenRetrieval:
						// For these errors, try again reruns the chain from stored credentials
						// without opening the browser; the second button logs out.
						case SignerTokenInvalid:
						case SignerTokenExpired:
						case SignerInvalidUserId:
						case SignerUserDoesntExist:
						case SignerInternal:
						case SignerUnknown:
						case AppSignatureParsing:
						case AppEmailValidation:
						case EnmasseSessionSigningError:
							options.add(new Pair<>(tryAgainText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									showProgress();
									fetchCredentials();
								}
							}));
							options.add(new Pair<>(loginOrRegisterAgainText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									logOut();
								}
							}));
							break;

						// -------------------------------------------------
						// Email not confirmed
						case AppEmailNotConfirmed:
						// Try again opens browser login to get a new token whose email_verified
						// claim may now be true; stored credentials would carry the old claim.
						case SignerEmailNotConfirmed:
							options.add(new Pair<>(tryAgainText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									openRegistrationLogin();
								}
							}));
							options.add(new Pair<>(loginOrRegisterAgainText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									logOut();
								}
							}));
							break;

						// -------------------------------------------------
						// Subscription
						case AppEventSubscription:
							// Retrying calls setEvent with the stored event, which subscribes
							// again if it is still unsubscribed.
							options.add(new Pair<>(tryAgainText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									setEvent(event);
								}
							}));
							break;

						// -------------------------------------------------
						// Log Out
						case AppLogOut:
							// Its observer does nothing; the button only acknowledges the failed
							// logout.
							options.add(new Pair<>(okText, new Observer() {
								@Override
								public void update(Observable o, Object arg) {}
							}));
							break;
					}

					showErrorScreen(error, options);
				}
			});
		}
	}

	/**
	 * runOnUiThread runs at once when already on the UI thread, so calling this from showError
	 * adds no delay. The error screen replaces whatever child is shown and becomes detailFragment.
	 */
	public final void showErrorScreen(VoteError error, List<Pair<String, Observer>> options) {
		VoteLogger.log(TAG, "showErrorScreen error=" + error);
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String title = AppSetup.getString(error.getTitleKey());
					String message = AppSetup.getString(error.getMessageKey());

					VoteErrorFragment fragment = new VoteErrorFragment();
					fragment.init(title, message, options);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteErrorFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;

					hideProgress();
				}
			});
		}
	}

	/**
	 * The screen's observer opens browser login.
	 */
	public final void showRegistrationOrLoginScreen() {
		VoteLogger.log(TAG, "showVoteRegistrationOrLoginScreen");
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VoteLoginRegistrationFragment fragment = new VoteLoginRegistrationFragment();
					fragment.addObserver(new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							openRegistrationLogin();
						}
					});
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteLoginRegistrationFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;

					hideProgress();
				}
			});
		}
	}

	/**
	 * The first action records that this subject has seen the thanks screen and reopens login; the
	 * second asks for confirmation before logging out.
	 */
	public final void showThanksForRegistration() {
		VoteLogger.log(TAG, "showThanksForRegistrationScreen");
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VoteThanksForRegistrationFragment fragment = new VoteThanksForRegistrationFragment();
					fragment.addObserver(new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							// Added before login reopens so a still-unverified token is then
							// reported as AppEmailNotConfirmed instead of showing thanks again.
							registeredUserIds.add(userId);
							openRegistrationLogin();
						}
					}, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							showLogOutAlert();
						}
					});
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteThanksForRegistrationFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;

					hideProgress();
				}
			});
		}
	}

	/**
	 * The vote screen is given the Auth0 subject as its external identity. The cast needs the host
	 * activity to be a HomeActivity. The state observer hears Open only after the fragment is
	 * committed, and the stop observer is attached last.
	 */
	@Override
	public void showVoteOpen(@NotNull final Event event, @NotNull final FlexiPoll element) {
		VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MultiUserVoteFragment fragment = new MultiUserVoteFragment();
					// Set the user ID to the Vote Fragment.
					fragment.setExternalIdentity(userId);
					fragment.setRootViewColor(android.R.color.transparent);
					fragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());
					fragment.setData(event, element);
					fragment.setIsVote(true);
					FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					// Tagged with VoteFragment's name, not the concrete class's name.
					fragmentTransaction.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
					fragmentTransaction.commitAllowingStateLoss();
					detailFragment = fragment;

					hideProgress();
					stateObserver.update(null, IEvratoVote.State.Open);

					setExternalObserver(fragment);
				}
			});
		}
	}

	/**
	 * Replaces any child with the closed screen and reports State.Closed, so it must not run
	 * before setStateListener.
	 */
	@Override
	public void showVoteClosed() {
		VoteLogger.log(TAG, "showVoteClosed");
		if(isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ReactFragment fragment = new VoteClosedFragment();
					fragment.setRootViewColor(android.R.color.transparent);
					fragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());
					FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment, VoteClosedFragment.class.getSimpleName());
					fragmentTransaction.commitAllowingStateLoss();
					detailFragment = fragment;

					hideProgress();
					stateObserver.update(null, IEvratoVote.State.Closed);
				}
			});
		}
	}

	// MARK: - LViS

	public final void listenToEvent(final Event event) {
		// Every callback ignores events until authenticated. A published element is ignored unless
		// topicsHelper reports subscribed topics. Trigger elements are never shown, yet every
		// handled path still calls checkRunningVoteTriggerElement.
		VoteLogger.log(TAG, "listen event=" + event.getName());
		event.registerCallback(new Event.Callback() {
			@Override
			public void onUpdated() {
				// Nothing
			}

			@Override
			public void onElementPublished(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
				if(!authenticated) return;
				if(!topicsHelper.hasSubscribedTopics(element, event)) return;

				// A published "trigger element" must not be shown to the user.
				if(!LViSBridge.isVoteTriggerElement(element)) {
					FlexiPoll voteElement = VoteHelper.getVoteElement(event);
					if(voteElement != null) {
						showVoteOpen(event, voteElement);
					}
				}

				// Check whether a vote trigger element is still running
				VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished");
				checkRunningVoteTriggerElement(event, Auth0VoteFragment.this);
			}

			@Override
			public void onElementUpdated(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());
				if(!authenticated) return;
				FlexiPoll voteElement = VoteHelper.getVoteElement(event);
				if(voteElement != null) {
					// Compared by identity: only an update to the current vote element redraws it,
					// while the loss of every vote element switches to closed.
					if(voteElement == element) showVoteOpen(event, voteElement);
				} else {
					showVoteClosed();
				}
				// Check whether a vote trigger element is still running
				VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated");
				checkRunningVoteTriggerElement(event, Auth0VoteFragment.this);
			}

			@Override
			public void onElementRevoked(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
				if(!authenticated) return;
				// A revoke matters only when the revoked element is the one on screen;
				// findVoteElement is null unless a VoteFragment is showing.
				if(element == findVoteElement()) {
					FlexiPoll voteElement = VoteHelper.getVoteElement(event);
					if(voteElement != null) {
						showVoteOpen(event, voteElement);
					} else {
						showVoteClosed();
					}
				}
				// Check whether a vote trigger element is still running
				VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked");
				checkRunningVoteTriggerElement(event, Auth0VoteFragment.this);
			}

			@Override
			public void onStateChanged(final Event.State state) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
				if(!authenticated) return;
				handleEventState(state);
				// Check whether a vote trigger element is still running
				VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged");
				checkRunningVoteTriggerElement(event, Auth0VoteFragment.this);
			}
		});
	}

	/**
	 * UPCOMING and FINISHED show the closed screen. ACTIVE opens the vote only if a vote element
	 * exists and is not stopped. Any other state changes nothing.
	 */
	public final void handleEventState(Event.State state) {
		switch(state) {
			case UPCOMING:
				showVoteClosed();
				break;

			case ACTIVE:
				FlexiPoll voteElement = VoteHelper.getVoteElement(event);
				if(voteElement == null || voteElement.isStopped()) {
					showVoteClosed();
				} else {
					showVoteOpen(event, voteElement);
				}
				// Check whether a vote trigger element is still running
				VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE");
				checkRunningVoteTriggerElement(event, Auth0VoteFragment.this);
				break;

			case FINISHED:
				showVoteClosed();
				stateObserver.update(null, IEvratoVote.State.Closed);
				break;
			default:
				break;
		}
	}

	/**
	 * Success is only logged, because screens are driven by the callbacks listenToEvent
	 * registered. Failure offers a retry through setEvent.
	 */
	public final void subscribeToEvent(final Event event) {
		VoteLogger.log(TAG, "subscribe event=" + event.getName());
		LViS.getInstance().subscribe(event, new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
			}

			@Override
			public void onFailure(String error) {
				VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailure error=" + error);
				showError(VoteError.AppEventSubscription);
			}
		});
	}

	/**
	 * Returns null for any shown child other than a VoteFragment, including the error and closed
	 * screens.
	 */
	public final Element findVoteElement() {
		Fragment fragment = getShowingFragment();
		if(fragment instanceof VoteFragment) {
			return ((VoteFragment)fragment).getElement();
		}
		return null;
	}

	/**
	 * Lazily creates the OIDC conformant Auth0 client.
	 */
	public final Auth0 getAuth0() {

		// Without a context the field stays null and the next call tries again, so callers before
		// attach get null.
		if(auth0 == null && getContext() != null) {
			auth0 = new Auth0(getContext());
			auth0.setOIDCConformant(true);
		}

		return auth0;
	}

	/**
	 * Built once from the Auth0 client and SharedPreferences storage. It needs a context and a
	 * non-null getAuth0, so it must first be called while the fragment is attached.
	 */
	public final SecureCredentialsManager getCredentialsManager() {
		if(credentialsManager == null) {
			credentialsManager = new SecureCredentialsManager(getContext(),
					new AuthenticationAPIClient(getAuth0()),
					new SharedPreferencesStorage(getContext()));
		}

		return credentialsManager;
	}
}
