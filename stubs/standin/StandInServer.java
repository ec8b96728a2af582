// Stand-in for every server the app and its SDK talk to (platform API, cloud login, skin
// share, HTTP-DNS): one HTTP server on 127.0.0.1:18790 whose answers are computed from the request.
// Its content (menu items, messages, instructions...) comes from standin-data.json beside this file;
// a run may point -Dstandin.data at another file. It also serves requests sent to it as a proxy
// (absolute-form request lines), so plain-http hosts reach it through http.proxyHost/http.proxyPort.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18790;
    public static final String URL = "http://" + HOST + ":" + PORT;
    public static final String DATA_PROPERTY = "standin.data";
    private static final String DEFAULT_DATA = "stubs/standin/standin-data.json";

    /** One request as the server saw it. */
    public static class Request {
        public String method;
        public String path;
        public String host;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter from the query string or from a url-encoded body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : parseQuery(bodyText()).get(name);
        }
    }

    /** One answer. */
    public static class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(JSONObject json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Answer handle(Request request) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Every request served, newest last (tests read it). */
    public static final List<Request> REQUESTS = new ArrayList<>();
    private static HttpServer server;
    private static JSONObject data;

    static {
        // --- routes: skin share (app) ---
        // push stores the multipart field "skin" (a zip with at least one entry) under a new code;
        // pull answers the URL of a stored code's file on the host that was asked; file serves it.
        final Map<String, byte[]> skins = new HashMap<>();
        ROUTES.put("/open/api/share/skin/push", request -> {
            byte[] zip = multipartField(request, "skin");
            int entries = 0;
            if (zip != null) {
                try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
                    while (in.getNextEntry() != null) {
                        entries++;
                    }
                }
            }
            if (entries == 0) {
                return Answer.json(new JSONObject().put("msg", zip == null ? "no skin field" : "empty skin"));
            }
            synchronized (skins) {
                String code = String.format("%06d", 100001 + skins.size());
                skins.put(code, zip);
                return Answer.json(new JSONObject().put("msg", "OK").put("data", new JSONObject().put("code", code)));
            }
        });
        ROUTES.put("/open/api/share/skin/pull", request -> {
            String code = request.param("code");
            synchronized (skins) {
                if (!skins.containsKey(code)) {
                    return new Answer(404, "text/plain", ("no skin for code " + code).getBytes(StandardCharsets.UTF_8));
                }
            }
            String url = "http://" + request.host + "/open/api/share/skin/file?code=" + code;
            return Answer.json(new JSONObject().put("msg", "OK").put("data", new JSONObject().put("url", url)));
        });
        ROUTES.put("/open/api/share/skin/file", request -> {
            byte[] zip;
            synchronized (skins) {
                zip = skins.get(request.param("code"));
            }
            return zip == null
                    ? new Answer(404, "text/plain", ("no skin for code " + request.param("code")).getBytes(StandardCharsets.UTF_8))
                    : new Answer(200, "application/zip", zip);
        });

        // --- routes: login (guest, WX, cloud) ---
        // Guest login: without an openid a new guest account is issued (first=1); a known openid
        // is verified and gets a new open key (first=0); an unknown one is refused. The
        // anti-addiction rules of the reply come from the data's "guest" object.
        final Map<String, JSONObject> guests = new HashMap<>();
        ROUTES.put("/auth/guest_verify_login", request -> {
            String openId = request.param("openid");
            JSONObject account;
            int first = 0;
            synchronized (guests) {
                if (openId == null || openId.isEmpty()) {
                    openId = "G" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
                    String regChannel = request.param("regChannel");
                    account = new JSONObject().put("openid", openId).put("pf", "desktop_m_guest-2001-android-" + request.param("channel"))
                            .put("regChannel", regChannel == null || regChannel.isEmpty() ? "00000000" : regChannel);
                    guests.put(openId, account);
                    first = 1;
                } else {
                    account = guests.get(openId);
                }
            }
            if (account == null) {
                return Answer.json(new JSONObject().put("ret", 1).put("errcode", 100105).put("msg", "unknown guest " + openId));
            }
            JSONObject rules = data.optJSONObject("guest");
            return Answer.json(new JSONObject().put("ret", 0).put("msg", "success").put("first", first)
                    .put("openid", openId).put("openkey", java.util.UUID.randomUUID().toString().replace("-", ""))
                    .put("pf", account.getString("pf")).put("pfKey", Integer.toHexString(account.getString("pf").hashCode()))
                    .put("regChannel", account.getString("regChannel"))
                    .put("judgeLoginData", rules == null ? "" : rules.optString("judgeLoginData"))
                    .put("visitorLoginData", rules == null ? "" : rules.optString("visitorLoginData")));
        });

        // WX token check: the WX accounts the server knows are the data's "wx.accounts" (openid,
        // atk, rtk, nick_name). The refresh token must be the account's. With isCheckATK=1 the
        // access token the server holds, while valid, is confirmed (checkTokenFlag 1); otherwise a
        // new one is issued for 7200 s (checkTokenFlag 0). The anti-addiction rules of the reply
        // come from the data's "wx" object, as the guest's do from "guest".
        final Map<String, JSONObject> wxAccounts = new HashMap<>();
        ROUTES.put("/auth/wx_verify_login", request -> {
            String openId = request.param("openid");
            long now = System.currentTimeMillis() / 1000;
            JSONObject wx = data.optJSONObject("wx");
            JSONObject account;
            synchronized (wxAccounts) {
                account = wxAccounts.get(openId);
                org.json.JSONArray known = wx == null ? null : wx.optJSONArray("accounts");
                for (int i = 0; account == null && known != null && i < known.length(); i++) {
                    if (known.getJSONObject(i).optString("openid").equals(openId)) {
                        account = new JSONObject(known.getJSONObject(i).toString()).put("expire_at", now + 7200);
                        wxAccounts.put(openId, account);
                    }
                }
                if (account == null || !account.optString("rtk").equals(request.param("rtk"))) {
                    return Answer.json(new JSONObject().put("ret", 1).put("errcode", 100105)
                            .put("msg", account == null ? "unknown wx account " + openId : "refresh token not valid"));
                }
                boolean valid = "1".equals(request.param("isCheckATK")) && account.optString("atk").equals(request.param("atk"))
                        && now < account.getLong("expire_at");
                if (!valid) {
                    account.put("atk", "WXATK" + java.util.UUID.randomUUID().toString().replace("-", "")).put("expire_at", now + 7200);
                }
                String regChannel = request.param("regChannel");
                String pf = request.param("platform") + "-2001-android-" + request.param("channel");
                return Answer.json(new JSONObject().put("ret", 0).put("msg", "success").put("atk", account.getString("atk"))
                        .put("atk_expire", account.getLong("expire_at") - now).put("first", 0).put("openid", openId)
                        .put("rtk", account.getString("rtk")).put("regChannel", regChannel == null || regChannel.isEmpty() ? "00000000" : regChannel)
                        .put("pfKey", Integer.toHexString(pf.hashCode())).put("pf", pf).put("nick_name", account.optString("nick_name"))
                        .put("checkTokenFlag", valid ? 1 : 0)
                        .put("judgeLoginData", wx == null ? "" : wx.optString("judgeLoginData"))
                        .put("visitorLoginData", wx == null ? "" : wx.optString("visitorLoginData")));
            }
        });

        // Cloud free-login check: g_token must be the timestamp's hash by the client's formula
        // (each decimal digit minus 48, folded as hash * 33 + term from 5381, sign bit cleared),
        // and the body's cloudUserID and cloudToken a pair of the data's "cloud.accounts". The pf
        // and pfkey of the reply are made from the request.
        ROUTES.put("/cmd/CloudCheckLogin", request -> {
            JSONObject body = new JSONObject(request.bodyText());
            String timestamp = request.param("timestamp");
            int hash = 5381;
            for (int i = 0; timestamp != null && i < timestamp.length(); i++) {
                hash += (hash << 5) + (Character.digit(timestamp.charAt(i), 10) - 48);
            }
            String error = null;
            if (timestamp == null || !String.valueOf(hash & Integer.MAX_VALUE).equals(request.param("g_token"))) {
                error = "g_token does not match the timestamp";
            } else {
                JSONObject cloud = data.optJSONObject("cloud");
                org.json.JSONArray known = cloud == null ? null : cloud.optJSONArray("accounts");
                error = "cloud login not valid for " + body.optString("cloudUserID");
                for (int i = 0; known != null && i < known.length(); i++) {
                    JSONObject account = known.getJSONObject(i);
                    if (account.optString("cloudUserID").equals(body.optString("cloudUserID"))
                            && account.optString("cloudToken").equals(body.optString("cloudToken"))) {
                        error = null;
                    }
                }
            }
            int code = error == null ? 0 : 1;
            JSONObject result = new JSONObject().put("ret", code).put("errmsg", error == null ? "" : error);
            if (error == null) {
                String pf = body.optString("platform") + "-2001-android-" + body.optString("channel");
                result.put("pf", pf).put("pfkey", Integer.toHexString((pf + body.optString("cloudUserID")).hashCode()));
            }
            return Answer.json(new JSONObject().put("ret", code).put("code", code).put("errmsg", result.getString("errmsg")).put("data", result));
        });

        // --- routes: anti-addiction ---
        // The game's execution of an instruction (rule, trace id, time): kept in REQUESTS.
        ROUTES.put("/hope/reportExecute", request -> Answer.json(new JSONObject().put("ret", 0)
                .put("msg", "executed " + request.param("ruleName") + " at " + request.param("execTime"))));

        // --- routes: icon, menus, message box, share ---
        // Assistant menu: one path, the command in "cmd" picks its handler. get_menu answers the
        // data's "icon" object (static settings, menu_list, yyb_pic_url) as data.static, with its
        // picture and page paths made into URLs on the host that was asked; without that object the
        // app has no menu (ret 1).
        final Map<String, Route> menuCommands = new HashMap<>();
        menuCommands.put("get_menu", request -> {
            JSONObject icon = data.optJSONObject("icon");
            if (icon == null) {
                return Answer.json(new JSONObject().put("ret", 1).put("msg", "no assistant menu for this app"));
            }
            JSONObject settings = new JSONObject(icon.toString());
            String base = "http://" + request.host;
            absolute(settings, base, "yyb_pic_url");
            org.json.JSONArray items = settings.optJSONArray("menu_list");
            for (int i = 0; items != null && i < items.length(); i++) {
                absolute(items.getJSONObject(i), base, "pic_url", "click_pic_url", "jmp_url");
            }
            return Answer.json(new JSONObject().put("ret", 0).put("msg", "success")
                    .put("data", new JSONObject().put("static", settings)));
        });
        ROUTES.put("/icon/myapp_game_assist_menu", request -> {
            Route command = menuCommands.get(request.param("cmd"));
            return command != null ? command.handle(request)
                    : Answer.json(new JSONObject().put("ret", 1).put("msg", "unknown cmd " + request.param("cmd")));
        });
        // A menu item's page: the item of the data's menu_list named by uniq_id, with its title.
        ROUTES.put("/icon/page", request -> {
            org.json.JSONArray items = data.has("icon") ? data.getJSONObject("icon").optJSONArray("menu_list") : null;
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.getJSONObject(i).optString("uniq_id").equals(request.param("uniq_id"))) {
                    String html = "<html><body><h1>" + items.getJSONObject(i).optString("title") + "</h1></body></html>";
                    return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new Answer(404, "text/plain", ("no page " + request.param("uniq_id")).getBytes(StandardCharsets.UTF_8));
        });
        // Immersive icon menu (cmd=get_game_menu): for a request with an openid and an access token,
        // the data's "gameMenu" items; without them ret 1.
        menuCommands.put("get_game_menu", request -> {
            String openId = request.param("openid");
            String token = request.param("access_token");
            if (openId == null || openId.isEmpty() || token == null || token.isEmpty()) {
                return Answer.json(new JSONObject().put("ret", 1).put("errcode", 100105).put("msg", "no user or token"));
            }
            JSONObject menu = data.optJSONObject("gameMenu");
            return Answer.json(new JSONObject().put("ret", 0).put("msg", "success").put("data", new JSONObject()
                    .put("menu_list", menu == null ? new org.json.JSONArray() : menu.optJSONArray("menu_list"))));
        });

        // Message box: the messages listed in the data's "msgbox" object under the scene asked
        // (login, afterpay, afterpayFailed), less those whose end_time (seconds) has passed and
        // those whose message_id stands whole in msg_list (the ids, joined by "_", that the client
        // has shown as often as it may), with the object's pay_data. A bg_pic_url that is a path
        // is given the host asked.
        ROUTES.put("/msg/msg_push", request -> {
            JSONObject box = data.has("msgbox") ? data.getJSONObject("msgbox") : new JSONObject();
            org.json.JSONArray listed = box.optJSONArray(String.valueOf(request.param("scene")));
            String used = "_" + request.param("msg_list") + "_";
            long now = System.currentTimeMillis() / 1000;
            org.json.JSONArray messages = new org.json.JSONArray();
            for (int i = 0; listed != null && i < listed.length(); i++) {
                JSONObject message = new JSONObject(listed.getJSONObject(i).toString());
                if (message.optLong("end_time", Long.MAX_VALUE) > now && !used.contains("_" + message.optString("message_id") + "_")) {
                    if (message.optString("bg_pic_url").startsWith("/")) {
                        message.put("bg_pic_url", "http://" + request.host + message.getString("bg_pic_url"));
                    }
                    messages.put(message);
                }
            }
            JSONObject reply = new JSONObject().put("ret", 0).put("msg", "success").put("data", messages.toString());
            return Answer.json(box.has("pay_data") ? reply.put("pay_data", box.getJSONObject("pay_data")) : reply);
        });
        // A plain PNG of one colour (banner, icon and menu pictures): color RRGGBB, w and h in pixels
        // (64 each when not given).
        Route plainPicture = request -> {
            int width = request.param("w") == null ? 64 : Integer.parseInt(request.param("w"));
            int height = request.param("h") == null ? 64 : Integer.parseInt(request.param("h"));
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            java.util.Arrays.fill(pixels, Integer.parseInt(request.param("color"), 16));
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return new Answer(200, "image/png", png.toByteArray());
        };
        ROUTES.put("/msg/pic", plainPicture);
        ROUTES.put("/icon/image", plainPicture);
        // Screenshot share: POST /share/share_info with a PNG body stores it under its MD5 and
        // answers icon_url, where /share/image serves it. A body that is not a PNG, or is longer than
        // the data's "share.max_bytes", is refused (ret 1).
        final Map<String, byte[]> shared = new HashMap<>();
        ROUTES.put("/share/share_info", request -> {
            byte[] png = request.body;
            long max = data.has("share") ? data.getJSONObject("share").optLong("max_bytes", Long.MAX_VALUE) : Long.MAX_VALUE;
            if (png.length < 8 || !new String(png, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG") || png.length > max) {
                return Answer.json(new JSONObject().put("ret", 1).put("errcode", 100105)
                        .put("msg", png.length > max ? "image larger than " + max + " bytes" : "not a PNG image"));
            }
            String id = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(png)).toString(16);
            synchronized (shared) {
                shared.put(id, png);
            }
            return Answer.json(new JSONObject().put("ret", 0).put("msg", "success")
                    .put("icon_url", "http://" + request.host + "/share/image?id=" + id));
        });
        ROUTES.put("/share/image", request -> {
            byte[] png;
            synchronized (shared) {
                png = shared.get(request.param("id"));
            }
            return png == null ? new Answer(404, "text/plain", ("no image " + request.param("id")).getBytes(StandardCharsets.UTF_8))
                    : new Answer(200, "image/png", png);
        });

        // --- routes: HTTP-DNS ---
        // GET /d?dn=<name>&type=A|AAAA: the name's addresses of that family, resolved on this machine,
        // and the TTL (seconds) from the data's "httpdns". A name listed in "httpdns.hosts" stands for
        // the names or addresses listed there.
        ROUTES.put("/d", request -> {
            String name = request.param("dn");
            if (name == null || name.isEmpty()) {
                return new Answer(400, "text/plain", "no dn".getBytes(StandardCharsets.UTF_8));
            }
            JSONObject dns = data.has("httpdns") ? data.getJSONObject("httpdns") : new JSONObject();
            org.json.JSONArray listed = dns.has("hosts") ? dns.getJSONObject("hosts").optJSONArray(name) : null;
            List<String> targets = new ArrayList<>();
            for (int i = 0; listed != null && i < listed.length(); i++) {
                targets.add(listed.getString(i));
            }
            if (listed == null) {
                targets.add(name);
            }
            boolean ipv6 = "AAAA".equals(request.param("type"));
            org.json.JSONArray ips = new org.json.JSONArray();
            for (String target : targets) {
                try {
                    for (java.net.InetAddress address : java.net.InetAddress.getAllByName(target)) {
                        if ((address instanceof java.net.Inet6Address) == ipv6) {
                            ips.put(address.getHostAddress());
                        }
                    }
                } catch (java.net.UnknownHostException e) {
                    // not known on this machine: no address
                }
            }
            return Answer.json(new JSONObject().put("ips", ips).put("ttl", dns.optLong("ttl", 600)));
        });

    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            data = loadData();
            server = bind();
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start on " + URL, e);
        }
    }

    /** Waits up to a minute for the port while another run on this machine holds it. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            } catch (java.net.BindException e) {
                if (attempt >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on " + URL);
    }

    /** The content of the data file (a fresh copy is read at each start). */
    public static JSONObject data() {
        return data;
    }

    private static JSONObject loadData() throws IOException {
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + path, e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = read(exchange);
            synchronized (REQUESTS) {
                REQUESTS.add(request);
            }
            Route route = ROUTES.get(request.path);
            answer = route == null
                    ? new Answer(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8))
                    : route.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.host = exchange.getRequestURI().getHost() != null
                ? exchange.getRequestURI().getHost() : exchange.getRequestHeaders().getFirst("Host");
        request.query = parseQuery(exchange.getRequestURI().getRawQuery());
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            request.body = out.toByteArray();
        }
        return request;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Makes the named values that are paths ("/...") into URLs on base. */
    static void absolute(JSONObject object, String base, String... names) throws org.json.JSONException {
        for (String name : names) {
            String value = object.optString(name);
            if (value.startsWith("/")) {
                object.put(name, base + value);
            }
        }
    }

    /** The bytes of one field of a multipart/form-data body, or null when it is absent. */
    static byte[] multipartField(Request request, String name) {
        String type = request.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + name + "\"")) {
                return part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
