package com.tortatix.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;
import com.tortatix.sdk.core.cs.service.CustomServiceService;
import com.tortatix.sdk.core.db.ConversationDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test support: a signed-in user, the customer-service screen as Android starts it, bounded waits. */
public final class Screens {

    /** What LoginTask leaves behind after a sign-in. */
    public static void signIn(String userId) {
        LibCore.getInstance().getAccount().setUserId(userId);
        ConversationDbHelper.setTableName(userId);
    }

    /** Starts CustomServiceActivity with its Intent, the service's binder handed over as Android would. */
    public static ActivityController<CustomServiceActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        CustomServiceService service = Robolectric.buildService(CustomServiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CustomServiceService.class), service.onBind(null));
        Intent intent = new Intent(app, CustomServiceActivity.class)
                .putExtra("roleId", "r1").putExtra("roleName", "李逍遥")
                .putExtra("serverId", 3).putExtra("serverName", "三区");
        return Robolectric.buildActivity(CustomServiceActivity.class, intent).setup();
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
