package com.daldara.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the SDK's sign-in and billing server, in memory, on 127.0.0.1 (JDK HttpServer).
 * It checks what it is sent and computes its replies from it; SMS codes are printed instead of
 * sent, and pay orders stay unpaid unless {@link #markPaid} is called.
 * Start: java -cp target/classes com.daldara.game.stub.SdkStubServer [port]
 */
public class SdkStubServer {

    public static final int DEFAULT_PORT = 8686;
    /** The key the SDK signs pay requests with. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int MAX_TRUMPETS = 10;

    /** Server settings that init hands to the SDK. */
    public volatile String bulletinUrl = "";
    public volatile int lockLoginChannelStatus = 0;
    public volatile int lockFloatingChannelStatus = 1;
    public volatile int payMode = 1;

    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    private final Map<String, User> usersByAccount = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Trumpet> trumpets = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 10000;

    static class User {
        String userId, account, password, token, phone, realName;
        final List<Trumpet> trumpets = new ArrayList<>();
    }

    static class Trumpet {
        String trumpetToken, remark, openId, token;
    }

    public static class Order {
        public String orderNum, money, userId;
        public boolean paid;
    }

    public SdkStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SdkStubServer stub = new SdkStubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        stub.start();
        System.out.println("SDK stand-in server on " + stub.base);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBase() {
        return base;
    }

    public synchronized Order getOrder(String orderNum) {
        return orders.get(orderNum);
    }

    /** The last code "sent" to a phone, as the player would read it from the SMS. */
    public synchronized String getSentCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Marks an order paid: only a test's own call does this. */
    public synchronized void markPaid(String orderNum) {
        orders.get(orderNum).paid = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            String html = "<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1><p>"
                    + (exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery())
                    + "</p></body></html>";
            send(exchange, 200, "text/html; charset=UTF-8", html);
            return;
        }
        Map<String, String> form = parseForm(exchange.getRequestBody());
        Map<String, Object> reply;
        synchronized (this) {
            reply = route(path, form);
        }
        if (reply == null) {
            send(exchange, 404, "application/json", json(result(0, "not found")));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", json(reply));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> f) {
        switch (path) {
            case "/v2/sdk/init":
                if (empty(f.get("appId")) || empty(f.get("appKey"))) {
                    return result(0, "appId或appKey为空");
                }
                Map<String, Object> init = result(1, "初始化成功");
                init.put("bulletinUrl", bulletinUrl);
                init.put("userClauseUrl", base + "/page/terms");
                init.put("lockLoginChannelStatus", lockLoginChannelStatus);
                init.put("lockFloatingChannelStatus", lockFloatingChannelStatus);
                return init;
            case "/v2/user/visitor_login":
                return login(createUser("visitor" + nextId, randomDigits(8)), true);
            case "/v2/user/login": {
                User user = usersByAccount.get(f.get("account"));
                if (user == null || !user.password.equals(f.get("password"))) {
                    return result(0, "账号或密码错误");
                }
                return login(user, false);
            }
            case "/v2/user/phone_code":
            case "/user/bind_phone/get_code": {
                String phone = f.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return result(0, "手机号格式错误");
                }
                if (path.startsWith("/user") && user(f) == null) {
                    return result(0, "请先登录");
                }
                String code = randomDigits(6);
                phoneCodes.put(phone, code);
                System.out.println("[SMS] code for " + phone + ": " + code);
                return result(1, "验证码已发送");
            }
            case "/v2/user/phone_login": {
                if (!takeCode(f.get("phone"), f.get("phoneCode"))) {
                    return result(0, "验证码错误");
                }
                User user = usersByAccount.get(f.get("phone"));
                boolean isNew = user == null;
                if (isNew) {
                    user = createUser(f.get("phone"), randomDigits(8));
                    user.phone = f.get("phone");
                }
                return login(user, isNew);
            }
            case "/v2/user/token_login": {
                User user = user(f);
                return user == null ? result(0, "登录已失效，请重新登录") : login(user, false);
            }
            case "/v2/user/platform_login": {
                if (empty(f.get("platformData"))) {
                    return result(0, "平台数据为空");
                }
                String account = f.get("sdkPlatform") + "_" + f.get("platformData");
                User user = usersByAccount.get(account);
                boolean isNew = user == null;
                return login(isNew ? createUser(account, randomDigits(8)) : user, isNew);
            }
            case "/user/bind_phone/auth": {
                User user = user(f);
                if (user == null) {
                    return result(0, "请先登录");
                }
                if (!takeCode(f.get("phone"), f.get("phoneCode"))) {
                    return result(0, "验证码错误");
                }
                user.phone = f.get("phone");
                return result(1, "绑定成功");
            }
            case "/user/bind_identify":
                return bindIdentify(f);
            case "/v2/user/trumpet_list": {
                User user = user(f);
                if (user == null) {
                    return result(0, "请先登录");
                }
                List<Object> list = new ArrayList<>();
                for (Trumpet trumpet : user.trumpets) {
                    list.add(trumpetData(trumpet));
                }
                Map<String, Object> reply = result(1, "成功");
                reply.put("data", list);
                return reply;
            }
            case "/v2/user/trumpet_add": {
                User user = user(f);
                if (user == null) {
                    return result(0, "请先登录");
                }
                if (empty(f.get("remark"))) {
                    return result(0, "小号名称为空");
                }
                if (user.trumpets.size() >= MAX_TRUMPETS) {
                    return result(0, "小号数量已达10个");
                }
                Trumpet trumpet = new Trumpet();
                trumpet.trumpetToken = randomHex();
                trumpet.remark = f.get("remark");
                trumpet.openId = user.userId + "_" + (user.trumpets.size() + 1);
                trumpet.token = randomHex();
                user.trumpets.add(0, trumpet);
                trumpets.put(trumpet.trumpetToken, trumpet);
                Map<String, Object> reply = result(1, "创建成功");
                reply.put("data", trumpetData(trumpet));
                return reply;
            }
            case "/v2/user/trumpet_update": {
                Trumpet trumpet = ownTrumpet(f);
                if (trumpet == null || empty(f.get("remark"))) {
                    return result(0, "小号不存在");
                }
                trumpet.remark = f.get("remark");
                return result(1, "修改成功");
            }
            case "/v2/user/trumpet_enter": {
                Trumpet trumpet = ownTrumpet(f);
                if (trumpet == null) {
                    return result(0, "小号不存在");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("trumpetToken", trumpet.trumpetToken);
                data.put("openId", trumpet.openId);
                data.put("token", trumpet.token);
                Map<String, Object> reply = result(1, "登录成功");
                reply.put("data", data);
                return reply;
            }
            case "/v2/game/init":
                return payInit(f);
            case "/v2/game/role":
                if (user(f) == null) {
                    return result(0, "请先登录");
                }
                if (empty(f.get("serverId")) || empty(f.get("roleId"))) {
                    return result(0, "角色信息不完整");
                }
                return result(1, "角色上报成功");
            default:
                return null;
        }
    }

    private Map<String, Object> bindIdentify(Map<String, String> f) {
        User user = user(f);
        if (user == null) {
            return result(0, "请先登录");
        }
        String id = f.get("identify");
        String name = f.get("realName");
        if (empty(name) || id == null || !id.matches("\\d{17}[\\dX]")) {
            return result(0, "身份信息有误");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return result(0, "身份证号出生日期有误");
        }
        user.realName = name;
        Map<String, Object> reply = result(1, "认证成功");
        reply.put("age", ChronoUnit.YEARS.between(birth, LocalDate.now()));
        return reply;
    }

    private Map<String, Object> payInit(Map<String, String> f) {
        User user = user(f);
        if (user == null) {
            return result(0, "请先登录");
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("money", f.get("money"));
        signed.put("serverId", f.get("serverId"));
        signed.put("roleId", f.get("roleId"));
        if (f.get("sign") == null || !f.get("sign").equals(sign(signed))) {
            return result(0, "签名错误");
        }
        Order order = new Order();
        order.orderNum = "DR" + System.currentTimeMillis() + randomDigits(4);
        order.money = f.get("money");
        order.userId = user.userId;
        orders.put(order.orderNum, order);
        Map<String, Object> orderInfo = new LinkedHashMap<>();
        orderInfo.put("orderNum", order.orderNum);
        orderInfo.put("orderMoney", order.money);
        Map<String, Object> reply = result(1, "下单成功");
        reply.put("payMode", payMode);
        reply.put("payUrl", base + "/page/cashier?orderNum=" + order.orderNum + "&money=" + order.money);
        reply.put("orderInfo", orderInfo);
        return reply;
    }

    /** MD5 of the entries sorted by key as k=v joined by &amp;, then &amp;key= and the key. */
    static String sign(Map<String, String> sorted) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        content.append("key=").append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User createUser(String account, String password) {
        User user = new User();
        user.userId = String.valueOf(nextId++);
        user.account = account;
        user.password = password;
        user.token = randomHex();
        usersByAccount.put(account, user);
        usersByToken.put(user.token, user);
        return user;
    }

    private Map<String, Object> login(User user, boolean isNew) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId);
        data.put("account", user.account);
        data.put("password", user.password);
        data.put("token", user.token);
        data.put("isNew", isNew);
        List<Object> items = new ArrayList<>();
        for (String name : new String[]{"用户中心", "客服"}) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", name);
            item.put("url", base + "/page/item?name=" + name.hashCode() + "&userId=" + user.userId);
            items.add(item);
        }
        data.put("floatingItems", items);
        Map<String, Object> reply = result(1, "登录成功");
        reply.put("data", data);
        return reply;
    }

    private User user(Map<String, String> f) {
        return f.get("userToken") == null ? null : usersByToken.get(f.get("userToken"));
    }

    private Trumpet ownTrumpet(Map<String, String> f) {
        User user = user(f);
        Trumpet trumpet = trumpets.get(f.get("mTrumpetToken"));
        return user != null && user.trumpets.contains(trumpet) ? trumpet : null;
    }

    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(phoneCodes.get(phone))) {
            return false;
        }
        phoneCodes.remove(phone);
        return true;
    }

    private static Map<String, Object> trumpetData(Trumpet trumpet) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trumpetToken", trumpet.trumpetToken);
        data.put("remark", trumpet.remark);
        return data;
    }

    private static Map<String, Object> result(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private String randomHex() {
        return String.format("%016x", random.nextLong());
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        Map<String, String> form = new HashMap<>();
        for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
