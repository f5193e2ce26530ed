/*
 * Holds the user's chosen contestant pairs in a fixed row of slot views; the item count is the
 * slot limit, not the number of pairs. A slot whose position is covered by selectedPairs shows
 * both contestants' images loaded with Picasso, and every other slot shows a numbered placeholder.
 * addPair, undoLastPair and clearPairs change the list, refresh every slot and report to the
 * listeners: the containers listener when the limit is reached, and the undo listener for each
 * removed pair. getPairedContestants and getPairedContestantNames turn the list into ordered id or
 * name maps.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WhittlePollContainerAdapter extends RecyclerView.Adapter<WhittlePollContainerAdapter.PairViewHolder> {

    @Override
    @NonNull
    public PairViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the holder constructor sets its own layout params.
        return new PairViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.include_tectonic_poll_whittle_pair, null));
    }

    @Override
    public void onBindViewHolder(@NonNull PairViewHolder pair, int i) {
        pair.bind();
    }

    @Override
    public int getItemCount() {
        // For example, a limit of 5 with 2 pairs fills positions 0 and 1 and shows placeholders
        // numbered 3, 4 and 5 at positions 2 to 4.
        return maxContainers;
    }


    /**
     * Size of the first slot created, once laid out; both values stay 0 until that slot has a
     * layout pass with a positive size.
     */
    public int measuredWidth;
    public int measuredHeight;

    public int getContainerWidth() {
        return measuredWidth;
    }

    /**
     * Shared by all holders, so only the first holder created registers the layout listener.
     */
    public boolean measuring = false;

    public interface UndoActionDeliverListener {
        void undoSelected(PollModel firstContestantPair, PollModel secondContestantPair);
    }
    public List<Pair<PollModel, PollModel>> selectedPairs = new ArrayList<>();

    public UndoActionDeliverListener undoListener;
    public ContainersListener containersListener;

    public class PairViewHolder extends RecyclerView.ViewHolder {

        public ImageView firstIcon;
        public ImageView secondIcon;
        public TextView numberView;
        public View textContainer;
        public View imagesContainer;
        public PairViewHolder(View itemView) {
            super(itemView);

            // Width comes from the pair_container_width dimension; height -1 is MATCH_PARENT.
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) itemView.getResources().getDimension(R.dimen.pair_container_width), -1));
            firstIcon = itemView.findViewById(R.id.iconOfFirstContestant);
            secondIcon = itemView.findViewById(R.id.iconOfSecondContestant);
            numberView = itemView.findViewById(R.id.numberContainer);
            textContainer = itemView.findViewById(R.id.textContainerInPair);
            imagesContainer = itemView.findViewById(R.id.imagesContainerInPair);

            // Before binding, getAdapterPosition returns NO_POSITION (-1), so the placeholder
            // reads 0 until bind sets the number again.
            setContentVisible(false);

            if (!measuring) {
                measuring = true;
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes can report zero sizes, so the listener stays registered
                        // until both sizes are positive and then removes itself, recording the
                        // size once.
                        if (itemView.getMeasuredHeight() > 0 && itemView.getMeasuredWidth() > 0) {
                            measuredWidth = itemView.getMeasuredWidth();
                            measuredHeight = itemView.getMeasuredHeight();
                            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }

        }


        public void bind() {
            // Pairs fill slots in order from 0, so a position is filled exactly when it is below
            // the pair count.
            boolean imagesExists = selectedPairs.size() > getAdapterPosition();
            if (imagesExists) {
                Picasso.with(itemView.getContext()).load(selectedPairs.get(getAdapterPosition()).first.getImg()).into(firstIcon);
                Picasso.with(itemView.getContext()).load(selectedPairs.get(getAdapterPosition()).second.getImg()).into(secondIcon);
            }
            setContentVisible(imagesExists);
        }

        public void setContentVisible(boolean contentVisible) {
            if (contentVisible) {
                imagesContainer.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.GONE);
                textContainer.setVisibility(View.GONE);
            } else {
                imagesContainer.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                textContainer.setVisibility(View.VISIBLE);
                numberView.setText(String.valueOf(getAdapterPosition() + 1));
            }
        }
    }

    public int maxContainers;

    public WhittlePollContainerAdapter(int maxContainers) {
        this.maxContainers = maxContainers;
    }

    public int getFilledContainersCount() {
        return selectedPairs.size();
    }

    /**
     * Entries follow selection order; a repeated left id keeps its first position but takes the
     * later right id.
     */
    public Map<String, String> getPairedContestants() {
        // left contestant id => right contestant id
        Map<String, String> ids = new LinkedHashMap<>();
        for (Pair<PollModel, PollModel> selectedPair : selectedPairs) {
            ids.put(String.valueOf(selectedPair.first.getId()), String.valueOf(selectedPair.second.getId()));
        }
        return ids;
    }
    public LinkedHashMap<String, String> getPairedContestantNames() {
        // we have left contestant => right contestant
        LinkedHashMap<String, String> contestantNamePairs = new LinkedHashMap<>();
        // Names are looked up by id in the parser's current poll object, in the left and right
        // teams, rather than read from the stored models.
        PollObject pollObject = PollsParser.getInstance().getPollObject();
        PollModel leftContestant;
        PollModel rightContestant;

        for (Pair<PollModel, PollModel> selectedPair : selectedPairs) {
            leftContestant = pollObject.getPollContestantFromLeftTeamViaId(selectedPair.first.getId());
            rightContestant = pollObject.getPollContestantFromRightTeamViaId(selectedPair.second.getId());
            String leftContestantName = leftContestant.getText();
            String rightContestantName = rightContestant.getText();
            // Keyed by name, so two pairs with the same left name collapse into one entry that
            // holds the later right name.
            contestantNamePairs.put(leftContestantName, rightContestantName);
        }

        return contestantNamePairs;

    }

    public void setContainersListener(ContainersListener containersListener) {
        this.containersListener = containersListener;
    }
    public interface ContainersListener {
        void allContainersIsFull();
    }

    public void addPair(PollModel first, PollModel second) {
        selectedPairs.add(new Pair<>(first, second));
        notifyDataSetChanged();
        // Checked after every add, so once the list reaches the limit, each further add fires
        // allContainersIsFull again.
        if (selectedPairs.size() >= maxContainers && containersListener != null) {
            containersListener.allContainersIsFull();
        }
    }

    public void setUndoActionDeliverListener(UndoActionDeliverListener undoListener) {
        this.undoListener = undoListener;
    }

    public void undoLastPair() {
        int lastPair = selectedPairs.size() - 1;
        if (lastPair >= 0) {
            // The listener receives the pair before it is removed; on an empty list both steps are
            // skipped and the slots are only refreshed.
            if (undoListener != null) {
                undoListener.undoSelected(selectedPairs.get(lastPair).first, selectedPairs.get(lastPair).second);
            }
            selectedPairs.remove(lastPair);
        }
        notifyDataSetChanged();
    }

    public void clearPairs() {
        // Without braces this if covers only the loop, which reports pairs in the order they were
        // added; the list is cleared whether or not a listener is set.
        if (undoListener != null)
            for (Pair<PollModel, PollModel> selectedPair : selectedPairs) {
                undoListener.undoSelected(selectedPair.first, selectedPair.second);
            }
        selectedPairs.clear();
        notifyDataSetChanged();
    }
}
