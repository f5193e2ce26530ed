/*
 * Drives a contestant voting screen made of a pager of contestants, a row of tick icons for used,
 * open and locked votes, a votes-left caption, a vote button labelled with the selected
 * contestant's name, and a banner ad. Callers push vote counts, flags and the contestant list in
 * through setters, then call show(), which rebuilds the pager and ticks from that state. hide()
 * stores the current page so the next show() can restore it, unless a reset was requested. The
 * vote button leads either to an unlock dialog that opens an ad screen or to a confirm dialog that
 * sends one vote through the SDK bridge. The SDK callbacks return to the UI thread to re-enable
 * the button, show result dialogs and log the vote.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.vote;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.ScreenVotingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicImageViewPagerAdapter;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicUtil;
import co.evrato.fancompanion.util.ViewUtils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;

import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimaryVoteController extends BaseTectonicController {
    public static final String TAG = "PrimaryVoteController";

    /**
     * Kept for the age check in initAgeGateAd; the constructor always assigns the non-null
     * argument.
     */
    @Nullable
    private AdvertisingDelegate advertisingDelegate = null;

    private ViewPager viewPager;

    private TextView titleView;
    private TextView votesLeftTitle;

    private LinearLayout ticksLayout;

    private IndefinitePagerIndicator pagerIndicator;

    private Button voteButton;

    /**
     * Starts empty so getCurrentContestant and refreshViewPager work before any list is supplied;
     * the pager page index is used directly as an index into this list.
     */
    private List<Contestant> contestants = new ArrayList<>();

    private int freeVotesLeft;
    private int sponsorVotesLeft;
    private int maxFreeVotes;
    private int maxAdVotes;
    /**
     * Both bounds are in pixels: the lower one is 13dp converted, the upper one is the button's
     * layout text size, and the label is auto-fitted between them.
     */
    private float minTextSize;
    private float maxTextSize;
    private boolean canClaimSponsorCredits;
    private boolean adEnabled;
    /**
     * Page index captured in hide() and reapplied by refreshViewPager, so returning to the screen
     * keeps the same contestant.
     */
    private int savedPagePosition;
    /**
     * One-shot flag: the next refreshViewPager jumps to page 0 instead of the saved page, then
     * clears it.
     */
    private boolean resetViewPagerPending;

    private boolean voteVisible;
    private boolean voteOpen;

    /**
     * Created on the constructing thread and used for the delayed re-enable of the vote button.
     */
    private Handler handler = new Handler();

    public PrimaryVoteController(Activity context, @NonNull View rootView,
                                 @NonNull AdvertisingDelegate advertisingDelegate,
                                 @NonNull TectonicCommonListener listener) {
        super(context, rootView, listener);

        this.advertisingDelegate = advertisingDelegate;


        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        titleView = rootView.findViewById(R.id.title);

        voteButton = (Button) rootView.findViewById(R.id.button_vote);
        ticksLayout = (LinearLayout) rootView.findViewById(R.id.ticks_layout);

        pagerIndicator = (IndefinitePagerIndicator) rootView.findViewById(R.id.indicator);

        votesLeftTitle = (TextView) rootView.findViewById(R.id.votes_left_title);

        minTextSize = DeviceTools.dpToPx(13.0f);
        maxTextSize = voteButton.getTextSize();

        // With clipping off and horizontal padding applied below, neighbouring contestant pages
        // stay visible inside the padded area; three pages are kept alive on each side of the
        // current one.
        viewPager.setClipToPadding(false);
        viewPager.setOffscreenPageLimit(3);

        // Phones only: tablets keep the pager without side padding.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            ScreenVotingDelegate delegate = new ScreenVotingDelegate(context.getResources(),
                    metrics);
            int padding = delegate.screenSizeForVote();

            viewPager.setPadding(padding, 0, padding, 0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recomputes the button label on every page change so it always names the
                // contestant now shown; the size is set on the paint in pixels to match the pixel
                // bounds.
                Contestant contestant = getCurrentContestant();
                if (contestant != null) {
                    String btnTitle = localizedHtml("ad_voting_leaderboard_vote_for",
                            "{name}", contestant.name).toString();

                    float autofitSize = ViewUtils.getAutofitSingleLineTextSize(voteButton, btnTitle,
                            minTextSize, maxTextSize);

                    voteButton.getPaint().setTextSize(autofitSize);
                    voteButton.setText(btnTitle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void hide() {
        // Must run before super.hide() while the pager still holds its current item.
        savedPagePosition = viewPager.getCurrentItem();
        super.hide();
    }

    @Override
    public void show() {
        super.show();

        // The pager is rebuilt first so that getCurrentContestant below reads the restored page of
        // the new adapter.
        refreshViewPager();
        refreshTicks();

        Contestant contestant = getCurrentContestant();
        if (contestant != null) {
            String btnTitle = localizedHtml("ad_voting_leaderboard_vote_for",
                    "{name}", contestant.name).toString();

            float autofitSize = ViewUtils.getAutofitSingleLineTextSize(voteButton, btnTitle,
                    minTextSize, maxTextSize);

            voteButton.getPaint().setTextSize(autofitSize);
            voteButton.setText(btnTitle);
        }

        // The listener is replaced on every show(), so only one handler is ever active.
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d("VOTE_BTN", "vote click");
                // Any click the base class's double-click check rejects is dropped before a dialog
                // opens; each dialog's confirm button runs the same check again.
                if (checkActionDoubleClick()) {
                    return;
                }

                // Ads are needed only when they are enabled, no free votes remain and sponsor
                // credits can be claimed; otherwise the vote is sent directly after confirmation.
                if (needsAdToVote()) {
                    MLog.d("VOTE_BTN", "needToSeeAd");
                    TectonicDialogs.getInstance(mContext).showVotesUnlockDialog(getVotesLeft(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The connection check comes before the double-click check, so an
                            // offline tap shows a toast without consuming the guard.
                            if (!NetworkTools.isConnected(mContext)) {
                                PopupTools.showToast(mContext, mContext.getString(R.string.theme_localizable_error_no_internet_connection_string));
                                return;
                            }

                            if (checkActionDoubleClick()) {
                                return;
                            }

                            // With the vote screen visible the ad screen is opened; otherwise the
                            // listener decides which screen to show.
                            if (isVoteVisible()) {
                                mTectonicCommonListener.showVoteAdScreen();
                            } else {
                                mTectonicCommonListener.chooseScreenToShow();
                            }
                        }
                    });
                } else {
                    MLog.d("VOTE_BTN", "voting");
                    // Captured when the dialog opens, so the vote goes to this contestant even if
                    // the pager moves before confirmation.
                    final Contestant contestant = getCurrentContestant();

                    TectonicDialogs.getInstance(mContext).showVoteConfirmDialog(contestant, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkTools.isConnected(mContext)) {
                                PopupTools.showToast(mContext, mContext.getString(R.string.theme_localizable_error_no_internet_connection_string));
                                return;
                            }

                            if (checkActionDoubleClick()) {
                                return;
                            }

                            voteForContestant(contestant);
                        }
                    });
                }
            }
        });

        // Attached after the adapter is set in refreshViewPager so the indicator counts the
        // current pages.
        pagerIndicator.attachToViewPager(viewPager);
    }

    /**
     * Returns null for an empty list; otherwise the contestant at the pager's current index.
     */
    private Contestant getCurrentContestant() {
        if (contestants.size() > 0) {
            return contestants.get(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    /**
     * A null or empty title hides the view entirely instead of leaving blank space.
     */
    public void updateTitle(String voteScreenTitle) {
        boolean hasTitle = !TextUtils.isEmpty(voteScreenTitle);

        titleView.setText(hasTitle ? voteScreenTitle : "");
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads a configured string, replaces every occurrence of the placeholder, e.g. "{name}" with
     * the contestant name, and parses the result as HTML; button callers convert it back to plain
     * text.
     */
    private Spanned localizedHtml(String key, String from, String to) {
        String text = AppSetup.getString(key);

        if (text.contains(from)) {
            text = text.replace(from, to);
        }

        return Html.fromHtml(text);
    }

    /**
     * Returns how many ticks count as used. Example with 3 free and 2 ad votes (total 5): 1 free
     * left gives 3-1=2; 0 free with 2 sponsor left gives 5-2=3; 0 free, 0 sponsor and claimable
     * credits gives 3; 0 free, 0 sponsor and no credits gives 5, so getVotesLeft is 0.
     */
    private int computeVotesLeft() {
        if (freeVotesLeft == 0) {
            if (sponsorVotesLeft > 0) {
                return getTotalVotes() - sponsorVotesLeft;
            } else {
                if (canClaimSponsorCredits) {
                    return maxFreeVotes;
                } else {
                    return getTotalVotes();
                }
            }
        }

        return maxFreeVotes - freeVotesLeft;
    }

    private boolean needsAdToVote() {

        if (!adEnabled) {
            return false;
        }

        return freeVotesLeft == 0 && !isSponsorCreditUnavailable();
    }

    /**
     * Ticks with an index below the used count show the voted icon, the rest the active icon.
     */
    private void setTickIcon(int position, int votesLeft, ImageView tick) {
        if (position < votesLeft) {
            // already voted
            tick.setImageResource(R.drawable.theme_tectonic_vote_open_voted_icon);
        } else {
            tick.setImageResource(R.drawable.theme_tectonic_vote_open_active_icon);
        }
    }

    private void refreshViewPager() {

        // A fresh adapter is built on each refresh so the pager reflects the latest contestant
        // list; an empty list clears it.
        if (contestants.size() > 0) {
            TectonicImageViewPagerAdapter adapter = new TectonicImageViewPagerAdapter(mContext,
                    contestants);
            viewPager.setAdapter(adapter);
        } else {
            viewPager.setAdapter(null);
        }

        // Any exception from setting the page is swallowed, leaving the pager on whatever page it
        // already had.
        try {

            if (resetViewPagerPending) {
                viewPager.setCurrentItem(0);
                resetViewPagerPending = false;
            } else {
                viewPager.setCurrentItem(savedPagePosition);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Draws one tick per total vote. Example: 3 free, 2 ad, ads on, credits claimable, 1 free left
     * gives used count 2, so ticks 0 and 1 are voted, 2 is active, and 3 and 4 are locked.
     */
    private void refreshTicks() {
        int votesLeft = computeVotesLeft();

        // Cleared first because the tick views are inflated fresh on each refresh.
        ticksLayout.removeAllViews();

        for (int i = 0; i < getTotalVotes(); i++) {
            View container = View.inflate(mContext, R.layout.view_tick_lock, null);
            ImageView tick = (ImageView) container.findViewById(R.id.tick);

            if (i < maxFreeVotes) {
                setTickIcon(i, votesLeft, tick);
            } else if (isSponsorCreditUnavailable() || !adEnabled) {
                setTickIcon(i, votesLeft, tick);
            } else {
                tick.setImageResource(R.drawable.theme_tectonic_vote_open_locked_icon);
            }
            ticksLayout.addView(container);
        }

        // The caption shows getVotesLeft, which is the total minus the used count.
        Spanned votesLeftText = localizedHtml("ad_voting_leaderboard_free_votes_left",
                "{votes}", String.valueOf(getVotesLeft()));

        votesLeftTitle.setText(votesLeftText);
    }

    /**
     * Total vote slots, which is also the number of ticks drawn.
     */
    public int getTotalVotes() {
        return (maxFreeVotes + maxAdVotes);
    }

    public int getVotesLeft() {
        return getTotalVotes() - computeVotesLeft();
    }

    public boolean canClaimSponsorCredits() {
        return canClaimSponsorCredits;
    }

    public void setCanClaimSponsorCredits(boolean canClaimSponsorCredits) {
        this.canClaimSponsorCredits = canClaimSponsorCredits;
    }

    public boolean adEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public int getSponsorVotesLeft() {
        return sponsorVotesLeft;
    }

    public void setSponsorVotesLeft(int sponsorVotesLeft) {
        this.sponsorVotesLeft = sponsorVotesLeft;
    }

    public int getFreeVotesLeft() {
        return freeVotesLeft;
    }

    public void setFreeVotesLeft(int freeVotesLeft) {
        this.freeVotesLeft = freeVotesLeft;
    }

    public int getMaxAdVotes() {
        return maxAdVotes;
    }

    public void setMaxAdVotes(int maxAdVotes) {
        this.maxAdVotes = maxAdVotes;
    }

    public void setMaxFreeVotes(int maxFreeVotes) {
        this.maxFreeVotes = maxFreeVotes;
    }

    public List<Contestant> getContestants() {
        return contestants;
    }

    public void setContestants(List<Contestant> contestants) {
        this.contestants = contestants;
    }

    public boolean isVoteVisible() {
        return voteVisible;
    }

    public void setVoteVisible(boolean voteVisible) {
        this.voteVisible = voteVisible;
    }

    public boolean isVoteOpen() {
        return voteOpen;
    }

    public void setVoteOpen(boolean voteOpen) {
        this.voteOpen = voteOpen;
    }

    /**
     * Disables the button while the vote is sent and schedules a re-enable after 5 seconds
     * whatever the outcome.
     */
    private void voteForContestant(final Contestant contestant) {
        MLog.d("VOTE_BTN", "voteForContestant");
        enableVoteButton(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    enableVoteButton(true);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 5000L);

        // Sends a single vote for the contestant's id; both callbacks post their UI work to the
        // activity's UI thread.
        TectonicSDKBridge.getInstance(mContext).vote(contestant.id, 1, new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onError(TectonicException error) {

                MLog.d(TAG, "vote " + "onError error=" + error.toString());
                mContext.runOnUiThread(() -> {
                    // An error with code 504 shows the error dialog and disables the button,
                    // posting a re-enable after 10 seconds.
                    if (error.getErrorCode() == 504) {
                        TectonicDialogs.getInstance(mContext)
                                .showError(error, mTectonicCommonListener.getDevicesPerAccount());
                        enableVoteButton(false);
                        new Handler().postDelayed(() -> {
                            enableVoteButton(true);
                        }, 10000L);
                    } else {
                        // Other errors re-enable the button at once, show the error and log the
                        // message, falling back to the exception text when the message is null.
                        enableVoteButton(true);
                        TectonicDialogs.getInstance(mContext)
                                .showError(error, mTectonicCommonListener.getDevicesPerAccount());
                        String msg = error.getMessage() != null ? error.getMessage() : error.toString();
                        TectonicLogManager.getInstance().logEntry("vote sent", msg, contestant.id);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Only logs whether the response has a true "success" flag; a parse failure is
                    // logged as false and the UI updates below run either way.
                    MLog.d(TAG, "vote " + "onSuccess" + " success: " + (data.has("success") && data.getBoolean("success")));
                } catch(JSONException e) {
                    e.printStackTrace();
                    MLog.d(TAG, "vote onSuccess success: false");
                }

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The confirmation dialog reports getVotesLeft from the counts held at
                        // this moment.
                        enableVoteButton(true);
                        mTectonicCommonListener.chooseScreenToShow();
                        TectonicDialogs.getInstance(mContext).showVoteConfirmedDialog(getVotesLeft(), contestant, R.drawable.theme_tectonic_multi_poll_open_thanks_pop_up_icon);
                        TectonicLogManager.getInstance().logEntry("vote sent", null, contestant.id);
                    }
                });

            }
        });
    }

    /**
     * The age-gate key set is used only when the configured "age_gate_enabled" string is "true",
     * the build supports the age gate and the user is not of legal age; in every other case the
     * regular leaderboard banner keys are used.
     */
    public void initAgeGateAd() {
        boolean shouldShowAgeGate = AppSetup.getString("age_gate_enabled").equals("true") && mContext.getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func);

        if (shouldShowAgeGate) {
            if (advertisingDelegate != null && advertisingDelegate.isUserLegalAge()) {
                showBannerAd(AppSetup.getString("ad_voting_leaderboard_banner"), AppSetup.getString("ad_voting_leaderboard_click"), AppSetup.getString("ad_voting_leaderboard_target"));
            } else {
                showBannerAd(AppSetup.getString("age_gate_ad_voting_leaderboard_banner"), AppSetup.getString("age_gate_ad_voting_leaderboard_click"), AppSetup.getString("age_gate_ad_voting_leaderboard_target"));
            }
        } else {
            showBannerAd(AppSetup.getString("ad_voting_leaderboard_banner"), AppSetup.getString("ad_voting_leaderboard_click"), AppSetup.getString("ad_voting_leaderboard_target"));
        }
    }

    /**
     * Both the image and the click handling go to the same small banner view, and clicks are
     * reported under the "Vote Open" label.
     */
    private void showBannerAd(String bannerImage, String bannerClick, String target) {
        TectonicUtil.setBannerImage(mContext, (ImageView) mRootView.findViewById(R.id.small_banner), bannerImage);
        TectonicUtil.setBannerClick(mContext, (ImageView) mRootView.findViewById(R.id.small_banner), bannerClick, target, Analytics.Action.CLICK, "Vote Open");
    }

    /**
     * True only with at least one vote slot and a non-null, non-empty contestant list.
     */
    public boolean isVoteAvailable () {
        return getTotalVotes() > 0 && contestants != null && contestants.size() > 0;
    }

    private void enableVoteButton(boolean enable) {
        MLog.d("VOTE_BTN", "enableVoteButton:" + enable);
        voteButton.setEnabled(enable);
        // A disabled button is dimmed to 60% opacity as well as disabled.
        voteButton.setAlpha(enable ? 1.0f : 0.6f);
    }

    /**
     * Jumps to page 0 right away, and only when the pager already has child views;
     * setResetViewPager instead defers the jump to the next refresh.
     */
    public void resetViewPager() {
        if(viewPager.getChildCount() > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    public void setResetViewPager(boolean value){
        this.resetViewPagerPending = value;
    }

    /**
     * Unavailable means the claim flag is false; both needsAdToVote and refreshTicks depend on
     * this.
     */
    private boolean isSponsorCreditUnavailable() {
        return !canClaimSponsorCredits;
    }
}
