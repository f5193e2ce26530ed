package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.StringTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.evrato.enmasse.util.Misc;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Helper class for operations handling Reactions.
 */
public class ReactionsHelper {

    /**
     * Refreshes the Reaction counts in a group of Reaction icons. Also optionally updates the chosen Reaction.
     *
     * @param activity The calling Activity
     * @param layout The Layout with the group of Reaction icons
     * @param reactions The Reaction definitions from the AppSetup
     * @param cell The incoming GridCell
     * @param reactionSelection If provided, the index of the Reaction to be selected
     */
    public static void updateReactions(final Activity activity, final ConstraintLayout layout, final List<AppSetup.Reaction> reactions, final GridCell cell, final int reactionSelection) {
        // Delegates straight to applyReactionSelection, so counts and icons are updated in place
        // on the views already in the layout, without re-inflating them.
        applyReactionSelection(activity, layout, reactions, cell, reactionSelection);
    }

    /**
     * Sets Reaction Counts in the provided Textviews.
     *
     * @param activity The calling Activity
     * @param counts The Reaction Textviews
     * @param reactions The Reaction Counts to add to Textviews
     *
     * @throws JSONException In case of an Error in parsing the Reaction Counts
     */
    public static void setReactionCounts(final Activity activity, final List<TextView> counts, final JSONObject reactions) throws JSONException {
        // Each TextView's tag holds the reaction name set in renderReactions, and that name is the
        // key looked up in the counts JSON.
        for (final TextView count : counts) {
            // A missing tag, a null JSON or an absent key all show "0", so views with no data are
            // reset and never keep a stale count.
            if (count.getTag() != null && reactions != null && reactions.has(String.valueOf(count.getTag()))) {
                // The count is read as a string and parsed as a Long, so a non-numeric value
                // throws NumberFormatException, which the JSONException clause does not cover. Any
                // "." in the formatted result is replaced by ",".
                count.setText(StringTools.format(Long.valueOf(reactions.getString(String.valueOf(count.getTag())))).replace(".", ","));
            }
            else {
                count.setText("0");
            }
        }
    }

    /**
     * Renders a set of Reaction Icons on the screen, based on definitions inside AppSetup.
     *
     * @param activity The calling Activity
     * @param reactionContainer The Container for the Reaction Icons
     * @param reactions The reactions to display
     * @param cell The incoming GridCell
     * @param fromLatestScreen Whether or not this is called from the Latest Screen
     */
    public static void renderReactions(final Activity activity, final ConstraintLayout reactionContainer, final JSONObject reactions, final GridCell cell, final boolean fromLatestScreen) {
        try {
            // The element's reaction set number is 1-based while AppSetup's list is 0-based, so
            // set 1 maps to index 0. A set of 0 or one past the end throws, and the catch below
            // swallows it.
            final int setIndex = LViSBridge.Parser.getReactionsSet(cell.getElement()) - 1;
            final List<AppSetup.Reaction> reactionsList = AppSetup.getReactionSets().get(setIndex);
            final List<TextView> counts = new ArrayList<>();

            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int count = reactionsList.size();
            int reactionIndex = 0;

            // Clearing the container first stops repeated renders from stacking icons, and
            // applyReactionSelection relies on the container's children being only these items, in
            // order.
            reactionContainer.removeAllViews();

            // Every generated id is recorded so the ConstraintSet below can chain the items
            // horizontally.
            int emojiContainerIds[] = new int[count];

            for (int i = 0; i < count; i++) {
                final View v = inflater.inflate(R.layout.view_emojies_item, reactionContainer, false);
                // ConstraintSet works by view id, so each inflated item needs a unique id.
                v.setId(ViewCompat.generateViewId());
                emojiContainerIds[i] = v.getId();
                reactionContainer.addView(v);

                // reactionIndex only advances for LinearLayout items, which keeps it aligned with
                // the counter in applyReactionSelection that skips other views the same way.
                if (v instanceof LinearLayout) {
                    // Copied into a final local so the click listener captures this item's
                    // position and not the loop variable.
                    final int index = reactionIndex;
                    final List<AppSetup.Reaction> rList = reactionsList;
                    final AppSetup.Reaction emoji = reactionsList.get(reactionIndex++);
                    final ImageView icon = (ImageView) ((LinearLayout) v).getChildAt(0);
                    final TextView num = (TextView) ((LinearLayout) v).getChildAt(1);
                    // The tag is the key setReactionCounts uses to find this reaction's count.
                    num.setTag(emoji.name);
                    counts.add(num);

                    // A cell reaction of -1 means nothing is chosen, so every icon gets its normal
                    // image.
                    Picasso.with(activity).load(UrlTools.fixUrl(cell.getReaction() == index ? emoji.image_selected : emoji.image)).into(icon);

                    num.setTextColor(
                            cell.getReaction() == -1
                            ? ReactionsHelper.getReactionColor(activity, false, cell.getElement())
                            : cell.getReaction() == index
                              ? ReactionsHelper.getReactionColor(activity, true, cell.getElement())
                              : ReactionsHelper.getReactionColor(activity, false, cell.getElement())
                            );

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the reaction that is already chosen clears it (-1); tapping
                            // any other one selects it.
                            final int finalIndex = (index == cell.getReaction()) ? -1 : index;
                            // The views are updated before cell.reaction is called, because
                            // applyReactionSelection compares against the cell's previous reaction
                            // to decide which count to decrement.
                            ReactionsHelper.updateReactions(activity, reactionContainer, rList, cell, finalIndex);
                            cell.reaction(setIndex, finalIndex, cell.getReaction());
                            AnimationTools.scaleOvershoot(icon);

                            // The cast assumes the Activity is a HomeActivity whenever this path
                            // runs; otherwise it throws ClassCastException inside the click
                            // handler.
                            if (fromLatestScreen) {
                                ((HomeActivity) activity).getLatestFragment().update(cell);
                            }
                            else {
                                if (RMApplication.isTablet) {
                                    ((HomeActivity) activity).getLatestFragment().updateDetailFragment(cell);
                                }
                            }
                        }
                    });
                }
            }

            // A chain needs at least two ids. A single item is centred by constraining both of its
            // sides to the parent, and with no items there is nothing to lay out.
            if (emojiContainerIds.length > 1) {
                final ConstraintSet set = new ConstraintSet();
                set.clone(reactionContainer);
                set.createHorizontalChain(
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        emojiContainerIds,
                        null,
                        ConstraintSet.CHAIN_SPREAD);
                set.applyTo(reactionContainer);
            }
            else if (emojiContainerIds.length == 1) {
                final ConstraintSet set = new ConstraintSet();
                set.clone(reactionContainer);
                set.connect(emojiContainerIds[0], ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                set.connect(emojiContainerIds[0], ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.applyTo(reactionContainer);
            }

            // Counts are filled in only after every TextView has been created and tagged.
            fetchReactionCounts(activity, counts, reactions, cell, fromLatestScreen);
        }
        catch (final Exception e) {
            // Any failure, such as a bad set index or a parse error, leaves the container partly
            // built and only logs the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Applies Reaction counts from a Reactions JSONObject.
     *
     * @param activity The calling Activity
     * @param counts The TextViews where the Reaction Counts should be placed
     * @param reactions The reaction counts JSON
     *
     * @throws JSONException In case of an Error in parsing the Reaction Counts
     */
    public static void applyReactionCounts(final Activity activity, final List<TextView> counts, final JSONObject reactions) throws JSONException {
        ReactionsHelper.setReactionCounts(activity, counts, reactions);
    }

    /**
     * Sets the Reaction Counts and, when called from the Latest Screen without counts, fetches them.
     *
     * @param activity The calling Activity
     * @param counts The TextViews where the Reaction Counts should be placed
     * @param reactions The reaction counts JSON, or null
     * @param cell The incoming GridCell
     * @param fromLatestScreen Whether or not the method is called from the Latest Screen
     *
     * @throws JSONException In case of an Error in parsing the Reaction Counts
     */
    public static void fetchReactionCounts(final Activity activity, final List<TextView> counts, final JSONObject reactions, final GridCell cell, final boolean fromLatestScreen) throws JSONException {
        // Whatever is available is shown right away; a null JSON shows "0" everywhere until a
        // fetch result arrives.
        ReactionsHelper.setReactionCounts(activity, counts, reactions);

        // The network fetch is made only for the Latest screen and only when no counts were passed
        // in.
        if (fromLatestScreen && reactions == null) {
            ContentTracker.fetchReactions(cell.getEvent().getId(), cell.getElement().getId(), new Observer() {
                @Override
                public void update(final Observable o, final Object arg) {
                    // The observer may be called off the main thread, so view updates are posted
                    // back to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The callback payload is expected to be JSON text carrying a
                                // "reactions" object. A parse failure is logged and the displayed
                                // counts stay as they are.
                                final JSONObject reactions = new JSONObject(String.valueOf(arg)).getJSONObject("reactions");
                                ReactionsHelper.applyReactionCounts(activity, counts, reactions);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the colour to be used for the Reaction set icons and text.
     *
     * @param activity The calling Activity
     * @param selected Whether or not this is a Selected Reaction
     * @param element The element to which the Reaction set belongs. It is used to determine its source element type.
     */
    public static int getReactionColor(final Activity activity, final Boolean selected, final Element element) {
        int themeColor;
        final Resources resources = activity.getResources();

        // The checks run in this order, so an element matching several types takes the first
        // match. Anything unmatched falls back to the editorial colours.
        if (LViSBridge.isVideoElement(element)) {
            // selected is a boxed Boolean, so passing null throws NullPointerException when it is
            // unboxed.
            themeColor = (selected ? resources.getColor(R.color.theme_latest_video_reactions_active_colour) : resources.getColor(R.color.theme_latest_video_reactions_normal_colour));
        }
        else if (LViSBridge.isInteractiveElement(element)) {
            themeColor = (selected ? resources.getColor(R.color.theme_latest_element_reactions_active_colour) : resources.getColor(R.color.theme_latest_element_reactions_normal_colour));
        }
        else if (LViSBridge.isInstagramElement(element)) {
            themeColor = (selected ? resources.getColor(R.color.theme_latest_instagram_reactions_active_colour) : resources.getColor(R.color.theme_latest_instagram_reactions_normal_colour));
        }
        else if (LViSBridge.isShowTweetElement(element)) {
            themeColor = (selected ? resources.getColor(R.color.theme_latest_twitter_reactions_active_colour) : resources.getColor(R.color.theme_latest_twitter_reactions_normal_colour));
        }
        else {
            themeColor = (selected ? resources.getColor(R.color.theme_latest_editorial_reactions_active_colour) : resources.getColor(R.color.theme_latest_editorial_reactions_normal_colour));
        }

        return themeColor;
    }

    /**
     * Alters the Counts of the Reaction text based on the user choice.
     *
     * @param activity The calling Activity
     * @param reactionContainer The Container for the Reaction Icons
     * @param reactionsDefs The Reaction definitions from the AppSetup
     * @param cell The incoming GridCell
     * @param selectedReaction The selected Reaction
     */
    public static void applyReactionSelection(final Activity activity, final ConstraintLayout reactionContainer, final List<AppSetup.Reaction> reactionsDefs, final GridCell cell, final int selectedReaction) {
        // index counts only LinearLayout children, so it matches the position in reactionsDefs
        // used by renderReactions.
        int index = 0;

        for (int i = 0; i < reactionContainer.getChildCount(); i++) {
            View v = reactionContainer.getChildAt(i);

            if (v instanceof LinearLayout) {
                final ImageView icon = (ImageView) ((LinearLayout) v).getChildAt(0);
                final TextView num = (TextView) ((LinearLayout) v).getChildAt(1);
                Picasso.with(activity).load(UrlTools.fixUrl(selectedReaction == index ? reactionsDefs.get(index).image_selected : reactionsDefs.get(index).image)).into(icon);
                num.setTextColor(
                        selectedReaction == -1
                        ? ReactionsHelper.getReactionColor(activity, false, cell.getElement())
                        : selectedReaction == index
                          ? ReactionsHelper.getReactionColor(activity, true, cell.getElement())
                          : ReactionsHelper.getReactionColor(activity, false, cell.getElement())
                         );

                // Only plain integer text is adjusted. Formatted counts, for example with ","
                // separators, fail this check and are left unchanged.
                if (Misc.isInteger(num.getText().toString())) {
                    final int newReactionsValue = Integer.valueOf(num.getText().toString());
                    // The previously chosen reaction loses one, floored at 0, and the newly chosen
                    // one gains one. Example: old choice 2 showing 5 and new choice 0 showing 3
                    // gives 4 and 4. Re-tapping the current choice only decrements it, because the
                    // new selection is -1.
                    num.setText(String.valueOf(index == cell.getReaction() ? (newReactionsValue > 0 ? newReactionsValue - 1 : 0) : (index == selectedReaction ? newReactionsValue + 1 : newReactionsValue)));
                }

                index++;
            }
        }
    }
}
