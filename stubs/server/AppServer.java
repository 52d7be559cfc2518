// Stand-in for the app's own HTTP server (the "v1/..." API), a JDK HTTP server on 127.0.0.1 with its state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.cryptonode.jncryptor.AES256JNCryptor;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    static final String KEY = "CLIENT_KEY_PLACEHOLDER";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RND = new Random();
    static HttpServer server;
    static ExecutorService pool;
    static JsonObject data;
    static final Map<String, H> routes = new HashMap<>();
    static final Set<String> OPEN = new HashSet<>(); // account entry calls: a stale token is ignored there

    // state
    static Map<String, Acc> accounts;      // phone "cc-mobile", email, or "openid:type" -> account
    static Map<String, String> tokens;     // token -> uid
    static Map<String, String> codes;      // "kind account" -> code
    static Map<String, String> lastCodes;  // account -> last code sent
    static Map<String, Dev> devices;       // deviceId -> device
    static List<Map<String, Object>> inviteLog, conns, feedback, tracks;
    static Map<String, List<JsonObject>> inbox; // uid -> IM messages waiting
    static int nextId;

    interface H { Object run(Req r) throws Exception; }

    static class Req {
        String path; JsonObject p; String uid; boolean email;
        String s(String k) { JsonElement e = p.get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
        Acc user() { Acc a = uid == null ? null : byUid(uid); if (a == null) throw new Reply(9999, "Please log in again"); return a; }
        String key() { return email ? s("email").trim().toLowerCase() : s("countryCode") + "-" + s("mobile"); }
        boolean valid() { return email ? s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : s("countryCode").matches("\\d{1,4}") && s("mobile").matches("\\d{5,15}"); }
    }

    static class Reply extends RuntimeException {
        final int code;
        Reply(int code, String message) { super(message); this.code = code; }
    }

    static class Acc {
        String _id, uid, countryCode = "", mobile = "", email, nickname, avatar = "", smallAvatar = "", gender, birthday, ip = "127.0.0.1",
                inviteStatus = "1", inviteCode, status = "1", createTime, openid, openid_type;
        Dev device;
        transient String password, key;
        transient Set<String> read = new HashSet<>();
        transient Map<String, String> ach = new LinkedHashMap<>();
        transient Map<String, long[]> usage = new TreeMap<>();
        transient long longest;
    }

    static class Dev {
        String _id, name, deviceId, uid, createTime, virtualDeviceId, type, deviceType, age;
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.getInteger("server.port", 6666));
        System.out.println("SERVER listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts with fresh state and the data file; port 0 takes any free port. Returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        data = JsonParser.parseString(readData()).getAsJsonObject();
        accounts = new LinkedHashMap<>(); tokens = new HashMap<>(); codes = new HashMap<>(); lastCodes = new HashMap<>();
        devices = new LinkedHashMap<>(); inviteLog = new ArrayList<>(); conns = new ArrayList<>(); feedback = new ArrayList<>();
        tracks = new ArrayList<>(); inbox = new HashMap<>(); nextId = 1;
        if (routes.isEmpty()) routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AppServer::handle);
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); }
        server = null;
    }

    /** The last verification code sent to an account ("86-13800138000" or an e-mail address), or null. */
    public static synchronized String lastCode(String account) { return lastCodes.get(account); }

    static String readData() throws Exception {
        String f = System.getProperty("server.data");
        if (f != null) return new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8);
        try (InputStream in = AppServer.class.getResourceAsStream("/server/data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + server.getAddress().getPort() : host) + "/";
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("static/") || path.equals("stub/firmware.bin")) { serveFile(ex, path); return; }
            String body = new String(in, StandardCharsets.UTF_8), out;
            if (path.startsWith("stub/im/")) out = GSON.toJson(im(path, body));
            else if (routes.containsKey(path)) out = GSON.toJson(call(path, body, ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("timestamp"), ex.getRequestHeaders().getFirst("signature")));
            else { send(ex, 404, "text/plain", "not found".getBytes()); return; }
            send(ex, 200, "application/json; charset=utf-8", out.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes()); } catch (Exception ignored) { }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static synchronized Map<String, Object> call(String path, String body, String token, String ts, String sig) {
        Req r = new Req();
        r.path = path;
        r.email = path.startsWith("v1/email/");
        try {
            String[] seg = path.split("/");
            if (sig != null && !sig.equalsIgnoreCase(md5(seg[seg.length - 2] + seg[seg.length - 1] + ts + body)))
                System.out.println("SIGNATURE MISMATCH " + path);
            JsonElement param = body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject().get("param");
            if (param != null && param.isJsonPrimitive()) param = JsonParser.parseString(new String(
                    new AES256JNCryptor().decryptData(Base64.getMimeDecoder().decode(param.getAsString()), KEY.toCharArray()), StandardCharsets.UTF_8));
            r.p = param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject();
            if (token != null && !token.isEmpty() && !token.equals("null") && !OPEN.contains(path)) {
                r.uid = tokens.get(token);
                if (r.uid == null || byUid(r.uid) == null) throw new Reply(9999, "Your account has logged in elsewhere, please log in again");
            }
            System.out.println("REQ " + path + " " + r.p + (r.uid == null ? "" : " uid=" + r.uid));
            Object res = routes.get(path).run(r);
            return res instanceof Map && ((Map<?, ?>) res).containsKey("code") ? (Map<String, Object>) res : env(0, "success", res);
        } catch (Reply e) {
            return env(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return env(-1, "Bad request: " + e, null);
        }
    }

    static Map<String, Object> env(int code, Object message, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", d);
        return m;
    }

    static Object fail(String msg) { throw new Reply(-1, msg); }

    static void route(H h, String... paths) { for (String p : paths) routes.put("v1/" + p, h); }

    static void routes() {
        OPEN.addAll(Arrays.asList("v1/account/checkisregister", "v1/email/checkisregister", "v1/account/sendregsms", "v1/email/sendregsms",
                "v1/account/checkcodebeforereg", "v1/email/checkcodebeforereg", "v1/account/register", "v1/email/register", "v1/account/thirdregister",
                "v1/account/login", "v1/email/login", "v1/account/sendforgotpasswordsms", "v1/email/sendforgotpasswordsms",
                "v1/account/resetpassword", "v1/email/resetpassword", "v1/system/getcountrycode"));
        // account entry
        route(r -> {
            if (!r.valid()) fail(r.email ? "Please enter a valid e-mail address" : "Please enter a valid phone number");
            return env(accounts.containsKey(r.key()) ? 0 : 1, accounts.containsKey(r.key()) ? "registered" : "not registered", null);
        }, "account/checkisregister", "email/checkisregister");
        route(r -> {
            if (!r.valid()) fail("Please enter a valid account");
            if (!r.email && !r.s("regSmsToken").equals(md5("ymm" + r.s("mobile") + "yby"))) fail("Invalid request");
            if (accounts.containsKey(r.key())) fail("This account is already registered");
            return sendCode("reg", r.key());
        }, "account/sendregsms", "email/sendregsms");
        route(r -> { checkCode("reg", r.key(), r.s("code"), false); return null; }, "account/checkcodebeforereg", "email/checkcodebeforereg");
        route(r -> {
            if (accounts.containsKey(r.key())) fail("This account is already registered");
            checkCode("reg", r.key(), r.s("code"), true);
            Acc a = newAcc(r.key(), r);
            if (r.email) a.email = r.key(); else { a.countryCode = r.s("countryCode"); a.mobile = r.s("mobile"); }
            return userInfo(a);
        }, "account/register", "email/register");
        route(r -> {
            String key = "openid:" + r.s("type") + ":" + r.s("openid");
            Acc a = accounts.get(key);
            if (a == null) { a = newAcc(key, r); a.openid = r.s("openid"); a.openid_type = r.s("type"); }
            return userInfo(a);
        }, "account/thirdregister");
        route(r -> {
            Acc a = accounts.get(r.key());
            if (a == null) fail("This account is not registered");
            if (!a.password.equalsIgnoreCase(r.s("password"))) fail("Wrong password");
            tokens.values().removeIf(a.uid::equals); // the account's other devices are logged out
            return userInfo(a);
        }, "account/login", "email/login");
        route(r -> { String uid = r.user().uid; tokens.values().removeIf(uid::equals); return null; }, "account/logout");
        route(r -> {
            if (!r.email && !r.s("forgotSmsToken").equals(md5("SALT_PREFIX" + r.s("mobile") + "SALT_SUFFIX"))) fail("Invalid request");
            if (!accounts.containsKey(r.key())) fail("This account is not registered");
            return sendCode("reset", r.key());
        }, "account/sendforgotpasswordsms", "email/sendforgotpasswordsms");
        route(r -> {
            Acc a = accounts.get(r.key());
            if (a == null) fail("This account is not registered");
            if (r.s("password").isEmpty()) fail("Please set a password");
            checkCode("reset", r.key(), r.s("code"), true);
            a.password = r.s("password");
            return null;
        }, "account/resetpassword", "email/resetpassword");
        // profile
        route(r -> {
            Acc a = r.user();
            if (r.s("nickname").trim().isEmpty()) fail("Please enter a nickname");
            a.nickname = r.s("nickname"); a.avatar = abs(r.s("avatar")); a.smallAvatar = abs(r.s("smallAvatar"));
            return a;
        }, "account/editaccount");
        route(r -> {
            Acc a = r.user();
            if (!r.s("gender").matches("[12]")) fail("Please choose a gender");
            a.gender = r.s("gender"); a.birthday = birthday(r.s("birthday"));
            return a;
        }, "account/updateprofile");
        route(r -> {
            Acc a = r.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nickname", a.nickname);
            m.put("regDayNum", (System.currentTimeMillis() - parse(a.createTime)) / 86400000L);
            return m;
        }, "account/getaccountinfo");
        route(r -> sendCode("logoff", r.user().key), "account/sendlogoffsms");
        route(r -> {
            Acc a = r.user();
            checkCode("logoff", a.key, r.s("code"), true);
            accounts.remove(a.key);
            tokens.values().removeIf(u -> u.equals(a.uid));
            devices.values().removeIf(d -> a.uid.equals(d.uid));
            inviteLog.removeIf(l -> a.uid.equals(l.get("fromer")) || a.uid.equals(l.get("toer")));
            System.out.println("LOGOFF " + a.key);
            return null;
        }, "account/autologoff");
        route(r -> { keep(feedback, r, "logoff request"); return null; }, "account/submitlogoff");
        // achievements
        route(r -> {
            Acc a = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("achievements")) list.add(achBean(a, e.getAsJsonObject()));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mylevel", a.ach.size());
            m.put("ach", list);
            return m;
        }, "account/getmyach");
        route(r -> grant(r.user(), "mode" + r.s("type")), "account/chengjiu1");
        route(r -> grant(r.user(), "link"), "account/chengjiu25");
        // usage
        route(r -> {
            Acc a = r.user();
            long counter = Long.parseLong(r.s("counter")), time = Long.parseLong(r.s("time"));
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            long[] prev = a.usage.get(day);
            if (prev == null || time > prev[1]) a.longest = Math.max(a.longest, time - (prev == null ? 0 : prev[1]));
            a.usage.put(day, new long[]{counter, time});
            return null;
        }, "account/setusagedata");
        route(r -> {
            Acc a = r.user();
            long n = 0, t = 0;
            for (long[] u : a.usage.values()) { n += u[0]; t += u[1]; }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("totalNumber", n); m.put("totalUseTime", t); m.put("longestTime", a.longest);
            return m;
        }, "account/getusagedata");
        // invitations
        route(r -> env(1, "success", inviteStatus(r.user())), "account/getrejectinvitestatus"); // the app reads this one on code 1
        route(r -> {
            Acc a = r.user();
            if (!r.s("inviteStatus").matches("[12]")) fail("Bad invite status");
            a.inviteStatus = r.s("inviteStatus");
            return inviteStatus(a);
        }, "account/setrejectinvitestatus");
        route(r -> {
            Acc a = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> l : inviteLog) {
                String other = a.uid.equals(l.get("fromer")) ? (String) l.get("toer") : a.uid.equals(l.get("toer")) ? (String) l.get("fromer") : null;
                if (other == null || byUid(other) == null) continue;
                Map<String, Object> m = new LinkedHashMap<>(l);
                m.put("accountInfo", byUid(other));
                list.add(0, m);
            }
            return list;
        }, "account/getmyinvitelog");
        route(r -> {
            Acc a = r.user();
            if (!inviteLog.removeIf(l -> l.get("id").equals(r.s("inviteId")) && (a.uid.equals(l.get("fromer")) || a.uid.equals(l.get("toer")))))
                fail("No such invitation record");
            return null;
        }, "account/delsingleinvitelog");
        route(r -> {
            Acc a = r.user(), b = null;
            for (Acc x : accounts.values()) if (x.inviteCode.equals(r.s("inviteCode").trim())) b = x;
            if (b == null) fail("No user has this invitation code");
            if (b == a) fail("This is your own invitation code");
            if ("2".equals(b.inviteStatus)) fail("This user does not accept invitations");
            return b;
        }, "account/getaccountbyinvitecode");
        route(r -> {
            Acc a = r.user();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("connect", a.uid); c.put("slave", r.s("slave")); c.put("createTime", now());
            conns.add(c);
            return null;
        }, "account/saveconnstatus");
        route(r -> {
            Acc a = r.user();
            conns.removeIf(c -> c.get("connect").equals(r.s("connect")) && c.get("slave").equals(r.s("slave"))
                    || c.get("connect").equals(r.s("slave")) && c.get("slave").equals(r.s("connect")));
            // The controller sends itself as "slave", the controlled side sends itself as "connect".
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type3", a.uid.equals(r.s("slave")) ? grant(a, "remote_control") : null);
            m.put("type4", a.uid.equals(r.s("connect")) ? grant(a, "remote_play") : null);
            return m;
        }, "account/deleteconnstatus");
        // devices
        route(r -> {
            Acc a = r.user();
            if (r.s("deviceId").isEmpty()) fail("No device id");
            Dev d = devices.computeIfAbsent(r.s("deviceId"), k -> {
                Dev n = new Dev();
                n._id = id24(); n.deviceId = k; n.createTime = now(); n.type = "mogu"; n.deviceType = "1";
                n.virtualDeviceId = String.format("SR%08d", RND.nextInt(100000000));
                return n;
            });
            d.uid = a.uid; d.name = r.s("name");
            a.device = d;
            return dev(d);
        }, "device/binddevice");
        route(r -> {
            Dev d = own(r);
            d.name = r.s("name");
            if (!r.s("type").isEmpty()) { d.type = r.s("type"); d.deviceType = d.type.equals("taozi") ? "2" : d.type.equals("tuzi") ? "3" : "1"; }
            return dev(d);
        }, "device/updatedevice");
        route(r -> { own(r).name = r.s("name"); return null; }, "system/updatedevicename");
        route(r -> dev(r.user().device), "device/getmydevice");
        route(r -> {
            List<Dev> list = new ArrayList<>();
            String uid = r.user().uid;
            for (Dev d : devices.values()) if (uid.equals(d.uid)) list.add(dev(d));
            return list;
        }, "device/getdevicesbyuid");
        // system data
        route(r -> data.get("config"), "system/getconfig");
        route(r -> data.get("countries"), "system/getcountrycode");
        route(r -> data.get("kf"), "system/getkf");
        route(r -> data.get("popup"), "popup/getPopup");
        route(r -> data.get("modes"), "mode/getMode");
        route(r -> {
            JsonArray acts = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("acts")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("code", Base64.getEncoder().encodeToString(o.remove("script").toString().getBytes(StandardCharsets.UTF_8)));
                acts.add(o);
            }
            return acts;
        }, "modeact/getModeAct");
        route(r -> {
            Acc a = r.user();
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("messages")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("id", o.get("systemId").getAsString());
                if (!a.read.contains(o.get("id").getAsString())) list.add(o);
            }
            return list;
        }, "system/getsystemmsg");
        route(r -> { r.user().read.add(r.s("id")); return null; }, "system/setmsgread");
        route(r -> {
            if (r.s("content").isEmpty()) fail("Please write something");
            keep(feedback, r, "feedback");
            return null;
        }, "system/feedback");
        route(r -> {
            JsonObject f = data.getAsJsonObject("firmware");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", f.get("title").getAsString());
            m.put("introduction", f.get("introduction").getAsString());
            m.put("url", "{base}stub/firmware.bin");
            m.put("version", f.get("version").getAsString());
            return m;
        }, "system/upgrade");
        route(r -> data.get("appUpdate").isJsonNull() ? env(0, "no update", null) : env(2009, data.get("appUpdate"), null), "system/update");
        route(r -> {
            JsonObject m = data.getAsJsonObject("maintenance");
            Map<String, Object> e = env(m.get("on").getAsBoolean() ? 101 : 0, "success", null);
            if (m.get("on").getAsBoolean()) e.put("msg", m.get("msg").getAsString());
            return e;
        }, "system/getSwitch");
        route(r -> { keep(tracks, r, r.path); return null; }, "system/track", "system/apptrack", "system/trackusemode",
                "system/trackbluetooth", "popup/track", "modeact/track", "bluetooth/logtrack");
        // IM relay
        route(r -> {
            Acc a = r.user();
            if (byUid(r.s("target_uid")) == null) fail("No such user");
            JsonObject m = new JsonObject();
            m.addProperty("from", a.uid);
            m.addProperty("to", r.s("target_uid"));
            m.addProperty("message", r.s("message"));
            m.add("ext", r.p.has("ext") ? r.p.get("ext") : new JsonObject());
            relay(m);
            return null;
        }, "chat/sendTxt");
    }

    static synchronized Object im(String path, String body) {
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("stub/im/send")) {
            if (!b.has("ext")) b.add("ext", new JsonObject());
            relay(b);
            return env(0, "success", null);
        }
        List<JsonObject> list = inbox.remove(b.get("uid").getAsString());
        return env(0, "success", list == null ? new ArrayList<>() : list);
    }

    static void relay(JsonObject m) {
        inbox.computeIfAbsent(m.get("to").getAsString(), k -> new ArrayList<>()).add(m);
        JsonElement st = m.getAsJsonObject("ext").get("ChatStatus");
        System.out.println("IM " + m);
        if (st != null && st.isJsonPrimitive() && st.getAsString().equals("VoiceInviter")) {
            String from = m.get("from").getAsString(), to = m.get("to").getAsString();
            inviteLog.removeIf(l -> from.equals(l.get("fromer")) && to.equals(l.get("toer")) || to.equals(l.get("fromer")) && from.equals(l.get("toer")));
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("id", String.valueOf(nextId++)); l.put("fromer", from); l.put("toer", to); l.put("createTime", now());
            inviteLog.add(l);
        }
    }

    static void serveFile(HttpExchange ex, String path) throws Exception {
        String name = path.substring(path.indexOf('/') + 1);
        JsonObject st = data.getAsJsonObject("static");
        if (path.equals("stub/firmware.bin")) send(ex, 200, "application/octet-stream", firmware());
        else if (st.has(name)) send(ex, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : "application/json",
                st.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
        else if (name.endsWith(".png")) { // a small solid placeholder, its colour from the name
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int c = name.hashCode() | 0x404040;
            for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, c);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(img, "png", os);
            send(ex, 200, "image/png", os.toByteArray());
        } else send(ex, 404, "text/plain", "not found".getBytes());
    }

    /** TI OAD image: 16-byte header (version at 4..5 LE, length in 4-byte words at 6..7 LE, "BBBB" at 8..11), then the blocks. */
    static byte[] firmware() {
        JsonObject f = data.getAsJsonObject("firmware");
        int version = f.get("version").getAsInt(), blocks = f.get("blocks").getAsInt();
        byte[] b = new byte[blocks * 16];
        for (int i = 16; i < b.length; i++) b[i] = (byte) i;
        b[4] = (byte) version; b[5] = (byte) (version >> 8);
        b[6] = (byte) (blocks * 4); b[7] = (byte) (blocks * 4 >> 8);
        for (int i = 8; i < 12; i++) b[i] = 'B';
        return b;
    }

    static Object sendCode(String kind, String account) {
        String code = String.valueOf(1000 + RND.nextInt(9000));
        codes.put(kind + " " + account, code);
        lastCodes.put(account, code);
        System.out.println("CODE " + kind + " " + account + " " + code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        return env(0, "The code has been sent", m);
    }

    static void checkCode(String kind, String account, String code, boolean use) {
        if (code.isEmpty() || !code.equals(codes.get(kind + " " + account))) fail("The verification code is wrong");
        if (use) codes.remove(kind + " " + account);
    }

    static Acc newAcc(String key, Req r) {
        if (r.s("password").isEmpty() && !key.startsWith("openid:")) fail("Please set a password");
        Acc a = new Acc();
        a.key = key; a._id = id24(); a.password = r.s("password"); a.createTime = now();
        do a.uid = String.format("67%017d", Math.floorMod(RND.nextLong(), 100000000000000000L)); while (byUid(a.uid) != null);
        Set<String> used = new HashSet<>();
        for (Acc x : accounts.values()) used.add(x.inviteCode);
        do a.inviteCode = String.valueOf(100000 + RND.nextInt(900000)); while (used.contains(a.inviteCode));
        a.nickname = r.s("nickname"); a.gender = r.s("gender"); a.birthday = birthday(r.s("birthday"));
        a.avatar = abs(r.s("avatar")); a.smallAvatar = abs(r.s("smallAvatar"));
        accounts.put(key, a);
        System.out.println("ACCOUNT " + key + " uid=" + a.uid + " inviteCode=" + a.inviteCode);
        return a;
    }

    static Map<String, Object> userInfo(Acc a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account", a);
        m.put("token", token);
        m.put("statistics", md5(a.uid));
        m.put("connToken", md5(token));
        if (a.device == null) { // no toy yet: the placeholder the app expects
            a.device = new Dev();
            a.device.deviceId = a.device.virtualDeviceId = "none"; a.device.type = "none"; a.device.deviceType = "1"; a.device.uid = a.uid;
        }
        return m;
    }

    static Map<String, Object> achBean(Acc a, JsonObject def) {
        Map<String, Object> m = GSON.fromJson(def, LinkedHashMap.class);
        String at = a.ach.get(def.get("ach").getAsString());
        m.put("get", at != null ? "yes" : "no");
        m.put("createTime", at);
        return m;
    }

    /** Grants the achievement with this trigger; answers it only when newly granted. */
    static Object grant(Acc a, String ach) {
        if (a.ach.containsKey(ach)) return null;
        for (JsonElement e : data.getAsJsonArray("achievements"))
            if (e.getAsJsonObject().get("ach").getAsString().equals(ach)) {
                a.ach.put(ach, now());
                return achBean(a, e.getAsJsonObject());
            }
        return null;
    }

    static Map<String, Object> inviteStatus(Acc a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid); m.put("inviteStatus", a.inviteStatus);
        return m;
    }

    static Dev own(Req r) {
        Dev d = devices.get(r.s("deviceId"));
        if (d == null || !r.user().uid.equals(d.uid)) fail("This device is not bound to your account");
        if (r.s("name").trim().isEmpty()) fail("Please enter a name");
        return d;
    }

    static Dev dev(Dev d) {
        if (d != null && d.createTime != null) d.age = String.valueOf((System.currentTimeMillis() - parse(d.createTime)) / 86400000L);
        return d;
    }

    static void keep(List<Map<String, Object>> list, Req r, String what) {
        Map<String, Object> m = GSON.fromJson(r.p, LinkedHashMap.class);
        m.put("uid", r.uid); m.put("what", what); m.put("time", now());
        list.add(m);
        System.out.println("KEPT " + what + " " + m);
    }

    static Acc byUid(String uid) {
        for (Acc a : accounts.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    static String birthday(String s) { // "yyyyMMdd" -> "yyyy-MM-dd 00:00:00"
        return s.matches("\\d{8}") ? s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6) + " 00:00:00" : s.isEmpty() ? null : s;
    }

    static String abs(String s) { return s.isEmpty() || s.startsWith("http") ? s : "{base}" + s; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long parse(String t) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime(); } catch (Exception e) { return System.currentTimeMillis(); }
    }

    static String id24() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
