package com.tortatix.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;
import com.tortatix.sdk.core.cs.service.CustomServiceService;
import com.tortatix.sdk.core.db.ConversationDbHelper;
import com.tortatix.sdk.core.db.ConversationStore;
import com.tortatix.sdk.core.net.NetworkChecker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support: a signed-in user, the customer-service screen as Android starts it, bounded waits. */
public final class Screens {
    private static ActivityController<CustomServiceActivity> screen;
    private static ServiceController<CustomServiceService> service;

    /**
     * Robolectric gives each test a new Application, while these process-wide singletons keep the
     * first one's context: drop them so each test starts as a new process would.
     */
    public static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] { ConversationStore.class, NetworkChecker.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The action results the plug-in reported to the engine (UserWrapper's log). */
    public static List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserWrapper")) {
            actions.add(item.msg);
        }
        return actions;
    }

    /** The web page reaches the given address in a dialog's WebView. */
    public static WebView pageStarts(android.app.Dialog dialog, String url) {
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        return webView;
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What LoginTask leaves behind after a sign-in. */
    public static void signIn(String userId) {
        LibCore.getInstance().getAccount().setUserId(userId);
        ConversationDbHelper.setTableName(userId);
    }

    /** Starts CustomServiceActivity with its Intent, the service's binder handed over as Android would. */
    public static ActivityController<CustomServiceActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CustomServiceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CustomServiceService.class), service.get().onBind(null));
        Intent intent = new Intent(app, CustomServiceActivity.class)
                .putExtra("roleId", "r1").putExtra("roleName", "李逍遥")
                .putExtra("serverId", 3).putExtra("serverName", "三区");
        screen = Robolectric.buildActivity(CustomServiceActivity.class, intent).setup();
        return screen;
    }

    /**
     * Closes the last screen and its service (which disconnects its chat), so nothing of it reaches
     * the next test's main looper.
     */
    public static void close() {
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        service.destroy();
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
