/*
 * Drives CustomServiceActivity through Screens against an SdkServer and checks what the chat
 * fragment shows, saves and sends. Each test starts from fresh process state with a signed-in
 * user. The server is built in setUp but started only by the tests that need it, so the failure
 * tests can first see it down. Helpers look the fragment up again, wait with Screens.until, and
 * reach FAQ items by tapping the clickable spans of the last message.
 */
package com.tortatix.sdk.core.cs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.synoren.WuXia.DK.R;
import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;
import com.tortatix.sdk.core.cs.message.SessionInfo;
import com.tortatix.sdk.core.cs.service.CustomServiceService;
import com.tortatix.sdk.core.db.ConversationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

/** The customer-service jobs, from CustomServiceActivity as Android starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {
    /**
     * The greeting that begins the FAQ message; open waits for it as the sign that the chat has
     * loaded.
     */
    private static final String TITLE = "您好，请问有什么可以帮您？\n";
    private SdkServer server;
    private ActivityController<CustomServiceActivity> controller;
    private ChatFragment chat;

    @Before
    public void setUp() throws Exception {
        // Resets singletons and signs in user 20001, then builds a server that isn't listening
        // until a test calls start.
        Screens.newProcess();
        Screens.signIn("20001");
        server = new SdkServer();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the screen and its service first, so no chat callback runs after the server is
        // gone.
        Screens.close();
        server.stop();
    }

    private void open() throws Exception {
        controller = Screens.open();
        chat();
        Screens.until(() -> last().startsWith(TITLE));
    }

    /**
     * Content of the newest message, or "" while the list is missing or empty, so waits can poll
     * it before anything loads.
     */
    private String last() {
        List<SessionInfo> messages = chat.messages;
        return messages == null || messages.isEmpty() ? "" : messages.get(messages.size() - 1).getContent();
    }

    /**
     * Builds the row at a position through the adapter with no convert view and returns its
     * content text.
     */
    private TextView row(int position) {
        View row = chat.messageAdapter.getView(position, null, chat.conversationList);
        return row.findViewById(R.id.content_textview);
    }

    private Spanned faqRow() {
        return (Spanned) row(chat.messages.size() - 1).getText();
    }

    private ClickableSpan[] faqSpans() {
        Spanned text = faqRow();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    private void toAgent() throws Exception {
        open();
        agent();
    }

    /**
     * Taps the last FAQ item, the human-agent request, with a null view. It then waits until the
     * tips bar is hidden and the title shows the agent's name.
     */
    private void agent() throws Exception {
        ClickableSpan[] spans = faqSpans();
        spans[spans.length - 1].onClick(null);
        Screens.until(() -> chat.tipsLayout.getVisibility() == View.GONE
                && ((TextView) controller.get().findViewById(R.id.title_name_textview)).getText().equals("小雪"));
    }

    /**
     * Fills the reply box and presses submit, as a player would.
     */
    private void send(String text) {
        ((TextView) controller.get().findViewById(R.id.reply_editText)).setText(text);
        controller.get().findViewById(R.id.submit_btn).performClick();
    }

    /**
     * The server isn't started yet, so the test expects the tips text to begin with "-1 " and the
     * retry link to show. -1 is the code a CommResp holds before any answer sets it. Once the
     * server runs, retry loads the FAQ and hides the link.
     */
    @Test
    public void serverErrorShowsCodeAndRetryReloads() throws Exception {
        controller = Screens.open();
        Screens.until(() -> chat().tipsText.getText().toString().startsWith("-1 "));
        assertEquals(View.VISIBLE, chat().retryText.getVisibility());

        server.start();
        chat().retryText.performClick();
        Screens.until(() -> last().startsWith(TITLE));
        assertEquals(View.GONE, chat.retryText.getVisibility());
    }

    /** A page in the server's place that answers every request with text that isn't the SDK's. */
    private static HttpServer garbled() throws Exception {
        LibCore settings = LibCore.getInstance();
        // Binds the host and httpPort from the SDK settings, the same address the requests go to,
        // so the server must not be listening at the same time.
        HttpServer page = HttpServer.create(new InetSocketAddress(settings.getSetting("host"),
                Integer.parseInt(settings.getSetting("httpPort"))), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        page.start();
        return page;
    }

    /**
     * True once the tips show the failure text and the retry link is visible.
     */
    private boolean failureShown() {
        return chat().tipsText.getText().toString().equals("连接客服失败") && chat.retryText.getVisibility() == View.VISIBLE;
    }

    @Test
    public void unreadableAnswersShowAFailureWithRetry() throws Exception {
        HttpServer page = garbled();
        try {
            controller = Screens.open();
            Screens.until(this::failureShown);
            // Frees the port so the server can take it.
            page.stop(0);
            server.start();
            chat.retryText.performClick();
            Screens.until(() -> last().startsWith(TITLE));

            // Swaps back so the page answers the question tap below, which must also end in the
            // failure state.
            server.stop();
            page = garbled();
            faqSpans()[1].onClick(null);
            Screens.until(this::failureShown);
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void serviceConnectingAfterTheHistoryLoadsStillShowsTheFaq() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, CustomServiceService.class);
        // Keeps Robolectric from connecting the service on bind, so the activity's history loads
        // first. The test then hands the binder to the connection the activity registered and
        // expects the FAQ to appear anyway.
        shadowOf(app).declareComponentUnbindable(component);
        controller = Screens.open();
        // The adapter existing is taken as the sign that the history has loaded.
        Screens.until(() -> chat().messageAdapter != null);
        ServiceController<CustomServiceService> service = Robolectric.buildService(CustomServiceService.class).create();
        try {
            shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(component, service.get().onBind(null));
            Screens.until(() -> last().startsWith(TITLE));
        } finally {
            service.destroy();
        }
    }

    /**
     * Looks the fragment up again in root_layout on each call and caches it in chat for helpers
     * that read the field directly.
     */
    private ChatFragment chat() {
        chat = (ChatFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.root_layout);
        return chat;
    }

    @Test
    public void faqListIsNumberedWithEachItemClickable() throws Exception {
        server.start();
        open();
        String text = last();
        List<String> spanned = new ArrayList<>();
        Spanned shown = faqRow();
        for (ClickableSpan span : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            spanned.add(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString());
        }
        // Each clickable span covers one numbered line with its line break, except the last, the
        // human agent, which has none. The whole message is the greeting followed by the items in
        // order.
        assertEquals(Arrays.asList("1.充值没有到账怎么办？\n", "2.忘记密码怎么办？\n", "3.如何切换账号？\n", "4.人工客服"), spanned);
        assertEquals(TITLE + String.join("", spanned), text);
    }

    @Test
    public void tapQuestionShowsItsAnswer() throws Exception {
        server.start();
        open();
        // Index 1 is the second item; its answer arrives as a message not from the user.
        faqSpans()[1].onClick(null);
        Screens.until(() -> last().equals("请在登录界面点击“忘记密码”，按提示通过手机找回。"));
        assertTrue(!chat.messages.lastElement().isFromUser());
    }

    @Test
    public void lastItemQueuesForAnAgentAndConnects() throws Exception {
        server.start();
        toAgent();
        List<String> shown = new ArrayList<>();
        for (SessionInfo message : chat.messages) {
            shown.add(message.getContent());
        }
        assertTrue(shown.contains("客服小雪正在为您服务"));
    }

    @Test
    public void sendReachesTheAgentAndIsSaved() throws Exception {
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread while a message is sent before an agent is
        // connected. The previous handler is restored before the assertions run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            server.start();
            open();
            send("在吗");
            agent();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Arrays.asList(), uncaught);
        // The empty send is expected to reach neither the server nor the list. Only the next text
        // shows up on the server; it becomes the last message, from the user, clears the box and
        // is the one saved row.
        send("");
        send("充值没到账");
        Screens.until(() -> last().equals("充值没到账"));
        assertEquals(Arrays.asList("充值没到账"), server.getReceived());
        assertTrue(chat.messages.lastElement().isFromUser());
        Screens.until(() -> ((TextView) controller.get().findViewById(R.id.reply_editText)).getText().length() == 0);
        Screens.until(() -> ConversationStore.getInstance(controller.get()).queryAll().size() == 1);
    }

    @Test
    public void agentMessageIsShownSavedAndHandedToTheGame() throws Exception {
        final List<String> hooked = new ArrayList<>();
        LibCore.MsgListener before = LibCore.getInstance().mMsglistener;
        // Replaces the game's listener for this test and restores it in finally, since LibCore's
        // instance outlives the test.
        LibCore.getInstance().mMsglistener = hooked::add;
        try {
            server.start();
            toAgent();
            server.sendToCustomer("请提供订单号");
            Screens.until(() -> last().equals("请提供订单号") && !hooked.isEmpty());
            assertTrue(!chat.messages.lastElement().isFromUser());
            assertEquals(Arrays.asList("请提供订单号"), hooked);
            // No player message was sent here, so the first stored row is the agent's.
            assertEquals("请提供订单号", ConversationStore.getInstance(controller.get()).queryAll().get(0).getContent());
        } finally {
            LibCore.getInstance().mMsglistener = before;
        }
    }

    @Test
    public void agentEndsTheChat() throws Exception {
        server.start();
        toAgent();
        server.endChat();
        Screens.until(() -> chat.tipsText.getText().toString().equals("客服已结束会话"));
        assertEquals(View.VISIBLE, chat.tipsLayout.getVisibility());
    }

    @Test
    public void backClosesAndHistoryShowsOnTheNextOpen() throws Exception {
        server.start();
        toAgent();
        send("你好");
        // Each side's message is saved as it arrives: one row after the player's message, two
        // after the agent's reply.
        Screens.until(() -> ConversationStore.getInstance(controller.get()).queryAll().size() == 1);
        Thread.sleep(1000);
        server.sendToCustomer("您好");
        Screens.until(() -> ConversationStore.getInstance(controller.get()).queryAll().size() == 2);

        // A full back press, key down then key up, finishes the activity. Destroying the activity
        // must leave no service connection bound.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // A row saved with its date in another form shows as it was saved.
        SessionInfo other = new SessionInfo();
        other.setDate("12/01/2026");
        other.setTime("09:30");
        ConversationStore.getInstance(controller.get()).insert(other);

        // On reopening, the test expects the inserted row's date and time at position 0, shown
        // exactly as stored, followed by the player's and the agent's messages.
        open();
        View row = chat.messageAdapter.getView(0, null, chat.conversationList);
        assertEquals("12/01/2026 09:30", ((TextView) row.findViewById(R.id.time_textview)).getText().toString());
        assertEquals("你好", chat.messages.get(1).getContent());
        assertTrue(chat.messages.get(1).isFromUser());
        assertEquals("您好", chat.messages.get(2).getContent());
    }
}
