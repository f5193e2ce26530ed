/*
 * Full-screen activity that reads a video URL from the app settings and plays it in a centred
 * VideoView on black. Finishing on completion, on error or on a tap all go through the overridden
 * finish, so every exit fades out.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.UrlTools;

/**
 * Plays the whittle poll how-to video (its address in the settings) full screen; the end of the
 * video, a failure or a tap closes it.
 */
public class VideoTipActivity extends AppCompatActivity {

    static final String VIDEO_URL_KEY = "tectonic_whittle_poll_tutorial_video_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no URL set, the activity closes before any layout is built.
        String url = AppSetup.getString(VIDEO_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // Taps on the black area around the video close the screen.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView video = new VideoView(this);
        // Full width, height wrapped to the video, centred vertically in the frame.
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        video.setOnCompletionListener(mp -> finish());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the screen simply closes.
        video.setOnErrorListener((mp, what, extra) -> {
            finish();
            return true;
        });
        video.setVideoURI(Uri.parse(UrlTools.fixUrl(url)));
        video.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish, so the fade applies to every way of closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
