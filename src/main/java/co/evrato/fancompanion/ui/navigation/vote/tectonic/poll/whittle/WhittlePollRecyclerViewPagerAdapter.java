/*
 * Feeds one team's carousel from its own copy of that team's contestants, binding each
 * contestant's text and, when present, its image through Picasso. Pairing removes contestants from
 * the copy by position, and undo appends them again. In both cases the controller must re-apply
 * the adapter.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles content of teams
 */
public class WhittlePollRecyclerViewPagerAdapter extends RecyclerView.Adapter<WhittlePollRecyclerViewPagerAdapter.PagerViewHolder> {

	public Context context;
	public List<PollModel> pollModels;

	public class PagerViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public TextView titleView;

		public PagerViewHolder(View itemView) {
			super(itemView);
			// Every item gets the full parent width and a fixed height from the dimension
			// resource. The view is inflated without a parent, so it has no layout params until
			// this sets them.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) itemView.getResources().getDimension(R.dimen.pre_show_pair_item_height)));
			imageView = itemView.findViewById(R.id.poll_contestant_item);
			titleView = itemView.findViewById(R.id.poll_contestant_item_title);
		}
	}

	public WhittlePollRecyclerViewPagerAdapter(Context context, @NonNull List<PollModel> pollModels) {
		this.context = context;
		this.pollModels = new ArrayList<>(pollModels);
	}

	/**
	 * Positions are clamped first: -1 becomes 0, and a position equal to the list size becomes the
	 * last index. Example: with 4 contestants, position 4 takes and removes index 3.
	 */
	public PollModel getContestantByPositionAndRemoveHimFromList(int position) {
		position = position == -1 ? 0 : (position == pollModels.size() ? position - 1 : position);
		PollModel pollModelForPosition = pollModels.get(position);
		pollModels.remove(position);
		return pollModelForPosition;
	}

	public String getContestantNameByPosition(int position) {
		// A position equal to the list size, when not 0, returns the last contestant's text.
		// Example: with 3 contestants, position 3 returns the text at index 2.
		return (position == 0 || position != pollModels.size()) ? pollModels.get(position).getText() : pollModels.get(pollModels.size() - 1).getText();
	}

	@Override
	public int getItemCount() {
		return (pollModels != null && !pollModels.isEmpty()) ? pollModels.size() : 0;
	}

	public boolean isListContestantsAvailable() {
		return !pollModels.isEmpty();
	}

	/**
	 * The contestant goes to the end of the list. indexOf returns the first element equal to it,
	 * which is the new last index unless an equal model appears earlier.
	 */
	public int setUndoContestant(PollModel contestant) {
		pollModels.add(contestant);
		return pollModels.indexOf(contestant);
	}

	@Override
	public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
		// Binding reads the holder's adapter position rather than the position argument.
		PollModel pollModel = pollModels.get(holder.getAdapterPosition());
		String contestantImage = pollModel.getImg();
		holder.titleView.setText(pollModel.getText());
		// Picasso is called only for a non-null, non-empty image URL.
		if (contestantImage != null && !contestantImage.isEmpty())
			Picasso.with(context).load(contestantImage).into(holder.imageView);
	}

	@Override
	public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		FrameLayout itemView = (FrameLayout) View.inflate(context, R.layout.view_pair_viewpager_item, null);
		return new PagerViewHolder(itemView);
	}

}
