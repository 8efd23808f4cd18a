/*
 * 本地替身：代替 SDK 自家的服务端（assets elrevan/ws_sdk_config.json 的 BaseUrl 所指的账号、支付、广告、打点接口），
 * 线上服务端在这里拿不到。Stand-in for the SDK's own HTTP server.
 *
 * 只在 127.0.0.1:18090 上监听；请求体是 JSON 对象，回答 {code, message, data}（code 200 为成功；HTTP 状态 200，未知路径 404，处理出错 500）。
 * 状态只在内存里；商品、广告、打点配置来自 stubs/server/data（测试类路径下的 /stubserver/）。
 * 短信验证码随机 6 位，每条追加一行 "手机号 验证码" 到系统属性 stubserver.outbox 指定的文件
 * （默认 target/stub-server/sms-outbox.txt）。计费一律回答未支付：pay/orderStatus "0"，ad/pay/ispay isPay 0。
 * 测试可设系统属性 stubserver.data.<路径>，让该路径的下一次回答带上那段 data（服务端回了坏数据）。
 */
package com.elrevan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    private static final int PORT = 18090;
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;

    private static JsonObject products;
    private static JsonObject adConfig;
    private static JsonObject dotConfig;

    // weuser_id -> 用户（weuser_id, nickName, name, password, mobile）
    private static final Map<String, Map<String, String>> users = new HashMap<>();
    // "mobile:138..", "name:xx", "4:unionid" ... -> weuser_id
    private static final Map<String, String> userKeys = new HashMap<>();
    // token -> weuser_id
    private static final Map<String, String> tokens = new HashMap<>();
    // 手机号 -> 最近一次发出的验证码
    private static final Map<String, String> smsCodes = new HashMap<>();
    // 票务账号：手机号 -> {elrevan_uid, password}；elrevan_uid -> 手机号
    private static final Map<String, Map<String, String>> wsAccounts = new HashMap<>();
    private static final Map<String, String> wsUids = new HashMap<>();
    // orderId -> 订单
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static final List<JsonObject> adBehaviors = new ArrayList<>();
    private static final List<JsonElement> dotEvents = new ArrayList<>();
    private static final List<JsonElement> onlineTimes = new ArrayList<>();
    private static int nextUserId = 10001;
    private static int nextWsUid = 500001;
    private static int nextOrder = 1;

    /**
     * 幂等：第一次调用在 127.0.0.1:18090 上启动；端口已被占用（另一个类加载器里已启动的同一服务）时安静返回。
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            products = load("products.json");
            adConfig = load("ad_config.json");
            dotConfig = load("dot_config.json");
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // 从守护线程里启动，分发线程随之成为守护线程，测试结束时不拖住 JVM
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // 端口已被占用：服务已在别处运行
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server start failed", e);
        }
    }

    /** 只读副本：收到的广告行为上报、打点事件、在线时长，供测试查看服务端收到了什么 */
    public static synchronized List<JsonObject> adBehaviors() {
        List<JsonObject> copy = new ArrayList<>();
        adBehaviors.forEach(e -> copy.add(e.deepCopy()));
        return copy;
    }

    public static synchronized List<JsonElement> dotEvents() {
        List<JsonElement> copy = new ArrayList<>();
        dotEvents.forEach(e -> copy.add(e.deepCopy()));
        return copy;
    }

    public static synchronized List<JsonElement> onlineTimes() {
        List<JsonElement> copy = new ArrayList<>();
        onlineTimes.forEach(e -> copy.add(e.deepCopy()));
        return copy;
    }

    private static JsonObject load(String name) throws IOException {
        try (InputStream is = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(ex.getRequestMethod()) && "pay/h5".equals(path)) {
                // 501（H5 支付）下发的地址，由 SDK 的 WebView 打开
                body = h5Page(ex.getRequestURI().getQuery());
                type = "text/html; charset=utf-8";
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject p = null;
                try {
                    p = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    // 不是 JSON 对象
                }
                JsonObject reply = p == null ? fail(400, "请求格式错误") : answer(path, p);
                if (reply == null) {
                    status = 404;
                    reply = fail(404, "接口不存在: " + path);
                }
                System.out.println("[stub-server] " + path + " -> " + reply.get("code"));
                body = GSON.toJson(reply);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(fail(500, String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static synchronized JsonObject answer(String path, JsonObject p) {
        // 只由测试设置（系统属性，各个沙箱共用）：该路径的下一次回答外层 200，data 为属性值这段 JSON
        String data = System.clearProperty("stubserver.data." + path);
        if (data != null) {
            return ok("ok", JsonParser.parseString(data));
        }
        try {
            switch (path) {
                case "sendMessage": return sendMessage(p);
                case "userAction": return userAction(p);
                case "autoLogin": return autoLogin(p);
                case "bindPhone": return bindPhone(p);
                case "ws/smscode/send": return wsSmsSend(p);
                case "ws/user/register": return wsRegister(p);
                case "ws/user/login": return wsLogin(p);
                case "ws/user/password/reset": return wsReset(p);
                case "productInfo": return productInfo(p);
                case "doWSPay": return doWSPay(p);
                case "pay/orderStatus": return orderStatus(p);
                case "productList": return productList(p);
                case "orderList": return orderList(p);
                case "ad/init/new/config": return adInit(p);
                case "ad/upload/behavior": return adBehavior(p);
                case "ad/pay/ispay": return adIsPay(p);
                case "dot/config": return dotConfig(p);
                case "dot/upload": return dotUpload(p);
                case "dot/onlineTime": return dotOnlineTime(p);
                default: return null;
            }
        } catch (IllegalArgumentException e) {
            // 缺参数：票务接口把结果放在 data 的 JSON 文本里，其余接口直接回非 200
            return path.startsWith("ws/") ? inner("1001", e.getMessage(), null) : fail(400, e.getMessage());
        }
    }

    // ---------------- 账号 ----------------

    private static JsonObject sendMessage(JsonObject p) {
        String mobile = need(p, "mobile");
        if (!isPhone(mobile)) {
            return fail(400, "手机号格式错误");
        }
        sendCode(mobile);
        return ok("验证码已发送", null);
    }

    private static JsonObject userAction(JsonObject p) {
        String level = need(p, "member_level");
        need(p, "appId");
        Map<String, String> user;
        switch (level) {
            case "1": {
                String mobile = need(p, "mobile");
                String code = need(p, "validationCode");
                if (!useCode(mobile, code)) {
                    return fail(403, "验证码错误");
                }
                user = findOrCreate("mobile:" + mobile, mask(mobile));
                user.put("mobile", mobile);
                break;
            }
            case "2": {
                String name = need(p, "name");
                String password = need(p, "password");
                String accountType = need(p, "accountType");
                String uid = userKeys.get("name:" + name);
                if ("1".equals(accountType)) {
                    if (uid != null) {
                        return fail(409, "用户名已存在");
                    }
                    user = findOrCreate("name:" + name, name);
                    user.put("name", name);
                    user.put("password", password);
                } else if ("2".equals(accountType)) {
                    if (uid == null) {
                        return fail(404, "用户不存在");
                    }
                    user = users.get(uid);
                    if (!password.equals(user.get("password"))) {
                        return fail(401, "密码错误");
                    }
                } else {
                    return fail(400, "accountType错误");
                }
                break;
            }
            case "3":
                user = createUser(null);
                break;
            case "4":
            case "6":
            case "7": {
                String unionid = need(p, "unionid");
                String nick = opt(p, "nickName");
                if ("7".equals(level)) {
                    // 票务账号的 elrevan_uid 只能来自 ws/user/login
                    String mobile = wsUids.get(unionid);
                    if (mobile == null) {
                        return fail(404, "账号不存在");
                    }
                    nick = mask(mobile);
                }
                user = findOrCreate(level + ":" + unionid, nick);
                break;
            }
            default:
                return fail(400, "不支持的登录方式");
        }
        String token = newToken();
        tokens.put(token, user.get("weuser_id"));
        return ok("登录成功", userJson(user, token));
    }

    private static JsonObject autoLogin(JsonObject p) {
        String token = need(p, "token");
        String uid = tokens.get(token);
        if (uid == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        return ok("登录成功", userJson(users.get(uid), token));
    }

    private static JsonObject bindPhone(JsonObject p) {
        String mobile = need(p, "mobile");
        String code = need(p, "validationCode");
        String token = need(p, "token");
        String uid = tokens.get(token);
        if (uid == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        String owner = userKeys.get("mobile:" + mobile);
        if (owner != null && !owner.equals(uid)) {
            return fail(409, "该手机号已绑定其他账号");
        }
        if (!useCode(mobile, code)) {
            return fail(403, "验证码错误");
        }
        Map<String, String> user = users.get(uid);
        userKeys.put("mobile:" + mobile, uid);
        user.put("mobile", mobile);
        return ok("绑定成功", userJson(user, token));
    }

    // 票务账号：外层总是 200，data 是一段 JSON 文本，内层 code "0" 为成功

    private static JsonObject wsSmsSend(JsonObject p) {
        String mobile = need(p, "mobile");
        if (!isPhone(mobile)) {
            return inner("1001", "手机号格式错误", null);
        }
        sendCode(mobile);
        return inner("0", "验证码已发送", null);
    }

    private static JsonObject wsRegister(JsonObject p) {
        String mobile = need(p, "mobile");
        String code = need(p, "verify_code");
        String password = need(p, "password");
        if (wsAccounts.containsKey(mobile)) {
            return inner("1002", "该手机号已注册", null);
        }
        if (!useCode(mobile, code)) {
            return inner("1003", "验证码错误", null);
        }
        Map<String, String> account = new HashMap<>();
        account.put("elrevan_uid", String.valueOf(nextWsUid++));
        account.put("password", password);
        wsAccounts.put(mobile, account);
        wsUids.put(account.get("elrevan_uid"), mobile);
        return inner("0", "注册成功", uidJson(account));
    }

    private static JsonObject wsLogin(JsonObject p) {
        String mobile = need(p, "mobile");
        String password = need(p, "password");
        Map<String, String> account = wsAccounts.get(mobile);
        if (account == null) {
            return inner("1004", "账号不存在", null);
        }
        if (!password.equals(account.get("password"))) {
            return inner("1005", "密码错误", null);
        }
        return inner("0", "登录成功", uidJson(account));
    }

    private static JsonObject wsReset(JsonObject p) {
        String mobile = need(p, "mobile");
        String password = need(p, "password");
        String code = need(p, "verify_code");
        Map<String, String> account = wsAccounts.get(mobile);
        if (account == null) {
            return inner("1004", "账号不存在", null);
        }
        if (!useCode(mobile, code)) {
            return inner("1003", "验证码错误", null);
        }
        account.put("password", password);
        return inner("0", "密码已重置", null);
    }

    // ---------------- 支付与商品 ----------------

    private static JsonObject productInfo(JsonObject p) {
        need(p, "appId");
        String productId = opt(p, "productId");
        String productCode = opt(p, "productCode");
        if (productId == null && productCode == null) {
            throw new IllegalArgumentException("缺少参数: productId");
        }
        JsonObject product = findProduct(productId, productCode);
        if (product == null) {
            return fail(404, "商品不存在");
        }
        JsonArray payMents = new JsonArray();
        for (JsonElement type : product.getAsJsonArray("payment_types")) {
            JsonObject m = new JsonObject();
            m.addProperty("payment_type", type.getAsInt());
            m.addProperty("productid", product.get("product_id").getAsString());
            payMents.add(m);
        }
        JsonObject data = productJson(product);
        // 调用方对 productPayMents 取 toString() 再按 JSON 解析：这里是一段 JSON 文本
        data.addProperty("productPayMents", GSON.toJson(payMents));
        return ok("获取成功", data);
    }

    private static JsonObject doWSPay(JsonObject p) {
        need(p, "appId");
        String userId = need(p, "userID");
        String productId = need(p, "productId");
        int type = num(p, "payMentType");
        JsonObject product = findProduct(productId, null);
        if (product == null) {
            return fail(404, "商品不存在");
        }
        boolean supported = false;
        for (JsonElement t : product.getAsJsonArray("payment_types")) {
            supported |= t.getAsInt() == type;
        }
        if (!supported) {
            return fail(400, "不支持的支付方式");
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String orderId = "WS" + now + String.format("%04d", nextOrder++);
        String name = product.get("product_name").getAsString();
        int price = product.get("product_price").getAsInt();
        String yuan = String.format("%d.%02d", price / 100, price % 100);

        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userID", userId);
        order.addProperty("productId", productId);
        order.addProperty("productName", name);
        order.addProperty("productPrice", String.valueOf(price));
        order.addProperty("payMentType", type);
        order.addProperty("status", "0");
        order.addProperty("createTime", now);
        orders.put(orderId, order);

        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("productName", name);
        data.addProperty("productPrice", String.valueOf(price));
        data.addProperty("payMentType", type);
        if (type == 2) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("total_amount", yuan);
            biz.addProperty("subject", name);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // The order string carries no sign or sign_type, and its values are not URL-encoded.
            // The order string for Alipay's app payment (alipay.trade.app.pay) needs both, so only
            // code that reads these fields itself can use this one, not Alipay's own payment flow.
            String text = "app_id=" + products.get("alipay_app_id").getAsString()
                    + "&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                    + "&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                    + "&biz_content=" + GSON.toJson(biz);
            data.addProperty("data", text);
        } else if (type == 1) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", products.get("wx_appid").getAsString());
            wx.addProperty("partnerid", products.get("wx_partnerid").getAsString());
            // The prepayid is made up here from the order time and random hex, whereas in WeChat
            // Pay a prepay id is issued by WeChat's unified order call.
            wx.addProperty("prepayid", "wx" + now + randomHex(10));
            wx.addProperty("packageStr", "Sign=WXPay");
            wx.addProperty("noncestr", randomHex(16));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the uppercase MD5 of the five values joined with no separators. WeChat
            // Pay's app sign instead hashes the sorted key=value pairs, including package, with
            // the merchant key appended, so WeChat would reject this sign.
            wx.addProperty("sign", md5(wx.get("appid").getAsString() + wx.get("partnerid").getAsString()
                    + wx.get("prepayid").getAsString() + wx.get("noncestr").getAsString() + wx.get("timestamp").getAsString()));
            data.add("data", wx);
        } else {
            data.addProperty("data", BASE + "pay/h5?orderId=" + orderId);
        }
        return ok("下单成功", data);
    }

    private static JsonObject orderStatus(JsonObject p) {
        JsonObject order = orders.get(need(p, "orderId"));
        if (order == null) {
            return fail(404, "订单不存在");
        }
        return ok("查询成功", order.get("status").getAsString());
    }

    private static String h5Page(String query) {
        String orderId = query == null ? "" : query.replaceFirst("^.*orderId=([^&]*).*$", "$1");
        JsonObject order;
        synchronized (StubServer.class) {
            order = orders.get(orderId);
        }
        String text = order == null ? "订单不存在" : order.get("productName").getAsString() + "：待支付（订单 " + orderId + "）";
        return "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
    }

    private static JsonObject productList(JsonObject p) {
        need(p, "appId");
        JsonArray list = new JsonArray();
        for (JsonElement e : products.getAsJsonArray("products")) {
            list.add(productJson(e.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("products", list);
        return ok("获取成功", data);
    }

    private static JsonObject orderList(JsonObject p) {
        need(p, "appId");
        String userId = need(p, "userID");
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (userId.equals(order.get("userID").getAsString())) {
                list.add(order.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("orders", list);
        return ok("获取成功", data);
    }

    // ---------------- 广告 ----------------

    private static JsonObject adInit(JsonObject p) {
        need(p, "appId");
        return ok("获取成功", adConfig.deepCopy());
    }

    private static JsonObject adBehavior(JsonObject p) {
        need(p, "uid");
        String position = need(p, "ws_advertise_id");
        need(p, "uuid");
        int adtype = num(p, "adtype");
        boolean known = false;
        for (JsonElement e : adConfig.getAsJsonArray("position")) {
            known |= position.equals(e.getAsJsonObject().get("positionId").getAsString());
        }
        if (!known) {
            return fail(404, "广告位不存在");
        }
        if (adtype < 1 || adtype > 4) {
            return fail(400, "adtype错误");
        }
        adBehaviors.add(p.deepCopy());
        return ok("上报成功", null);
    }

    private static JsonObject adIsPay(JsonObject p) {
        need(p, "uid");
        JsonObject data = new JsonObject();
        data.addProperty("isPay", 0);
        return ok("查询成功", data);
    }

    // ---------------- 打点 ----------------

    private static JsonObject dotConfig(JsonObject p) {
        need(p, "appId");
        return ok("获取成功", dotConfig.deepCopy());
    }

    private static JsonObject dotUpload(JsonObject p) {
        need(p, "appId");
        JsonArray events = list(p, "events");
        for (JsonElement e : events) {
            if (!e.isJsonObject() || opt(e.getAsJsonObject(), "eventCode") == null) {
                return fail(400, "缺少参数: eventCode");
            }
        }
        events.forEach(dotEvents::add);
        return ok("已接收" + events.size() + "条", null);
    }

    private static JsonObject dotOnlineTime(JsonObject p) {
        need(p, "appId");
        JsonArray times = list(p, "gameTimes");
        times.forEach(onlineTimes::add);
        return ok("已接收" + times.size() + "条", null);
    }

    // ---------------- 工具 ----------------

    private static void sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        Path outbox = Paths.get(System.getProperty("stubserver.outbox", "target/stub-server/sms-outbox.txt"));
        try {
            if (outbox.getParent() != null) {
                Files.createDirectories(outbox.getParent());
            }
            Files.write(outbox, (mobile + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("sms outbox not writable: " + outbox, e);
        }
    }

    /** 验证码正确时作废它并返回 true */
    private static boolean useCode(String mobile, String code) {
        if (code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    private static Map<String, String> findOrCreate(String key, String nickName) {
        String uid = userKeys.get(key);
        if (uid != null) {
            return users.get(uid);
        }
        Map<String, String> user = createUser(nickName);
        userKeys.put(key, user.get("weuser_id"));
        return user;
    }

    private static Map<String, String> createUser(String nickName) {
        String uid = String.valueOf(nextUserId++);
        Map<String, String> user = new HashMap<>();
        user.put("weuser_id", uid);
        user.put("nickName", nickName == null || nickName.isEmpty() ? "游客" + uid : nickName);
        users.put(uid, user);
        return user;
    }

    private static JsonObject userJson(Map<String, String> user, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("weuser_id", user.get("weuser_id"));
        o.addProperty("token", token);
        o.addProperty("nickName", user.get("nickName"));
        return o;
    }

    private static JsonObject uidJson(Map<String, String> account) {
        JsonObject o = new JsonObject();
        o.addProperty("elrevan_uid", account.get("elrevan_uid"));
        return o;
    }

    private static JsonObject findProduct(String productId, String productCode) {
        for (JsonElement e : products.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (productId != null ? productId.equals(o.get("product_id").getAsString())
                    : productCode.equals(o.get("product_code").getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject productJson(JsonObject product) {
        JsonObject o = new JsonObject();
        o.addProperty("product_id", product.get("product_id").getAsString());
        o.addProperty("product_code", product.get("product_code").getAsString());
        o.addProperty("product_name", product.get("product_name").getAsString());
        o.addProperty("product_price", product.get("product_price").getAsInt());
        return o;
    }

    private static String need(JsonObject p, String key) {
        String v = opt(p, key);
        if (v == null) {
            throw new IllegalArgumentException("缺少参数: " + key);
        }
        return v;
    }

    private static int num(JsonObject p, String key) {
        try {
            return (int) Double.parseDouble(need(p, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误: " + key);
        }
    }

    private static String opt(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            return null;
        }
        return e.getAsString();
    }

    private static JsonArray list(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw new IllegalArgumentException("缺少参数: " + key);
        }
        return e.getAsJsonArray();
    }

    private static boolean isPhone(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String newToken() {
        return randomHex(16);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(String message, Object data) {
        return reply(200, message, data);
    }

    private static JsonObject fail(int code, String message) {
        return reply(code, message, null);
    }

    /** 票务接口：外层 200，data 为内层 {code, message[, data]} 的 JSON 文本 */
    private static JsonObject inner(String code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return reply(200, message, GSON.toJson(o));
    }

    private static JsonObject reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }
}
