// Stand-in for the app's platform backend, which can't be had: a small HTTPS server on 127.0.0.1
// that answers the app's API calls from the data file (stubs/backend/data.json).
package de.vallador.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    private static final String AUTH_SCHEME = "CBG3APP ";
    private static final String FILES_PREFIX = "/files/";
    /** The platform's scripts, on its host, e.g. "/js/app.min.js", also from the data's files. */
    private static final String SCRIPTS_PREFIX = "/js/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpsServer server;
    private final ExecutorService executor;
    /** Path → handler, e.g. "/api/coupons/user". */
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> preferences = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** The Compose app's sessions: issued bearer tokens and refresh tokens → user. */
    private final Map<String, JsonObject> bearerTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refreshTokens = new ConcurrentHashMap<>();
    /** When each issued bearer token expires (epoch seconds, on this server's clock). */
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    /** The language that each user's web session last asked for. */
    private final Map<String, String> webLanguages = new ConcurrentHashMap<>();

    private interface Handler {
        Reply handle(Call call);
    }

    /** signed: the request must carry a valid Authorization signature of a known user. */
    private record Route(String method, boolean signed, Handler handler) {
    }

    /** One request: its exchange, raw body and, for signed routes, the user from the data file. */
    private record Call(HttpExchange exchange, byte[] body, JsonObject user) {
    }

    private record Reply(int status, String contentType, byte[] bytes) {
    }

    private BackendStandIn(JsonObject data, HttpsServer server, ExecutorService executor) {
        this.data = data;
        this.server = server;
        this.executor = executor;

        routes.put("/api/platform/get", new Route("POST", false, this::getPlatform));
        routes.put("/api/coupons/user", new Route("POST", true, this::userCoupons));
        routes.put("/api/bookmarks", new Route("POST", true, this::bookmarks));
        routes.put("/api/locations", new Route("POST", true, this::locations));
        routes.put("/api/preferences/set", new Route("POST", true, this::setPreferences));
        routes.put("/api/scanner/check-url", new Route("POST", false, this::checkUrl));
        // the Compose app's shared module (PlatformApi)
        routes.put("/api/platform/find", new Route("GET", false, this::findPlatforms));
        routes.put("/api/platform/info", new Route("POST", false, this::platformInfo));
        routes.put("/api/platform/design", new Route("POST", false, this::platformDesign));
        routes.put("/api/platform/texts", new Route("POST", false, call -> platformPart(call, "texts")));
        routes.put("/api/platform/teaser-brands", new Route("POST", false, call -> platformPart(call, "brands")));
        routes.put("/api/platform/categories", new Route("GET", false, this::categories));
        routes.put("/api/login", new Route("POST", false, this::login));
        routes.put("/api/web-cookie", new Route("POST", false, this::webCookie));
        routes.put("/api/token/refresh", new Route("POST", false, this::refreshToken));
        routes.put("/api/token/invalidate", new Route("POST", false, this::invalidateToken));
        // the login screen: SAML login, and the consent form that the platform hosts take
        routes.put("/api/saml/login", new Route("POST", false, this::loginSaml));
        routes.put("POST /", new Route("POST", false, this::acceptConsent));
        // the platform's own pages, on its host, for the web session (the settings' language)
        routes.put("GET /", new Route("GET", false, this::platformHome));
    }

    /**
     * Starts the server on 127.0.0.1. Port 0 picks a free port. The PKCS12 key store holds the
     * server's key entry; the password opens both the store and the key.
     */
    public static BackendStandIn start(int port, Path dataFile, Path keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);

        BackendStandIn backend = new BackendStandIn(data, server, executor);
        server.createContext("/", backend::dispatch);
        server.start();
        backend.startPlatformProxy();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        closeQuietly(platformProxy);
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last body that /api/preferences/set stored for the user, or null. */
    public JsonObject savedPreferences(String userHash) {
        JsonObject saved = preferences.get(userHash);
        return saved == null ? null : saved.deepCopy();
    }

    /** How many requests reached the path, e.g. "/files/lindgruen.css" or "/api/coupons/user". */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            send(exchange, route(exchange, body));
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();

        if (path.startsWith(FILES_PREFIX) || path.startsWith(SCRIPTS_PREFIX)) {
            if (!method.equals("GET")) {
                return error(405, "method not allowed");
            }
            return file(path.substring(path.indexOf('/', 1) + 1));
        }

        Route route = routes.getOrDefault(method + " " + path, routes.get(path));
        if (route == null) {
            return error(404, "not found");
        }
        if (!route.method().equals(method)) {
            return error(405, "method not allowed");
        }
        JsonObject user = null;
        if (route.signed()) {
            user = signedUser(exchange, body);
            if (user == null) {
                return error(401, "unauthorized");
            }
        }
        return route.handler().handle(new Call(exchange, body, user));
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.bytes().length == 0 ? -1 : reply.bytes().length);
        if (reply.bytes().length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes());
            }
        }
    }

    // ---- signature ----

    /**
     * Returns the user named in "Authorization: CBG3APP <userHash>:<hex>" when hex is the HMAC-SHA256
     * (key: the user's login token) of "<METHOD> http://<host><path>[?<query>] HTTP/1.1" followed by
     * the body; null otherwise. A fragment never reaches the server, so none is signed here.
     */
    private JsonObject signedUser(HttpExchange exchange, byte[] body) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith(AUTH_SCHEME)) {
            return null;
        }
        String credentials = header.substring(AUTH_SCHEME.length());
        int colon = credentials.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        JsonObject user = findUser(credentials.substring(0, colon));
        if (user == null) {
            return null;
        }
        String given = credentials.substring(colon + 1);

        String rawQuery = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestMethod().toUpperCase(Locale.ROOT)
                + " http://" + hostWithoutPort(exchange.getRequestHeaders().getFirst("Host"))
                + exchange.getRequestURI().getRawPath()
                + (rawQuery == null || rawQuery.isEmpty() ? "" : "?" + rawQuery)
                + " HTTP/1.1";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(user.get("loginToken").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(line.getBytes(StandardCharsets.UTF_8));
            mac.update(body);
            byte[] expected = HexFormat.of().formatHex(mac.doFinal()).getBytes(StandardCharsets.US_ASCII);
            return MessageDigest.isEqual(expected, given.getBytes(StandardCharsets.US_ASCII)) ? user : null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static String hostWithoutPort(String hostHeader) {
        if (hostHeader == null) {
            return "";
        }
        if (hostHeader.startsWith("[")) {
            int end = hostHeader.indexOf(']');
            return end < 0 ? hostHeader : hostHeader.substring(1, end);
        }
        int colon = hostHeader.indexOf(':');
        return colon < 0 ? hostHeader : hostHeader.substring(0, colon);
    }

    private JsonObject findUser(String userHash) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userHash").getAsString().equals(userHash)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- handlers ----

    private Reply getPlatform(Call call) {
        String host = stringField(call.body(), "url");
        if (host == null) {
            return error(400, "missing url");
        }
        JsonObject platform = findPlatform(host);
        if (platform == null) {
            return error(404, "unknown platform");
        }
        JsonObject out = new JsonObject();
        out.add("name", platform.get("name"));
        if (platform.has("css")) {
            out.addProperty("css", baseUrl() + FILES_PREFIX.substring(1) + platform.get("css").getAsString());
        }
        out.add("colors", platform.get("colors"));
        out.add("platformId", platform.get("platformId"));
        out.add("platformName", platform.get("platformName"));
        out.add("platformType", platform.get("platformType"));
        out.add("platformUrl", platform.get("platformUrl"));
        return json(200, out);
    }

    private Reply checkUrl(Call call) {
        String host = stringField(call.body(), "host");
        if (host == null) {
            return error(400, "missing host");
        }
        JsonObject out = new JsonObject();
        out.addProperty("valid", findPlatform(host) != null);
        return json(200, out);
    }

    private Reply userCoupons(Call call) {
        return json(200, userList(call.user(), "coupons"));
    }

    private Reply bookmarks(Call call) {
        return json(200, userList(call.user(), "bookmarks"));
    }

    private Reply locations(Call call) {
        return json(200, userList(call.user(), "locations"));
    }

    private Reply setPreferences(Call call) {
        JsonObject body = parseObject(call.body());
        if (body == null) {
            return error(400, "body must be a JSON object");
        }
        preferences.put(call.user().get("userHash").getAsString(), body);
        JsonObject out = new JsonObject();
        out.addProperty("persistResult", true);
        return json(200, out);
    }

    /** Platforms whose name or host contains the term, as the search lists them. */
    private Reply findPlatforms(Call call) {
        String query = call.exchange().getRequestURI().getQuery();
        String term = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("term=")) {
                term = pair.substring("term=".length()).toLowerCase(Locale.ROOT);
            }
        }
        if (term == null || term.isEmpty()) {
            return error(400, "missing term");
        }
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("platforms")) {
            JsonObject platform = p.getAsJsonObject();
            String host = host(platform);
            if (host.toLowerCase(Locale.ROOT).contains(term)
                    || platform.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                JsonObject found = new JsonObject();
                found.add("id", platform.get("platformId"));
                found.addProperty("url", host);
                found.add("name", platform.get("name"));
                found.add("slug", platform.get("subdomain"));
                if (platform.has("registrationUrl")) {
                    found.add("registrationUrl", platform.get("registrationUrl"));
                }
                out.add(found);
            }
        }
        return json(200, out);
    }

    private Reply platformInfo(Call call) {
        JsonObject platform = findPlatform(String.valueOf(stringField(call.body(), "url")));
        if (platform == null) {
            return error(404, "unknown platform");
        }
        JsonObject out = new JsonObject();
        for (String key : new String[] {"shortName", "showDisclaimer", "languages", "loginType"}) {
            out.add(key, platform.get(key));
        }
        JsonObject apiSupported = new JsonObject();
        apiSupported.addProperty("buttonLayout", false);
        out.add("apiSupported", apiSupported);
        return json(200, out);
    }

    /** The platform's design; the logo is served under files/. */
    private Reply platformDesign(Call call) {
        JsonObject platform = findPlatform(String.valueOf(stringField(call.body(), "url")));
        if (platform == null) {
            return error(404, "unknown platform");
        }
        JsonObject design = platform.has("design") ? platform.getAsJsonObject("design").deepCopy() : null;
        if (design != null && design.has("headerMobile")) {
            JsonObject header = design.getAsJsonObject("headerMobile");
            header.addProperty("logoAsset", baseUrl() + FILES_PREFIX.substring(1) + header.get("logoAsset").getAsString());
        }
        JsonObject out = new JsonObject();
        out.add("design", design);
        return json(200, out);
    }

    /** A part of the platform's entry as it stands in the data file, e.g. its texts. */
    private Reply platformPart(Call call, String key) {
        JsonObject platform = findPlatform(String.valueOf(stringField(call.body(), "url")));
        if (platform == null || !platform.has(key)) {
            return error(404, "unknown platform");
        }
        return json(200, platform.get(key));
    }

    /** The categories of the bearer's platform. */
    private Reply categories(Call call) {
        JsonObject user = bearerUser(call.exchange());
        if (user == null) {
            return error(401, "unauthorized");
        }
        JsonObject platform = findPlatform(user.get("platform").getAsString());
        return json(200, platform != null && platform.has("categories") ? platform.get("categories") : new JsonArray());
    }

    /** A user of the platform with that e-mail and password gets a login token and a refresh token. */
    private Reply login(Call call) {
        JsonObject body = parseObject(call.body());
        if (body == null) {
            return error(400, "body must be a JSON object");
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("email")
                    && user.get("email").getAsString().equalsIgnoreCase(String.valueOf(stringField(call.body(), "username")))
                    && user.get("password").getAsString().equals(stringField(call.body(), "password"))
                    && user.get("platform").getAsString().equalsIgnoreCase(String.valueOf(stringField(call.body(), "platform_url")))) {
                return json(200, issueTokens(user));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("error", "invalid_credentials");
        JsonObject legacy = new JsonObject();
        legacy.addProperty("message", "E-Mail-Adresse oder Passwort ist falsch.");
        out.add("legacy", legacy);
        return json(403, out);
    }

    /** The web session of the bearer's user, for the refresh token that user holds. */
    private Reply webCookie(Call call) {
        JsonObject user = bearerUser(call.exchange());
        String refreshToken = stringField(call.body(), "refreshToken");
        if (user == null || refreshToken == null || refreshTokens.get(refreshToken) != user) {
            return error(401, "unauthorized");
        }
        String expires = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusDays(1));
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        JsonObject out = new JsonObject();
        out.addProperty("cookie", "PHPSESSID=" + session
                + "; Expires=" + expires + "; Path=/; Domain=" + user.get("platform").getAsString() + "; Secure; HttpOnly");
        return json(200, out);
    }

    /** A refresh token is used once: it is traded for a new pair. */
    private Reply refreshToken(Call call) {
        String refreshToken = stringField(call.body(), "refreshToken");
        JsonObject user = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (user == null) {
            return error(401, "unknown refresh token");
        }
        return json(200, issueTokens(user));
    }

    private Reply invalidateToken(Call call) {
        JsonObject user = bearerUser(call.exchange());
        String refreshToken = stringField(call.body(), "refreshToken");
        if (user == null || refreshToken == null || refreshTokens.get(refreshToken) != user) {
            return error(401, "unauthorized");
        }
        refreshTokens.remove(refreshToken);
        bearerTokens.values().removeIf(owner -> owner == user);
        return json(200, new JsonObject());
    }

    /** The login token is a JWT (unsigned) whose payload says when it was issued and expires. */
    private JsonObject issueTokens(JsonObject user) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        long now = now();
        String payload = "{\"sub\":\"" + user.get("userHash").getAsString() + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600)
                + ",\"jti\":\"" + UUID.randomUUID() + "\"}";
        String token = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        String refreshToken = "rt-" + UUID.randomUUID();
        bearerTokens.put(token, user);
        tokenExpiry.put(token, now + 3600);
        refreshTokens.put(refreshToken, user);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("refreshToken", refreshToken);
        return out;
    }

    /** The user of an unexpired bearer token that this server issued. */
    private JsonObject bearerUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header == null || !header.startsWith("Bearer ") ? "" : header.substring("Bearer ".length());
        if (tokenExpiry.getOrDefault(token, 0L) <= now()) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            return null;
        }
        return bearerTokens.get(token);
    }

    private Reply file(String name) {
        JsonObject files = data.getAsJsonObject("files");
        JsonElement text = files == null ? null : files.get(name);
        if (text == null) {
            return error(404, "not found");
        }
        return new Reply(200, contentType(name), text.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- login screen: SAML login, platform consent, the platform hosts, the clock ----

    /** Issued web sessions (PHPSESSID) → user; users who accepted their platform's disclaimer. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final java.util.Set<JsonObject> consents = ConcurrentHashMap.newKeySet();
    private volatile long clockOffsetSeconds;
    private ServerSocket platformProxy;

    /** This server's clock, in epoch seconds; tokens expire by it. */
    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    /** Moves this server's clock on, e.g. past the lifetime of the tokens it issued. */
    public void passTime(long seconds) {
        clockOffsetSeconds += seconds;
    }

    /** Whether the user has accepted their platform's disclaimer through its consent form. */
    public boolean hasConsented(String userHash) {
        return consents.contains(findUser(userHash));
    }

    /**
     * The port of the HTTPS proxy (CONNECT) through which the platforms' own hosts, e.g.
     * "hafenkante.vorteilsportal.example:443", reach this server; a client's proxy setting names it.
     */
    public int proxyPort() {
        return platformProxy.getLocalPort();
    }

    /** A SAML user of the platform with that uid and hash gets a login token and a refresh token. */
    private Reply loginSaml(Call call) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("samlUid")
                    && user.get("samlUid").getAsString().equals(stringField(call.body(), "uid"))
                    && user.get("samlHash").getAsString().equals(stringField(call.body(), "hash"))
                    && user.get("platform").getAsString().equalsIgnoreCase(String.valueOf(stringField(call.body(), "platform_url")))) {
                return json(200, issueTokens(user));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("error", "invalid_saml_token");
        JsonObject legacy = new JsonObject();
        legacy.addProperty("message", "Die Anmeldung über Ihr Unternehmen ist fehlgeschlagen.");
        out.add("legacy", legacy);
        return json(403, out);
    }

    /** The disclaimer form (disclaimerAccept=1) on a platform's host, for a session of that platform. */
    private Reply acceptConsent(Call call) {
        JsonObject user = sessionUser(call.exchange());
        if (user == null) {
            return error(403, "no session of this platform");
        }
        if (!new String(call.body(), StandardCharsets.UTF_8).contains("disclaimerAccept=1")) {
            return error(400, "missing disclaimerAccept");
        }
        consents.add(user);
        call.exchange().getResponseHeaders().set("Location", "/home");
        return new Reply(302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** Tunnels CONNECT requests for the data file's platform hosts to this server. */
    private void startPlatformProxy() throws IOException {
        platformProxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!platformProxy.isClosed()) {
                try {
                    Socket client = platformProxy.accept();
                    executor.execute(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] line = head.toString().split("\r\n")[0].split(" ");
            String host = line.length == 3 ? line[1].replaceFirst(":443$", "") : "";
            OutputStream out = client.getOutputStream();
            if (!line[0].equals("CONNECT") || findPlatform(host) == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), port())) {
                executor.execute(() -> pipe(server, client));
                pipe(client, server);
            }
        } catch (IOException e) {
            // the client or the server closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- the platform's pages ----

    /** The language that the user's web session last asked for, or null. */
    public String webLanguage(String userHash) {
        return webLanguages.get(userHash);
    }

    /**
     * The platform's home page in the session of the cookie; "lang" (one of the platform's
     * languages) switches the session to it. Without a session of this platform it sends to login.
     */
    private Reply platformHome(Call call) {
        HttpExchange exchange = call.exchange();
        JsonObject platform = findPlatform(hostWithoutPort(exchange.getRequestHeaders().getFirst("Host")));
        if (platform == null) {
            return error(404, "unknown platform");
        }
        JsonObject user = sessionUser(exchange);
        if (user == null) {
            exchange.getResponseHeaders().set("Location", "/login");
            return new Reply(302, "text/plain; charset=utf-8", new byte[0]);
        }
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String language = pair.startsWith("lang=") ? pair.substring("lang=".length()) : null;
            if (language != null && platform.getAsJsonArray("languages").contains(new JsonPrimitive(language))) {
                webLanguages.put(user.get("userHash").getAsString(), language);
            }
        }
        String page = "<html><body><h1>" + platform.get("platformName").getAsString() + "</h1></body></html>";
        return new Reply(200, contentType("html"), page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    /** The user of the web session in the PHPSESSID cookie, when it is a session of this host's platform. */
    private JsonObject sessionUser(HttpExchange exchange) {
        String host = hostWithoutPort(exchange.getRequestHeaders().getFirst("Host"));
        JsonObject user = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
                user = sessions.get(pair[1]);
            }
        }
        return user != null && user.get("platform").getAsString().equalsIgnoreCase(host) ? user : null;
    }

    private JsonObject findPlatform(String host) {
        for (JsonElement p : data.getAsJsonArray("platforms")) {
            JsonObject platform = p.getAsJsonObject();
            if (host(platform).equalsIgnoreCase(host)) {
                return platform;
            }
        }
        return null;
    }

    private static String host(JsonObject platform) {
        return platform.get("subdomain").getAsString() + "." + platform.get("domain").getAsString();
    }

    private static JsonArray userList(JsonObject user, String key) {
        JsonArray list = user.getAsJsonArray(key);
        return list == null ? new JsonArray() : list;
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String stringField(byte[] body, String key) {
        JsonObject o = parseObject(body);
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "css": return "text/css; charset=utf-8";
            case "js": return "text/javascript; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return json(status, out);
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        if (args.length % 2 != 0 || !opts.keySet().containsAll(java.util.List.of("--data", "--keystore", "--password"))) {
            System.err.println("usage: BackendStandIn [--port N] --data PATH --keystore PATH --password PW");
            System.exit(2);
        }
        BackendStandIn backend = start(
                Integer.parseInt(opts.getOrDefault("--port", "0")),
                Path.of(opts.get("--data")),
                Path.of(opts.get("--keystore")),
                opts.get("--password").toCharArray());
        System.out.println("backend stand-in listening on " + backend.baseUrl()
                + ", platform hosts through its proxy on 127.0.0.1:" + backend.proxyPort());
        new CountDownLatch(1).await();
    }
}
