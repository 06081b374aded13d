/*
 * Checks that the conversation store keeps each message's date, time, text and sender flag and
 * reads them back sorted by date and then time. It also checks that when another account signs in
 * while the same store instance is in use, reads return null and inserts return false instead of
 * throwing.
 */
package com.tortatix.sdk.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.cs.message.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationStoreTest {

    private static SessionInfo message(String date, String time, String text, boolean fromUser) {
        SessionInfo message = new SessionInfo();
        message.setDate(date);
        message.setTime(time);
        message.setContent(text);
        message.setFromUser(fromUser);
        return message;
    }

    @Test
    public void keepsWhoSpokeAndReadsBackInDateTimeOrder() throws Exception {
        Screens.newProcess();
        Screens.signIn("30001");
        ConversationStore store = ConversationStore.getInstance(RuntimeEnvironment.getApplication());
        // The messages are inserted newest first, so the order read back can only come from
        // sorting. b falls on the same day as a but later, and c falls on the next day even though
        // its time, 08:00:00, is earlier than b's.
        store.insert(message("2026-12-02", "08:00:00", "c", true));
        store.insert(message("2026-12-01", "23:59:59", "b", false));
        store.insert(message("2026-12-01", "09:30:00", "a", true));

        List<String> read = new ArrayList<>();
        for (SessionInfo message : store.queryAll()) {
            read.add(message.getContent() + (message.isFromUser() ? ":user" : ":agent") + " " + message.getDate()
                    + " " + message.getTime());
        }
        assertEquals(Arrays.asList("a:user 2026-12-01 09:30:00", "b:agent 2026-12-01 23:59:59",
                "c:user 2026-12-02 08:00:00"), read);

        // Another account signs in while the database stays open: its table is missing, and the
        // failure reaches no caller.
        Screens.signIn("30002");
        assertEquals(null, store.queryAll());
        assertFalse(store.insert(message("2026-12-03", "08:00:00", "d", true)));
    }
}
