package com.syraro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.utils.CommonUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Base of the job tests: the stand-in server runs on the port the build names (the app is pointed at it
 * through the syraro.host setting), and the main looper is run while the server answers on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start(Integer.getInteger("server.port", 6666));
    }

    /**
     * ButterKnife's click debouncer is switched off by a click and on again by a message it posts; a test that ends
     * before that message runs would leave every bound view deaf in the tests after it.
     */
    @Before
    public void enableClicks() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stop();
    }

    /** Nothing listens at this address: the app's requests fail on the network. */
    public static final String DOWN = "http://127.0.0.1:1/";

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the activity started, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until every request to the server has been answered and handled. */
    public static void settle() {
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount()
                + OkGo.getInstance().getOkHttpClient().dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account made through the server's API, stored as the app stores a login. */
    public static UserInfo signIn(String nickname) {
        UserInfo me = newAccount(nickname);
        App.getInstance().saveUserInfo(me);
        return me;
    }

    public static UserInfo newAccount(String nickname) {
        String email = nickname.toLowerCase() + System.nanoTime() + "@test.org";
        call("v1/email/sendregsms", null, "email", email);
        return new Gson().fromJson(call("v1/email/register", null, "email", email, "code", AppServer.lastCode(email),
                "password", CommonUtils.getMd5("secret1"), "nickname", nickname, "gender", "1", "birthday", "19900101"), UserInfo.class);
    }

    /** A call to the server from another device (the partner's phone): plain params; answers its data. */
    public static JsonElement call(String path, String token, String... kv) {
        JsonObject param = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            param.addProperty(kv[i], kv[i + 1]);
        }
        JsonObject body = new JsonObject();
        body.add("param", param);
        JsonObject reply = post(path, token, body);
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.get("data");
    }

    public static JsonObject post(String path, String token, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.getInstance().getBaseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The partner's IM client: a message to the app over the stand-in server's relay. */
    public static void relaySend(UserInfo from, UserInfo to, String status, String text, String... attrs) {
        JsonObject ext = new JsonObject();
        ext.addProperty("ChatStatus", status);
        for (int i = 0; i < attrs.length; i += 2) {
            ext.addProperty(attrs[i], attrs[i + 1]);
        }
        JsonObject m = new JsonObject();
        m.addProperty("from", from.account.uid);
        m.addProperty("to", to.account.uid);
        m.addProperty("message", text);
        m.add("ext", ext);
        post("stub/im/send", null, m);
    }
}
