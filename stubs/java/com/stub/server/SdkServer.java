// Stand-in for the SDK's backend server: accounts, tokens, zones and orders kept in memory behind the same form-POST JSON API.
package com.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class SdkServer {
    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    // Refusal codes (success is 1).
    private static final int TOKEN_EXPIRED = 1002;
    private static final int SHORT_NAME = 1101;
    private static final int SHORT_PASSWORD = 1102;
    private static final int PASSWORD_MISMATCH = 1103;
    private static final int WRONG_VCODE = 1104;
    private static final int NAME_TAKEN = 1105;
    private static final int NO_ACCOUNT = 1106;
    private static final int WRONG_PASSWORD = 1107;
    private static final int NO_ID_TOKEN = 1108;
    private static final int UNKNOWN_CHANNEL = 1109;
    private static final int BAD_PURCHASE = 1201;
    private static final int NO_ORDER = 1202;
    private static final int ORDER_DELIVERED = 1203;
    private static final int PRODUCT_MISMATCH = 1204;
    private static final int BAD_EMAIL = 1301;

    private static final long TOKEN_LIFE_SECONDS = 7 * 24 * 3600;
    private static final List<String> PAGES = Arrays.asList("page/user", "page/pay", "page/support", "page/passopt");
    // Seven-segment digits for the captcha image: segments a..g lit for 0..9, and each segment's {x, y, w, h}.
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    private static final int[][] SEGMENTS = {{0, 0, 12, 3}, {9, 0, 3, 11}, {9, 11, 3, 11}, {0, 19, 12, 3},
            {0, 11, 3, 11}, {0, 0, 3, 11}, {0, 10, 12, 3}};

    private final int port;
    private final Random random = new Random();
    private HttpServer server;
    private int boundPort = -1;
    private boolean down;
    private int nextAccountId = 10001;
    private int nextOrder = 1;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();     // device_id -> active params
    private final Map<String, String> vcodes = new HashMap<>();                   // gvid -> unused code
    private String newestGvid;
    private final Map<String, Account> accountsByName = new HashMap<>();          // registered accounts
    private final Map<String, Account> accountsByIdentity = new HashMap<>();      // Google / Facebook sign-ins
    private final Map<String, Account> tokens = new HashMap<>();                  // live token -> account
    private final Map<String, Order> orders = new HashMap<>();                    // developer payload -> order
    private final List<JSONObject> zones = new ArrayList<>();

    private static class Account {
        String id, name, password = "", email;
    }

    private static class Order {
        String productId;
        boolean delivered;
    }

    private static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public SdkServer() {
        this(0);
    }

    private SdkServer(int port) {
        this.port = port;
    }

    public synchronized SdkServer start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        boundPort = server.getAddress().getPort();
        return this;
    }

    public void stop() {
        HttpServer s;
        synchronized (this) {   // not held while stopping: a handler may be waiting for this lock
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0);
        }
    }

    public synchronized String baseUrl() {
        if (boundPort < 0) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + boundPort + "/";
    }

    public synchronized void addZone(int sid, String cpsid, String name) {
        JSONObject zone = new JSONObject(true);
        zone.put("sid", sid);
        zone.put("cpsid", cpsid);
        zone.put("name", name);
        zones.add(zone);
    }

    /** The unused captcha code of gvid (null: of the newest captcha), or null when unknown or used up. */
    public synchronized String vcode(String gvid) {
        return vcodes.get(gvid == null ? newestGvid : gvid);
    }

    /** An account the host sets up, as if it had registered before. */
    public synchronized void addAccount(String name, String password, String email) {
        Account account = newAccount(name, email);
        account.password = password;
        accountsByName.put(name, account);
    }

    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** Params of every request at path (e.g. "sdk/game_exit"), refused and 503 ones included, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path.startsWith("/") ? path.substring(1) : path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            boolean post = "POST".equals(exchange.getRequestMethod());
            String form = post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            Reply reply;
            try {
                reply = answer(path, post, parseForm(form));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, null);
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        post ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply answer(String path, boolean post, Map<String, String> p) {
        List<Map<String, String>> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(Collections.unmodifiableMap(p));
        if (down) {
            return new Reply(503, null);
        }
        if (!post) {
            return PAGES.contains(path) ? new Reply(200, "<html><body>" + path + "</body></html>") : new Reply(404, null);
        }
        String json = api(path, p);
        return json == null ? new Reply(404, null) : new Reply(200, json);
    }

    private String api(String path, Map<String, String> p) {
        switch (path) {
            case "sdk/active":
                return active(p);
            case "sdk/vcode":
                return newVcode();
            case "sdk/register":
                return register(p);
            case "sdk/login":
                return login(p);
            case "sdk/app_login":
                return appLogin(p);
            case "sdk/refresh_token":
                return refreshToken(p);
            case "sdk/logout":
                return tokens.remove(v(p, "token")) == null ? tokenExpired() : ok(new JSONObject());
            case "sdk/server_list":
                return live(p) == null ? tokenExpired() : ok(new JSONArray(new ArrayList<Object>(zones)));
            case "sdk/pay_token":
                return payToken(p);
            case "sdk/purchase_verify":
                return purchaseVerify(p);
            case "sdk/game_login":
            case "sdk/game_exit":
                return live(p) == null ? tokenExpired() : ok(new JSONObject());
            case "sdk/bind_email":
                return bindEmail(p);
            default:
                return null;
        }
    }

    private String active(Map<String, String> p) {
        devices.put(v(p, "device_id"), p);
        String base = baseUrl();
        JSONObject data = new JSONObject(true);
        data.put("user", base + "page/user");
        data.put("pay", base + "page/pay");
        data.put("support", base + "page/support");
        data.put("passopt", base + "page/passopt?device_id=" + URLEncoder.encode(v(p, "device_id"), StandardCharsets.UTF_8));
        return ok(data);
    }

    private String newVcode() {
        String gvid = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", random.nextInt(10000));
        vcodes.put(gvid, code);
        newestGvid = gvid;
        JSONObject data = new JSONObject(true);
        data.put("gvid", gvid);
        data.put("imagebase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code)));
        return ok(data);
    }

    private String register(Map<String, String> p) {
        String name = v(p, "name");
        String password = v(p, "password");
        String code = vcodes.get(v(p, "gvid"));
        if (name.length() < 6) {
            return fail(SHORT_NAME, "name must have at least 6 characters");
        } else if (password.length() < 6) {
            return fail(SHORT_PASSWORD, "password must have at least 6 characters");
        } else if (!password.equals(v(p, "password_2"))) {
            return fail(PASSWORD_MISMATCH, "passwords do not match");
        } else if (code == null || !code.equals(v(p, "vcode"))) {
            return fail(WRONG_VCODE, "wrong verification code");
        } else if (accountsByName.containsKey(name)) {
            return fail(NAME_TAKEN, "account already exists");
        }
        vcodes.remove(v(p, "gvid"));
        Account account = newAccount(name, "");
        account.password = password;
        accountsByName.put(name, account);
        return ok(session(account, 1));
    }

    private String login(Map<String, String> p) {
        Account account = accountsByName.get(v(p, "name"));
        if (account == null) {
            return fail(NO_ACCOUNT, "account does not exist");
        } else if (!account.password.equals(v(p, "password"))) {
            return fail(WRONG_PASSWORD, "wrong password");
        }
        return ok(session(account, 0));
    }

    private String appLogin(Map<String, String> p) {
        String idToken = v(p, "id_token");
        String channel = v(p, "channel");
        if (idToken.isEmpty()) {
            return fail(NO_ID_TOKEN, "id_token is empty");
        } else if (!channel.equals("google") && !channel.equals("facebook")) {
            return fail(UNKNOWN_CHANNEL, "unknown channel");
        }
        String userId = userInfoId(v(p, "user_info"));
        String email = v(p, "email");
        String identity = channel + "|" + (!userId.isEmpty() ? "id:" + userId : !email.isEmpty() ? "email:" + email : "token:" + idToken);
        Account account = accountsByIdentity.get(identity);
        if (account != null) {
            return ok(session(account, 0));
        }
        account = newAccount(v(p, "name").isEmpty() ? v(p, "nickname") : v(p, "name"), email);
        accountsByIdentity.put(identity, account);
        return ok(session(account, 1));
    }

    private String refreshToken(Map<String, String> p) {
        // The live token is kept and its life starts again.
        if (live(p) == null) {
            return tokenExpired();
        }
        JSONObject data = new JSONObject(true);
        data.put("token", v(p, "token"));
        data.put("token_expire", expire());
        return ok(data);
    }

    private String payToken(Map<String, String> p) {
        if (live(p) == null) {
            return tokenExpired();
        }
        String orderId = "SO" + (nextOrder++) + "-" + UUID.randomUUID().toString().substring(0, 8);
        Order order = new Order();
        order.productId = v(p, "product_id");
        orders.put(orderId, order);
        return ok(orderId);
    }

    private String purchaseVerify(Map<String, String> p) {
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(v(p, "inapp_purchase_data"));
        } catch (RuntimeException e) {
            purchase = null;
        }
        if (purchase == null) {
            return fail(BAD_PURCHASE, "purchase data unreadable");
        }
        String orderId = purchase.getString("developerPayload");
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return fail(NO_ORDER, "order not found");
        } else if (order.delivered) {
            return fail(ORDER_DELIVERED, "order already delivered");
        } else if (!order.productId.equals(purchase.getString("productId"))) {
            return fail(PRODUCT_MISMATCH, "product does not match the order");
        }
        order.delivered = true;
        JSONObject data = new JSONObject(true);
        data.put("order_id", orderId);
        data.put("product_id", order.productId);
        return ok(data);
    }

    private String bindEmail(Map<String, String> p) {
        Account account = live(p);
        String email = v(p, "email");
        if (account == null) {
            return tokenExpired();
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            return fail(BAD_EMAIL, "invalid email");
        }
        account.email = email;
        JSONObject data = new JSONObject(true);
        data.put("email", email);
        return ok(data);
    }

    private Account newAccount(String name, String email) {
        Account account = new Account();
        account.id = String.valueOf(nextAccountId++);
        account.name = name.isEmpty() ? "user" + account.id : name;
        account.email = email;
        return account;
    }

    private JSONObject session(Account account, int isNew) {
        JSONObject data = new JSONObject(true);
        data.put("id", account.id);
        data.put("name", account.name);
        data.put("token", issueToken(account));
        data.put("token_expire", expire());
        data.put("is_new", isNew);
        data.put("email", account.email);
        return data;
    }

    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private Account live(Map<String, String> p) {
        return tokens.get(v(p, "token"));
    }

    private static String expire() {
        return String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS);
    }

    private static String userInfoId(String userInfo) {
        try {
            JSONObject o = JSON.parseObject(userInfo);
            return o == null || o.getString("id") == null ? "" : o.getString("id");
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 1);
        reply.put("msg", "ok");
        reply.put("data", data);
        return JSON.toJSONString(reply);
    }

    private static String fail(int code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        return JSON.toJSONString(reply);
    }

    private static String tokenExpired() {
        return fail(TOKEN_EXPIRED, "token expired");
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A PNG of the code's digits drawn as seven-segment figures (pixels only, no fonts needed). */
    private static byte[] png(String code) {
        BufferedImage image = new BufferedImage(12 + 18 * code.length(), 30, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, image.getWidth(), image.getHeight(), 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            for (char segment : DIGITS[code.charAt(i) - '0'].toCharArray()) {
                int[] r = SEGMENTS[segment - 'a'];
                fill(image, 8 + 18 * i + r[0], 4 + r[1], r[2], r[3], 0x203060);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                image.setRGB(i, j, rgb);
            }
        }
    }
}
