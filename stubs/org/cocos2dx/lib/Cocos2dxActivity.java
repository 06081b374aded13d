// Stand-in for the cocos2d-x engine's activity: it only keeps the running activity and shows the
// game's WXVideoView over it to play a movie.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {
    private static Activity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static void playVideo(final String path) {
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXVideoView view = new WXVideoView(sContext);
                sContext.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
                view.setVideoPath(path);
                view.start();
            }
        });
    }
}
