/*
 * Stand-in for the SDK's account and payment server (sign-in and billing are not rebuilt): an
 * in-memory HTTP server on 127.0.0.1 and a free port. It takes the SDK's form posts under
 * /api/game/ and answers JSON: {"status":1,...} on success, {"status":0,"msg":"..."} on refusal.
 * Signatures are not checked. The SMS with a verification code is printed, and kept for codeFor.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    /** The system property that points the SDK at a server. */
    public static final String BASE_URL_PROPERTY = "fhyx.sdk.baseUrl";

    private static class Account {
        String uid;
        String token;
        String phone;
        String password;
        String realName;
        String personalId;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byOpenId = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private int nextUid = 10001;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/game/", this::handle);
    }

    /** Starts a server on a free local port and points the SDK's setting at it. */
    public static SdkServer startForSdk() throws IOException {
        SdkServer sdkServer = new SdkServer();
        sdkServer.server.start();
        System.setProperty(BASE_URL_PROPERTY, sdkServer.baseUrl());
        return sdkServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/game/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent by SMS to that phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form(exchange.getRequestBody()));
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private synchronized JSONObject answer(String api, Map<String, String> form) throws JSONException {
        switch (api) {
            case "checkpackage": {
                String appId = form.getOrDefault("appid", "");
                if (appId.isEmpty()) {
                    return refuse("appid不能为空");
                }
                return ok(new JSONObject().put("androidpackage", "com.game." + appId)
                        .put("package", "game_" + appId).put("weixin", "wx" + appId).put("qq", "qq" + appId));
            }
            case "register":
                return "sendCode".equals(form.get("action")) ? sendCode(form.get("tel")) : register(form);
            case "login": {
                // The SDK sends the username URL-encoded once more inside the form.
                Account account = byPhone.get(URLDecoder.decode(form.getOrDefault("username", ""), StandardCharsets.UTF_8));
                if (account == null || !account.password.equals(form.get("pwd"))) {
                    return refuse("账号或密码错误");
                }
                return ok(user(account));
            }
            case "thirdLogin": {
                String key = form.get("type") + ":" + form.get("openid");
                Account account = byOpenId.get(key);
                if (account == null) {
                    account = newAccount();
                    byOpenId.put(key, account);
                }
                return ok(user(account));
            }
            case "checktoken": {
                Account account = byToken.get(form.get("token"));
                return account == null ? refuse("登录已失效") : ok(user(account));
            }
            case "validPrivate": {
                Account account = byToken.get(form.get("token"));
                if (account == null) {
                    return refuse("用户未登录");
                }
                if (birthDate(form.getOrDefault("privateid", "")) == null) {
                    return refuse("身份证号无效");
                }
                account.realName = form.get("realname");
                account.personalId = form.get("privateid");
                return ok(new JSONObject());
            }
            case "getPrivate": {
                Account account = byToken.get(form.get("token"));
                if (account == null) {
                    return refuse("用户未登录");
                }
                LocalDate birth = account.personalId == null ? null : birthDate(account.personalId);
                int age = birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
                return ok(new JSONObject().put("ischeck", birth == null ? 1 : 0).put("age", age));
            }
            case "createform": {
                if (!byToken.containsKey(form.get("token"))) {
                    return refuse("用户未登录");
                }
                String authKey = UUID.randomUUID().toString().replace("-", "");
                orders.put(authKey, form.get("orderid"));
                return ok(new JSONObject().put("authkey", authKey));
            }
            case "gamepay": {
                String authKey = form.getOrDefault("authkey", "");
                if (!orders.containsKey(authKey)) {
                    return refuse("订单不存在");
                }
                return new JSONObject().put("status", 1)
                        .put("payurl", baseUrl() + "cashier/" + authKey + "?paytype=" + form.get("paytype"))
                        .put("callbackurl", baseUrl() + "payresult/" + authKey);
            }
            default:
                return refuse("未知接口");
        }
    }

    private JSONObject sendCode(String phone) throws JSONException {
        if (phone == null || phone.isEmpty()) {
            return refuse("手机号不能为空");
        }
        if (byPhone.containsKey(phone)) {
            return refuse("手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return ok(new JSONObject());
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String phone = form.getOrDefault("tel", "");
        String code = codes.get(phone);
        if (code == null || !code.equals(form.get("code"))) {
            return refuse("验证码错误");
        }
        if (byPhone.containsKey(phone)) {
            return refuse("手机号已注册");
        }
        String token = form.get("token");
        Account account = token == null ? newAccount() : byToken.get(token);
        if (account == null) {
            return refuse("登录已失效");
        }
        codes.remove(phone);
        account.phone = phone;
        account.password = form.getOrDefault("pwd", "");
        byPhone.put(phone, account);
        return ok(user(account));
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(account.token, account);
        return account;
    }

    private static JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("uid", account.uid).put("token", account.token)
                .put("isbind", account.phone == null ? 0 : 1);
    }

    /** The birth date in an 18-character ID number, or null. */
    private static LocalDate birthDate(String personalId) {
        if (personalId.length() != 18) {
            return null;
        }
        try {
            return LocalDate.parse(personalId.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }
}
