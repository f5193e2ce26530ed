/*
 * Drives the live tab by switching between a progress spinner, a countdown to an event's start, an
 * info screen and the fragment for the event's newest element. It does this by toggling views and
 * swapping child fragments. setEvent registers an Event callback and subscribes through the LViS
 * singleton; from then on, state changes and element publish, update and revoke callbacks decide
 * which screen is shown. Screen changes are posted through runOnUiThread and guarded by isAdded,
 * so a callback that arrives while detached does nothing. A second child slot holds a web view for
 * elements LViSBridge marks as SSTO, tracked apart from the element fragment. onPause stops the
 * CountDownTimer and onResume restarts it for an UPCOMING event.
 */
package co.evrato.fancompanion.ui.navigation.live;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterBinaryFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterScoreFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.PersonalityQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SixthSenseAuditions;
import co.evrato.fancompanion.react.ui.elements.SixthSenseSemi;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class LiveFragment extends Fragment {

    public static final String TAG = LiveFragment.class.getSimpleName();

    /**
     * Picks the text, styling and background for showInfoScreen: NO_EVENTS when there is no event
     * or it finished, NO_ELEMENTS when an active event has nothing showable or the countdown
     * reached zero.
     */
    public enum InfoScreenType {
        NO_ELEMENTS,
        NO_EVENTS
    }

    /**
     * Event currently followed; setEvent sets it and the FINISHED callback resets it to null,
     * which also stops onResume from restarting the countdown.
     */
    private Event event;
    /**
     * Element shown by detailFragment. The two are set together in showElementFragment and cleared
     * together in clearDetailFragment, and comparing by identity against it lets a repeat of the
     * same element skip a rebuild.
     */
    private Element currentElement;
    /**
     * The SSTO element and its web view fragment live in ssto_fragment_container, apart from the
     * element fragment, so clearDetailFragment leaves them alone; removeSSTOFragment resets both
     * together.
     */
    private Element sstoElement;
    private BaseReactFragment detailFragment;
    private AdvancedWebviewFragment sstoFragment;

    /**
     * Null whenever no element fragment is on screen.
     */
    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    public Event getEvent() {
        return event;
    }

    private View progressView;
    private View countdownScreen;
    private View infoScreen;
    private CountDownTimer countdownTimer;
    private TextView infoTitleView;
    private TextView infoSubtitleView;
    private TextView countdownTextView;
    private ImageView backgroundView;

    /**
     * Last whole-second value written to the countdown text, so onTick only redraws when the
     * displayed number changes.
     */
    private int secondsLeft = 0;

    /**
     * The layout must provide every view id looked up in onViewCreated plus the two child fragment
     * containers used by the transactions below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdownTimer();
    }

    /**
     * The timer is rebuilt from the event start time rather than resumed, so time spent paused is
     * accounted for in the displayed value.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (event != null && event.getState() == Event.State.UPCOMING) {
            startCountdownTimer();
        }
    }

    /**
     * Caches the views that every show method toggles; those methods dereference these fields, so
     * they assume this has already run.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        progressView = v.findViewById(R.id.progress);
        countdownScreen = v.findViewById(R.id.countdown_screen);
        infoScreen = v.findViewById(R.id.info_screen);
        infoTitleView = (TextView) v.findViewById(R.id.info_title);
        infoSubtitleView = (TextView) v.findViewById(R.id.info_subtitle);
        countdownTextView = (TextView) v.findViewById(R.id.countdown);
        backgroundView = (ImageView) v.findViewById(R.id.background);

        TextView titleView = (TextView) v.findViewById(R.id.title);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each tap, so a changed setting takes effect without rebuilding the view.
                // Only the exact value "internal" opens the link in the app; any other value,
                // including null, opens it externally.
                final String countdownClickLink = AppSetup.getString("countdown_clickthrough");
                if ("internal".equals(AppSetup.getString("countdown_click_target"))) {
                    UrlTools.openUrlInternally(getActivity(), countdownClickLink, R.color.colorPrimary);
                } else {
                    UrlTools.openUrlExternally(getActivity(), countdownClickLink);
                }
            }
        });

        // setTextAppearance runs after the explicit color and size, so any color or size the style
        // itself defines takes their place.
        countdownTextView.setTextColor(getResources().getColor(R.color.theme_live_countdown_value_colour));
        countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_countdown_value_size));
        countdownTextView.setTextAppearance(getContext(), R.style.theme_live_countdown_value_font_name);
        titleView.setTextColor(getResources().getColor(R.color.theme_live_countdown_title_colour));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_countdown_title_size));
        titleView.setTextAppearance(getContext(), R.style.theme_live_countdown_title_font_name);
        titleView.setText(AppSetup.getString("countdown_title"));

        // Starts on the spinner until setEvent or an event callback picks a real screen.
        showProgressScreen();
    }

    /**
     * Detaches the close observer before dropping the reference, so a later close signal from the
     * removed fragment cannot call back here. Nulling sstoElement lets the same element be shown
     * again, since showSSTOFragment's identity check would otherwise skip it.
     */
    public void removeSSTOFragment() {
        if (sstoFragment != null) {
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // at the cost that the change may not survive a state restore.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
            sstoElement = null;
        }
    }

    /**
     * A null event goes straight to the NO_EVENTS screen; otherwise nothing is shown here and the
     * screen is left to the callbacks registered in listenToEvent.
     */
    public void setEvent(final Event event) {
        MLog.d(TAG, "setEvent event=" + (event != null ? event.getName() : "null"));
        this.event = event;
        if (this.event == null) {
            showInfoScreen(LiveFragment.InfoScreenType.NO_EVENTS);
        } else {
            listenToEvent(this.event);
            subscribeToEvent(this.event);
        }
    }


    private void subscribeToEvent(final Event event) {
        MLog.d(TAG, "subscribe event=" + event.getName());
        // Success is only logged; failure shows the error text as a toast through showError.
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                MLog.d(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailure(String error) {
                MLog.d(TAG, "subscribe event=" + event.getName() + " onFailure error=" + error);
                showError(error);
            }
        });
    }

    /**
     * Each callback checks isAdded before posting to the main thread, because the views, activity
     * and child fragment manager are only usable while attached.
     */
    private void listenToEvent(final Event event) {
        MLog.d(TAG, "listen event=" + event.getName());
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An update can move the start time, so an UPCOMING event's timer is
                            // rebuilt from the new value.
                            if (event.getState() == Event.State.UPCOMING) {
                                stopCountdownTimer();
                                startCountdownTimer();
                            }
                        }
                    });
                }
            }

            @Override
            public void onStateChanged(Event.State state) {
                MLog.d(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
                // The show methods called here post their own view work to the main thread.
                switch (state) {
                    case UPCOMING:
                        showCountdownScreen();
                        break;
                    case ACTIVE:
                        // ACTIVE shows the newest element or the no-elements screen and turns the
                        // live tab indicator on; FINISHED turns it off.
                        showElementOrNoElementsScreen(event);
                        if (isAdded())
                            ((HomeActivity) getActivity()).changeLiveTabIndicatorVisibility(true);
                        break;
                    case FINISHED:
                        showInfoScreen(InfoScreenType.NO_EVENTS);
                        // Clearing the reference means onResume will no longer restart a countdown
                        // for this event.
                        LiveFragment.this.event = null;
                        if (isAdded())
                            ((HomeActivity) getActivity()).changeLiveTabIndicatorVisibility(false);
                        break;
                }
            }

            @Override
            public void onElementPublished(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showElementOrNoElementsScreen(event);
                            // The screen is recomputed from the whole history rather than from the
                            // argument. A non-SSTO publish closes any open SSTO overlay; an SSTO
                            // publish keeps it.
                            if (!LViSBridge.isSSTOElement(element)) {
                                removeSSTOFragment();
                            }
                        }
                    });
                }
            }

            @Override
            public void onElementUpdated(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isAdded and the state are checked again because they may have
                            // changed before the posted runnable ran. forceUpdate rebuilds the
                            // fragment even if this element is already current, so the new data
                            // reaches it.
                            if (isAdded() && event.getState() == Event.State.ACTIVE && !LViSBridge.isSSTOElement(element)) {
                                showElementFragment(element, true);
                                removeSSTOFragment();
                            }
                        }
                    });
                }
            }

            @Override
            public void onElementRevoked(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Elements are compared by reference, so a revoke only refreshes the
                            // screen when it is the very instance shown as element fragment or
                            // overlay. Nulling currentElement stops the following rebuild from
                            // returning early in showElementFragment.
                            boolean shouldRefresh = false;
                            if (element == currentElement) {
                                currentElement = null;
                                shouldRefresh = true;
                            } else if (element == sstoElement) {
                                removeSSTOFragment();
                                shouldRefresh = true;
                            }

                            if (shouldRefresh) {
                                showElementOrNoElementsScreen(event);
                            }
                        }
                    });
                }
            }
        });
    }

    public final void showSSTOFragment(final Element element) {
        // Same instance already shown: the web view is not recreated or reloaded.
        if (element == sstoElement) return;
        final String sstoUrl = LViSBridge.Parser.getSSTOUrl(element);
        MLog.d(TAG, "showSSTOFragment url=" + sstoUrl);
        sstoElement = element;

        // The two flags are passed straight to AdvancedWebviewFragment; replace swaps out any
        // overlay already in the container.
        sstoFragment = AdvancedWebviewFragment.newInstance(
                sstoUrl,
                true,
                false);

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(
                        R.id.ssto_fragment_container,
                        sstoFragment,
                        AdvancedWebviewFragment.class.getSimpleName()
                )
                .commitAllowingStateLoss();


        // A close signal from the page removes the overlay and resets both SSTO fields through
        // removeSSTOFragment.
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object o) {
                removeSSTOFragment();
            }
        });
    }


    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");
        // Any running timer is cancelled first so two timers never write the same text.
        stopCountdownTimer();
        // Offset between the server clock and the local clock
        long serverTimeDiff = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        // Subtracting the offset from local now gives the server's now, so timeLeft is the start
        // time in milliseconds minus server time. Example: startAt 1000 s and server time 995500
        // ms give 4500 ms, and the integer division below drops the fraction to 4 seconds. A null
        // event gives 0.
        long timeLeft = event != null ? (event.getStartAt() * 1000) - serverTimeDiff - System.currentTimeMillis() : 0;
        final long secondsLeft = Math.round(timeLeft / 1000);
        // One tick per second. A start time already passed gives a zero or negative duration, for
        // which CountDownTimer calls onFinish right at start.
        countdownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long ticks) {
                // ticks is the remaining milliseconds; for example 3999 truncates to 3, and the
                // text is rewritten only when this whole-second value changes.
                int newSecondsLeft = (int) (ticks / 1000);
                if (newSecondsLeft != LiveFragment.this.secondsLeft) {
                    LiveFragment.this.secondsLeft = newSecondsLeft;
                    updateCountdownText(LiveFragment.this.secondsLeft);
                }
            }

            @Override
            public void onFinish() {
                // At zero the countdown gives way to the NO_ELEMENTS screen, which also stops this
                // timer and clears any fragments.
                updateCountdownText(0);
                showInfoScreen(LiveFragment.InfoScreenType.NO_ELEMENTS);
            }
        };
        countdownTimer.start();
    }

    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");
        // Cancel only; the old timer object stays in the field until the next start replaces it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Runs directly on the calling thread with no isAdded check, as it is reached from
     * onViewCreated. It also clears both child fragments and the background image, so nothing from
     * an earlier screen shows behind the spinner.
     */
    private void showProgressScreen() {
        MLog.d(TAG, "showProgressScreen");
        progressView.setVisibility(View.VISIBLE);
        infoScreen.setVisibility(View.GONE);
        countdownScreen.setVisibility(View.GONE);
        backgroundView.setImageResource(0);
        clearDetailFragment();
        removeSSTOFragment();

    }

    /**
     * Each branch sets the title, subtitle and background from AppSetup keys and picks the tablet
     * or mobile image by RMApplication.isTablet. An empty or null URL leaves whatever image the
     * background already holds.
     */
    private void showInfoScreen(final InfoScreenType infoScreenType) {
        final boolean isTablet = RMApplication.isTablet;
        MLog.d(TAG, "showInfoScreen infoScreenType=" + infoScreenType);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    countdownScreen.setVisibility(View.GONE);
                    infoScreen.setVisibility(View.VISIBLE);
                    // Timer, element fragment and SSTO overlay are all torn down, so the info
                    // screen is the only content left.
                    stopCountdownTimer();
                    clearDetailFragment();
                    removeSSTOFragment();

                    String bgUrl;
                    switch (infoScreenType) {
                        case NO_EVENTS:
                            infoTitleView.setTextColor(getResources().getColor(R.color.theme_live_no_tx_title_colour));
                            infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_no_tx_title_size));
                            infoTitleView.setTextAppearance(getContext(), R.style.theme_live_no_tx_title_font_name);
                            infoTitleView.setText(AppSetup.getString("no_tx_title"));

                            infoSubtitleView.setTextColor(getResources().getColor(R.color.theme_live_no_tx_subtitle_colour));
                            infoSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_no_tx_subtitle_size));
                            infoSubtitleView.setTextAppearance(getContext(), R.style.theme_live_no_tx_subtitle_font_name);
                            infoSubtitleView.setText(AppSetup.getString("no_tx_subtitle"));


                            bgUrl = AppSetup.getString(isTablet ? "no_tx_tablet_img" : "no_tx_mobile_img");
                            if (!TextUtils.isEmpty(bgUrl))
                                Picasso.with(getActivity()).load(UrlTools.fixUrl(bgUrl)).into(backgroundView);
                            break;
                        case NO_ELEMENTS:
                            infoTitleView.setTextColor(getResources().getColor(R.color.theme_live_countdown_zero_title_colour));
                            infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_countdown_zero_title_size));
                            infoTitleView.setTextAppearance(getContext(), R.style.theme_live_countdown_zero_title_font_name);
                            infoTitleView.setText(AppSetup.getString("countdown_zero_title"));

                            infoSubtitleView.setTextColor(getResources().getColor(R.color.theme_live_countdown_zero_subtitle_colour));
                            infoSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_live_countdown_zero_subtitle_size));
                            infoSubtitleView.setTextAppearance(getContext(), R.style.theme_live_countdown_zero_subtitle_font_name);
                            infoSubtitleView.setText(AppSetup.getString("countdown_zero_subtitle"));

                            bgUrl = AppSetup.getString(isTablet ? "countdown_zero_tablet_img" : "countdown_zero_mobile_img");
                            if (!TextUtils.isEmpty(bgUrl))
                                Picasso.with(getActivity()).load(UrlTools.fixUrl(bgUrl)).into(backgroundView);
                            break;
                    }
                }
            });
        }
    }

    private void updateCountdownText(final long seconds) {
        if (isAdded()) {
            // Posted to the view's queue so the text is set on the main thread whichever thread
            // called.
            countdownTextView.post(() -> countdownTextView.setText(DateTimeTools.INSTANCE.convertSecondsToHMmSs(seconds)));
        }
    }

    /**
     * Fragments are torn down before the timer starts. startCountdownTimer reads the event field
     * for the start time, so that field must already be set.
     */
    private void showCountdownScreen() {
        MLog.d(TAG, "showCountdownScreen");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    infoScreen.setVisibility(View.GONE);
                    countdownScreen.setVisibility(View.VISIBLE);
                    String bgUrl = AppSetup.getString(RMApplication.isTablet ? "countdown_tablet_image" : "countdown_mobile_image");
                    if (!TextUtils.isEmpty(bgUrl))
                        Picasso.with(getActivity()).load(UrlTools.fixUrl(bgUrl)).into(backgroundView);
                    clearDetailFragment();
                    removeSSTOFragment();
                    startCountdownTimer();
                }
            });
        }
    }

    private void showElementOrNoElementsScreen(Event event) {
        MLog.d(TAG, "showElementScreenOrNoElementsScreen event=" + event.getName());
        List<Element> elements = new ArrayList<>(event.getHistory());
        if (elements.size() > 0) {
            // Starts from the last element and moves only to strictly newer updatedAt values, so
            // ties go to the later position: for updatedAt values 5, 9, 9 the third element wins.
            // An empty history shows NO_ELEMENTS.
            Element element = elements.get(elements.size() - 1);
            for (Element _element : elements) {
                if (_element.getUpdatedAt() > element.getUpdatedAt()) {
                    element = _element;
                }
            }
            showElementScreen(element);
        } else {
            showInfoScreen(InfoScreenType.NO_ELEMENTS);
        }
    }

    /**
     * Hides the other screens and clears the background before showing content. An SSTO element
     * goes to the overlay and leaves any element fragment in place. Other elements go through
     * showElementFragment, and an element with no matching fragment type falls back to the
     * NO_ELEMENTS screen.
     */
    private void showElementScreen(final Element element) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    countdownScreen.setVisibility(View.GONE);
                    infoScreen.setVisibility(View.GONE);
                    backgroundView.setImageResource(0);
                    if (LViSBridge.isSSTOElement(element)) {
                        showSSTOFragment(element);
                    } else if (!showElementFragment(element, false)) {
                        showInfoScreen(InfoScreenType.NO_ELEMENTS);
                    }
                }
            });
        }
    }

    /**
     * The toast is posted to the main thread and skipped if detached, since it needs the
     * fragment's context.
     */
    private void showError(final String error) {
        MLog.d(TAG, "showError error=" + error);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopupTools.showToast(getContext(), error);
                }
            });
        }
    }

    /**
     * This returns true when the element is shown, including when it is already current and not
     * forced, and false when no fragment type matches. The previous fragment is removed first, so
     * on a miss it does not stay over the screen shown instead.
     */
    private boolean showElementFragment(Element element, boolean forceUpdate) {
        // An unchanged, unforced element returns early without touching the fragment. Otherwise
        // the clear that follows resets detailFragment to null, which is how a miss below is
        // detected.
        if (element == currentElement && !forceUpdate) {
            return true;
        }
        clearDetailFragment();
        // The checks run in this order and the first match wins, so an element that satisfies
        // several predicates gets the earliest fragment type listed.
        if (LViSBridge.isSixthSenseAuditionsElement(element)) {
            detailFragment = new SixthSenseAuditions();
        } else if (LViSBridge.isSwiperElement(element)) {
            detailFragment = new SwiperFragment();
        } else if (LViSBridge.isAttributeRaterScoreElement(element)) {
            detailFragment = new AttributeRaterScoreFragment();
        } else if (LViSBridge.isAttributeRaterBinaryElement(element)) {
            detailFragment = new AttributeRaterBinaryFragment();
        } else if (LViSBridge.isLivePlayResults(element)) {
            detailFragment = new LiveGameResultsFragment();
        } else if (LViSBridge.isSixthSenseSemiElement(element)) {
            detailFragment = new SixthSenseSemi();
        }else if (LViSBridge.isRaterElement(element)) {
            detailFragment = new RaterFragment();
        }else if (LViSBridge.isRater2Element(element)) {
            detailFragment = new Rater2Fragment();
        } else if (LViSBridge.isSwingometerElement(element)) {
            detailFragment = new SwingometerFragment();
        } else if (LViSBridge.isRankingPollElement(element)) {
            detailFragment = new RankingPollFragment();
        } else if (LViSBridge.isQuizElement(element)) {
            detailFragment = new QuizFragment();
        } else if (LViSBridge.isAuditionGameElement(element)) {
            detailFragment = new AuditionGameFragment();
        } else  if (LViSBridge.isPollElement(element)) {
            detailFragment = new PollFragment();
        } else if (LViSBridge.isPredictionElement(element)) {
            detailFragment = new PredictionFragment();
        } else if (LViSBridge.isPersonalityQuizElement(element)) {
            detailFragment = new PersonalityQuizFragment();
        }

        if (detailFragment != null) {
            MLog.d(TAG, "showElementFragment element=" + element.getId());
            // setData receives the event field rather than a parameter, along with the element,
            // the tablet flag and whether the element carries points. It is called before the
            // transaction is committed, so the fragment has its data by the time it is attached.
            detailFragment.setRootViewColor(R.color.colorLiveBackground);
            currentElement = element;
            detailFragment.setData(event, currentElement, true, RMApplication.isTablet, PointsHelper.isElementHasPoints(currentElement));
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.live_fragment_container, detailFragment)
                    .commitAllowingStateLoss();
            return true;
        }

        return false;
    }

    /**
     * Removes the element fragment and forgets currentElement, so the next showElementFragment for
     * the same element rebuilds it instead of returning early. The SSTO overlay is not touched.
     */
    private void clearDetailFragment() {
        if (detailFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(detailFragment)
                    .commitAllowingStateLoss();
            detailFragment = null;
            currentElement = null;
        }
    }
}
