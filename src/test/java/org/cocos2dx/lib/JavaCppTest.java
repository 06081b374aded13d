/*
 * Checks that playMovie, given a file path, answers "ok" and that, once the main looper has run, a
 * video view attached to the activity's window is playing that path. It then checks that skipVideo
 * answers "ok", clears the view instance, detaches the view and stops it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class JavaCppTest {

    @Test
    public void playMovieShowsAndPlaysAndSkipVideoRemovesIt() {
        Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        assertEquals("ok", JavaCpp.playMovie("/sdcard/wuxia/opening.mp4"));
        // Pending main-looper work is run before the test looks for the view.
        shadowOf(Looper.getMainLooper()).idle();

        WXVideoView view = WXVideoView.getInstance();
        assertSame(activity, view.getContext());
        assertEquals(activity.getWindow().getDecorView(), view.getRootView());
        assertEquals("/sdcard/wuxia/opening.mp4", shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        assertEquals("ok", JavaCpp.skipVideo("skip"));
        assertNull(WXVideoView.getInstance());
        assertNull(view.getParent());
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
    }
}
