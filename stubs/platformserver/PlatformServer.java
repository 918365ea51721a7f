// Plain stand-in for the platform's sign-in and billing server (not the real service): everything in memory, for tests and hand runs.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {
    private static final String MARK = "belsano_e9jGvY8C_";

    /** Event paths received, in order. */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    /** The sys-param answer fields (the menu is added from base()). */
    public final Map<String, String> sys = new LinkedHashMap<String, String>();
    /** Guest trial g_ra: trial length, then checkpoints (seconds); null leaves g_ra out. */
    public volatile List<Long> guestTimes = new ArrayList<Long>(Arrays.asList(3600L, 1800L));
    /** Every POST answers code 500. */
    public volatile boolean refuse;
    /** /user/login asks for real-name when the user is not verified. */
    public volatile boolean realNameFirst;
    /** /user/login marks that real-name as mandatory (no way out of it). */
    public volatile boolean realNameMandatory;
    /** Logins answer mobile_bind "1" when the account has no mobile. */
    public volatile boolean askBind;

    private HttpServer server;
    private ExecutorService pool;
    private final Random rnd = new Random();
    private int nextUid = 10001;
    private int orderSeq;
    private final Map<String, User> users = new LinkedHashMap<String, User>(); // username -> user
    private final Map<String, User> byUid = new HashMap<String, User>();
    private final Map<String, String> ptokens = new HashMap<String, String>(); // passport token -> uid
    private final Map<String, String> nbtokens = new HashMap<String, String>(); // platform token -> uid
    private final Map<String, String> authCodes = new HashMap<String, String>(); // auth_code -> uid
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>(); // mobile/email -> code
    private final Map<String, Boolean> orders = new ConcurrentHashMap<String, Boolean>(); // sdk_order_id -> paid

    static class User {
        String uid, name, pwd, ptoken, udid, mobile = "", email = "";
        boolean verified, guest;
    }

    static class Form extends HashMap<String, String> {
        String g(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public PlatformServer() {
        sys.put("pfid", "1001");
        sys.put("is_agreement", "0");
        sys.put("is_guest_login", "0");
        sys.put("real_auth_tips", "根据国家规定，游戏用户需要进行实名认证");
        sys.put("default_index", "0");
        sys.put("kefu_index", "2");
        sys.put("kefu_appkey", "");
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code "sent" to that mobile or email, or null. */
    public String lastCode(String mobileOrEmail) {
        return codes.get(mobileOrEmail);
    }

    public void markPaid(String sdkOrderId) {
        orders.put(sdkOrderId, true);
    }

    /** A test's own call: the account has this mail bound on the platform's site. */
    public synchronized void bindEmail(String username, String email) {
        users.get(username).email = email;
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[platform] listening on " + s.base());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Form q = new Form();
            parse(ex.getRequestURI().getRawQuery(), q);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
                send(ex, 200, "application/json", refuse ? env(500, "服务器繁忙，请稍后再试", new JSONObject()) : answer(path, q));
            } else {
                String html = page(path, q);
                if (html != null && html.startsWith(base())) { // a page that answers with a redirect
                    ex.getResponseHeaders().set("Location", html);
                    send(ex, 302, "text/html", "");
                } else {
                    send(ex, html == null ? 404 : 200, "text/html", html == null ? html("404", "页面不存在") : html);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Form q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static String env(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String ok(Object data) {
        return env(200, "成功", data);
    }

    private static void check(boolean cond, int code, String msg) {
        if (!cond) throw new Refusal(code, msg);
    }

    private String hex() {
        return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
    }

    private static String b(boolean v) {
        return v ? "1" : "0";
    }

    // ---- POST endpoints ----

    private synchronized String answer(String path, Form q) {
        try {
            return post(path, q);
        } catch (Refusal r) {
            return env(r.code, r.getMessage(), new JSONObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String post(String path, Form q) throws Exception {
        if (path.startsWith("/belsano/")) {
            events.add(path);
            return ok(new JSONObject());
        }
        User u;
        switch (path) {
            case "/platform/game/sys-param": {
                JSONObject d = new JSONObject(new LinkedHashMap<String, String>(sys));
                JSONArray menu = new JSONArray();
                String[][] items = {{"账号", "account"}, {"礼包", "gift"}, {"客服", "kefu"}, {"公告", "news"}};
                for (String[] i : items) {
                    menu.put(new JSONObject().put("name", i[0]).put("url", base() + "/usercenter/" + i[1]));
                }
                return ok(d.put("menu", menu));
            }
            case "/user/login": {
                String uid = ptokens.get(q.g("token"));
                check(uid != null && uid.equals(q.g("openid")), 401, "登录已失效，请重新登录");
                u = byUid.get(uid);
                String t = hex();
                nbtokens.put(t, uid);
                return ok(new JSONObject().put("uid", uid).put("token", t).put("is_real_auth", b(u.verified))
                        .put("need_real_auth", b(realNameFirst && !u.verified)).put("real_auth_mandatory", b(realNameMandatory)));
            }
            case "/user/real-auth":
                check(!q.g("rn_name").isEmpty() && q.g("rn_id").matches("\\d{17}[\\dXx]"), 400, "身份信息有误");
                u = byUid.get(q.g("pf_uid"));
                check(u != null, 400, "账号不存在");
                u.verified = true;
                return env(200, "实名认证成功", new JSONObject());
            case "/pay/order": {
                nbUser(q);
                long amount;
                try {
                    amount = Long.parseLong(q.g("order_amount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                check(amount > 0, 400, "订单金额有误");
                String id = "NB" + System.currentTimeMillis() + (++orderSeq);
                orders.put(id, false);
                JSONArray pay = new JSONArray()
                        .put(new JSONObject().put("method", "alipay").put("name", "支付宝").put("intro", "推荐有支付宝账号的用户使用"))
                        .put(new JSONObject().put("method", "weixin").put("name", "微信").put("intro", "推荐有微信账号的用户使用"))
                        .put(new JSONObject().put("method", "pf").put("name", "平台币").put("intro", "使用平台币余额支付"));
                return ok(new JSONObject().put("sdk_order_id", id).put("sdk_order_amount", String.valueOf(amount))
                        .put("pf_goods_id", q.g("goods_id")).put("pay", pay));
            }
            case "/pf/weixin/order-info":
                check(orders.containsKey(q.g("sdk_order_id")), 400, "订单不存在");
                return ok(new JSONObject().put("pay_url", base() + "/pf/weixin/page?sdk_order_id=" + q.g("sdk_order_id")));
            case "/bonusmission/check":
                return ok(new JSONObject().put("is_bind_mobile", b(!nbUser(q).mobile.isEmpty())));
            case "/bonusmission/get-auth-code":
                check(q.g("mobile").matches("\\d{11}"), 400, "手机号格式有误");
                sendCode(q.g("mobile"));
                return ok(new JSONObject());
            case "/bonusmission/bind-mobile":
                u = nbUser(q);
                checkCode(q.g("mobile"), q.g("auth_code"));
                u.mobile = q.g("mobile");
                return ok(new JSONObject());

            case "/passport/user/udid-users": {
                JSONArray a = new JSONArray();
                for (User x : users.values()) {
                    if (q.g("udid").equals(x.udid)) a.put(new JSONObject().put("username", x.name).put("fp", ""));
                }
                return ok(a);
            }
            case "/passport/user/login":
                u = users.get(q.g("username"));
                check(u != null && (q.containsKey("password") ? u.pwd.equals(q.g("password")) : u.ptoken.equals(q.g("token"))),
                        400, "账号或密码错误");
                return ok(loginData(u));
            case "/passport/user/register":
                check(q.g("username").matches("[A-Za-z0-9]{6,20}"), 400, "账号须为6-20位字母或数字");
                check(q.g("password").length() >= 6 && q.g("password").length() <= 20, 400, "密码须为6-20位");
                check(!users.containsKey(q.g("username")), 400, "账号已存在");
                u = newUser(q.g("username"), q.g("password"), q.g("udid"));
                return ok(loginData(u));
            case "/passport/user/register-guest": {
                String name;
                do {
                    name = "g" + String.format("%08d", rnd.nextInt(100000000));
                } while (users.containsKey(name));
                u = newUser(name, hex().substring(0, 10), q.g("udid"));
                u.guest = true;
                return ok(loginData(u).put("password", u.pwd));
            }
            case "/passport/mobile/sendcode":
                check(q.g("mobile").matches("\\d{11}"), 400, "手机号格式有误");
                check(!"findpass".equals(q.g("codetype")) || byMobile(q.g("mobile")) != null, 400, "该手机号未绑定账号");
                sendCode(q.g("mobile"));
                return ok(new JSONObject().put("delay", 60));
            case "/passport/email/sendcode":
                check(q.g("email").contains("@"), 400, "邮箱格式有误");
                check(!"findpass".equals(q.g("codetype")) || byEmail(q.g("email")) != null, 400, "该邮箱未绑定账号");
                sendCode(q.g("email"));
                return ok(new JSONObject().put("delay", 60));
            case "/passport/mobile/verify":
                checkCode(q.g("mobile"), q.g("vcode"));
                return authCode(byMobile(q.g("mobile")), "该手机号未绑定账号");
            case "/passport/email/verify":
                checkCode(q.g("email"), q.g("vcode"));
                return authCode(byEmail(q.g("email")), "该邮箱未绑定账号");
            case "/passport/mobile/login": {
                String m = q.g("mobile");
                checkCode(m, q.g("vcode"));
                u = byMobile(m);
                boolean reg = u == null;
                if (reg) {
                    u = users.containsKey(m) ? users.get(m) : newUser(m, hex().substring(0, 10), q.g("udid"));
                    u.mobile = m;
                }
                return ok(new JSONObject().put("uid", u.uid).put("token", u.ptoken).put("username", u.name)
                        .put("mobile_bind", "0").put("reg", b(reg)));
            }
            case "/passport/user/bind-info":
                u = users.get(q.g("username"));
                check(u != null, 400, "账号不存在");
                return ok(new JSONObject().put("mobile", u.mobile.isEmpty() ? "" : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7))
                        .put("email", u.email.isEmpty() ? "" : u.email.charAt(0) + "***" + u.email.substring(u.email.indexOf('@'))));
            case "/passport/user/reset-password": {
                check(q.g("password").length() >= 6 && q.g("password").length() <= 20, 400, "密码须为6-20位");
                String uid = authCodes.remove(q.g("auth_code"));
                check(uid != null, 400, "验证已失效，请重新获取验证码");
                u = byUid.get(uid);
                u.pwd = q.g("password");
                return ok(new JSONObject().put("username", u.name));
            }
            case "/passport/user/change-password":
                u = users.get(q.g("username"));
                check(u != null && u.pwd.equals(q.g("password")), 400, "账号或密码错误");
                check(q.g("new_password").length() >= 6 && q.g("new_password").length() <= 20, 400, "密码须为6-20位");
                u.pwd = q.g("new_password");
                return ok(new JSONObject());
            case "/passport/mobile/accounts": {
                checkCode(q.g("mobile"), q.g("vcode"));
                JSONArray a = new JSONArray();
                for (User x : users.values()) {
                    if (x.mobile.equals(q.g("mobile"))) a.put(new JSONObject().put("username", x.name));
                }
                return ok(a);
            }
            case "/passport/mobile/bind": {
                String uid = ptokens.get(q.g("token"));
                check(uid != null && uid.equals(q.g("uid")), 400, "登录已失效，请重新登录");
                checkCode(q.g("mobile"), q.g("vcode"));
                u = byUid.get(uid);
                u.mobile = q.g("mobile");
                return ok(new JSONObject().put("username", u.name));
            }
            default:
                throw new Refusal(404, "接口不存在");
        }
    }

    private User newUser(String name, String pwd, String udid) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.name = name;
        u.pwd = pwd;
        u.udid = udid;
        u.ptoken = hex();
        users.put(name, u);
        byUid.put(u.uid, u);
        ptokens.put(u.ptoken, u.uid);
        return u;
    }

    private JSONObject loginData(User u) throws Exception {
        return new JSONObject().put("uid", u.uid).put("token", u.ptoken).put("username", u.name)
                .put("mobile_bind", b(askBind && u.mobile.isEmpty()))
                .put("is_g", b(u.guest && !u.verified && u.mobile.isEmpty()))
                .put("g_ra", guestTimes == null ? null : new JSONArray(guestTimes));
    }

    /** The user of uid + platform token. */
    private User nbUser(Form q) {
        String uid = nbtokens.get(q.g("token"));
        check(uid != null && uid.equals(q.g("uid")), 400, "登录已失效，请重新登录");
        return byUid.get(uid);
    }

    private User byMobile(String m) {
        for (User u : users.values()) if (u.mobile.equals(m)) return u;
        return null;
    }

    private User byEmail(String e) {
        for (User u : users.values()) if (u.email.equals(e)) return u;
        return null;
    }

    /**
     * The code is only printed to stdout, whereas a real service delivers it to the phone or
     * mailbox.
     */
    private void sendCode(String to) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(to, c);
        System.out.println("[platform] code for " + to + ": " + c);
    }

    private void checkCode(String to, String vcode) {
        check(!vcode.isEmpty() && vcode.equals(codes.get(to)), 400, "验证码错误");
    }

    private String authCode(User u, String unbound) throws Exception {
        check(u != null, 400, unbound);
        String ac = hex();
        authCodes.put(ac, u.uid);
        return ok(new JSONObject().put("auth_code", ac));
    }

    // ---- GET pages ----

    private String page(String path, Form q) throws Exception {
        String id = q.g("sdk_order_id");
        if (path.equals("/pf/alipay-new/") || path.equals("/pf/weixin/page")) {
            String to = base() + "/pf/result/" + MARK + (Boolean.TRUE.equals(orders.get(id)) ? "success" : "fail");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"1;url=" + to
                    + "\"><title>支付</title></head><body><p>订单 " + id + "</p><a href=\"" + to + "\">完成</a></body></html>";
        }
        if (path.startsWith("/pf/result/")) return html("支付结果", path.endsWith("success") ? "支付成功" : "支付失败");
        if (path.equals("/bonusmission/index")) return bindPage(q);
        if (path.startsWith("/bonusmission/" + MARK)) return html("绑定手机", path.endsWith("success") ? "绑定成功" : "已关闭");
        if (path.equals("/html/register-policy.html")) return html("用户注册协议", "本协议为测试用的用户注册协议。");
        if (path.equals("/html/privacy-policy.html")) return html("隐私政策", "本政策为测试用的隐私政策。");
        if (path.startsWith("/usercenter/")) return html("用户中心", "用户中心：" + path.substring(12));
        return null;
    }

    /** Only for a signed-in uid + token: its form binds as /bonusmission/bind-mobile does, then redirects to success. */
    private synchronized String bindPage(Form q) throws Exception {
        String close = " <a href=\"" + base() + "/bonusmission/" + MARK + "close\">关闭</a>", msg = "";
        try {
            nbUser(q);
        } catch (Refusal r) {
            return html("绑定手机", "<p>" + r.getMessage() + "</p>" + close);
        }
        if (q.containsKey("mobile")) {
            try {
                post("/bonusmission/bind-mobile", q);
                return base() + "/bonusmission/" + MARK + "success";
            } catch (Refusal r) {
                msg = "<p>" + r.getMessage() + "</p>";
            }
        }
        return html("绑定手机", msg + "<form action=\"/bonusmission/index\"><input type=\"hidden\" name=\"uid\" value=\"" + q.g("uid")
                + "\"><input type=\"hidden\" name=\"token\" value=\"" + q.g("token") + "\">手机号 <input name=\"mobile\"> 验证码 "
                + "<input name=\"auth_code\"> <button>绑定</button></form>" + close);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
