// Stand-in for the PZN product lookup service at https://products.api.example (callers:
// Util/RemoteServiceHelper via Activities/AddMedicalActivity). GET /api/init.json hands out a
// one-time token; GET /api/products.json?timestamp&token&pzn checks token == md5(secret,timestamp,
// issued token) and answers from the catalogue ("products") in stubs/host/stubs/products.json:
// [{"Product":{"title":...}}], or [] for an unknown PZN. Served by Servers on 127.0.0.1:443.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductServer {
    /** The secret the client hashes into its token (its API_SECRET). */
    public static String secret = "YOUR_API_SECRET";

    private final Map<String, String> catalogue = new LinkedHashMap<>();
    private final Set<String> issuedTokens = new HashSet<>();
    private final List<String> queried = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int rejected;

    ProductServer() {
        try {
            String text = new String(Files.readAllBytes(Servers.stubsFile("host/stubs/products.json").toPath()),
                    StandardCharsets.UTF_8);
            JSONArray list = new JSONObject(text).getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                catalogue.put(o.getString("pzn"), o.getString("title"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubs/host/stubs/products.json", e);
        }
    }

    /** The catalogue: PZN to title. */
    public synchronized Map<String, String> catalogue() { return new LinkedHashMap<>(catalogue); }

    /** Every PZN asked for with a valid token, in order. */
    public synchronized List<String> queried() { return new ArrayList<>(queried); }

    /** How many product requests were turned away for a bad token. */
    public synchronized int rejectedCount() { return rejected; }

    synchronized void reset() {
        issuedTokens.clear();
        queried.clear();
        rejected = 0;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/init.json")) {
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            issuedTokens.add(token);
            JSONObject api = new JSONObject();
            put(api, "token", token);
            put(api, "timestamp", System.currentTimeMillis() / 1000);
            JSONObject answer = new JSONObject();
            put(answer, "api", api);
            Servers.send(ex, 200, answer.toString());
        } else if (path.equals("/api/products.json")) {
            Map<String, String> q = Servers.params(ex.getRequestURI().getRawQuery());
            String timestamp = q.get("timestamp");
            String token = q.get("token");
            String pzn = q.get("pzn");
            String matched = null;
            for (String issued : issuedTokens) {
                if (timestamp != null && Servers.md5Matches(secret + "," + timestamp + "," + issued, token)) {
                    matched = issued;
                }
            }
            if (matched == null) {
                rejected++;
                Servers.send(ex, 403, "{\"error\":\"invalid token\"}");
                return;
            }
            issuedTokens.remove(matched);
            if (pzn == null || pzn.trim().isEmpty()) {
                Servers.send(ex, 400, "{\"error\":\"missing pzn\"}");
                return;
            }
            pzn = pzn.trim();
            queried.add(pzn);
            JSONArray result = new JSONArray();
            String title = catalogue.get(pzn);
            if (title == null && pzn.length() == 7) {
                title = catalogue.get("0" + pzn); // a 7-digit PZN is the 8-digit one without its leading 0
            }
            if (title != null) {
                JSONObject product = new JSONObject();
                put(product, "pzn", pzn);
                put(product, "title", title);
                JSONObject row = new JSONObject();
                put(row, "Product", product);
                result.put(row);
            }
            Servers.send(ex, 200, result.toString());
        } else {
            Servers.send(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
