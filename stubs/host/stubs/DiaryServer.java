// Stand-in for the diary export service at https://diary.api.example (callers:
// Util/RemoteExportServiceHelper via Activities/ExportDiaryEntriesActivity). GET /api/init.json
// ?email&name hands out a token bound to that mail and name; POST /api/execute.json (form fields
// token, timestamp, data) checks token == md5(secret,timestamp,issued token,email,name), keeps the
// entries and answers {"status":"OK"}; a bad token or bad data gives {"status":"FEHLER"}, the one
// failure answer the client reads (it reads no body at all on a non-200 status).
// Served by Servers over TLS on 127.0.0.1:443.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiaryServer {
    /** The secret the client hashes into its token (its API_SECRET). */
    public static String secret = "YOUR_API_SECRET";

    /** One accepted export. */
    public static final class Export {
        public final String email;
        public final String name;
        /** The diary rows as sent (datum, gewicht, bdmorgens, bdabends, einfuhr, ausfuhr, temp, besonderheiten). */
        public final JSONArray entries;

        Export(String email, String name, JSONArray entries) {
            this.email = email;
            this.name = name;
            this.entries = entries;
        }
    }

    private final Map<String, String[]> issued = new LinkedHashMap<>(); // token -> {email, name}
    private final List<Export> exports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int rejected;

    public synchronized List<Export> exports() { return new ArrayList<>(exports); }

    public synchronized Export lastExport() { return exports.isEmpty() ? null : exports.get(exports.size() - 1); }

    /** How many export posts were turned away (bad token or data). */
    public synchronized int rejectedCount() { return rejected; }

    synchronized void reset() {
        issued.clear();
        exports.clear();
        rejected = 0;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/init.json")) {
            Map<String, String> q = Servers.params(ex.getRequestURI().getRawQuery());
            String email = q.get("email");
            String name = q.get("name");
            if (email == null || email.isEmpty() || name == null) {
                Servers.send(ex, 400, "{\"error\":\"email and name required\"}");
                return;
            }
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            issued.put(token, new String[] {email, name});
            JSONObject server = new JSONObject();
            ProductServer.put(server, "time", System.currentTimeMillis() / 1000);
            JSONObject answer = new JSONObject();
            ProductServer.put(answer, "server", server);
            ProductServer.put(answer, "token", token);
            Servers.send(ex, 200, answer.toString());
        } else if (path.equals("/api/execute.json") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = Servers.params(Servers.body(ex));
            String token = form.get("token");
            String timestamp = form.get("timestamp");
            String match = null;
            for (Map.Entry<String, String[]> e : issued.entrySet()) {
                String[] who = e.getValue();
                String text = secret + "," + timestamp + "," + e.getKey() + "," + who[0] + "," + who[1];
                if (timestamp != null && Servers.md5Matches(text, token)) {
                    match = e.getKey();
                }
            }
            JSONArray entries = null;
            try {
                entries = new JSONArray(form.get("data"));
            } catch (Exception e) {
                // stays null: bad data
            }
            if (match == null || entries == null) {
                rejected++;
                Servers.send(ex, 200, "{\"status\":\"FEHLER\"}");
                return;
            }
            String[] who = issued.remove(match);
            exports.add(new Export(who[0], who[1], entries));
            JSONObject answer = new JSONObject();
            ProductServer.put(answer, "status", "OK");
            ProductServer.put(answer, "count", entries.length());
            Servers.send(ex, 200, answer.toString());
        } else {
            Servers.send(ex, 404, "{\"error\":\"not found\"}");
        }
    }
}
