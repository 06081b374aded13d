/*
 * Runs one scripted session of the game's host code under Robolectric and prints each outcome
 * through show instead of asserting it. The main looper only advances inside idle, so every action
 * is followed by an idle long enough for its background work and posted callbacks. The message
 * listener is replaced before the customer-service screen opens. The last step waits for a reply
 * typed at the server console.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.duoku.platform.DkPlatform;
import com.synoren.WuXia.DK.R;
import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;
import com.weibo.sdk.android.b;
import com.weibo.sdk.android.d;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.JavaCpp;
import org.cocos2dx.lib.WXVideoView;
import org.cocos2dx.plugin.UserDuoku;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Does the host's part against the running server stand-in: the engine's activity and plug-in
 * calls, the Weibo page's callback, then the customer-service screen as a player uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Idles the main looper, then sleeps 50 ms, until millis of wall time have passed. For
     * example, idle(100) runs the looper about twice while background threads get real time to
     * finish.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(String step, Object what) {
        System.out.println("== " + step + ": " + what);
    }

    /**
     * Builds each row through the adapter with no convert view and reads its content text. Line
     * breaks become " | " so a multi-line message prints on one line.
     */
    private static List<String> screen(CustomServiceActivity activity) {
        ListView list = activity.findViewById(R.id.conversation_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView content = list.getAdapter().getView(i, null, list).findViewById(R.id.content_textview);
            rows.add(content.getText().toString().replace("\n", " | "));
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        UserDuoku plugin = new UserDuoku(game);
        plugin.configDeveloperInfo(new Hashtable<String, String>());
        idle(100);

        d weibo = new d(game, "http://localhost/weibo/authorize", null);
        weibo.show();
        // Makes the dialog's WebView start loading b.c followed by a fragment with access_token,
        // expires_in and uid, as a redirect would. The next line prints what the platform and the
        // latest toast hold afterwards.
        Screens.pageStarts(weibo, b.c + "#access_token=tk42&expires_in=3600&uid=42");
        idle(100);
        show("weibo callback", "platform user " + DkPlatform.getInstance().dkGetLoginUid() + ", toast \""
                + ShadowToast.getTextOfLatestToast() + "\"");

        plugin.login();
        // Three seconds for the login's network round trip and the callbacks it posts.
        idle(3000);
        show("login", Screens.actions() + ", uin " + plugin.loginUin() + ", session " + plugin.getSessionID());

        // Clears the captured logs so Screens.actions() below lists only what the payment
        // reported.
        ShadowLog.clear();
        plugin.payForProduct(new JSONObject().put("cooOrderSerial", "A-1").put("needPayCoins", "60")
                .put("payDescription", "六十元宝").put("appName", "WuXia").put("productName", "元宝")
                .put("roleId", "r1").put("zoneId", "3"));
        idle(3000);
        show("payForProduct (unpaid)", "reported " + Screens.actions());

        JavaCpp.playMovie("/sdcard/wuxia/opening.mp4");
        idle(100);
        show("playMovie", "showing " + (WXVideoView.getInstance() != null));
        show("skipVideo", JavaCpp.skipVideo("skip") + ", showing " + (WXVideoView.getInstance() != null));

        final List<String> agentSaid = new ArrayList<>();
        // Collects each agent message the SDK hands to the game. It is set before the screen opens
        // so that no message goes to the default listener.
        LibCore.getInstance().mMsglistener = agentSaid::add;
        CustomServiceActivity cs = Screens.open().get();
        idle(3000);
        show("customer service opens", screen(cs));

        ListView list = cs.findViewById(R.id.conversation_listview);
        // The last row is the FAQ. Its clickable spans are the numbered items: the first is tapped
        // below as question 1 and the last as the human-agent request.
        int faqRow = list.getAdapter().getCount() - 1;
        TextView faq = list.getAdapter().getView(faqRow, null, list).findViewById(R.id.content_textview);
        Spanned items = (Spanned) faq.getText();
        ClickableSpan[] spans = items.getSpans(0, items.length(), ClickableSpan.class);
        spans[0].onClick(faq);
        idle(2000);
        show("tap question 1", screen(cs).get(screen(cs).size() - 1));

        spans[spans.length - 1].onClick(faq);
        idle(6000);
        show("tap the human agent", screen(cs).get(screen(cs).size() - 1));
        show("title", ((TextView) cs.findViewById(R.id.title_name_textview)).getText());

        ((TextView) cs.findViewById(R.id.reply_editText)).setText("你好，我的充值没有到账");
        cs.findViewById(R.id.submit_btn).performClick();
        idle(2000);
        show("send", screen(cs).get(screen(cs).size() - 1));

        System.out.println("== waiting up to 60 s for the agent: type a reply at the server's console");
        // Polls in 200 ms slices until the listener has something or 60 s pass. The idle after the
        // loop lets the screen catch up with the reply.
        for (long end = System.currentTimeMillis() + 60000; agentSaid.isEmpty() && System.currentTimeMillis() < end; ) {
            idle(200);
        }
        idle(500);
        show("agent", agentSaid.isEmpty() ? "no reply" : agentSaid);
        show("screen", screen(cs));
        show("tips", ((TextView) cs.findViewById(R.id.tips_textview)).getText());
    }
}
