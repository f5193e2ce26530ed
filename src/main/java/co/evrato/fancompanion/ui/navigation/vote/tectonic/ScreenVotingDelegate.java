/*
 * Works out the side padding of the vote and poll pagers from the display metrics alone, with one
 * card ratio per pager.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Side padding of the phone vote and poll pagers: the current card is centred and its neighbours
 * show at the edges. Cards are sized on the shorter side of the screen, so they stay whole in
 * landscape too.
 */
public class ScreenVotingDelegate {

    private static final float VOTE_CARD_RATIO = 0.6f;
    private static final float POLL_CARD_RATIO = 0.7f;

    private final DisplayMetrics metrics;

    public ScreenVotingDelegate(Resources resources, DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public int screenSizeForVote() {
        return sidePadding(VOTE_CARD_RATIO);
    }

    public int screenSizeForPolling() {
        return sidePadding(POLL_CARD_RATIO);
    }

    private int sidePadding(float cardRatio) {
        // Portrait 1080x1920 with the vote ratio gives a card of 648 and padding (1080-648)/2 =
        // 216; in landscape 1920x1080 the card stays 648 and the padding grows to 636. The max
        // keeps the result from going negative.
        int card = Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) * cardRatio);
        return Math.max(0, (metrics.widthPixels - card) / 2);
    }
}
