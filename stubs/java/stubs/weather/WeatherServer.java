// Stand-in for the app's weather server, which can't be had; used by the tests and the local start.
// Answers /WeatherRest/auth/* with JSON and the signed /WeatherRest/v3/* queries with XML, on 127.0.0.1.
package stubs.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class WeatherServer {
    private static final String BASE = "/WeatherRest/";
    /** The key text the app's CryptoUtil.decrypt is called with. */
    private static final String KEY_TEXT = "DECRYPTION_KEY_PLACEHOLDER";

    private final List<Place> places;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "weather-stub");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> serverUuids = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final byte[] jwtSecret = new byte[32];
    private final AtomicLong tokenCount = new AtomicLong();

    private WeatherServer(int port, List<Place> places) throws IOException {
        this.places = places;
        new SecureRandom().nextBytes(jwtSecret);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        http.createContext(BASE, this::handle);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the places of the data file. */
    public static WeatherServer start(int port) {
        try {
            Path data = Path.of(System.getProperty("weather.stub.data", "stubs/data/places.tsv"));
            WeatherServer server = new WeatherServer(port, List.copyOf(Place.load(data)));
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(server.http::start, "weather-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets every issued token: the next v3 request gets jwt-status -1001 and must authenticate again. */
    public void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> params = params(ex);
            switch (path) {
                case "auth/whitelist" -> {
                    String uuid = UUID.randomUUID().toString();
                    serverUuids.add(uuid);
                    send(ex, 200, "application/json", "{\"code\":1000,\"message\":\"ok\",\"data\":{\"sessionId\":\""
                            + UUID.randomUUID() + "\",\"uuid\":\"" + encrypt(uuid) + "\"}}");
                }
                case "auth/uuid" -> {
                    String uuid = params.get("uuid");
                    send(ex, 200, "application/json", uuid != null && serverUuids.contains(uuid)
                            ? "{\"code\":1000,\"message\":\"ok\",\"data\":{\"jwt\":\"" + issueToken(uuid) + "\"}}"
                            : "{\"code\":-1001,\"message\":\"bad uuid\"}");
                }
                case "v3/queryCityByText", "v3/queryCityByWoeid", "v3/queryCityByLonAndLat", "v3/loadHotCityInfo",
                        "v3/queryForecastByWoeid" -> {
                    String token = ex.getRequestHeaders().getFirst("x-token");
                    if (token == null || !tokens.contains(token)) {
                        jwtStatus(ex, "-1001", "token expired");
                    } else if (!signature(ex, token, params).equals(ex.getRequestHeaders().getFirst("x-signature"))) {
                        jwtStatus(ex, "-1002", "bad signature");
                    } else {
                        v3(ex, path, params);
                    }
                }
                default -> send(ex, 404, null, null);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void v3(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String text = params.getOrDefault("text", "").trim();
        String woeid = params.getOrDefault("woeid", "").trim();
        List<Place> found = switch (path) {
            case "v3/queryCityByText" -> find(p -> p.woeid().equals(text)
                    || p.name().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)));
            case "v3/queryCityByWoeid", "v3/queryForecastByWoeid" -> find(p -> p.woeid().equals(woeid));
            case "v3/queryCityByLonAndLat" -> nearest(params.get("lat"), params.get("lon"));
            default -> find(p -> p.hot() && p.countryCode().equalsIgnoreCase(params.getOrDefault("countryCode", "")));
        };
        if (path.equals("v3/queryForecastByWoeid")) {
            if (found.isEmpty()) {
                send(ex, 404, null, null);
            } else {
                send(ex, 200, "text/xml", new Forecast(found.get(0), Instant.now()).toXml());
            }
            return;
        }
        Xml x = new Xml();
        if (found.isEmpty()) {
            x.empty("places");
        } else {
            x.open("places");
            found.forEach(p -> p.appendXml(x));
            x.close("places");
        }
        send(ex, 200, "text/xml", x.toString());
    }

    private List<Place> find(Predicate<Place> test) {
        return places.stream().filter(test).toList();
    }

    private List<Place> nearest(String lat, String lon) {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
            return places.stream().min(Comparator.comparingDouble(p -> p.distanceTo(la, lo))).stream().toList();
        } catch (NullPointerException | NumberFormatException e) {
            return List.of();
        }
    }

    /** The app's x-signature, over the params received, sorted, without lang and language. */
    private static String signature(HttpExchange ex, String token, Map<String, String> params)
            throws GeneralSecurityException {
        StringBuilder s = new StringBuilder(ex.getRequestURI().getPath()).append(ex.getRequestMethod())
                .append("x-timestamp=").append(header(ex, "x-timestamp")).append("x-token=").append(token)
                .append("x-uuid=").append(header(ex, "x-uuid"));
        params.forEach((k, v) -> {
            if (!k.equals("lang") && !k.equals("language")) {
                s.append(k).append('=').append(v);
            }
        });
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest);
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** Params of the form body (POST) or the query (otherwise), sorted by key. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String raw = ex.getRequestMethod().equals("POST")
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> params = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(key text), standard Base64: CryptoUtil's scheme. */
    private static String encrypt(String text) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A signed JWT (HS256) for the server uuid; remembered until revoked. */
    private String issueToken(String uuid) throws GeneralSecurityException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"sub\":\"" + uuid + "\",\"iat\":" + Instant.now().getEpochSecond()
                + ",\"jti\":" + tokenCount.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
        String token = body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        tokens.add(token);
        return token;
    }

    private static void jwtStatus(HttpExchange ex, String status, String message) throws IOException {
        ex.getResponseHeaders().set("jwt-status", status);
        ex.getResponseHeaders().set("jwt-message", message);
        send(ex, 200, null, null);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
