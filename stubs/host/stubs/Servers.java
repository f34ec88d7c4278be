// Stand-in servers for tests and the start command: one HTTPS server on 127.0.0.1:443 (key and
// certificate for all three names from stubs/servers.p12) serving the backend (api.service.example),
// the PZN product service (products.api.example) and the diary export (diary.api.example), chosen
// by the Host header. The host names reach 127.0.0.1 through stubs/hosts.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    public static final String BACKEND_HOST = "api.service.example";
    public static final String PRODUCTS_HOST = "products.api.example";
    public static final String DIARY_HOST = "diary.api.example";
    static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private static final BackendServer backend = new BackendServer();
    private static final ProductServer products = new ProductServer();
    private static final DiaryServer diary = new DiaryServer();
    private static HttpsServer https;

    private Servers() {}

    public static BackendServer backend() { return backend; }
    public static ProductServer products() { return products; }
    public static DiaryServer diary() { return diary; }

    /**
     * Starts the listener once; later calls do nothing. (Tests share them through this class's
     * statics, so all tests must run in one Robolectric sandbox, i.e. one SDK and looper mode.)
     */
    public static synchronized void start() throws IOException {
        if (https != null) return;
        SSLContext ssl = sslContext();
        HttpsServer secure;
        try {
            secure = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName(BACKEND_HOST), 443), 0);
        } catch (IOException e) {
            throw new IOException("port 443 is taken (stand-in servers already running elsewhere?)", e);
        }
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secure.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException {
                String host = host(ex);
                try {
                    if (DIARY_HOST.equals(host)) {
                        diary.handle(ex);
                    } else if (PRODUCTS_HOST.equals(host)) {
                        products.handle(ex);
                    } else {
                        backend.handle(ex);
                    }
                } catch (RuntimeException e) {
                    send(ex, 500, DIARY_HOST.equals(host) ? "{\"status\":\"FEHLER\"}" : "{\"error\":{\"de-DE\":\"Serverfehler\"}}");
                }
            }
        });
        secure.start();
        https = secure;
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        https = null;
    }

    /** Forgets everything the three servers were sent (the listener keeps running). */
    public static void reset() {
        backend.reset();
        products.reset();
        diary.reset();
    }

    /** Runs the servers (at the addresses the hosts file gives their names) until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(stubsFile("servers.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD);
            // Under Robolectric, Conscrypt becomes the first security provider and the JDK's own
            // TLS then fails to initialise (its EC groups go through Conscrypt); so the server takes
            // its TLS from Conscrypt when that is on the class path, else from the JDK.
            SSLContext ctx;
            try {
                Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt")
                        .getMethod("newProvider").invoke(null);
                ctx = SSLContext.getInstance("TLS", conscrypt);
            } catch (ReflectiveOperationException | LinkageError e) {
                ctx = SSLContext.getInstance("TLS");
            }
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("servers.p12: " + e, e);
        }
    }

    /** A file under stubs/ (name relative to it), found from the project dir or the working dir. */
    static File stubsFile(String name) {
        for (String base : new String[] {System.getProperty("basedir"), System.getProperty("user.dir")}) {
            if (base == null) continue;
            File f = new File(base, "stubs/" + name);
            if (f.exists()) return f;
        }
        try { // else look upwards from where this class was loaded (target/test-classes)
            File dir = new File(Servers.class.getResource("Servers.class").toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/" + name);
                if (f.exists()) return f;
            }
        } catch (Exception e) {
            // fall through
        }
        return new File("stubs/" + name);
    }

    // ---- small helpers the three servers share ----

    static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) return "";
        int colon = h.indexOf(':');
        return (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Decodes "a=1&b=x%20y" (query strings and form bodies). */
    static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The clients hash text.getBytes() (the JVM's default charset); either that or UTF-8 is accepted. */
    static boolean md5Matches(String text, String token) {
        return token != null && (token.equals(md5(text.getBytes(StandardCharsets.UTF_8)))
                || token.equals(md5(text.getBytes(java.nio.charset.Charset.defaultCharset()))));
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
