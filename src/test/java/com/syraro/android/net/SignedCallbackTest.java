/*
 * Drives SignedCallback.convertResponse directly with hand-built OkHttp responses, so no network
 * call is made. The overridden callbacks record what the callback delivers: parsed models in one
 * list, failures in another. EventBus MessageEvents are recorded in a third list. Each reply idles
 * the main looper after the call, so anything posted there runs before the lists are checked. The
 * cases cover a success, a non-zero code, code 9999, a body that is not JSON or has no code, and
 * an HTTP error.
 */
package com.syraro.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * How every reply reaches the screens: code 0 and other codes are parsed and handed to onDataParsed,
 * 9999 ("logged in elsewhere") fails and tells the home screen, HTTP errors fail with the HTTP code,
 * and a reply that is not JSON or has no code fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedCallbackTest {

    private static final String URL = "http://127.0.0.1:1/v1/account/login";

    /**
     * JUnit makes a new instance for each test method, so these lists always start empty.
     */
    private final List<UserModel> parsed = new ArrayList<>();
    private final List<ErrorModel> failed = new ArrayList<>();
    private final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registering here and unregistering in tearDown keeps instances from earlier tests from
        // recording this test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void reply(int httpCode, String reason, String body) {
        // The SignModel is needed only to construct the callback; the response below is handed to
        // it directly.
        SignedCallback<UserModel> callback = new SignedCallback<UserModel>(new SignModel(URL, "mobile", "1")) {
            @Override
            public void onFailure(ErrorModel errorModel) {
                failed.add(errorModel);
            }

            @Override
            public void onDataParsed(UserModel userModel) {
                parsed.add(userModel);
            }
        };
        // OkHttp's builder refuses to build without a request, protocol, code and message, so all
        // four are set even though only code, message and body matter here.
        Response response = new Response.Builder()
                .request(new Request.Builder().url(URL).build())
                .protocol(Protocol.HTTP_1_1)
                .code(httpCode)
                .message(reason)
                .body(ResponseBody.create(MediaType.get("application/json"), body))
                .build();
        // convertResponse returns null in every case here; results reach the test only through
        // onDataParsed and onFailure.
        assertNull(callback.convertResponse(response));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successIsParsedIntoTheModel() {
        // The data is nested, with token at the top and account.uid and account.device.type below
        // it, and each level is checked.
        reply(200, "OK", "{\"code\":0,\"message\":\"ok\",\"data\":{\"token\":\"t1\",\"account\":{\"uid\":\"42\",\"device\":{\"type\":\"tuzi\"}}}}");

        assertEquals(1, parsed.size());
        assertTrue(failed.isEmpty());
        UserModel model = parsed.get(0);
        assertEquals(0, model.code);
        assertEquals("t1", model.data.token);
        assertEquals("42", model.data.account.uid);
        assertEquals("tuzi", model.data.account.device.type);
    }

    @Test
    public void otherCodesAreParsedForTheCallerToCheck() {
        // A non-zero code other than 9999 is not a failure; the model is delivered with its code
        // and message for the caller to check.
        reply(200, "OK", "{\"code\":1003,\"message\":\"wrong password\"}");

        assertEquals(1, parsed.size());
        assertEquals(1003, parsed.get(0).code);
        assertEquals("wrong password", parsed.get(0).message);
        assertTrue(failed.isEmpty());
    }

    @Test
    public void loggedInElsewhereFailsAndTellsTheHomeScreen() {
        // Both the failure and the event take their text from "msg", not from "message".
        reply(200, "OK", "{\"code\":9999,\"message\":\"token\",\"msg\":\"logged in elsewhere\"}");

        assertTrue(parsed.isEmpty());
        assertEquals(1, failed.size());
        assertEquals(9999, failed.get(0).code);
        assertEquals("logged in elsewhere", failed.get(0).message);
        assertEquals(1, events.size());
        // The event carries type 0x9000, key 0x9001 and the same text as the failure.
        assertEquals(0x9000, events.get(0).eventType);
        assertEquals(0x9001, events.get(0).eventKey);
        assertEquals("logged in elsewhere", events.get(0).message);
    }

    @Test
    public void replyWithoutJsonOrCodeFails() {
        // Both replies go to the same lists, so together they must give two failures, no parsed
        // model and no event.
        reply(200, "OK", "<html>busy</html>");
        reply(200, "OK", "{\"message\":\"no code\"}");

        assertTrue(parsed.isEmpty());
        assertEquals(2, failed.size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void httpErrorFailsWithTheHttpCode() {
        // The HTTP status and reason phrase become the failure's code and message; the body is not
        // read for them.
        reply(502, "Bad Gateway", "<html></html>");

        assertTrue(parsed.isEmpty());
        assertEquals(1, failed.size());
        assertEquals(502, failed.get(0).code);
        assertEquals("Bad Gateway", failed.get(0).message);
        assertTrue(events.isEmpty());
    }
}
