/*
 * Picks vote-related elements out of an event's history for the voting UI. getVotePolls keeps vote
 * and composite vote FlexiPolls, drops secret ones unless the hidden-elements preference is true,
 * and orders them oldest to newest by update time. getVoteElement and getSlaveElements build on
 * that list: the first takes the newest poll, and the second collects the running, non-master
 * composite polls in a master's group, ordered by their index field. Each method copies the
 * history before filtering, so sorting never touches the event's own list.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.PrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

public class VoteHelper {

    public static List<FlexiPoll> getVotePolls(final Event event)
    {

        String prefString = PrefsTools.readString("key_menu_show_hidden_elements");
        // The preference is stored as text. Only "true" (in any case) enables hidden elements, and
        // a missing or empty value means false.
        boolean showHiddenElements = prefString != null && !TextUtils.isEmpty(prefString) ? Boolean.valueOf(prefString) : false;

        //Get a copy of history
        List<Element> history = new ArrayList<>(event.getHistory());
        List<FlexiPoll> polls = new ArrayList<>();

        //Collect all Poll elements
        if (history.size() > 0)
        {
            for (Element elem : history)
            {
                if (elem instanceof FlexiPoll)
                {

                    boolean isSecret = LViSBridge.Parser.isSecret(elem);

                    //Filter secret elements
                    if (isSecret && (!isSecret || !showHiddenElements))
                    {
                        continue;
                    }

                    if (LViSBridge.isVoteElement(elem) || LViSBridge.isCompositeVoteElement(elem))
                    {
                        polls.add((FlexiPoll) elem);
                    }
                }
            }

            // Sorting ascending by update time puts the most recently updated poll last, which
            // getVoteElement relies on.
            Collections.sort(polls, new Comparator<Element>() {
                @Override
                public int compare(final Element e1, final Element e2) {
                    return (int)(e1.getUpdatedAt() - e2.getUpdatedAt());
                }
            });
        }
        return polls;
    }

    /**
     * Returns all the vote trigger elements from the history
     * @param event - the broadcast to get the elements from
     * @return a list of vote trigger elements sorted by update time
     */
    public static List<Element> getAllVoteTriggerElements(final Event event)
    {
        //Get a copy of history
        List<Element> history = new ArrayList<>(event.getHistory());
        List<Element> elements = new ArrayList<>();

        //Collect all element
        if (history.size() > 0)
        {
            for (Element elem : history)
            {
                // Unlike getVotePolls, this applies no type check and no secret filter.
                if (LViSBridge.isVoteTriggerElement(elem))
                {
                    elements.add(elem);
                }
            }

            // Sorted oldest update first, like the polls.
            Collections.sort(elements, (e1, e2) -> (int)(e1.getUpdatedAt() - e2.getUpdatedAt()));
        }

        return elements;
    }

    /**
     * Returns the running non-master composite polls whose group_by matches the master's, ordered
     * by their index custom field.
     */
    public static List<FlexiPoll> getSlaveElements(final Event event, final FlexiPoll masterElem)
    {

        List<FlexiPoll> votePolls = getVotePolls(event);
        List<FlexiPoll> sortedList = new ArrayList<>();

        //Could be more than one
        String groupBy = LViSBridge.Parser.getCustomField(masterElem, "group_by");

        //Check each polls group_by + is_master custom fields
        for (FlexiPoll poll:votePolls)
        {
            if (LViSBridge.isCompositeVoteElement(poll))
            {
                //Filter master
                if (!isMasterElement(poll))
                {
                    // The master's group_by is compared as a whole string, so a poll only matches
                    // when its value is identical.
                    if (LViSBridge.Parser.getCustomField(poll, "group_by").equals(groupBy))
                    {
                        //Filter ended slaves
                        if (!poll.isStopped())
                        {
                            sortedList.add(poll);
                        }
                    }
                }
            }
        }

        Collections.sort(sortedList, new Comparator<Element>() {
            @Override
            public int compare(final Element e1, final Element e2) {

                int result = 0;

                String index1 = LViSBridge.Parser.getCustomField(e1, "index");
                String index2 = LViSBridge.Parser.getCustomField(e2, "index");

                // If either index is not an integer, the pair compares equal. Because
                // Collections.sort is stable, such polls keep their update-time order.
                if (DigitTools.isInteger(index1) && DigitTools.isInteger(index2))
                {
                    // Indexes "2" and "5" give -3, so index 2 comes first.
                    result = Integer.valueOf(index1) - Integer.valueOf(index2);
                }

                return result;
            }
        });

        return sortedList;
    }

    /**
     *
     * @param event - the broadcast to get the vote from
     * @return a flexiPoll
     */
    public static FlexiPoll getVoteElement(final Event event) {
        //Return the last element
        List<FlexiPoll> history = getVotePolls(event);
        // getVotePolls is sorted ascending, so the last poll is the most recently updated one.
        FlexiPoll poll = history.size() > 0 ? history.get(history.size() - 1) : null;

        //Composite polls that are not masters should not be used as the last
        return (poll != null && LViSBridge.isCompositeVoteElement(poll) && !isMasterElement(poll)) ? null : poll;

    }

    /**
     * Checks if an element is a master
     * @param elem - FlexiPoll element
     * @return - boolean
     */
    public static boolean isMasterElement(final FlexiPoll elem) {
        String isMaster = LViSBridge.Parser.getCustomField(elem, "is_master");
        // Only the exact lowercase string "true" marks a master. A missing field or any other text
        // means not a master.
        return String.valueOf(true).equals(isMaster);
    }

    public static boolean isUiVoteTriggerEnabled(final Element elem) {
        return LViSBridge.Parser.isUiVoteTrigger(elem);
    }
}
