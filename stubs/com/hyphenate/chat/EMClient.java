// Stand-in for Hyphenate IM com.hyphenate.chat.EMClient: while logged in it collects this account's messages from the
// app server's relay (POST {baseUrl}stub/im/fetch {"uid"}) every 300 ms and hands them to the message listeners;
// messages it sends go to the relay in order (POST {baseUrl}stub/im/send {"from", "to", "message", "ext"}).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.syraro.android.net.ApiConfig;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMClient {
    private static final long POLL_MS = 300;
    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;
    private Thread poller;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EMClient-send");
        t.setDaemon(true);
        return t;
    });
    private boolean failing;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * The password is never checked, so any non-empty name logs in, while Hyphenate's server
     * checks it and reports a wrong one through onError.
     */
    public synchronized void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            new Thread(() -> callback.onError(101, "invalid user name")).start();
            return;
        }
        currentUser = userName;
        // connected once the caller's current work on the main thread is done (a screen being created
        // has set up its listeners by then), as the real client answers from the network
        new Handler(Looper.getMainLooper()).post(this::startPolling);
        new Thread(callback::onSuccess).start();
    }

    private synchronized void startPolling() {
        if (currentUser != null && poller == null) {
            poller = new Thread(this::poll, "EMClient-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /**
     * unbindToken is ignored, as this client binds no push token for Hyphenate to unbind.
     */
    public synchronized void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        chatManager.clear();
        if (callback != null) {
            new Thread(callback::onSuccess).start();
        }
    }

    private void poll() {
        while (!Thread.currentThread().isInterrupted()) {
            String user = currentUser;
            // the address written in ApiConfig is never called
            if (user != null && !ApiConfig.getInstance().isDefaultHost()) {
                try {
                    List<EMMessage> messages = fetch(user);
                    if (!messages.isEmpty() && user.equals(currentUser)) {
                        chatManager.received(messages);
                    }
                    failing = false;
                } catch (Exception e) {
                    if (!failing) {
                        System.out.println("EMClient fetch failed: " + e);
                    }
                    failing = true;
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void send(EMMessage message) {
        if (ApiConfig.getInstance().isDefaultHost()) {
            return; // the address written in ApiConfig is never called
        }
        sender.execute(() -> {
            try {
                post("stub/im/send", new JSONObject().put("from", message.getFrom()).put("to", message.getTo())
                        .put("message", ((EMTextMessageBody) message.getBody()).getMessage()).put("ext", new JSONObject(message.ext())));
            } catch (Exception e) {
                System.out.println("EMClient send failed: " + e);
            }
        });
    }

    private List<EMMessage> fetch(String user) throws Exception {
        List<EMMessage> messages = new ArrayList<>();
        JSONArray data = new JSONObject(post("stub/im/fetch", new JSONObject().put("uid", user))).optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            EMMessage message = new EMMessage(EMMessage.Type.TXT, item.optString("from"), item.optString("to", user),
                    new EMTextMessageBody(item.optString("message")));
            Object extValue = item.opt("ext");
            JSONObject ext = extValue instanceof JSONObject ? (JSONObject) extValue
                    : extValue instanceof String && !((String) extValue).isEmpty() ? new JSONObject((String) extValue) : new JSONObject();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = ext.get(key);
                // JSON attributes come back as their text, whole numbers as Long
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = value.toString();
                } else if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                }
                message.ext().put(key, value);
            }
            messages.add(message);
        }
        return messages;
    }

    private static String post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.getInstance().getBaseUrl() + path).openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        return buf.toString("UTF-8");
    }
}
