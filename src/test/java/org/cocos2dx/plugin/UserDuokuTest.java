/*
 * Runs the plugin against a local test server and DkPlatform inside a Robolectric activity. Login,
 * logout, payment and the account pages are judged by the action results that Screens.actions()
 * returns and by the lines logged under the UserXimi tag. Each test starts from a new process, a
 * signed-out platform, a running server and a plugin configured with empty developer info. The
 * server is stopped after every test. For a login to succeed, platformSignIn must run first.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.db.ConversationDbHelper;
import com.weibo.sdk.android.d;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserDuokuTest {
    private SdkServer server;
    private Activity activity;
    private UserDuoku plugin;

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        DkPlatform.getInstance().dkLogin(null, null);
        server = new SdkServer().start();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        plugin = new UserDuoku(activity);
        plugin.configDeveloperInfo(new Hashtable<String, String>());
        // Runs any main-looper work left over from setup before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The Weibo dialog's page reaches the callback address: the platform signs the user in. */
    private void platformSignIn(String uid) throws Exception {
        d dialog = new d(activity, "http://localhost/weibo/authorize", null);
        dialog.show();
        // Appending the uid to "tk" gives each uid its own access token.
        Screens.pageStarts(dialog, com.weibo.sdk.android.b.c + "#access_token=tk" + uid + "&expires_in=3600&uid=" + uid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() throws Exception {
        plugin.login();
        // Waits for the first UserXimi log line, which the tests treat as the sign that the login
        // attempt has finished.
        Screens.until(() -> !ShadowLog.getLogsForTag("UserXimi").isEmpty());
    }

    /**
     * Joins every message logged under one tag, one per line, so a test can search them as a
     * single string.
     */
    private static String logged(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void loginAfterPlatformSignInReportsSuccessAndSetsTheAccount() throws Exception {
        platformSignIn("777");
        login();

        assertEquals(Collections.singletonList("onActionResult 0 User login succeed"), Screens.actions());
        assertTrue(plugin.loginUin().matches("\\d+"));
        assertEquals(plugin.loginUin(), plugin.nickName());
        // The session id is expected to be 36 characters, the length of a UUID string such as the
        // one the login manager creates.
        assertEquals(36, plugin.getSessionID().length());
        assertEquals("t" + plugin.loginUin(), ConversationDbHelper.getTableName());
        // The session id must not appear in the downloader's log.
        assertFalse(logged("LibDownloader").contains(plugin.getSessionID()));
    }

    @Test
    public void loginWithoutPlatformUserIsRefusedAndWithoutNetworkReportsNothing() throws Exception {
        login();
        assertEquals(Collections.singletonList("onActionResult 1 User login failed"), Screens.actions());

        // Clearing the log first means the -10 code can only come from the second attempt.
        ShadowLog.clear();
        shadowOf((ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        platformSignIn("778");
        login();
        // Without an active network, the attempt logs code -10 and reports no action result at
        // all, not even a failure.
        assertTrue(logged("UserXimi").contains("code: -10"));
        assertEquals(Collections.emptyList(), Screens.actions());
    }

    @Test
    public void logoutReportsActionOne() throws Exception {
        platformSignIn("779");
        plugin.logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("onActionResult 1 User canceled"), Screens.actions());
        assertEquals(null, DkPlatform.getInstance().dkGetLoginUid());
    }

    @Test
    public void payForProductReportsOnlyAPaidOrder() throws Exception {
        platformSignIn("780");
        login();
        ShadowLog.clear();
        JSONObject product = new JSONObject().put("cooOrderSerial", "A-1").put("needPayCoins", "60")
                .put("payDescription", "六十元宝").put("appName", "WuXia").put("productName", "元宝")
                .put("roleId", "r1").put("zoneId", "3");

        plugin.payForProduct(product);
        Screens.until(() -> logged("UserXimi").contains("code: "));
        // An unpaid order is only logged, with code 2 and an empty order id, and no action result
        // reaches the caller.
        assertTrue(logged("UserXimi").contains("code: 2 msg: 订单未支付 orderId:,"));
        assertEquals(Collections.emptyList(), Screens.actions());

        ShadowLog.clear();
        server.setPaid(true);
        plugin.payForProduct(product);
        Screens.until(() -> logged("UserXimi").contains("code: "));
        // Once the server marks orders as paid, the order id begins with DK and action 4 is
        // reported.
        assertTrue(logged("UserXimi").contains("code: 0 msg: null orderId:DK"));
        assertEquals(Collections.singletonList("onActionResult 4 recharge success"), Screens.actions());

        ShadowLog.clear();
        // Two bad products follow: one with needPayCoins written as 60.0 instead of a whole
        // number, and one missing appName. The test expects neither of them to log anything.
        plugin.payForProduct(new JSONObject(product.toString()).put("needPayCoins", "60.0"));
        product.remove("appName");
        plugin.payForProduct(product);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper runs, the thread sleeps so other threads can log, and the looper runs again,
        // so an empty log means nothing was attempted rather than not yet logged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", logged("UserXimi"));
    }

    @Test
    public void accountManagerAndStarPageOpen() throws Exception {
        platformSignIn("781");
        plugin.NdSwitchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        // Both account calls are expected to show the platform's account-manager toast with uid
        // 781.
        assertEquals("账号管理: 781", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        plugin.NdEnterAccountManage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号管理: 781", ShadowToast.getTextOfLatestToast());

        plugin.go2star("http://localhost/star");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://localhost/star"),
                Arrays.asList(started.getAction(), started.getDataString()));
    }
}
