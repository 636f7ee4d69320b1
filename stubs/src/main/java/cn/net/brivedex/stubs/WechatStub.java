package cn.net.brivedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the WeChat servers (mini program API, api.weixin.qq.com), a small JDK HttpServer
 * on 127.0.0.1. Point the parts at it with the system property {@code wechat.api.host}.
 * <p>
 * It registers the app credentials given to it, issues random access tokens that expire after
 * expires_in seconds, checks the token on each call, and answers the calls that the parts make:
 * <ul>
 * <li>GET /cgi-bin/token?grant_type=client_credential&amp;appid=..&amp;secret=..: a new token, or
 * errcode 40002 (grant_type), 40013 (unknown appid), 40125 (wrong secret);</li>
 * <li>POST /cgi-bin/wxaapp/createwxaqrcode, /wxa/getwxacode, /wxa/getwxacodeunlimit: a blank white
 * JPEG image of the asked width (430 when none is asked), or errcode 40001 for an invalid token;</li>
 * <li>POST /cgi-bin/soter/verify_signature: is_ok is true when json_signature is the Base64 of the
 * SHA-256 of json_string (UTF-8), else false (the real server checks a device key signature).</li>
 * </ul>
 * It also stands in for WeChat Work (qyapi.weixin.qq.com; system property {@code wechat.work.api.host}),
 * registering corp id and secret pairs (the address book's and each agent's):
 * <ul>
 * <li>GET /cgi-bin/gettoken?corpid=..&amp;corpsecret=..: a new token, or errcode 40013 (unknown
 * corpid), 40001 (wrong secret);</li>
 * <li>GET /cgi-bin/get_jsapi_ticket?access_token=.. and /cgi-bin/ticket/get?access_token=..&amp;type=agent_config:
 * a random ticket that expires after expires_in seconds, or errcode 41001 (missing token), 40014 (invalid token).</li>
 * </ul>
 * Run: {@code java -cp stubs.jar cn.net.brivedex.stubs.WechatStub PORT app:APPID:SECRET corp:CORPID:SECRET ...}
 */
public class WechatStub {

    private final HttpServer server;
    private final int expiresIn;
    /** appid -> secret */
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** corpid -> secrets */
    private final Map<String, Set<String>> corps = new ConcurrentHashMap<>();
    /** token -> expiry (epoch millis) */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public WechatStub(int port, int expiresIn) throws IOException {
        this.expiresIn = expiresIn;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/token", this::token);
        server.createContext("/cgi-bin/wxaapp/createwxaqrcode", this::qrCode);
        server.createContext("/wxa/getwxacode", this::qrCode);
        server.createContext("/wxa/getwxacodeunlimit", this::qrCode);
        server.createContext("/cgi-bin/soter/verify_signature", this::soterVerify);
        server.createContext("/cgi-bin/gettoken", this::workToken);
        server.createContext("/cgi-bin/get_jsapi_ticket", this::workTicket);
        server.createContext("/cgi-bin/ticket/get", this::workTicket);
    }

    public static void main(String[] args) throws IOException {
        WechatStub stub = new WechatStub(Integer.parseInt(args[0]), 7200);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":", 3);
            if ("app".equals(p[0])) {
                stub.registerApp(p[1], p[2]);
            } else if ("corp".equals(p[0])) {
                stub.registerCorp(p[1], p[2]);
            } else {
                throw new IllegalArgumentException("unknown registration: " + args[i]);
            }
        }
        stub.start();
        System.out.println("WeChat stub listening on " + stub.getHost());
    }

    public WechatStub registerApp(String appId, String secret) {
        apps.put(appId, secret);
        return this;
    }

    /** A WeChat Work corp id and one of its secrets; call once for each secret. */
    public WechatStub registerCorp(String corpId, String secret) {
        corps.computeIfAbsent(corpId, k -> ConcurrentHashMap.newKeySet()).add(secret);
        return this;
    }

    public WechatStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address to give as wechat.api.host, e.g. http://127.0.0.1:8099 */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A new random token, valid for expiresIn seconds. */
    public String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + expiresIn * 1000L);
        return token;
    }

    public boolean validToken(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String secret = apps.get(String.valueOf(q.get("appid")));
        if (!"client_credential".equals(q.get("grant_type"))) {
            json(ex, error(40002, "invalid grant_type"));
        } else if (secret == null) {
            json(ex, error(40013, "invalid appid"));
        } else if (!secret.equals(q.get("secret"))) {
            json(ex, error(40125, "invalid appsecret"));
        } else {
            json(ex, "{\"access_token\":\"" + newToken() + "\",\"expires_in\":" + expiresIn + "}");
        }
    }

    private void qrCode(HttpExchange ex) throws IOException {
        String body = body(ex);
        if (!validToken(query(ex).get("access_token"))) {
            json(ex, error(40001, "invalid credential, access_token is invalid or not latest"));
            return;
        }
        String w = field(body, "width");
        int width = w == null ? 430 : Integer.parseInt(w);
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, width);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        send(ex, "image/jpeg", out.toByteArray());
    }

    private void soterVerify(HttpExchange ex) throws IOException {
        String body = body(ex);
        if (!validToken(query(ex).get("access_token"))) {
            json(ex, error(40001, "invalid credential, access_token is invalid or not latest"));
            return;
        }
        String jsonString = field(body, "json_string");
        String signature = field(body, "json_signature");
        boolean ok = jsonString != null && sha256Base64(jsonString).equals(signature);
        json(ex, "{\"errcode\":0,\"errmsg\":\"ok\",\"is_ok\":" + ok + "}");
    }

    /** The signature rule of /cgi-bin/soter/verify_signature: Base64(SHA-256(UTF-8 bytes)). */
    public static String sha256Base64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void workToken(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Set<String> secrets = corps.get(String.valueOf(q.get("corpid")));
        if (secrets == null) {
            json(ex, error(40013, "invalid corpid"));
        } else if (!secrets.contains(String.valueOf(q.get("corpsecret")))) {
            json(ex, error(40001, "invalid secret"));
        } else {
            json(ex, "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + newToken() + "\",\"expires_in\":" + expiresIn + "}");
        }
    }

    private void workTicket(HttpExchange ex) throws IOException {
        String token = query(ex).get("access_token");
        if (token == null || token.isEmpty()) {
            json(ex, error(41001, "access_token missing"));
        } else if (!validToken(token)) {
            json(ex, error(40014, "invalid access_token"));
        } else {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            json(ex, "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + ticket + "\",\"expires_in\":" + expiresIn + "}");
        }
    }

    // helpers

    protected static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }

    protected static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    protected static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The value of a top-level string or number field of a flat JSON object, unescaped; null when absent. */
    protected static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        String s = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    protected static void json(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
