/*
 * Runs a two-team pairing poll: each team's contestants sit in a vertical carousel, and the user
 * centres one on each side and presses pair, which moves both into the next slot of a horizontal
 * pair container. Undo puts the last pair back at the end of each carousel. When the container
 * reports every slot full, the controller switches to pairing mode, where only confirm is offered.
 * Confirm builds a response from the pairs through PollsParser and submits it through the SDK
 * bridge. Success shows a summary dialog whose dismissal stores the voted state and opens the
 * thanks screen. Some error dialogs do the same.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.VideoTipActivity;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollPreferences;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.views.CustomCarouselLayoutManager;
import co.evrato.fancompanion.ui.views.CustomCenterScrollListener;
import co.evrato.mercury.tools.PrefsTools;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * This class responsible for user interface, modifies containers, handles user input.
 */
public class WhittlePollController extends BaseTectonicController {

	/**
	 * Left and right team carousels. They get their layout managers in setupRecyclerViews and get
	 * fresh adapters on every applyAdapters call.
	 */
	public RecyclerView leftPager;
	public RecyclerView rightPager;

	public CustomCarouselLayoutManager leftLayoutManager;
	public CustomCarouselLayoutManager rightLayoutManager;

	public WhittlePollRecyclerViewPagerAdapter leftAdapter;
	public WhittlePollRecyclerViewPagerAdapter rightAdapter;
	/**
	 * Holds one slot per left-team contestant and the pairs made so far. It is rebuilt only when
	 * show() sees a different poll.
	 */
	public WhittlePollContainerAdapter containerAdapter;

	public View rootView;
	public Button pairButton;
	public Button undoButton;
	public Button confirmButton;
	public View leftEmptyView;
	public View rightEmptyView;
	public RecyclerView pairContainer;
	public TextView titleView;
	/**
	 * The poll currently laid out. show() compares it with the parser's latest poll to decide
	 * whether to rebuild the screen.
	 */
	public PollObject poll;

	/**
	 * Construction order matters: the layout managers must exist before setupRecyclerViews
	 * attaches them, and undo and confirm start hidden until pairs exist or all slots are full.
	 */
	public WhittlePollController(Activity activity, @NonNull View rootView, @NonNull TectonicCommonListener listener) {
		super(activity, rootView, listener);
		this.rootView = rootView;
		titleView = rootView.findViewById(R.id.title);
		final ImageView helpImageView = rootView.findViewById(R.id.help_image_view);
		pairButton = rootView.findViewById(R.id.pairButton);
		undoButton = rootView.findViewById(R.id.undoButton);
		setButtonState(undoButton, false);
		leftEmptyView = rootView.findViewById(R.id.left_empty_view);
		rightEmptyView = rootView.findViewById(R.id.right_empty_view);
		confirmButton = rootView.findViewById(R.id.confirmPairButton);
		setButtonState(confirmButton, false);

		createLayoutManagers();
		setupRecyclerViews();

		pairContainer = rootView.findViewById(R.id.pairContestantContainer);
		helpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideoTip(getHostActivity());
			}
		});
	}

	/**
	 * Empties the pair slots only. Contestants already removed from the carousels are not put back
	 * here.
	 */
	public void clearUserPairResult() {
		containerAdapter.clearPairs();
	}

	/**
	 * The screen is rebuilt only when the arriving poll differs from the current one in service
	 * id, poll id or title. Two null titles count as equal. Re-showing the same poll keeps the
	 * user's partial pairing.
	 */
	@Override
	public void show() {
		super.show();
		final PollObject arrivedPollObject = PollsParser.getInstance().getPollObject();
		rootView.setVisibility(View.VISIBLE);
		if (poll == null ||
			!poll.getServiceId().equals(arrivedPollObject.getServiceId()) ||
			!poll.getPollId().equals(arrivedPollObject.getPollId()) ||
			!((arrivedPollObject.getPollTitle() == null && poll.getPollTitle() == null) || ((arrivedPollObject.getPollTitle() != null && poll.getPollTitle() != null) && (arrivedPollObject.getPollTitle().equals(poll.getPollTitle()))))){
			poll = arrivedPollObject;
			String title = poll.getPollTitle();
			// A null title is shown as empty text.
			title = title == null ? "" : title;
			titleView.setText(title);
			createAdapters();
			setupContainers();
			// A new poll always starts outside pairing mode, with pair visible and confirm hidden.
			setPairingMode(false);
			setupButtonListeners();
		}
	}

	/**
	 * Shows the help video automatically only while this screen is visible, only if it has never
	 * been shown, and only when an activity is given.
	 */
	public void showPreVotingTip(Activity activity) {
		if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
			if (PrefsTools.readBoolean(HOWTO_ALREADY_SHOWN)) {
				return;
			}
			if (activity != null) {
				showVideoTip(activity);
			}
		}
	}

	/**
	 * Each adapter copies its team list, so pairing and undo never change the lists held by the
	 * poll object.
	 */
	public final void createAdapters() {
		leftAdapter = new WhittlePollRecyclerViewPagerAdapter(mContext, poll.getLeftTeamContestants());
		rightAdapter = new WhittlePollRecyclerViewPagerAdapter(mContext, poll.getRightTeamContestants());
		resetScrollPositions();
		applyAdapters();
	}

	/**
	 * The slot count comes from the left team size alone. Both branches give a horizontal linear
	 * layout.
	 */
	public final void setupContainers() {
		int containerCount = poll.getLeftTeamContestants().size();
		containerAdapter = new WhittlePollContainerAdapter(containerCount);
		pairContainer.setAdapter(containerAdapter);
		pairContainer
				.setLayoutManager((containerCount > 5) ?
						new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) :
						new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
							@Override
							public boolean canScrollHorizontally() {
								return true;
							}
						});
	}

	public final void createLayoutManagers() {
		// Both carousels are vertical and non-circular and are built the same way. The 200 and
		// 2.3F are passed straight to the custom manager.
		leftLayoutManager = new CustomCarouselLayoutManager(CarouselLayoutManager.VERTICAL, false, 200, 2.3F);
		rightLayoutManager = new CustomCarouselLayoutManager(CarouselLayoutManager.VERTICAL, false, 200, 2.3F);
	}

	/**
	 * The confirm, slot and undo listeners close over containerAdapter, so they must be set again
	 * after setupContainers replaces it. show() does this in that order.
	 */
	public final void setupButtonListeners() {
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				containerAdapter.undoLastPair();
				int currentScrollDistanceToMiddleOfTheDiv = containerAdapter.getFilledContainersCount();
				if (currentScrollDistanceToMiddleOfTheDiv >= 0) {
					int scrollDyToPosition = currentScrollDistanceToMiddleOfTheDiv - 1;
					// This aims the scroll at the centre of the slot before the one just emptied.
					// Example: 3 filled slots after undo, slot width 100, scrollX 0 and view width
					// 400 give 2*100 - 50 - (0 + 200) = -50, a scroll of 50px left.
					int deltaX = scrollDyToPosition * containerAdapter.getContainerWidth() - (containerAdapter.getContainerWidth() / 2) - (pairContainer.getScrollX() + (pairContainer.getMeasuredWidth() / 2));
					pairContainer.smoothScrollBy(deltaX, 0, new LinearInterpolator());
				}
				refreshUndoButton();
			}
		});
		pairButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pairing needs a contestant on both sides. A centre position equal to the item
				// count lies past the end of the list, so no pair is made for it.
				if (leftAdapter.isListContestantsAvailable() && rightAdapter.isListContestantsAvailable()) {
					int leftCenterItemPosition = leftLayoutManager.getCenterItemPosition();
					int rightCenterItemPosition = rightLayoutManager.getCenterItemPosition();
					if (!((leftCenterItemPosition == leftAdapter.getItemCount()) || (rightCenterItemPosition == rightAdapter.getItemCount()))) {
						pairContestants(leftCenterItemPosition, rightCenterItemPosition);
					}
				}
				refreshUndoButton();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm and undo are hidden while the submit is in flight, so the same pairs
				// cannot be sent twice or edited mid-request. Confirm comes back only on error or
				// once the poll object is available again.
				setButtonState(confirmButton, false);
				final JSONObject dataForPass = PollsParser.getInstance().makePollResponse(containerAdapter.getPairedContestants());
				setButtonState(confirmButton, false);
				setButtonState(undoButton, false);
				TectonicSDKBridge.getInstance(getActivityForSubmit()).submitPoll(dataForPass,
						new TectonicSDK.Callback<JSONObject>() {
					@Override
					public void onSuccess(final JSONObject data) {
						Log.d(getClass().getName(), "Poll sent  data : " + dataForPass.toString() + " successfully, tectonic answer : " + data.toString());
						// The SDK callback result is moved onto the UI thread before any dialog or
						// button is touched.
						getActivityForUi().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (PollsParser.getInstance().isPollObjectAvailable()) {
									showConfirmDialog(containerAdapter.getPairedContestantNames());
								} else {
									// If the parser has no poll object yet, the dialog waits for
									// its availability callback. Confirm is re-enabled at that
									// point as well.
									PollsParser.getInstance().setPollObjectAvailabilityListener(new PollsParser.PollObjectAvailabilityListener() {
										@Override
										public void availabilityHasChanged() {
											setButtonState(confirmButton, true);
											showConfirmDialog(containerAdapter.getPairedContestantNames());
										}
									});
								}
							}
						});
					}

					@Override
					public void onError(TectonicException e) {
						// After a failure, confirm is shown again so the user can resubmit the
						// same pairs. Undo stays hidden.
						setButtonState(confirmButton, true);
						Log.e(getClass().getName(), e.getMessage());
						e.printStackTrace();
						showError(e);
					}
				});
			}
		});

		containerAdapter.setContainersListener(new WhittlePollContainerAdapter.ContainersListener() {
			@Override
			public void allContainersIsFull() {
				// Only a completely full container switches the screen into confirm mode.
				setPairingMode(true);
			}
		});

		containerAdapter.setUndoActionDeliverListener(new WhittlePollContainerAdapter.UndoActionDeliverListener() {
			@Override
			public void undoSelected(PollModel left, PollModel right) {
				// Each returned contestant is appended to its team list. The returned index is
				// used to scroll that carousel to it. The adapters are then re-applied because the
				// lists changed in place.
				int leftPosition = leftAdapter.setUndoContestant(left);
				int rightPosition = rightAdapter.setUndoContestant(right);
				applyAdapters();
				scrollToPositions(leftPosition, rightPosition);
				setPairingMode(false);
			}
		});

	}

	/**
	 * Re-setting the adapters and calling notifyDataSetChanged redraws both carousels after their
	 * lists were edited in place by pairing or undo.
	 */
	public final void applyAdapters() {
		leftPager.setAdapter(leftAdapter);
		leftAdapter.notifyDataSetChanged();
		rightPager.setAdapter(rightAdapter);
		rightAdapter.notifyDataSetChanged();
	}

	/**
	 * The stored vote uses the ids of the parser's current poll object, not the poll field.
	 */
	public final void persistVote() {
		PollObject sentPoll = PollsParser.getInstance().getPollObject();
		PollPreferences.getInstance(mContext).saveVoteStateForPollViaId(sentPoll.getPollId(), sentPoll.getServiceId(), true);
		mTectonicCommonListener.showThanksForVotingScreen(false);
	}

	/**
	 * Scrolls both carousels back to their first item before new adapters are applied.
	 */
	public final void resetScrollPositions() {
		leftPager.scrollToPosition(0);
		rightPager.scrollToPosition(0);
	}

	public final void setupRecyclerViews() {

		leftPager = rootView.findViewById(R.id.leftRecyclerViewPager);
		leftPager.setHasFixedSize(true);
		leftPager.setLayoutManager(leftLayoutManager);
		// At most two items are shown on each side of the centred one.
		leftLayoutManager.setMaxVisibleItems(2);
		leftPager.addOnScrollListener(new CustomCenterScrollListener(leftLayoutManager, new LinearInterpolator()));
		// Every fling moves the carousel exactly one item and is consumed by returning true.
		// Positive velocityY moves to the next item and anything else moves to the previous one,
		// stopping at either end. Example: with 5 items and centre 3, a positive fling goes to 4,
		// and a second positive fling stays at 4.
		leftPager.setOnFlingListener(new RecyclerView.OnFlingListener() {
			@Override
			public boolean onFling(int velocityX, int velocityY) {
				int newCenterPosItem = leftLayoutManager.getCenterItemPosition();
				if (velocityY > 0) {
					if (newCenterPosItem != leftAdapter.getItemCount() - 1) {
						newCenterPosItem = newCenterPosItem + 1;
					}
				} else {
					if (newCenterPosItem != 0) {
						newCenterPosItem = newCenterPosItem - 1;
					}
				}
				getLeftPager().smoothScrollToPosition(newCenterPosItem);
				return true;
			}
		});

		leftLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(int adapterPosition) {
				if (leftAdapter.isListContestantsAvailable()) {
					leftAdapter.getContestantNameByPosition(adapterPosition);
				}
			}
		});

		// Both carousels scale and offset their items through transformItem.
		leftLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
			@Override
			public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
				return transformItem(child, itemPositionToCenterDiff);
			}
		});

		rightPager = rootView.findViewById(R.id.rightRecyclerViewPager);
		rightPager.setHasFixedSize(true);
		rightPager.setLayoutManager(rightLayoutManager);
		rightLayoutManager.setMaxVisibleItems(2);
		rightPager.addOnScrollListener(new CustomCenterScrollListener(rightLayoutManager, new LinearInterpolator()));
		rightPager.setOnFlingListener(new RecyclerView.OnFlingListener() {
			@Override
			public boolean onFling(int velocityX, int velocityY) {
				int newCenterPosItem = rightLayoutManager.getCenterItemPosition();
				if (velocityY > 0) {
					if (newCenterPosItem != rightAdapter.getItemCount() - 1) {
						newCenterPosItem = newCenterPosItem + 1;
					}
				} else {
					if (newCenterPosItem != 0) {
						newCenterPosItem = newCenterPosItem - 1;
					}
				}
				getRightPager().smoothScrollToPosition(newCenterPosItem);
				return true;
			}
		});

		rightLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(int adapterPosition) {
				if (rightAdapter.isListContestantsAvailable()) {
					int newCenterPosItem = rightLayoutManager.getCenterItemPosition();
					rightAdapter.getContestantNameByPosition(newCenterPosItem);
				}
			}
		});

		rightLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
			@Override
			public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
				return transformItem(child, itemPositionToCenterDiff);
			}
		});
	}

	/**
	 * Scale falls from 1 at the centre toward 0 as the item moves away. Example: position 0 gives
	 * (1 - 2*(π/4)/π)*2 = 1.0, and position 1 gives about (1 - 2*1.107/π)*2 ≈ 0.59. The item is
	 * then moved vertically, in the direction of the position's sign, by half the height it lost.
	 * For a 200px item at position 1 that is about 41px.
	 */
	public final ItemTransformation transformItem(View item, float position) {
		float scale = (float) (((-2 * Math.atan(Math.abs(position) + 1) / Math.PI) + 1) * 2);
		float translationX = 0;
		float translationY = Math.signum(position) * (item.getMeasuredHeight() *
				(1 - scale) / 2);
		return new ItemTransformation(scale, scale, translationX, translationY);
	}

	/**
	 * The container is scrolled only when the slot being filled is not the last one. The target is
	 * the centre of slot count: with 2 filled, slot width 100, scrollX 0 and view width 400,
	 * deltaX is 200 + 50 - 200 = 50.
	 */
	public final void pairContestants(int leftPosition, int rightPosition) {
		int currentScrollDistanceToMiddleOfTheDiv = containerAdapter.getFilledContainersCount();
		if (currentScrollDistanceToMiddleOfTheDiv < (containerAdapter.getItemCount() - 1)) {
			int deltaX = currentScrollDistanceToMiddleOfTheDiv * containerAdapter.getContainerWidth() + (containerAdapter.getContainerWidth() / 2) - (pairContainer.getScrollX() + (pairContainer.getMeasuredWidth() / 2));
			pairContainer.smoothScrollBy(deltaX, 0, new LinearInterpolator());
		}
		// The contestants are removed from their carousels before the pair is added. Adding the
		// pair may fill the last slot and switch the screen into pairing mode.
		PollModel leftPollModel = leftAdapter.getContestantByPositionAndRemoveHimFromList(leftPosition);
		PollModel rightPollModel = rightAdapter.getContestantByPositionAndRemoveHimFromList(rightPosition);
		containerAdapter.addPair(leftPollModel, rightPollModel);
		applyAdapters();
	}

	public final void scrollToPositions(int leftPosition, int rightPosition) {
		leftLayoutManager.scrollToPosition(leftPosition);
		rightLayoutManager.scrollToPosition(rightPosition);
	}

	/**
	 * Undo is visible only while at least one slot is filled. A null container, which is the case
	 * before the first show(), keeps it hidden.
	 */
	public final void refreshUndoButton() {
		setButtonState(undoButton,
				(containerAdapter != null && containerAdapter.getFilledContainersCount() > 0));
	}

	/**
	 * A disabled button is also removed from the layout (GONE), not just greyed out.
	 */
	public final void setButtonState(Button button, boolean enabled) {
		if (button.getId() != R.id.confirmPairButton) {
			button.setVisibility(enabled ? View.VISIBLE : View.GONE);
		} else {
			button.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		button.setEnabled(enabled);
	}

	/**
	 * In pairing mode the empty views are shown over the carousels, confirm replaces pair, and the
	 * reverse happens when leaving pairing mode.
	 */
	public final void setPairingMode(boolean active) {
		if (active) {
			leftEmptyView.setVisibility(View.VISIBLE);
			rightEmptyView.setVisibility(View.VISIBLE);
			setButtonState(confirmButton, true);
			setButtonState(pairButton, false);
		} else {
			leftEmptyView.setVisibility(View.GONE);
			rightEmptyView.setVisibility(View.GONE);
			setButtonState(confirmButton, false);
			setButtonState(pairButton, true);
		}
	}

	/**
	 * Closing the summary dialog stores the vote and shows the thanks screen. If no poll object is
	 * available yet, this waits for the parser's availability callback.
	 */
	public final void showConfirmDialog(LinkedHashMap<String, String> pairedNames) {
		WhittlePollConfirmDialog whittlePollConfirmDialog = new WhittlePollConfirmDialog(mContext);
		whittlePollConfirmDialog.setNamesOfAlreadyPairedContestants(pairedNames);
		whittlePollConfirmDialog.setDialogDismissListener(new WhittlePollConfirmDialog.DialogDismissListener() {
			@Override
			public void onDialogDismissed() {
				if (PollsParser.getInstance().isPollObjectAvailable()) {
					persistVote();
				} else {
					PollsParser.getInstance().setPollObjectAvailabilityListener(new PollsParser.PollObjectAvailabilityListener() {
						@Override
						public void availabilityHasChanged() {
							persistVote();
						}
					});
				}
			}
		});
		whittlePollConfirmDialog.show();
	}

	public final void showError(Exception e) {
		// The exception is cast to TectonicException here, so callers must pass only that type.
		// Only error code 404 gets a dialog action, and that action stores the vote just like a
		// successful submit does.
		if (((TectonicException) e).getErrorCode() == 404) {
			TectonicDialogs.getInstance(mContext).showError(e, mTectonicCommonListener.getDevicesPerAccount(), new TectonicDialogs.OnErrorDialogAction() {
				@Override
				public void onErrorDialogAction() {
					if (PollsParser.getInstance().isPollObjectAvailable()) {
						persistVote();
					} else {
						PollsParser.getInstance().setPollObjectAvailabilityListener(new PollsParser.PollObjectAvailabilityListener() {
							@Override
							public void availabilityHasChanged() {
								persistVote();
							}
						});
					}
				}
			});
		} else {
			TectonicDialogs.getInstance(mContext).showError(e, mTectonicCommonListener.getDevicesPerAccount());
		}
	}

	/**
	 * A persisted flag, set once the help video has been opened, that stops showPreVotingTip from
	 * opening it again.
	 */
	private static final String HOWTO_ALREADY_SHOWN = "howto_already_shown";

	/**
	 * The flag is written when the video is launched, whether it came from the help icon or the
	 * automatic tip.
	 */
	public final void showVideoTip(Activity activity) {
		Intent intent = new Intent(activity, VideoTipActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		PrefsTools.writeBoolean(HOWTO_ALREADY_SHOWN, true);
	}

	private RecyclerView getLeftPager() {
		return leftPager;
	}

	private RecyclerView getRightPager() {
		return rightPager;
	}

	/**
	 * The host, UI-thread and submit activity accessors all return the same mContext.
	 */
	private Activity getHostActivity() {
		return mContext;
	}

	private Activity getActivityForUi() {
		return mContext;
	}

	private Activity getActivityForSubmit() {
		return mContext;
	}

}
