/*
 * Text view that counts down to the next reconnect attempt. show sets the target time and starts a
 * self-rescheduling tick on the main looper, and close cancels it. Each tick rewrites the text
 * from the settings templates and reschedules itself for the next whole-second boundary, until the
 * count reaches zero.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import co.evrato.fancompanion.lvis.AppSetup;

/**
 * The banner shown while the live connection is down: it counts down to the next reconnect
 * attempt, then says it is retrying. The texts come from the settings: the template with
 * {countdown} where the changing part goes, the countdown with {seconds}, and the retrying text.
 * show and close are called from the connection's worker threads, so both hand their work to the
 * main thread.
 */
public class ReconnectionView extends AppCompatTextView {

    /**
     * Bound to the main looper, so posts from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An uptimeMillis target; it is written only inside runnables on the main thread.
     */
    private long reconnectAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = reconnectAt - SystemClock.uptimeMillis();
            // Rounded up, so the last second reads 1 and 0 only comes with the attempt.
            long seconds = (left + 999) / 1000;
            setText(text(seconds));
            if (seconds > 0) {
                // The delay lands on the next whole-second boundary: with 2300 ms left the text
                // reads 3, and the next tick comes after 300 ms at 2000, then after 1000 ms at
                // 1000, then at 0, which shows the retrying text and stops.
                handler.postDelayed(this, left - (seconds - 1) * 1000);
            }
        }
    };

    public ReconnectionView(Context context) {
        super(context);
    }

    public ReconnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReconnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(final long backoffMillis) {
        // The target is fixed on the calling thread at call time, so any lag in posting does not
        // stretch the countdown.
        final long at = SystemClock.uptimeMillis() + backoffMillis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes any pending tick, so a repeated show restarts the countdown instead of
                // running two chains.
                handler.removeCallbacks(tick);
                reconnectAt = at;
                setVisibility(View.VISIBLE);
                // Runs the tick at once, so the first number appears without waiting a second.
                tick.run();
            }
        });
    }

    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the chain before hiding; a later show starts it again.
                handler.removeCallbacks(tick);
                setVisibility(View.GONE);
            }
        });
    }

    private String text(long seconds) {
        // The countdown text fills in {seconds}; at zero or less, the retrying text is used
        // instead.
        String part = seconds > 0
                ? AppSetup.getString(AppSetup.KEY.LOCALIZABLE_STRING_RECONNECTION_COUNTDOWN).replace("{seconds}", String.valueOf(seconds))
                : AppSetup.getString(AppSetup.KEY.LOCALIZABLE_STRING_RECONNECTION_RETRYING);
        String template = AppSetup.getString(AppSetup.KEY.LOCALIZABLE_STRING_RECONNECTION_TEMPLATE);
        // A template without {countdown} is ignored, and the part alone is shown.
        return template.contains("{countdown}") ? template.replace("{countdown}", part) : part;
    }
}
