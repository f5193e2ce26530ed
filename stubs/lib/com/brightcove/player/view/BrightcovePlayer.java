// Stand-in for Brightcove's BrightcovePlayer activity (video renderer): a plain Activity holding the video
// view its subclass sets, and able to go full screen.
package com.brightcove.player.view;

import android.app.Activity;
import android.view.View;

public class BrightcovePlayer extends Activity {
    protected BaseVideoView brightcoveVideoView;

    public void fullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
