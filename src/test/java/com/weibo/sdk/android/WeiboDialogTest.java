/*
 * Drives the authorization dialog through page loads inside a Robolectric activity. A callback
 * address carrying a token must sign the uid in and close the dialog, an error address must clear
 * the remembered-login flag, an sms: link must start the messaging app, and Back must step through
 * the page history before closing. Each test starts signed out with a freshly shown dialog, and
 * pending main-looper work is run with idle() before results are checked.
 */
package com.weibo.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.duoku.platform.DkPlatform;
import com.tortatix.sdk.core.Screens;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboDialogTest {
    private Activity activity;
    private d dialog;

    @Before
    public void setUp() {
        // DkPlatform keeps one shared instance, so a uid left over from an earlier test is cleared
        // here.
        DkPlatform.getInstance().dkLogin(null, null);
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        dialog = new d(activity, "http://localhost/weibo/authorize", null);
        dialog.show();
    }

    @Test
    public void callbackWithTokenSignsInAndWelcomes() {
        // b.c is the callback address. The token, the expiry and the uid follow the '#' rather
        // than a '?', and uid 555 is expected to become the platform's signed-in user.
        Screens.pageStarts(dialog, b.c + "#access_token=tk&expires_in=3600&uid=555");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("555", DkPlatform.getInstance().dkGetLoginUid());
        assertEquals("555 , 欢迎回来", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void denialAndErrorClearTheRememberedLogin() {
        SharedPreferences prefs = activity.getSharedPreferences("dk_prefs", 0);
        // Four forms are covered: a plain denial, an error with a code, a code before the error
        // name, and a code alone. The flag is set again before each case, so every case must clear
        // it by itself.
        for (String query : new String[] { "?error=access_denied", "?error=server_error&error_code=21330",
                "?error_code=21327&error=expired_token", "?error_code=21327" }) {
            prefs.edit().putBoolean("dk_remember_login_state", true).commit();
            Screens.pageStarts(dialog, b.c + query);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(query, prefs.getBoolean("dk_remember_login_state", true));
        }
        // None of the error addresses may sign anyone in.
        assertEquals(null, DkPlatform.getInstance().dkGetLoginUid());
    }

    @Test
    public void smsLinkOpensTheMessagingApp() {
        WebView webView = Screens.pageStarts(dialog, "http://localhost/weibo/authorize");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:10690000"));

        Intent sms = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("10690000", sms.getStringExtra("address"));
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        WebView webView = Screens.pageStarts(dialog, "http://localhost/weibo/authorize");
        shadowOf(webView).pushEntryToHistory("http://localhost/weibo/authorize");
        shadowOf(webView).pushEntryToHistory("http://localhost/weibo/help");

        dialog.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
