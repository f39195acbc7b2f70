// Stand-in for the wallpaper server, which can't be had; used by the tests and the local start.
// Answers https on 127.0.0.1:443 (the JVM's hosts file, -Djdk.net.hosts.file=stubs/data/hosts, maps
// cdn.wallpaper-host.example there) with a certificate made at start by keytool, which it makes the JVM's trust
// store. Serves the theme list wallpaper.json, each theme's preview, detail images and
// zip, made at start (Pictures), honouring Range with 206 and sending Content-Length.
package stubs.wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WallpaperServer {
    public static final String HOST = "cdn.wallpaper-host.example";
    /** The base of every theme file: the JSON's prefix. */
    public static final String PREFIX = "https://" + HOST + "/weather-wallpaper";
    /** Id, name, colour of each theme; none has id 0, which is the app's own default theme. */
    private static final Object[][] THEMES = {
            {3, "aurora", 0x2E9D7B},
            {5, "dunes", 0xD99A4D},
            {8, "harbour", 0x3A65B9},
    };
    private static final String PASS = "wallpaper";
    /** The stop action of a server started by another class loader of this JVM (Robolectric sandboxes). */
    private static final String RUNNING_KEY = "stubs.wallpaper.stop";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static WallpaperServer instance;

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Set<String> wholeNext = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new ArrayList<>();
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wallpaper-stub");
        t.setDaemon(true);
        return t;
    });
    private volatile String holdPath;
    private volatile long holdBytes;
    private volatile CountDownLatch holdLatch = new CountDownLatch(0);

    private WallpaperServer(int port, SSLContext tls) throws IOException {
        makeFiles();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
    }

    /**
     * Starts the stand-in once per JVM on 127.0.0.1 (port 443, or -Dwallpaper.stub.port) and points the JVM's
     * trust store (javax.net.ssl.trustStore) at its certificate.
     */
    public static synchronized WallpaperServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            Object running = System.getProperties().get(RUNNING_KEY);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            File keyStore = keyStore();
            trust(keyStore);
            WallpaperServer server = new WallpaperServer(Integer.getInteger("wallpaper.stub.port", 443),
                    serverContext(keyStore));
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(server.https::start, "wallpaper-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put(RUNNING_KEY, (Runnable) server::stop);
            instance = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("wallpaper stand-in: " + e, e);
        }
    }

    public synchronized void stop() {
        https.stop(0);
        pool.shutdownNow();
        System.getProperties().remove(RUNNING_KEY);
        if (instance == this) {
            instance = null;
        }
    }

    /** The bytes served at a path, e.g. "/weather-wallpaper/aurora/1.png". */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** The next request for the path is answered with this status and no body. */
    public void failNext(String path, int code) {
        failures.put(path, code);
    }

    /** The next ranged request for the path is answered 200 with the whole file, as a server ignoring Range does. */
    public void ignoreRangeNext(String path) {
        wholeNext.add(path);
    }

    /** The next answer for the path stops after this many body bytes until release(). */
    public void holdAfter(String path, long bytes) {
        holdLatch = new CountDownLatch(1);
        holdBytes = bytes;
        holdPath = path;
    }

    public void release() {
        holdLatch.countDown();
    }

    /** The requests so far, each "path [range] -> status". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void makeFiles() {
        StringBuilder json = new StringBuilder("{\"prefix\":\"" + PREFIX + "\",\"theme\":[");
        for (Object[] theme : THEMES) {
            int id = (Integer) theme[0];
            String name = (String) theme[1];
            int rgb = (Integer) theme[2];
            String dir = "/weather-wallpaper/" + name + "/";
            files.put(dir + "preview.png", Pictures.png(90, 160, rgb, 0, id));
            Map<String, byte[]> images = new LinkedHashMap<>();
            images.put("1.png", Pictures.png(180, 320, rgb, 48, id * 10 + 1));
            images.put("2.png", Pictures.png(180, 320, rgb ^ 0x202020, 48, id * 10 + 2));
            for (Map.Entry<String, byte[]> image : images.entrySet()) {
                files.put(dir + image.getKey(), image.getValue());
            }
            files.put(dir + name + ".zip", Pictures.zip(images));
            json.append(id == (Integer) THEMES[0][0] ? "" : ",")
                    .append("{\"id\":").append(id).append(",\"name\":\"").append(name)
                    .append("\",\"small_img\":\"preview.png\",\"big_img\":[\"1.png\",\"2.png\"],\"zip\":\"")
                    .append(name).append(".zip\",\"version\":1}");
        }
        byte[] list = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        files.put("/weather-wallpaper/wallpaper.json", list);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        try {
            byte[] body = files.get(path);
            Integer failure = failures.remove(path);
            Matcher m = range != null ? RANGE.matcher(range.trim()) : null;
            if (failure != null) {
                answer(ex, path, range, failure, null, 0, 0);
            } else if (body == null || !"GET".equals(ex.getRequestMethod())) {
                answer(ex, path, range, body == null ? 404 : 405, null, 0, 0);
            } else if (m == null || wholeNext.remove(path)) {
                answer(ex, path, range, 200, body, 0, body.length);
            } else if (!m.matches() || Long.parseLong(m.group(1)) >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                answer(ex, path, range, 416, null, 0, 0);
            } else {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), body.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                answer(ex, path, range, 206, body, from, to + 1);
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, String range, int code, byte[] body, int from, int to)
            throws IOException {
        synchronized (requests) {
            requests.add(path + (range != null ? " " + range : "") + " -> " + code);
        }
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json; charset=utf-8"
                : path.endsWith(".zip") ? "application/zip" : "image/png");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, to - from);
        OutputStream out = ex.getResponseBody();
        int start = from;
        if (path.equals(holdPath)) {
            holdPath = null;
            int held = (int) Math.min(to, from + holdBytes);
            out.write(body, from, held - from);
            out.flush();
            try {
                holdLatch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            start = held;
        }
        out.write(body, start, to - start);
    }

    /** A PKCS12 key store with a new EC key and certificate for HOST, made once per JVM by keytool. */
    private static File keyStore() throws IOException, InterruptedException {
        String made = System.getProperty("stubs.wallpaper.keystore");
        if (made != null && new File(made).isFile()) {
            return new File(made);
        }
        File dir = java.nio.file.Files.createTempDirectory("wallpaper-stub").toFile();
        dir.deleteOnExit();
        File file = new File(dir, "server.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "wallpaper", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST,
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 || !file.isFile()) {
            throw new IOException("keytool failed: " + output);
        }
        file.deleteOnExit();
        System.setProperty("stubs.wallpaper.keystore", file.getPath());
        return file;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASS.toCharArray());
        }
        return store;
    }

    /**
     * TLS from the first provider that has it, as the app's client takes it: under Robolectric that is its
     * Conscrypt, and the JDK's own TLS, whose start-up tables can't be built while Conscrypt comes first, is not
     * touched.
     */
    private static SSLContext serverContext(File keyStore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(keyStore), PASS.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    /** Writes the certificate into a trust store beside the key store and makes it the JVM's trust store. */
    private static void trust(File keyStore) throws Exception {
        Certificate certificate = load(keyStore).getCertificate("wallpaper");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("wallpaper", certificate);
        File file = new File(keyStore.getParentFile(), "trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASS.toCharArray());
        }
        file.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Robolectric's Conscrypt keeps the default trust manager it made first (e.g. for a client made by an
        // earlier test); dropped here, its next TLS context reads the trust store above. The JDK's own TLS reads
        // it anew by itself.
        try {
            Field cached = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            // no Conscrypt here
        }
    }
}
