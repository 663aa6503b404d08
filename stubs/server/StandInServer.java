// Stand-in for the SDK's game server, which can't be had here: an in-memory HTTP server
// on 127.0.0.1 that answers only the paths the SDK calls. Not the real server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Runs an HTTP server whose one context reads every POST form body and passes it to answer, which
 * records the decoded fields under their path and then picks a reply by path from accounts, codes,
 * tokens and orders kept in synchronized maps; a request that is not a POST gets 405 and an
 * unknown path gets 404. The email, guest, phone, register and third-party logins each mint a new
 * token that tokenLogin later looks up and expireToken removes. A code from sendCode is used up by
 * a successful phoneLogin or resetPassword, or by register when mail verification is on. Tests
 * call start first, use the public helpers to seed accounts, switch the init flags, read codes,
 * make or pay orders and read copies of past requests, and call close to stop the server.
 */
public final class StandInServer implements AutoCloseable {

    private static final class User {
        String userId, userName, password, loginType, token, referralCode;
    }

    private static final class Result {
        final int code; final String message, data;
        Result(int code, String message, String data) { this.code = code; this.message = message; this.data = data; }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> emailUsers = new HashMap<>();
    private final Map<String, User> phoneUsers = new HashMap<>();
    private final Map<String, User> guestUsers = new HashMap<>();
    private final Map<String, User> thirdUsers = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>(); // orderNo -> paid
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private boolean regMailVerify = false, regInviteOpen = false;

    private StandInServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::handle);
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in server", e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    @Override public void close() { http.stop(0); }

    public synchronized void addAccount(String email, String password) {
        User u = emailUsers.computeIfAbsent(email, e -> newUser(e, "1"));
        u.password = password;
    }

    public synchronized void setRegMailVerify(boolean on) { regMailVerify = on; }
    public synchronized void setRegInviteOpen(boolean on) { regInviteOpen = on; }
    public synchronized void expireToken(String token) { tokens.remove(token); }
    public synchronized String lastCode(String account) { return codes.get(account); }

    public synchronized String createOrder() {
        String orderNo = "ORD" + nextOrder++;
        orders.put(orderNo, false);
        return orderNo;
    }

    public synchronized void markPaid(String orderNo) {
        if (orders.containsKey(orderNo)) orders.put(orderNo, true);
    }

    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : received.getOrDefault(path, List.of())) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, "{}"); return; }
            Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Result r = answer(ex.getRequestURI().getPath(), f);
            if (r == null) { reply(ex, 404, "{}"); return; }
            reply(ex, 200, "{\"code\":" + r.code + ",\"message\":" + JSONObject.quote(r.message) + ",\"data\":" + r.data + "}");
        }
    }

    // The answer to a path, or null for a path the SDK doesn't call.
    private synchronized Result answer(String path, Map<String, String> f) {
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(f);
        switch (path) {
            case "/v1/auth/init":
                return ok("{\"showEmailLogin\":true,\"showLoginServicesAndPrivacyPolicy\":true"
                        + ",\"productConfig\":{\"regMailVerify\":" + regMailVerify
                        + ",\"regInvite\":{\"open\":" + regInviteOpen + "}}}");
            case "/v1/auth/emailLogin": {
                User u = emailUsers.get(f.get("account"));
                if (u == null) return fail(1, "account not found");
                if (!f.getOrDefault("password", "").equals(u.password)) return fail(2, "wrong password");
                return ok(login(u));
            }
            case "/v1/auth/guestLogin": {
                String deviceId = f.get("deviceId");
                if (empty(deviceId)) return fail(9, "missing deviceId");
                User u = guestUsers.computeIfAbsent(deviceId, d -> newUser(null, "2"));
                if (u.userName == null) u.userName = "guest_" + u.userId;
                return ok(login(u));
            }
            case "/v1/auth/sendCode": {
                String account = f.get("account"), type = f.getOrDefault("type", "");
                if (empty(account)) return fail(9, "missing account");
                if (type.equals("4") && !emailUsers.containsKey(account)) return fail(1, "account not found");
                if (type.equals("1") && emailUsers.containsKey(account)) return fail(3, "account already exists");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(account, code);
                System.out.println("[stand-in mail] code for " + account + ": " + code);
                return ok("{}");
            }
            case "/v1/auth/phoneLogin": {
                String phone = f.get("phone");
                if (empty(phone) || !codeMatches(phone, f.get("code"))) return fail(4, "wrong code");
                codes.remove(phone);
                return ok(login(phoneUsers.computeIfAbsent(phone, p -> newUser(p, "3"))));
            }
            case "/v1/auth/tokenLogin": {
                String token = f.get("token");
                User u = token == null ? null : tokens.get(token);
                if (u == null) return fail(5, "token expired");
                return ok(userData(u, token));
            }
            case "/v1/auth/register": {
                String account = f.get("account");
                if (empty(account)) return fail(9, "missing account");
                if (emailUsers.containsKey(account)) return fail(3, "account already exists");
                if (regMailVerify) {
                    if (!codeMatches(account, f.get("code"))) return fail(4, "wrong code");
                    codes.remove(account);
                }
                User u = newUser(account, "1");
                u.password = f.getOrDefault("password", "");
                u.referralCode = f.get("referralCode");
                emailUsers.put(account, u);
                return ok(login(u));
            }
            case "/v1/auth/resetPassword": {
                String account = f.get("account");
                User u = account == null ? null : emailUsers.get(account);
                if (u == null) return fail(1, "account not found");
                if (!codeMatches(account, f.get("code"))) return fail(4, "wrong code");
                codes.remove(account);
                u.password = f.getOrDefault("password", "");
                return ok("{}");
            }
            case "/v1/auth/thirdLogin": {
                String token = f.get("token"), uid = f.get("uid"), type = f.getOrDefault("type", "");
                if (empty(token)) return fail(6, "missing token");
                String identity = type + ":" + (empty(uid) || uid.equals("null") ? token : uid);
                User u = thirdUsers.computeIfAbsent(identity, i -> newUser(null, type));
                if (u.userName == null) u.userName = type + "_" + u.userId;
                return ok(login(u));
            }
            case "/v1/role/submit":
                return ok("{}");
            case "/v1/pay/createOrder": {
                if (empty(f.get("uid"))) return fail(9, "missing uid");
                String orderNo = createOrder();
                return ok("{\"orderNo\":" + JSONObject.quote(orderNo) + ",\"amount\":" + JSONObject.quote(f.getOrDefault("amount", ""))
                        + ",\"goodsId\":" + JSONObject.quote(f.getOrDefault("goodsId", "")) + "}");
            }
            case "/v1/pay/report": {
                String orderNo = f.get("orderNo");
                if (orderNo == null || !orders.containsKey(orderNo)) return fail(7, "order not found");
                if (empty(f.get("purchaseToken"))) return fail(8, "not paid");
                orders.put(orderNo, true);
                return ok("{\"orderNo\":" + JSONObject.quote(orderNo) + "}");
            }
            case "/v1/auth/queryOrder": {
                Boolean paid = orders.get(f.getOrDefault("orderNo", ""));
                return ok("{\"resultCode\":" + (paid == null ? 201 : paid ? 200 : 202) + "}");
            }
            default:
                return null;
        }
    }

    private User newUser(String userName, String loginType) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.userName = userName;
        u.loginType = loginType;
        return u;
    }

    private String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return userData(u, u.token);
    }

    private static String userData(User u, String token) {
        return "{\"userId\":" + JSONObject.quote(u.userId) + ",\"token\":" + JSONObject.quote(token) + ",\"userName\":" + JSONObject.quote(u.userName)
                + ",\"loginType\":" + JSONObject.quote(u.loginType) + "}";
    }

    private boolean codeMatches(String account, String code) {
        String kept = codes.get(account);
        return kept != null && kept.equals(code);
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }
    private static Result ok(String data) { return new Result(0, "ok", data); }
    private static Result fail(int code, String message) { return new Result(code, message, "{}"); }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
