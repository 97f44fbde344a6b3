// Stand-in for the servers the app names, which cannot be reached here: the /web22/ app server
// (accounts.example, app-server.example, shop.example, server.example, service.example: register,
// query_user_info, delete_account, place_an_order, place_native_order, query_order, close_order),
// cdn.appconfig.example/config.json, app-content.example/etyy_vip_interest.json, the legal pages
// on docs.example, WeChat's API on api.weixin.qq.com (cgi-bin/token, cgi-bin/ticket/getticket,
// sns/oauth2/access_token) and the time source time.example. It is an HTTP proxy: runs point the
// JVM's http(s).proxyHost/Port at it (useAsProxy) so the app's URLs stay as written; HTTPS comes as
// CONNECT and is answered with the certificate in standin.p12 (next to this file), which names
// those hosts. State (users, orders) is kept in memory from the requests. Billing answers unpaid:
// no order is paid and vip_period_ot_validity stays 0 unless a test calls markOrderPaid/setVipDays.
package server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer implements Closeable {
    public static final String KEYSTORE_PASSWORD = "standin";
    public static final String DEFAULT_CONFIG = "{\"version\":1,\"official\":\"11111110\",\"hw\":\"11111110\","
            + "\"vivo\":\"11111110\",\"wechat\":0,\"addqq\":0,\"hwad\":0,\"othersad\":0,\"qd\":\"a#666#b#666#c\"}";
    private static final Set<String> APP_HOSTS = Set.of("accounts.example", "app-server.example",
            "shop.example", "server.example", "service.example");
    private static final Set<String> HOSTS = Set.of("cdn.appconfig.example", "app-content.example",
            "docs.example", "time.example", "api.weixin.qq.com", "accounts.example", "app-server.example",
            "shop.example", "server.example", "service.example");
    private static final Set<String> DOCS = Set.of("/pay_yszc.html", "/etzjyey_pay_yszc.html", "/new_yhxy.html",
            "/study_pay.html", "/user_privacy.html", "/ysjgrxxqd.html", "/gxqd.html");

    private static final class Order {
        final String userId, price;
        String state = "open"; // open, closed, paid
        Order(String userId, String price) { this.userId = userId; this.price = price; }
    }

    private final ServerSocket listener;
    private final SSLContext serverTls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Integer> users = new LinkedHashMap<>(); // user_id -> VIP days left
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean configAvailable = true, tokenAvailable = true, offline;
    private volatile String configJson = DEFAULT_CONFIG, date;
    private volatile Integer registerCode;
    private volatile String lastOrder;

    private StandInServer(int port) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeyStore(), KEYSTORE_PASSWORD.toCharArray());
        // The first provider's TLS (Conscrypt under Robolectric, whose EC parameters break SunJSSE).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        serverTls = tls;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a stand-in on any free local port. */
    public static StandInServer start() { return start(0); }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public int port() { return listener.getLocalPort(); }

    /** Points this JVM's proxy settings at this server and makes its certificate trusted. */
    public StandInServer useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keystoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext client = clientContext();
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return this;
    }

    /** An SSLContext that trusts the stand-in certificate. */
    public static SSLContext clientContext() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadKeyStore());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** stubs/server/standin.p12: -Dstandin.keystore, else found from the working directory upwards. */
    public static File keystoreFile() {
        String set = System.getProperty("standin.keystore");
        if (set != null) return new File(set);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/standin.p12");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/standin.p12 not found (set -Dstandin.keystore)");
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile())) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    @Override
    public void close() {
        String port = String.valueOf(port());
        for (String k : new String[]{"http", "https"}) {
            if (port.equals(System.getProperty(k + ".proxyPort"))) {
                System.clearProperty(k + ".proxyHost");
                System.clearProperty(k + ".proxyPort");
            }
        }
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    // ---- what tests may set or read ----

    /** Creates the user if needed and sets its VIP days (user_id as the app sends it: pref OPEN_ID). */
    public synchronized void setVipDays(String userId, int days) { users.put(userId, days); }

    public synchronized boolean hasUser(String userId) { return users.containsKey(userId); }

    public synchronized void markOrderPaid(String order) {
        Order o = orders.get(order);
        if (o == null) throw new IllegalArgumentException("no order " + order);
        o.state = "paid";
    }

    /** "open", "closed", "paid", or null for an unknown order. */
    public synchronized String orderState(String order) {
        Order o = orders.get(order);
        return o == null ? null : o.state;
    }

    /** The last order number handed out, or null. */
    public String lastOrder() { return lastOrder; }

    /** false: config.json answers 500. */
    public void setConfigAvailable(boolean available) { configAvailable = available; }

    /** The config.json body; null restores DEFAULT_CONFIG. */
    public void setConfigJson(String json) { configJson = json == null ? DEFAULT_CONFIG : json; }

    /** false: WeChat's token and ticket answer an errcode without access_token / ticket. */
    public void setTokenAvailable(boolean available) { tokenAvailable = available; }

    /** A fixed code for /web22/register (e.g. 3 failed, 4 error) that creates no user; null = normal. */
    public void setRegisterCode(Integer code) { registerCode = code; }

    /** true: every connection is closed unanswered, as if the network were down. */
    public void setOffline(boolean value) { offline = value; }

    /** The "yyyy-MM-dd" the time source answers; null = today. */
    public void setDate(String yyyyMMdd) { date = yyyyMMdd; }

    /** Requests served so far, as "METHOD host/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- proxy and HTTP ----

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                pool.execute(() -> handle(s));
            } catch (Exception e) {
                if (listener.isClosed()) return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            if (offline) return;
            s.setSoTimeout(30000);
            Map<String, String> head = new HashMap<>();
            String[] line = readHead(s.getInputStream(), head);
            if (line == null) return;
            if ("CONNECT".equals(line[0])) {
                int colon = line[1].lastIndexOf(':');
                String host = (colon < 0 ? line[1] : line[1].substring(0, colon)).toLowerCase(Locale.ROOT);
                if (!HOSTS.contains(host)) {
                    write(s.getOutputStream(), 502, "text/plain", "unknown host " + host);
                    return;
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                try (SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    Map<String, String> inner = new HashMap<>();
                    String[] req = readHead(tls.getInputStream(), inner);
                    if (req != null) serve(host, req[0], req[1], inner, tls.getInputStream(), tls.getOutputStream());
                }
            } else {
                String host;
                String target = line[1];
                if (target.startsWith("http://")) {
                    URI uri = URI.create(target);
                    host = uri.getHost();
                    target = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                } else {
                    host = head.getOrDefault("host", "").replaceAll(":\\d+$", "");
                }
                serve(host.toLowerCase(Locale.ROOT), line[0], target, head, s.getInputStream(), s.getOutputStream());
            }
        } catch (Exception ignored) {
            // the client sees the connection end
        }
    }

    /** Reads the request line and headers byte by byte (nothing beyond them is consumed). */
    private static String[] readHead(InputStream in, Map<String, String> headers) throws IOException {
        String first = readLine(in);
        if (first == null || first.isEmpty()) return null;
        String[] parts = first.split(" ");
        if (parts.length < 2) return null;
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        return parts;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> head) throws IOException {
        if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            while (true) { // trailers
                String t = readLine(in);
                if (t == null || t.isEmpty()) break;
            }
            return b.toByteArray();
        }
        String len = head.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }

    private void serve(String host, String method, String target, Map<String, String> head,
                       InputStream in, OutputStream out) throws IOException {
        byte[] body = readBody(in, head);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        if (q >= 0) parseForm(target.substring(q + 1), params);
        if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), params);
        requests.add(method + " " + host + target);
        String[] r = HOSTS.contains(host) ? route(host, path, params) : new String[]{"502", "text/plain", "unknown host " + host};
        write(out, Integer.parseInt(r[0]), r[1], r[2]);
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void write(OutputStream out, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 500 ? "Internal Server Error" : "Bad Gateway";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "; charset=utf-8\r\n"
                + "Content-Length: " + b.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    // ---- what each host serves ----

    private static String[] json(String body) { return new String[]{"200", "application/json", body}; }

    private static final String[] NOT_FOUND = {"404", "text/plain", "not found"};

    private String[] route(String host, String path, Map<String, String> p) {
        switch (host) {
            case "cdn.appconfig.example":
                if (!path.equals("/config.json")) return NOT_FOUND;
                return configAvailable ? json(configJson) : new String[]{"500", "text/plain", "config unavailable"};
            case "app-content.example":
                if (!path.equals("/etyy_vip_interest.json")) return NOT_FOUND;
                return json("{\"vip_interest\":[{\"interest\":\"<b>全部功能</b>：解锁所有学习内容\"},"
                        + "{\"interest\":\"<b>免广告</b>：学习时不显示广告\"},"
                        + "{\"interest\":\"<b>学习交流群</b>：加入会员QQ群\"},"
                        + "{\"interest\":\"<b>专属客服</b>：会员专属客服\"}]}");
            case "docs.example":
                if (!DOCS.contains(path)) return NOT_FOUND;
                return new String[]{"200", "text/html", "<html><head><title>" + path.substring(1)
                        + "</title></head><body><h1>" + path.substring(1) + "</h1><p>Stand-in page.</p></body></html>"};
            case "time.example":
                if (!path.equals("/")) return NOT_FOUND;
                String d = date;
                return new String[]{"200", "text/plain", d != null ? d : LocalDate.now().toString()};
            case "api.weixin.qq.com":
                return wechat(path, p);
            default:
                return APP_HOSTS.contains(host) && path.startsWith("/web22/") ? web22(path.substring(7), p) : NOT_FOUND;
        }
    }

    private String[] wechat(String path, Map<String, String> p) {
        switch (path) {
            // Hands out a new token whenever tokenAvailable is set, without reading appid, secret
            // or grant_type; WeChat's real endpoint checks the app's credentials before issuing
            // one.
            case "/cgi-bin/token":
                return json(tokenAvailable ? "{\"access_token\":\"standin-token-" + sequence.incrementAndGet()
                        + "\",\"expires_in\":7200}" : "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}");
            case "/cgi-bin/ticket/getticket":
                // Only checks that access_token is present and non-empty, not that it was issued
                // here or is still within expires_in; WeChat rejects tokens it did not issue or
                // that have expired.
                return json(tokenAvailable && !p.getOrDefault("access_token", "").isEmpty()
                        ? "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"standin-ticket-" + sequence.incrementAndGet()
                        + "\",\"expires_in\":7200}" : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
            case "/sns/oauth2/access_token":
                // Accepts any non-empty code any number of times and builds the openid from it, so
                // code "code-abc" gives openid "openid-code-abc"; WeChat accepts a code once and
                // checks appid and secret.
                String code = p.getOrDefault("code", "");
                if (code.isEmpty()) return json("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                return json("{\"access_token\":\"standin-user-token\",\"expires_in\":7200,"
                        + "\"refresh_token\":\"standin-refresh\",\"openid\":\"openid-" + code
                        + "\",\"scope\":\"snsapi_userinfo\"}");
            default:
                return NOT_FOUND;
        }
    }

    private synchronized String[] web22(String name, Map<String, String> p) {
        String userId = p.getOrDefault("user_id", "");
        String orderNo = p.getOrDefault("vip_order", "");
        Order order = orders.get(orderNo);
        switch (name) {
            case "register": // 1 logged in, 2 registered, 3 failed
                if (registerCode != null) return code(registerCode);
                if (userId.isEmpty()) return code(3);
                if (users.containsKey(userId)) return code(1);
                users.put(userId, 0);
                return code(2);
            case "query_user_info": // 4 + userInfo (a JSON string), 5 unknown user
                if (!users.containsKey(userId)) return code(5);
                String info = "{\"user_id\":\"" + esc(userId) + "\",\"vip_period_ot_validity\":" + users.get(userId) + "}";
                return json("{\"code\":4,\"userInfo\":\"" + esc(info) + "\"}");
            case "delete_account": // 4 deleted, 5 unknown user
                return code(users.remove(userId) != null ? 4 : 5);
            case "place_an_order":
            case "place_native_order": // 6 placed, 7 unknown user, 106 an open order exists
                if (!users.containsKey(userId)) return json("{\"code\":7,\"userInfo\":{}}");
                for (Map.Entry<String, Order> e : orders.entrySet()) {
                    if (e.getValue().userId.equals(userId) && e.getValue().state.equals("open")) {
                        return json("{\"code\":106,\"userInfo\":{\"vip_order\":\"" + e.getKey() + "\"}}");
                    }
                }
                String no = "standin" + System.currentTimeMillis() + sequence.incrementAndGet();
                orders.put(no, new Order(userId, p.getOrDefault("vip_price", "")));
                lastOrder = no;
                if (name.equals("place_native_order")) {
                    return json("{\"code\":6,\"userInfo\":{\"code_url\":\"weixin://wxpay/bizpayurl?pr=" + no
                            + "\",\"vip_order\":\"" + no + "\"}}");
                }
                return json("{\"code\":6,\"userInfo\":{\"appid\":\"" + esc(p.getOrDefault("wx_app_id", ""))
                        + "\",\"partnerid\":\"1900000000\",\"prepayid\":\"wx" + no + "\",\"packageStr\":\"Sign=WXPay\","
                        + "\"noncestr\":\"" + Integer.toHexString(no.hashCode()) + "\",\"timestamp\":\""
                        + System.currentTimeMillis() / 1000 + "\",\"sign\":\"STANDIN\",\"vip_order\":\"" + no + "\"}}");
            case "query_order": // 8 paid, 9 not paid, 10 no such order
                return code(order == null ? 10 : order.state.equals("paid") ? 8 : 9);
            case "close_order": // 10 no such order, 11 closed, 12 cannot close (paid)
                if (order == null) return code(10);
                if (order.state.equals("paid")) return code(12);
                order.state = "closed";
                return code(11);
            default:
                return NOT_FOUND;
        }
    }

    private static String[] code(int code) { return json("{\"code\":" + code + "}"); }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
}
