/*
 * Tests the request layer in three ways. reportEvent must send only non-empty parameters to a
 * local test server. buildQueryString must join name=value pairs with '&' while skipping empty and
 * null values. Parsing an empty or null JSON answer must yield a response with code -1 instead of
 * failing.
 */
package com.tortatix.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortatix.sdk.core.Screens;
import com.tortatix.sdk.core.bean.LoginResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @Test
    public void reportEventSendsItsParametersAsAQueryString() throws Exception {
        Screens.newProcess();
        SdkServer server = new SdkServer().start();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("event", "open");
            params.put("empty", "");
            new HttpRequester(RuntimeEnvironment.getApplication()).reportEvent(
                    ApiConstants.URL_LOGIN.replace("/login", "/event"), params);
            assertEquals(Arrays.asList("event=open"), server.getEvents());
        } finally {
            server.stop();
        }
    }

    @Test
    public void queryStringSkipsEmptyValuesAndDropsTheLastAmpersand() throws Exception {
        Screens.newProcess();
        // With no parameters set, the query string is null. Once every parameter has been filtered
        // out, it is the empty string, as the last assertion shows.
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), "http://localhost/", (short) 0, null);
        assertNull(request.buildQueryString());

        TreeMap<String, String> params = new TreeMap<>();
        params.put("a", "1");
        params.put("b", "");
        params.put("c", null);
        request.setParams(params);
        assertEquals("a=1", request.buildQueryString());
        // Values are joined as given, without URL encoding, so the space in "x y" stays. The
        // TreeMap keeps "a" before "d".
        params.put("d", "x y");
        assertEquals("a=1&d=x y", request.buildQueryString());
        params.remove("a");
        params.remove("d");
        assertEquals("", request.buildQueryString());
    }

    @Test
    public void emptyOrUnreadableAnswerParsesAsAFailure() {
        assertEquals(-1, JsonUtils.fromJson("", LoginResp.class).getCode());
        assertEquals(-1, JsonUtils.fromJson(null, LoginResp.class).getCode());
        assertEquals(0, JsonUtils.fromJson("{\"code\":0,\"uid\":\"1\"}", LoginResp.class).getCode());
    }
}
