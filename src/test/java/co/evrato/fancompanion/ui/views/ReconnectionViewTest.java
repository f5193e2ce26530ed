/*
 * Checks that ReconnectionView can be shown from a thread other than the main one. show runs on a
 * worker, the main looper is drained so its UI work takes effect, and Robolectric's paused
 * main-looper clock is advanced to step the countdown. AppSetup.init supplies the localized
 * strings: the template's {countdown} is filled either with the countdown string, whose {seconds}
 * holds the seconds left, or with the retrying string.
 */
package co.evrato.fancompanion.ui.views;

import android.os.Looper;
import android.view.View;

import co.evrato.fancompanion.lvis.AppSetup;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconnectionViewTest {

    @Test
    public void countsDownFromAWorkerThreadThenRetriesAndCloses() throws Exception {
        AppSetup.init(new JsonParser().parse("{\"all\":{"
                + "\"theme_localizable_reconnection_template_string\":\"Connection lost. {countdown}\","
                + "\"theme_localizable_reconnection_countdown_string\":\"Retrying in {seconds}s\","
                + "\"theme_localizable_retrying_string\":\"Retrying…\"}}").getAsJsonObject());
        ReconnectionView view = new ReconnectionView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);

        // join makes sure show has returned on the worker; its effect on the view only becomes
        // visible after idleMainLooper runs the main-thread work.
        Thread worker = new Thread(() -> view.show(2500));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
        // 2500 ms shows as 3s, so partial seconds round up. After 1500 ms, 1000 ms are left and it
        // shows 1s; after 1000 ms more, 0 remain and the retrying string replaces the countdown.
        assertEquals("Connection lost. Retrying in 3s", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Connection lost. Retrying in 1s", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Connection lost. Retrying…", view.getText().toString());

        // close also takes effect only once the main looper is idled, which is when the view goes
        // back to GONE.
        view.close();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
    }
}
