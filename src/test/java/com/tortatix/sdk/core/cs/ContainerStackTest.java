/*
 * Checks how the customer-service activity's fragment stack grows. Opening the screen leaves the
 * chat fragment on top, and asking for a container for another fragment type adds entries. Asking
 * for ChatFragment's container trims the stack back to the original chat.
 */
package com.tortatix.sdk.core.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.synoren.WuXia.DK.R;
import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.cs.chat.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerStackTest {

    /**
     * A fragment with a bare view and no result; it exists only to be pushed.
     */
    public static class OtherFragment extends BaseFragment {
        @Override
        protected View createView(ViewGroup parent) {
            return new View(activity);
        }

        @Override
        public Bundle getResult() {
            return null;
        }
    }

    @Test
    public void chatTrimsTheStackToItselfAndOthersArePushed() throws Exception {
        // Resets cached singletons and signs in a user so that the screen opens as it would in a
        // new process.
        Screens.newProcess();
        Screens.signIn("40001");
        BaseFragmentActivity activity = Screens.open().get();
        BaseFragment chat = activity.fragmentStack.peek();

        assertEquals(R.id.root_layout, activity.getContainerId(OtherFragment.class));
        activity.getContainerId(OtherFragment.class);
        // The chat plus the two OtherFragment requests above; the first request also returned
        // root_layout.
        assertEquals(3, activity.fragmentStack.size());

        assertEquals(R.id.root_layout, activity.getContainerId(ChatFragment.class));
        assertEquals(1, activity.fragmentStack.size());
        assertSame(chat, activity.fragmentStack.peek());
    }
}
