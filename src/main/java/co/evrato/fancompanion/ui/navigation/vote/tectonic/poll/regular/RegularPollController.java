/*
 * Drives a poll screen of one or more questions. The user swipes a pager of answer cards for the
 * current question, and the vote button records the choice. It then either moves to the next
 * question or, after the last one, asks for confirmation and submits all choices through the SDK
 * bridge. show() is the central refresh: it takes the parser's current poll, drops progress if the
 * poll changed, and redraws the question texts, pager and button. Choices build up in userChoices,
 * which also drives answer filtering and the summary text. Results come back through
 * PollSubmitCallback and its runnables on the UI thread.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.ScreenVotingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicImageViewPagerAdapter;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollQuestion;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollPreferences;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicUtil;
import co.evrato.fancompanion.util.ViewUtils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;

import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularPollController extends BaseTectonicController {
    /**
     * Also used as the log tag by PollSubmitCallback.
     */
    public static final String TAG = RegularPollController.class.getSimpleName();

    /*
     * Config dependent elements
     */
    private Button voteButton;
    private TextView questionText;
    private TextView questionTip;
    private TextView questionsIndex;
    private TextView questionsNumber;
    private Group countersGroup;
    private ViewPager pager;
    private IndefinitePagerIndicator indicator;
    private AppCompatImageView oneQuestionIcon;
    private AdvertisingDelegate advertisingDelegate;
    /*
     * Helpers
     */
    private float defaultButtonTextSize;
    /**
     * Lower bound, in pixels, for the autofitted vote button text; the constructor converts it
     * from 13dp.
     */
    private float minTextSize;
    /**
     * Created in the constructor, so it posts to the thread that built the controller; used for
     * the delayed re-enable after submitting.
     */
    private Handler handler;
    /*
     * Voting
     */
    private PollObject poll;
    /**
     * Built lazily by saveUserChoice as {pollId, answers:[{questionId, answerIds:[id]}]}; null
     * means nothing has been recorded yet, and resetVoteState sets it back to null.
     */
    private JSONObject userChoices;
    /**
     * Zero-based position in poll.getQuestions() of the question on screen; only the vote button
     * moves it forward, and resetVoteState returns it to 0.
     */
    private int questionIndex;
    /**
     * Id of the question whose answers last filled the pager; updatePagerAdapter compares it to
     * decide whether to keep the old page position.
     */
    private int lastQuestionId;

    public RegularPollController(final Activity context, @NonNull final View root,
                                 @NonNull final AdvertisingDelegate advertisingDelegate,
                                 @NonNull final TectonicCommonListener listener) {
        super(context, root, listener);
        // getTextSize below returns pixels, so the lower bound is converted from dp to match.
        this.minTextSize = DeviceTools.dpToPx(13f);
        this.handler = new Handler();
        this.advertisingDelegate = null;

        this.advertisingDelegate = advertisingDelegate;
        this.pager = root.findViewById(R.id.pager);
        this.indicator = root.findViewById(R.id.indicator);
        this.voteButton = root.findViewById(R.id.button_vote);
        this.questionText = root.findViewById(R.id.question);
        this.questionTip = root.findViewById(R.id.question_tip);
        this.questionsIndex = root.findViewById(R.id.questions_index);
        this.questionsNumber = root.findViewById(R.id.questions_number);
        this.countersGroup = root.findViewById(R.id.gr_counters_for_question);
        oneQuestionIcon = root.findViewById(R.id.iv_theme_tectonic_multi_poll_open_one_question_icon);

        // With clipping off, neighbouring answer cards are drawn inside the side padding and peek
        // in; up to three pages on each side stay alive.
        pager.setClipToPadding(false);
        pager.setOffscreenPageLimit(3);

        // On phones only, the side padding is computed from the screen metrics; tablets keep the
        // layout's own padding.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            ScreenVotingDelegate paddingDelegate = new ScreenVotingDelegate(context.getResources(), metrics);

            int sidePadding = paddingDelegate.screenSizeForPolling();
            pager.setPadding(sidePadding, 0, sidePadding, 0);
        }

        // Read before any autofit changes the paint, so it remains the upper bound for every later
        // fit.
        defaultButtonTextSize = voteButton.getTextSize();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selectedAnswer rebuilds the filtered list and reads the new page index; on null
                // the old text stays. The text is fitted to one line between minTextSize and
                // defaultButtonTextSize by setting the paint size directly.
                if (selectedAnswer() != null) {
                    String buttonText = buildVoteForText(selectedAnswer().getText()).toString();
                    TextPaint paint = voteButton.getPaint();
                    paint.setTextSize(ViewUtils.getAutofitSingleLineTextSize(voteButton, buttonText, minTextSize, defaultButtonTextSize));
                    voteButton.setText(buttonText);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initAgeGateAd() {
        // The age-gate banner is used only when the config flag is the string "true", the theme
        // supports age gating, and the user is not known to be of legal age (a missing delegate
        // counts as not known); otherwise the regular leaderboard banner is used.
        if (AppSetup.getString("age_gate_enabled").equals("true")
                && mContext.getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func)
                && (advertisingDelegate == null
                        || !advertisingDelegate.isUserLegalAge())) {
            // show age gate banner
            setupBanner(AppSetup.getString("age_gate_ad_voting_leaderboard_banner"), AppSetup.getString("age_gate_ad_voting_leaderboard_click"), AppSetup.getString("age_gate_ad_voting_leaderboard_target"));
        } else {
            // show normal banner/ad
            setupBanner(AppSetup.getString("ad_voting_leaderboard_banner"), AppSetup.getString("ad_voting_leaderboard_click"), AppSetup.getString("ad_voting_leaderboard_target"));
        }
    }

    /**
     * Returns to the first question with no recorded choices and moves the pager back to its first
     * card. Called after a failed submission and when the confirm dialog is dismissed.
     */
    public void resetContestants() {
        resetVoteState();
        if (pager != null) {
            pager.setCurrentItem(0);
        }
    }

    @Override
    public void show() {
        super.show();

        final PollObject po = PollsParser.getInstance().getPollObject();
        // A different service id or poll id means the parser now holds another poll, so the old
        // poll's progress and choices are dropped before switching.
        if (this.poll != null &&
                (!this.poll.getServiceId().equals(po.getServiceId())
                        || !this.poll.getPollId().equals(po.getPollId()))) {
            resetVoteState();
        }
        this.poll = po;

        // Question views first, then the adapter: both read currentQuestion() at the index already
        // settled. The button text comes after because selectedAnswer reads the pager position the
        // adapter step may restore.
        updateQuestionViews();
        updatePagerAdapter();

        if (selectedAnswer() != null) {
            String buttonText = buildVoteForText(selectedAnswer().getText()).toString();
            voteButton.setText(buttonText);
        }

        // Each show() installs a new listener, including the call made after advancing; it reads
        // poll, questionIndex and userChoices from the fields at click time.
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PollModel answer = selectedAnswer();
                if (answer == null) {
                    return;
                }
                // The choice is saved before branching, so the last question's answer is already
                // in userChoices for the summary and the submission.
                saveUserChoice(poll.getPollId(), currentQuestion().getId(), answer.getId());
                // Example: with 3 questions, clicks at index 0 and 1 advance to 1 and 2, and the
                // click at index 2 opens the confirmation dialog.
                if (questionIndex < poll.getQuestions().size() - 1) {
                    //vote next question
                    questionIndex++;
                    show();
                } else {
                    //submit complete vote
                    TectonicDialogs dialogs = TectonicDialogs.getInstance(mContext);
                    dialogs.showPollConfirmDialog(buildVoteSummary(poll, userChoices),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no connection, a toast is shown and nothing is submitted;
                                // the user can press confirm again.
                                if (!NetworkTools.isConnected(mContext)) {
                                    PopupTools.showToast(mContext, mContext.getString(R.string.theme_localizable_error_no_internet_connection_string));
                                    return;
                                }

                                submitVote(poll, userChoices);
                            }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Read before resetContestants clears progress; a single-question poll
                            // skips the reload because the question on screen stays the same.
                            final boolean mustReloadList = poll != null && poll.getQuestions().size() > 1;
                            resetContestants();
                            if (mustReloadList) {
                                updatePagerAdapter();
                                show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets the callback classes reach the host Activity for runOnUiThread and dialogs.
     */
    Activity getHostActivity() {
        return mContext;
    }

    /**
     * The button is disabled while the request runs and re-enabled after 5 seconds whatever the
     * outcome; any exception from that delayed call is printed and swallowed.
     */
    private void submitVote(PollObject poll, JSONObject choices) {
        enableVoteButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    enableVoteButton(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

        // The result arrives through PollSubmitCallback, which posts the success or error handling
        // back onto the UI thread.
        TectonicSDKBridge.getInstance(mContext).submitPoll(choices, new PollSubmitCallback(this, poll, choices));
    }

    /**
     * Both this and showIcon do nothing unless the layout has both the counter group and the
     * single-question icon.
     */
    private void showCounters() {
        if (countersGroup != null && oneQuestionIcon != null) {
            oneQuestionIcon.setVisibility(View.INVISIBLE);
            countersGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the SDK callback path or an error dialog.
     * It saves the voted flag under the poll and service ids, using the parser's stored ids (then
     * clearing them) when there is no poll object, and then lets the listener pick the next
     * screen.
     */
    protected void markPollAsAlreadyVoted() {
        MLog.d(TAG, "markPollAsAlreadyVoted ");
        final Activity ctx = mContext;
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                PollObject po = PollsParser.getInstance().getPollObject();

                if (po != null) {
                    PollPreferences.getInstance(mContext).saveVoteStateForPollViaId(po.getPollId(), po.getServiceId(), true);
                } else {
                    // no poll object available: fall back to the ids kept by the parser
                    PollsParser parser = PollsParser.getInstance();
                    PollPreferences.getInstance(mContext).saveVoteStateForPollViaId(parser.getPollId(), parser.getPollServiceId(), true);
                    parser.clearPollId();
                }
                mTectonicCommonListener.chooseScreenToShow();
            }
        });
    }

    /**
     * Clears progress only; resetContestants also moves the pager back to the start.
     */
    private void resetVoteState() {
        questionIndex = 0;
        userChoices = null;
    }

    private void showIcon() {
        if (countersGroup != null && oneQuestionIcon != null) {
            oneQuestionIcon.setVisibility(View.VISIBLE);
            countersGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new adapter from the filtered answers on every call. The old page index is
     * reapplied only if the pager still shows the same question and the index fits the new list;
     * for example, index 4 with 3 answers is not restored. With no answers the pager gets no
     * adapter. The indicator is reattached either way.
     */
    private void updatePagerAdapter() {
        final int currentQuestionId = currentQuestion().getId();

        if (buildAnswers().size() > 0) {
            int index = pager.getCurrentItem();
            TectonicImageViewPagerAdapter adapter = new TectonicImageViewPagerAdapter<>(mContext, buildAnswers());
            pager.setAdapter(adapter);

            if (isSameQuestion(lastQuestionId, currentQuestionId)
                    && index < adapter.getCount()) {
                pager.setCurrentItem(index);
            }
        } else {
            pager.setAdapter(null);
        }

        indicator.attachToViewPager(pager);
        // Stored last so that the next call compares against the question just shown.
        lastQuestionId = currentQuestionId;
    }

    /**
     * The counters are one-based: at questionIndex 1 in a 3-question poll they read 2 and 3.
     */
    private void updateQuestionViews() {
        PollQuestion question = currentQuestion();

        questionText.setText(question.getText());
        questionTip.setText(question.getSubText());

        int questionSize = poll.getQuestions().size();
        int currentQuestion = questionIndex + 1;

        // A poll with a single question shows the icon in place of the counters.
        if (questionSize == 1 && currentQuestion == 1) {
            showIcon();
        } else {
            showCounters();
        }

        questionsIndex.setText(String.valueOf(questionIndex + 1));
        questionsNumber.setText(String.valueOf(poll.getQuestions().size()));

        AnimationTools.scaleOvershoot(questionsIndex);
    }

    /**
     * Returns the current question's answers minus any whose image matches an answer chosen for a
     * different question, so the same option is not offered twice. Example: if X was chosen on
     * question 1 and question 2 has an answer with X's image, that answer is left out on question
     * 2.
     */
    private List<PollModel> buildAnswers() {
        List<PollModel> allAnswers = currentQuestion().getAnswers();
        final List<PollModel> answers = new ArrayList<>(allAnswers);

        // On any failure, the list as filtered so far is returned.
        try {
            final List<PollModel> selected = new ArrayList<>(findSelectedAnswers(poll, userChoices));
            for (final PollModel answer : allAnswers) {
                // Choices made for the current question are taken out of the exclusion set, so
                // they stay visible in its own list.
                selected.remove(answer);
            }
            for (final PollModel answer : allAnswers) {
                for (final PollModel model : selected) {
                    if (answer.getImg().equals(model.getImg())) {
                        answers.remove(answer);
                    }
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return answers;
    }

    /**
     * Throws if questionIndex is outside the poll's question list.
     */
    private PollQuestion currentQuestion() {
        return poll.getQuestions().get(questionIndex);
    }

    /**
     * Expects a TectonicException, since the cast fails for any other type. Each branch shows an
     * error dialog that is also given the listener's devices-per-account value.
     */
    void handleVoteError(Exception e) {
        TectonicException exception = (TectonicException)e;
        // For 404, the dialog action marks the poll as already voted; if the parser has no poll
        // object yet, it waits for the availability listener before marking.
        if (exception.getErrorCode() == 404) {
            TectonicDialogs dialogs = TectonicDialogs.getInstance(mContext);
            dialogs.showError(e, mTectonicCommonListener.getDevicesPerAccount(),
                    new TectonicDialogs.OnErrorDialogAction() {
                        @Override
                        public void onErrorDialogAction() {
                            if (PollsParser.getInstance().isPollObjectAvailable()) {
                                markPollAsAlreadyVoted();
                            } else { // wait for poll to be available
                                PollsParser.getInstance().setPollObjectAvailabilityListener(new PollsParser.PollObjectAvailabilityListener() {
                                    @Override
                                    public void availabilityHasChanged() {
                                        markPollAsAlreadyVoted();
                                    }
                                });
                            }
                        }
                    });
            return;
        } else if (exception.getErrorCode() == 504) {
            TectonicDialogs dialogs = TectonicDialogs.getInstance(mContext);
            dialogs.showError(exception, mTectonicCommonListener.getDevicesPerAccount());
            enableVoteButton(false);
            Handler handler = new Handler();
            handler.postDelayed(() -> enableVoteButton(true), 10000);
        } else {
            TectonicDialogs dialogs = TectonicDialogs.getInstance(mContext);
            dialogs.showError(e, mTectonicCommonListener.getDevicesPerAccount());
        }
    }

    /**
     * Flattens every answerIds array in the choices into one id list, then collects each answer
     * model of every question whose id is in that list. The order follows the poll's questions and
     * answers, not the voting order. Null choices, or choices without "answers", give an empty
     * list; malformed entries throw JSONException.
     */
    private List<PollModel> findSelectedAnswers(PollObject poll, JSONObject userChoices) throws JSONException {
        List<PollModel> selected = new ArrayList<>();
        List<Integer> selectedIds = new ArrayList<>();

        if (userChoices != null && userChoices.has("answers")) {
            final JSONArray answers = userChoices.getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONArray ids = answers.getJSONObject(i).getJSONArray("answerIds");
                for (int j = 0; j < ids.length(); j++) {
                    selectedIds.add(ids.getInt(j));
                }
            }

            for (final PollQuestion question : poll.getQuestions()) {
                for (final PollModel model : question.getAnswers()) {
                    if (selectedIds.contains(model.getId())) {
                        selected.add(model);
                    }
                }
            }
        }

        return selected;
    }

    /**
     * A disabled button is also shown at 60% opacity.
     */
    void enableVoteButton(boolean enable) {
        MLog.d(TAG, "enableVoteButton" + enable);
        voteButton.setEnabled(enable);
        MLog.d(TAG, "enableVoteButton enabled");
        voteButton.setAlpha(enable ? 1.0f : 0.6f);
        MLog.d(TAG, "enableVoteButton alpha");
    }

    /**
     * Null if the answers list is empty or shorter than the pager position.
     */
    private PollModel selectedAnswer() {
        // Pager positions are assumed to match positions in buildAnswers(), the same list the
        // adapter was built from.
        List<PollModel> list = buildAnswers();
        int currentItem = pager.getCurrentItem();
        return currentItem < list.size() ? list.get(currentItem) : null;
    }

    /**
     * Keeps at most one entry per question. The same answer again changes nothing, and a different
     * answer removes the old entry and appends the new one. Example: [{q1:[5]}] with q1 set to 7
     * becomes [{q1:[7]}], and then q2 set to 3 gives [{q1:[7]},{q2:[3]}]. Any exception, such as a
     * poll id that does not parse as an integer, is printed and swallowed.
     */
    private void saveUserChoice(String pollIdvalue, int questionIdValue, int answerIdValue) {
        try {
            if (userChoices == null) {
                userChoices = new JSONObject();
                userChoices.put("pollId", Integer.valueOf(pollIdvalue));
                userChoices.put("answers", new JSONArray());
            }

            // make sure no duplicate answers will ever get here
            JSONArray answerArray = userChoices.getJSONArray("answers");
            // Existing entries are scanned only when the id matches the poll on screen.
            if (poll != null && poll.getPollId().contentEquals(pollIdvalue)) {
                for (int i = 0; i < answerArray.length(); i++) {
                    int questionId = answerArray.getJSONObject(i).getInt("questionId");
                    // Only the first id is read, since this method stores one id per question.
                    int answerId = answerArray.getJSONObject(i).getJSONArray("answerIds").getInt(0);
                    if (questionId == questionIdValue) {
                        if (answerId == answerIdValue) {
                            MLog.d(TAG, "vote saveUserChoice answer is already exists: "+ answerIdValue);
                            return;
                        }
                        answerArray.remove(i);
                        break;
                    }
                }
            }

            JSONObject answerIdsGroup = new JSONObject();
            answerIdsGroup.put("questionId", questionIdValue);
            JSONArray answers = new JSONArray();
            answers.put(answerIdValue);
            answerIdsGroup.put("answerIds", answers);

            answerArray.put(answerIdsGroup);
            userChoices.put("answers", answerArray);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the chosen answer texts in bold, with commas and a final " and ". One choice gives
     * <b>A</b>, two give <b>A</b> and <b>B</b>, and three give <b>A</b>, <b>B</b> and <b>C</b>.
     * Errors are printed, and whatever was built so far is returned, possibly empty.
     */
    protected String buildVoteSummary(PollObject poll, JSONObject userChoices) {
        StringBuilder builder = new StringBuilder();

        try {
            List<PollModel> selected = findSelectedAnswers(poll, userChoices);

            for (int i = 0; i < selected.size(); i++) {
                if (i == selected.size() - 1 && selected.size() > 1) {
                    builder.append(" and ");
                }
                builder.append("<b>").append(selected.get(i).getText()).append("</b>");
                if (i < selected.size() - 2) {
                    builder.append(", ");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Fills the {name} placeholder of the configured vote-for template and parses the result as
     * HTML; for example, "Vote for {name}" with "Blue" gives "Vote for Blue". A template without
     * the placeholder is used unchanged.
     */
    private Spanned buildVoteForText(String name) {
        String vote = AppSetup.getString("ad_voting_leaderboard_vote_for");
        String keyword = "{name}";

        if (vote.contains(keyword)) {
            vote = vote.replace(keyword, name);
        }

        return Html.fromHtml(vote);
    }

    /**
     * The same small_banner view gets the image and the click handler, and clicks are reported to
     * analytics as a Leaderboard click.
     */
    private void setupBanner(String adBanner, String adBannerClick, String adBannerTarget) {
        TectonicUtil.setBannerImage(mContext, mRootView.findViewById(R.id.small_banner), adBanner);
        TectonicUtil.setBannerClick(mContext, (ImageView) mRootView.findViewById(R.id.small_banner), adBannerClick, adBannerTarget, Analytics.Action.CLICK, "Leaderboard");
    }

    private boolean isSameQuestion(int lastQuestionId, int newQuestionId) {
        return lastQuestionId == newQuestionId;
    }
}
