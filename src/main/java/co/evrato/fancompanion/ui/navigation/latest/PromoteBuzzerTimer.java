/*
 * Counts down a promote buzzer element's remaining window. Ticks do nothing; at the end the
 * element's popup is dismissed by id and the latest screen checks again for running elements.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.os.CountDownTimer;

import co.evrato.fancompanion.ui.PromoteBuzzerHelper;

import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Runs until a promote buzzer element's window ends, then closes its popup and lets the latest
 * screen look for another running promote buzzer element.
 */
public class PromoteBuzzerTimer extends CountDownTimer {

    private final LatestFragment fragment;
    private final Element element;

    public PromoteBuzzerTimer(LatestFragment fragment, long millisInFuture, long countDownInterval, Element element) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.element = element;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        PromoteBuzzerHelper.INSTANCE.dismiss(element.getId());
        // The timer can outlive the fragment, so the recheck runs only while it is still attached,
        // while the dismiss above runs regardless.
        if (fragment.isAdded()) {
            fragment.checkRunningPromoteBuzzerElement(false);
        }
    }
}
