// Stands in for the SDK's sign-in and billing server: the access API (/access/login/*.hl, /access/real_name/*.hl, heartbeat), the charge API (/charge/...), the BI API (/bi/{metric}) and the pay-notice socket (port + 1).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 (a plain socket server: it takes a query with unencoded
 * characters such as '|', which com.sun.net.httpserver refuses with 400) plus the pay-notice
 * socket. Everything is kept in memory; init config and pay channels come from
 * stubs/standin/settings.json (read relative to the working directory, the project root).
 *
 * Envelope of every API answer: {"success":true|false,"code":"SUCCESS"|error code,"desc":text,"value":...}.
 * Tests use the static methods: start, stop, smsCode, markPaid, markUnActive, queueBeatCommand,
 * settings, biPosts, orders.
 */
public class SdkServer {

    public static final String SETTINGS_FILE = "stubs/standin/settings.json";

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SdkServer running;
    private static JSONObject settings;

    // ---- state ----
    private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Set<String> unActive = new HashSet<String>();
    private static final LinkedList<JSONObject> beatCommands = new LinkedList<JSONObject>();
    private static final List<JSONObject> biPosts = new ArrayList<JSONObject>();
    private static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private static final List<JSONObject> payLogs = new ArrayList<JSONObject>();
    private static final Map<Long, List<PrintWriter>> noticeClients = new HashMap<Long, List<PrintWriter>>();
    private static long nextUid = 100001;
    private static long nextOrder = 1;

    private final int port;
    private final ServerSocket http;
    private final ServerSocket notice;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile boolean stopped;

    /** A user of the SDK's server: own account, guest of a device, or channel (QQ/WeChat/TapTap) user. */
    static class Account {
        long uid;
        String passport;   // account name
        String password;
        String phone;
        String email;
        String udid;       // guest accounts: the device
        String codeId;     // guest recovery id and code
        String codeValue;
        String channel = "belrevex";
        String channelUid;
        String nickName;
        String accessToken;
        String authToken;  // phone/code logins log in again with it (loginAuth.hl)
        String channelToken;
        String refreshToken;
        // real-name record
        String realName;
        String identityCard;
        int identityCardType;
        Integer age;
        int adult;
    }

    private interface Handler {
        Object handle(Map<String, String> p, Map<String, String> headers, String base) throws Exception;
    }

    /** A call that carries uid + accessToken: runs only for the account they name. */
    private interface SignedIn {
        Object handle(Account a, Map<String, String> p) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    private static Handler signedIn(final SignedIn s) {
        return (p, h, base) -> {
            Object who = session(p);
            return who instanceof Account ? s.handle((Account) who, p) : who;
        };
    }

    // =====================================================================================
    // start / stop and test-facing methods

    /** Starts the server on 127.0.0.1:port (HTTP) and port+1 (pay notice); returns the running one if any. */
    public static SdkServer start(int port) {
        synchronized (LOCK) {
            if (running != null) {
                return running;
            }
            try {
                resetState();
                settings.getJSONObject("initConfig").put("clientNotifyServer", "127.0.0.1:" + (port + 1));
                running = new SdkServer(port);
                return running;
            } catch (Exception e) {
                throw new RuntimeException("SdkServer start failed: " + e, e);
            }
        }
    }

    /** Stops the running server (if any) and forgets all state. */
    public static void stop() {
        SdkServer s;
        synchronized (LOCK) {
            s = running;
            running = null;
        }
        if (s != null) {
            s.stopped = true;
            closeQuietly(s.http);
            closeQuietly(s.notice);
            s.pool.shutdownNow();
            synchronized (LOCK) {
                for (List<PrintWriter> list : noticeClients.values()) {
                    for (PrintWriter w : list) {
                        w.close();
                    }
                }
                noticeClients.clear();
            }
        }
    }

    /** The last SMS (or e-mail) code sent to this phone or e-mail, or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return smsCodes.get(phone);
        }
    }

    /** Marks an order paid and pushes it to the pay-notice client of its user. False if there is no such order. */
    public static boolean markPaid(String orderId) {
        synchronized (LOCK) {
            JSONObject order = orders.get(orderId);
            if (order == null) {
                return false;
            }
            order.put("status", "0");
            order.put("status_desc", "支付成功");
            log("order " + orderId + " marked paid");
            pushPaid(order.getLong("uid"));
            return true;
        }
    }

    /** The account with this passport (account name, phone, e-mail, recovery id, uid or channel uid) gets extendInfo.active = "unActive" at its next login. */
    public static void markUnActive(String passport) {
        synchronized (LOCK) {
            unActive.add(passport);
        }
    }

    /** The next heartbeat answers with this command (commandType "6" raises the dialog; personType -1 offers bind-phone). */
    public static void queueBeatCommand(String commandType, String message, int personType) {
        JSONObject data = new JSONObject();
        data.put("message", message);
        data.put("personType", personType);
        JSONObject command = new JSONObject();
        command.put("commandType", commandType);
        command.put("data", data);
        synchronized (LOCK) {
            beatCommands.add(command);
        }
    }

    /** The settings (initConfig, payChannels); changes apply to the next request. */
    public static JSONObject settings() {
        synchronized (LOCK) {
            if (settings == null) {
                settings = loadSettings();
            }
            return settings;
        }
    }

    /** Every BI post so far: {metric, params}. */
    public static List<JSONObject> biPosts() {
        synchronized (LOCK) {
            return new ArrayList<JSONObject>(biPosts);
        }
    }

    /** Every order so far, oldest first: {orderId, uid, channel, amount, itemName, callBackInfo, status, ...}. */
    public static List<JSONObject> orders() {
        synchronized (LOCK) {
            return new ArrayList<JSONObject>(orders.values());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        log("listening on 127.0.0.1:" + port + " (pay notice on " + (port + 1) + ")");
    }

    // =====================================================================================

    private SdkServer(int port) throws Exception {
        this.port = port;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(port, 50, local);
        notice = new ServerSocket(port + 1, 50, local);
        routes();
        new Thread(() -> acceptLoop(http, true), "standin-http").start();
        new Thread(() -> acceptLoop(notice, false), "standin-notice").start();
    }

    private static void resetState() {
        accounts.clear();
        smsCodes.clear();
        unActive.clear();
        beatCommands.clear();
        biPosts.clear();
        orders.clear();
        payLogs.clear();
        noticeClients.clear();
        nextUid = 100001;
        nextOrder = 1;
        settings = loadSettings();
    }

    private static JSONObject loadSettings() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(new File(SETTINGS_FILE).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + new File(SETTINGS_FILE).getAbsolutePath(), e);
        }
    }

    private void acceptLoop(ServerSocket server, final boolean isHttp) {
        while (!stopped) {
            try {
                final Socket s = server.accept();
                pool.execute(() -> {
                    if (isHttp) {
                        serveHttp(s);
                    } else {
                        serveNotice(s);
                    }
                });
            } catch (Exception e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    // ---- HTTP ----

    private void serveHttp(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // "GET /access/login/x.hl?a=b HTTP/1.1": the target may hold raw spaces or '|'
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = new HashMap<String, String>();
            parseParams(new String(body, 0, read, StandardCharsets.UTF_8), params, true);
            if (q >= 0) {
                parseParams(target.substring(q + 1), params, true);
            }
            String base = "http://" + (headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port);
            Object answer = dispatch(path, params, headers, base);
            String type = "application/json;charset=UTF-8";
            String text;
            if (answer instanceof Page) {
                type = "text/html;charset=UTF-8";
                text = ((Page) answer).html;
            } else if (answer instanceof String) {
                type = "text/plain;charset=UTF-8";
                text = (String) answer;
            } else {
                text = JSON.toJSONString(answer);
            }
            log(requestLine + " " + params + " -> " + text);
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            log("request failed: " + e);
        } finally {
            closeQuietly(s);
        }
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** k=v&k=v; values are URL-decoded (the SDK encodes form bodies; a query value may be raw). */
    private static void parseParams(String text, Map<String, String> into, boolean decode) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                    // not encoded: keep it as sent
                }
            }
            into.put(k.trim(), v);
        }
    }

    private Object dispatch(String path, Map<String, String> p, Map<String, String> headers, String base) throws Exception {
        synchronized (LOCK) {
            if (path.startsWith("/bi/")) {
                JSONObject post = new JSONObject(true);
                post.put("metric", path.substring(4));
                post.put("params", new JSONObject(new LinkedHashMap<String, Object>(p)));
                biPosts.add(post);
                return ok(null);
            }
            JSONObject beat = settings.getJSONObject("initConfig").getJSONObject("beat");
            if (beat != null && path.equals("/access" + beat.getString("path"))) {
                return heartbeat(p);
            }
            Handler h = routes.get(path);
            if (h == null) {
                return fail("NOT_FOUND", "没有这个接口：" + path);
            }
            return h.handle(p, headers, base);
        }
    }

    private static JSONObject ok(Object value) {
        JSONObject r = new JSONObject(true);
        r.put("success", true);
        r.put("code", "SUCCESS");
        r.put("desc", "");
        r.put("value", value);
        return r;
    }

    private static JSONObject fail(String code, String desc) {
        JSONObject r = new JSONObject(true);
        r.put("success", false);
        r.put("code", code);
        r.put("desc", desc);
        r.put("value", null);
        return r;
    }

    /** An HTML answer (pay pages the web view loads). */
    private static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    // =====================================================================================
    // routes

    private void routes() {
        // ---- access: init and pay switches ----
        routes.put("/access/login/getInitConfig.hl", (p, h, base) -> {
            if (settings.getString("initError") != null) {
                return fail(settings.getString("initError"), "初始化失败");
            }
            JSONObject value = (JSONObject) settings.getJSONObject("initConfig").clone();
            Account guest = guestOf(udid(p, h));
            if (guest != null) {
                value.put("loginInfo", loginInfo(guest));
            }
            return ok(value.toJSONString());
        });
        routes.put("/access/login/getOpenOrCloseController.hl", (p, h, base) -> {
            return ok(settings.getString("payChannels"));
        });

        // ---- access: logins and registration ----
        Handler guestLogin = (p, h, base) -> {
            String udid = udid(p, h);
            if (udid == null) {
                return fail("UDID_EMPTY", "设备标识为空");
            }
            Account a = guestOf(udid);
            if (a == null) {
                a = newAccount();
                a.udid = udid;
                a.codeId = uniqueCodeId();
                a.codeValue = randomText(8);
                a.nickName = "游客" + a.uid;
                log("guest " + a.uid + " for udid " + udid + ", recovery " + a.codeId + "/" + a.codeValue);
            }
            return ok(loginValue(a, null));
        };
        routes.put("/access/login/trialLogin.hl", guestLogin);
        routes.put("/access/login/trialAuth.hl", guestLogin);
        routes.put("/access/login/quickRegister.hl", (p, h, base) -> {
            Account a = newAccount();
            do {
                a.passport = "hl" + (100000 + RANDOM.nextInt(900000));
            } while (countByPassport(a.passport) > 1);
            a.password = randomText(8);
            a.nickName = a.passport;
            JSONObject extra = new JSONObject();
            extra.put("quickRegisterAccount", a.passport);
            extra.put("quickRegisterPassword", a.password);
            return ok(loginValue(a, extra));
        });
        routes.put("/access/login/register.hl", (p, h, base) -> {
            String account = p.get("account");
            String password = p.get("password");
            if (!validAccount(account) || !validPassword(password)) {
                return fail("PARAM_ERROR", "账号或密码格式不正确");
            }
            if (find(account) != null) {
                return fail("ACCOUNT_EXISTS", "该账号已被注册");
            }
            Account a = newAccount();
            a.passport = account;
            a.password = password;
            a.nickName = account;
            return ok(loginValue(a, null));
        });
        routes.put("/access/login/passportAuth.hl", (p, h, base) -> {
            String passport = p.get("passport");
            String password = p.get("password");
            if ("recovery".equals(p.get("mode"))) {
                for (Account a : accounts.values()) {
                    if (passport != null && passport.equals(a.codeId) && a.codeValue.equals(password)) {
                        if (a.udid != null && !a.udid.equals(udid(p, h))) {
                            log("guest " + a.uid + " recovered on udid " + udid(p, h));
                            a.udid = udid(p, h);
                        }
                        return ok(loginValue(a, null));
                    }
                }
                return fail("RECOVERY_CODE_ERROR", "恢复码错误");
            }
            Account a = find(passport);
            if (a == null) {
                return fail("ACCOUNT_NOT_EXISTS", "账号不存在");
            }
            if (a.password == null || !a.password.equals(password)) {
                return fail("PASSWORD_ERROR", "密码错误");
            }
            return ok(loginValue(a, null));
        });
        routes.put("/access/login/loginAuth.hl", (p, h, base) -> {
            String authToken = p.get("authToken");
            for (Account a : accounts.values()) {
                if (authToken != null && authToken.equals(a.authToken)) {
                    return ok(loginValue(a, null));
                }
            }
            return fail("AUTH_TOKEN_INVALIDATED", "登录已过期，请重新验证手机号");
        });
        routes.put("/access/login/loginByChannel.hl", (p, h, base) -> {
            String channel = p.get("channel");
            String sessionId = p.get("sessionId");
            String channelUid = p.get("channelUid");
            if (isEmpty(channelUid)) {
                channelUid = sessionId; // TapTap and WeChat codes: the session names the user
            }
            if (isEmpty(channel) || isEmpty(channelUid)) {
                return fail("PARAM_ERROR", "渠道登录参数错误");
            }
            Account a = null;
            for (Account x : accounts.values()) {
                if (channel.equals(x.channel) && channelUid.equals(x.channelUid)) {
                    a = x;
                }
            }
            if (a == null) {
                a = newAccount();
                a.channel = channel;
                a.channelUid = channelUid;
                a.channelToken = isEmpty(sessionId) ? randomText(16) : sessionId;
                a.refreshToken = randomText(16);
                a.nickName = isEmpty(p.get("nickName")) ? channel + "_" + a.uid : p.get("nickName");
            }
            JSONObject extra = new JSONObject();
            extra.put("channelToken", a.channelToken);
            extra.put("refreshToken", a.refreshToken);
            return ok(loginValue(a, extra));
        });
        routes.put("/access/login/bindActiveCode.hl", signedIn((a, p) -> fail("ACTIVE_CODE_ERROR", "激活码无效")));

        // ---- access: SMS codes ----
        Handler registerCode = (p, h, base) -> {
            String mobile = p.get("mobile");
            if (!validAddress(mobile)) {
                return fail("PHONE_ERROR", "手机号格式不正确");
            }
            if (find(mobile) != null) {
                return fail("PHONE_EXISTS", "该手机号已注册");
            }
            return sendCode(mobile);
        };
        routes.put("/access/login/getRegisterCode.hl", registerCode);
        routes.put("/access/login/getAudioRegisterCode.hl", registerCode);
        routes.put("/access/login/getRegisterCode2.hl", (p, h, base) -> { // phone-code login: any number
            String mobile = p.get("mobile");
            return validAddress(mobile) ? sendCode(mobile) : fail("PHONE_ERROR", "手机号格式不正确");
        });
        Handler findCode = (p, h, base) -> {
            String mobile = p.get("mobile");
            Account a = find(mobile);
            if (a == null || !(mobile.equals(a.phone) || mobile.equals(a.email))) {
                return fail("PHONE_NOT_BIND", "该手机号未绑定账号");
            }
            return sendCode(mobile);
        };
        routes.put("/access/login/getFindPasswordCode.hl", findCode);
        routes.put("/access/login/getAudioFindPasswordCode.hl", findCode);
        Handler newPhoneCode = signedIn((a, p) -> { // bind / change: the number must be free
            String mobile = p.get("mobile");
            if (!validAddress(mobile)) {
                return fail("PHONE_ERROR", "手机号格式不正确");
            }
            if (find(mobile) != null) {
                return fail("PHONE_EXISTS", "该手机号已绑定其他账号");
            }
            return sendCode(mobile);
        });
        routes.put("/access/login/getBindPhoneCode.hl", newPhoneCode);
        routes.put("/access/login/getAudioBindPhoneCode.hl", newPhoneCode);
        routes.put("/access/login/getChangePhoneCode.hl", newPhoneCode);
        Handler ownPhoneCode = signedIn((a, p) -> { // the number bound to the session's account
            String mobile = p.get("mobile");
            if (mobile == null || !(mobile.equals(a.phone) || mobile.equals(a.email))) {
                // getAudioAAAAABBBBB.hl also serves the new number of a phone change
                if (find(mobile) == null && validAddress(mobile)) {
                    return sendCode(mobile);
                }
                return fail("PHONE_NOT_BIND", "不是当前账号绑定的手机号");
            }
            return sendCode(mobile);
        });
        routes.put("/access/login/getValidatePhoneCode.hl", ownPhoneCode);
        routes.put("/access/login/getAudioAAAAABBBBB.hl", ownPhoneCode);

        // ---- access: code-checked actions ----
        routes.put("/access/login/loginByCode.hl", (p, h, base) -> {
            String mobile = p.get("mobile");
            if (!useCode(mobile, p.get("code"))) {
                return fail("CODE_ERROR", "验证码错误");
            }
            Account a = find(mobile);
            if (a == null) {
                a = newAccount();
                setAddress(a, mobile);
                a.nickName = mobile;
            }
            return ok(loginValue(a, null));
        });
        routes.put("/access/login/registerByCode2.hl", (p, h, base) -> {
            String mobile = p.get("mobile");
            if (!validPassword(p.get("password"))) {
                return fail("PARAM_ERROR", "密码格式不正确");
            }
            if (find(mobile) != null) {
                return fail("PHONE_EXISTS", "该手机号已注册");
            }
            if (!useCode(mobile, p.get("code"))) {
                return fail("CODE_ERROR", "验证码错误");
            }
            Account a = newAccount();
            setAddress(a, mobile);
            a.password = p.get("password");
            a.nickName = mobile;
            return ok(loginValue(a, null));
        });
        routes.put("/access/login/findPassword2.hl", (p, h, base) -> {
            String mobile = p.get("mobile");
            Account a = find(mobile);
            if (a == null) {
                return fail("PHONE_NOT_BIND", "该手机号未绑定账号");
            }
            if (!validPassword(p.get("password"))) {
                return fail("PARAM_ERROR", "密码格式不正确");
            }
            if (!useCode(mobile, p.get("code"))) {
                return fail("CODE_ERROR", "验证码错误");
            }
            a.password = p.get("password");
            return ok(loginValue(a, null));
        });
        routes.put("/access/login/bindPhoneWithPassword.hl", signedIn((a, p) -> {
            String phone = p.get("phone");
            Account other = find(phone);
            if (other != null && other != a) {
                return fail("PHONE_EXISTS", "该手机号已绑定其他账号");
            }
            if (!useCode(phone, p.get("code"))) {
                return fail("CODE_ERROR", "验证码错误");
            }
            setAddress(a, phone);
            if (!isEmpty(p.get("password"))) {
                a.password = p.get("password");
            }
            return ok(loginInfo(a));
        }));
        routes.put("/access/login/bindAccount.hl", signedIn((a, p) -> {
            String account = p.get("account");
            if (!validAccount(account)) {
                return fail("PARAM_ERROR", "账号格式不正确");
            }
            if (a.passport != null) {
                return fail("ACCOUNT_BOUND", "当前账号已绑定用户名");
            }
            if (find(account) != null) {
                return fail("ACCOUNT_EXISTS", "该账号已被注册");
            }
            if (p.containsKey("password")) {
                if (!validPassword(p.get("password"))) {
                    return fail("PARAM_ERROR", "密码格式不正确");
                }
                a.password = p.get("password");
            }
            a.passport = account;
            return ok(loginInfo(a));
        }));
        routes.put("/access/login/changePassword.hl", signedIn((a, p) -> {
            if (p.containsKey("oldPassword") && a.password != null && !a.password.equals(p.get("oldPassword"))) {
                return fail("PASSWORD_ERROR", "原密码错误");
            }
            if (!validPassword(p.get("newPassword"))) {
                return fail("PARAM_ERROR", "密码格式不正确");
            }
            a.password = p.get("newPassword");
            return ok(null);
        }));
        routes.put("/access/login/validateBindPhone.hl", signedIn((a, p) -> {
            String phone = p.get("phone");
            if (phone == null || !(phone.equals(a.phone) || phone.equals(a.email))) {
                return fail("PHONE_NOT_BIND", "不是当前账号绑定的手机号");
            }
            // checked, not used up: changePhone.hl sends it again
            return phone != null && p.get("code") != null && p.get("code").equals(smsCodes.get(phone))
                    ? ok(null) : fail("CODE_ERROR", "验证码错误");
        }));
        routes.put("/access/login/changePhone.hl", signedIn((a, p) -> {
            String oldPhone = p.get("oldPhone");
            String newPhone = p.get("newPhone");
            if (oldPhone == null || !(oldPhone.equals(a.phone) || oldPhone.equals(a.email))) {
                return fail("PHONE_NOT_BIND", "不是当前账号绑定的手机号");
            }
            if (!validAddress(newPhone) || find(newPhone) != null) {
                return fail("PHONE_EXISTS", "新手机号不可用");
            }
            if (!p.get("oldCode").equals(smsCodes.get(oldPhone)) || !useCode(newPhone, p.get("newCode"))) {
                return fail("CODE_ERROR", "验证码错误");
            }
            smsCodes.remove(oldPhone);
            if (oldPhone.equals(a.email)) {
                a.email = null;
            } else {
                a.phone = null;
            }
            setAddress(a, newPhone);
            return ok(loginInfo(a));
        }));

        // ---- access: real name ----
        Handler realNameAndAge = signedIn((a, p) -> {
            JSONObject v = new JSONObject(true);
            if (a.realName == null) {
                v.put("realName", 0);
                return ok(v);
            }
            v.put("realName", 1);
            v.put("authenticationType", 1);
            v.put("adult", a.adult);
            v.put("age", a.age);
            v.put("identityCardType", a.identityCardType);
            v.put("identityCard", a.identityCard);
            v.put("name", a.realName);
            return ok(v);
        });
        routes.put("/access/login/realNameAndAge.hl", realNameAndAge);
        routes.put("/access/real_name/realNameAndAge.hl", realNameAndAge);
        routes.put("/access/real_name/realNameAuth.hl", signedIn((a, p) -> {
            String name = p.get("name");
            String identity = p.get("identity");
            if (isEmpty(name) || isEmpty(identity)) {
                return fail("PARAM_ERROR", "请填写姓名和身份证号");
            }
            if (a.realName != null) {
                return fail("REAL_NAME_EXISTS", "该账号已实名认证，不能修改");
            }
            JSONObject v = new JSONObject(true);
            if ("true".equals(p.get("isOversea"))) {
                a.identityCardType = 1;
                a.age = null;
                a.adult = 1;
            } else {
                Integer age = ageOf(identity);
                if (age == null) {
                    v.put("authenticationType", 0);
                    return ok(v);
                }
                a.identityCardType = 0;
                a.age = age;
                a.adult = age >= 18 ? 1 : 0;
            }
            a.realName = name;
            a.identityCard = identity;
            v.put("authenticationType", 1);
            v.put("adult", a.adult);
            v.put("age", a.age == null ? 0 : a.age);
            return ok(v);
        }));

        // ---- charge ----
        routes.put("/charge/realName/getPaymentLimit.hl", signedIn((a, p) -> paymentLimit(a)));
        routes.put("/charge/savePayLog.hl", (p, h, base) -> {
            payLogs.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
            return ok(null);
        });
        routes.put("/charge/belrevex_order.hl", (p, h, base) -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (String.valueOf(o.get("uid")).equals(p.get("uid"))
                        || (!isEmpty(p.get("notLoginUid")) && p.get("notLoginUid").equals(o.getString("notLoginUid")))) {
                    JSONObject r = new JSONObject(true);
                    r.put("channel", o.getString("channel"));
                    r.put("money", String.format("%.2f", o.getIntValue("amount") / 100.0));
                    r.put("order_date", o.getString("order_date"));
                    r.put("status", o.getString("status"));
                    r.put("status_desc", o.getString("status_desc"));
                    list.add(r);
                }
            }
            return list;
        });
        routes.put("/charge/getOrderInfo.hl", (p, h, base) -> { // Alipay: the body is the order string
            JSONObject o = newOrder("alipay", p.get("callBackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl"));
            return "out_trade_no=" + o.getString("orderId") + "&total_amount=" + o.getIntValue("amount")
                    + "&subject=" + o.getString("itemName") + "&notify_url=" + p.get("notifyUrl");
        });
        routes.put("/charge/getBaiduPayOrderInfo.hl", (p, h, base) -> {
            JSONObject o = newOrder("baidupay", p.get("callBackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl"));
            return "order_no=" + o.getString("orderId") + "&total_amount=" + o.getIntValue("amount");
        });
        routes.put("/charge/getPayUrl.hl", (p, h, base) -> { // TenPay: the body is the page to load
            JSONObject o = newOrder("tenpay", p.get("callBackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl"));
            return base + "/charge/pay/page.hl?orderId=" + o.getString("orderId");
        });
        routes.put("/charge/getMo9OrderInfo.hl", (p, h, base) -> {
            JSONObject o = newOrder("mo9pay", p.get("callbackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl"));
            return base + "/charge/pay/page.hl?orderId=" + o.getString("orderId");
        });
        routes.put("/charge/get_union_tn.hl", (p, h, base) -> {
            JSONObject o = newOrder("unionpay", p.get("callbackInfo"), p.get("txnAmt"), null, p.get("notifyUrl"));
            JSONObject r = new JSONObject(true);
            r.put("code", 1);
            r.put("tn", o.getString("orderId"));
            return r;
        });
        routes.put("/charge/getUgtOrderInfo.hl", (p, h, base) -> {
            JSONObject o = newOrder("ugpay", p.get("callbackInfo"), p.get("txnAmt"), p.get("itemName"), p.get("notifyUrl"));
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", o.getString("orderId"));
            biz.put("total_amount", o.getIntValue("amount"));
            biz.put("subject", o.getString("itemName"));
            biz.put("notify_url", p.get("notifyUrl"));
            JSONObject r = new JSONObject(true);
            r.put("code", 0);
            r.put("msg", biz.toJSONString());
            return r;
        });
        routes.put("/charge/yeepay2.hl", (p, h, base) -> { // phone card: recorded, paid when a test says so
            JSONObject r = new JSONObject(true);
            if (isEmpty(p.get("pa8_cardNo")) || isEmpty(p.get("pa9_cardPwd"))) {
                r.put("code", 1);
                r.put("msg", "卡号或密码为空");
                return r;
            }
            JSONObject o = newOrder("yeepay", p.get("pa_MP"), p.get("pa7_cardAmt") + "00", null, p.get("notifyUrl"));
            r.put("code", 0);
            r.put("msg", "充值卡已提交，订单号" + o.getString("orderId") + "，请等待处理结果");
            return r;
        });
        Handler h5Pay = (p, h, base) -> { // pages the pay web view loads directly
            JSONObject o;
            if (p.containsKey("attach")) {
                o = newOrder("1".equals(p.get("directpaytype")) ? "weixin" : "yeeyj", p.get("attach"), p.get("amount"), p.get("productname"), p.get("callbackurl"));
            } else {
                o = newOrder(p.containsKey("channel") ? p.get("channel") : "weixinh5", p.get("callBackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl"));
            }
            return page(o);
        };
        routes.put("/charge/pay/mobile_pay.hl", h5Pay);
        routes.put("/charge/weixinh5/pay.hl", h5Pay);
        routes.put("/charge/jdh5pay/pay.hl", (p, h, base) -> {
            return page(newOrder("jdpay", p.get("callBackInfo"), p.get("amount"), p.get("itemName"), p.get("notifyUrl")));
        });
        routes.put("/charge/pay/page.hl", (p, h, base) -> {
            JSONObject o = orders.get(p.get("orderId"));
            return o == null ? new Page("<html><body>订单不存在</body></html>") : page(o);
        });
    }

    // =====================================================================================
    // accounts

    private static Account newAccount() {
        Account a = new Account();
        a.uid = nextUid++;
        a.channelUid = String.valueOf(a.uid);
        a.accessToken = randomText(32);
        a.authToken = randomText(32);
        accounts.put(a.uid, a);
        return a;
    }

    /** By account name, phone or e-mail. */
    private static Account find(String passport) {
        if (isEmpty(passport)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (passport.equals(a.passport) || passport.equals(a.phone) || passport.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static int countByPassport(String passport) {
        int n = 0;
        for (Account a : accounts.values()) {
            if (passport.equals(a.passport)) {
                n++;
            }
        }
        return n;
    }

    private static Account guestOf(String udid) {
        if (udid == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (udid.equals(a.udid)) {
                return a;
            }
        }
        return null;
    }

    /** The device id: the "udid" param, else the "udid" header every SDK request carries. */
    private static String udid(Map<String, String> p, Map<String, String> headers) {
        String udid = p.get("udid");
        if (isEmpty(udid)) {
            udid = headers.get("udid");
        }
        return isEmpty(udid) ? null : udid;
    }

    /** The account of uid + accessToken (+ channelUid when sent), or a failure answer. */
    private static Object session(Map<String, String> p) {
        Account a = null;
        try {
            a = accounts.get(Long.valueOf(p.get("uid")));
        } catch (Exception ignored) {
            // not a number
        }
        if (a == null || p.get("accessToken") == null || !p.get("accessToken").equals(a.accessToken)) {
            return fail("TOKEN_INVALID", "登录已失效，请重新登录");
        }
        return a;
    }

    private static void setAddress(Account a, String address) {
        if (address.contains("@")) {
            a.email = address;
        } else {
            a.phone = address;
        }
    }

    private static JSONObject loginInfo(Account a) {
        JSONObject info = new JSONObject(true);
        info.put("uid", a.uid);
        info.put("udid", a.udid);
        info.put("account", a.passport);
        info.put("phone", a.phone);
        info.put("email", a.email);
        info.put("channel", a.channel);
        info.put("channelUid", a.channelUid);
        return info;
    }

    /** The "value" of a login: the user, and extendInfo with logininfo (a JSON string), tokens, recovery code, real name and the beta flag. */
    private static JSONObject loginValue(Account a, JSONObject extra) {
        JSONObject ext = new JSONObject(true);
        ext.put("logininfo", loginInfo(a).toJSONString());
        ext.put("authToken", a.authToken);
        if (a.codeId != null) {
            ext.put("codeId", a.codeId);
            ext.put("codeValue", a.codeValue);
        }
        if (a.realName != null) {
            ext.put("realName", a.realName);
            ext.put("identityCard", a.identityCard);
            ext.put("identityCardType", a.identityCardType);
            ext.put("adult", a.adult);
            if (a.age != null) {
                ext.put("age", a.age);
            }
        }
        for (String id : new String[]{a.passport, a.phone, a.email, a.codeId, String.valueOf(a.uid), a.channelUid}) {
            if (id != null && unActive.contains(id)) {
                ext.put("active", "unActive");
            }
        }
        if (extra != null) {
            ext.putAll(extra);
        }
        JSONObject v = new JSONObject(true);
        v.put("uid", a.uid);
        v.put("accessToken", a.accessToken);
        v.put("channel", a.channel);
        v.put("channelUid", a.channelUid);
        v.put("nickName", a.nickName != null ? a.nickName : a.passport != null ? a.passport : a.phone != null ? a.phone : a.email);
        v.put("extendInfo", ext);
        log("login uid " + a.uid);
        return v;
    }

    // ---- codes ----

    private static JSONObject sendCode(String address) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        smsCodes.put(address, code);
        log("sms code for " + address + ": " + code);
        return ok(null);
    }

    /** True when the code is the last one sent to this address; it is then used up. */
    private static boolean useCode(String address, String code) {
        if (address == null || code == null || !code.equals(smsCodes.get(address))) {
            return false;
        }
        smsCodes.remove(address);
        return true;
    }

    private static String uniqueCodeId() {
        while (true) {
            String id = String.valueOf(10000000 + RANDOM.nextInt(90000000));
            boolean used = false;
            for (Account a : accounts.values()) {
                used |= id.equals(a.codeId);
            }
            if (!used) {
                return id;
            }
        }
    }

    // ---- real name and limits ----

    /** Age from an 18-character ID number (17 digits + digit or X, birth date yyyyMMdd at 6..14), or null when it is not one. */
    static Integer ageOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            LocalDate today = LocalDate.now();
            if (birth.isAfter(today) || birth.getYear() < 1900) {
                return null;
            }
            return Period.between(birth, today).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Limits in cents, -1 = none: adults none; 16-17 100 a payment / 400 a month; 8-15 50 / 200;
     * under 8 and users without real name may not pay (all 0). amountLimit is what is left this month.
     */
    private static JSONObject paymentLimit(Account a) {
        int sum = 0;
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        for (JSONObject o : orders.values()) {
            if (o.getLongValue("uid") == a.uid && "0".equals(o.getString("status")) && o.getString("order_date").startsWith(month)) {
                sum += o.getIntValue("amount");
            }
        }
        int one;
        int monthly;
        if (a.realName == null) {
            one = 0;
            monthly = 0;
            sum = 0;
        } else if (a.adult == 1) {
            one = -1;
            monthly = -1;
        } else if (a.age != null && a.age >= 16) {
            one = 10000;
            monthly = 40000;
        } else if (a.age != null && a.age >= 8) {
            one = 5000;
            monthly = 20000;
        } else {
            one = 0;
            monthly = 0;
            sum = 0;
        }
        JSONObject r = ok(null);
        r.put("oneLimit", one);
        r.put("amountLimit", monthly == -1 ? -1 : monthly - sum);
        r.put("sumAmount", sum);
        return r;
    }

    // ---- orders and the pay-notice socket ----

    /** callBackInfo is "uid|...|notLoginUid|...|||game's own info". */
    private static JSONObject newOrder(String channel, String callBackInfo, String amount, String itemName, String notifyUrl) {
        String[] fields = (callBackInfo == null ? "" : callBackInfo.split("\\|\\|\\|")[0]).split("\\|");
        JSONObject o = new JSONObject(true);
        o.put("orderId", "HL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOrder++));
        long uid = 0;
        try {
            uid = Long.parseLong(fields[0]);
        } catch (Exception ignored) {
            // not logged in
        }
        o.put("uid", uid);
        o.put("notLoginUid", fields.length > 2 ? fields[2] : null);
        o.put("channel", channel);
        int cents = 0;
        try {
            cents = Integer.parseInt(amount);
        } catch (Exception ignored) {
            // no amount
        }
        o.put("amount", cents);
        o.put("itemName", itemName);
        o.put("callBackInfo", callBackInfo);
        o.put("notifyUrl", notifyUrl);
        o.put("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.put("status", "1");
        o.put("status_desc", "未支付");
        o.put("pushed", false);
        orders.put(o.getString("orderId"), o);
        log("order " + o.getString("orderId") + " " + channel + " uid " + uid + " " + cents + " cents, unpaid");
        return o;
    }

    private static Page page(JSONObject o) {
        return new Page("<html><head><meta charset=\"utf-8\"></head><body><p>订单号：" + o.getString("orderId")
                + "</p><p>商品：" + o.getString("itemName") + "</p><p>金额：" + String.format("%.2f", o.getIntValue("amount") / 100.0)
                + "元</p><p>状态：" + o.getString("status_desc") + "</p></body></html>");
    }

    /** Sends each paid, not yet pushed order of this user to its connected pay-notice clients. */
    private static void pushPaid(long uid) {
        List<PrintWriter> clients = noticeClients.get(uid);
        if (clients == null || clients.isEmpty()) {
            return;
        }
        for (JSONObject o : orders.values()) {
            if (o.getLongValue("uid") == uid && "0".equals(o.getString("status")) && !o.getBooleanValue("pushed")) {
                JSONObject charge = new JSONObject(true);
                for (String k : new String[]{"orderId", "uid", "channel", "amount", "itemName", "status"}) {
                    charge.put(k, o.get(k));
                }
                for (PrintWriter w : clients) {
                    w.print(charge.toJSONString() + "\n");
                    w.flush();
                }
                o.put("pushed", true);
                log("pushed " + charge);
            }
        }
    }

    /** One JSON line of LoginData in, then one JSON line per paid order out. */
    private void serveNotice(Socket s) {
        Long uid = null;
        PrintWriter w = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            JSONObject login = line == null ? null : JSON.parseObject(line);
            synchronized (LOCK) {
                Account a = login == null ? null : accounts.get(login.getLong("uid"));
                if (a == null || !a.accessToken.equals(login.getString("accessToken"))) {
                    log("pay notice refused: " + line);
                    return;
                }
                uid = a.uid;
                w = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                List<PrintWriter> list = noticeClients.get(uid);
                if (list == null) {
                    list = new ArrayList<PrintWriter>();
                    noticeClients.put(uid, list);
                }
                list.add(w);
                log("pay notice client for uid " + uid);
                pushPaid(uid);
            }
            while (in.readLine() != null) {
                // the client sends nothing more; wait for it to close
            }
        } catch (Exception e) {
            if (!stopped) {
                log("pay notice connection ended: " + e);
            }
        } finally {
            synchronized (LOCK) {
                if (uid != null && noticeClients.get(uid) != null) {
                    noticeClients.get(uid).remove(w);
                }
            }
            closeQuietly(s);
        }
    }

    // ---- heartbeat ----

    private static Object heartbeat(Map<String, String> p) {
        Object who = session(p);
        if (who instanceof JSONObject) {
            return who;
        }
        JSONObject command = beatCommands.poll();
        return ok(command != null ? command : new JSONObject());
    }

    // =====================================================================================
    // small helpers

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static boolean validAccount(String s) {
        return s != null && s.matches("[A-Za-z0-9_]{4,20}");
    }

    private static boolean validPassword(String s) {
        return s != null && s.matches("[\\x21-\\x7E]{6,20}");
    }

    private static boolean validAddress(String s) {
        return s != null && (s.matches("1\\d{10}") || s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
    }

    private static String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
            // closing anyway
        }
    }

    private static void log(String msg) {
        System.out.println("[SdkServer] " + msg);
    }
}
