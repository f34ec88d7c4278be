// Stand-in for the app backend at https://api.service.example (callers: Api/Api.java,
// Api/AsyncRequest.java): every .json call is a POST of a JSON object and gets a JSON object back.
// Keeps the kid/guardian pairings in memory: Registration.json gives a new id; requestStatus.json
// answers "wait" with the days left of a 14-day request until the guardian side accepts
// (accept(...) here, or the kid enters the pairing code via confirmGuardian.json), then "accepted".
// Calls carrying id+token must match a stored pairing, else an error status with
// {"error":{"de-DE":...}}. Served by Servers on 127.0.0.1:443.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** How long a guardian request stays open (the app shows 14 days at first). */
    public static final int REQUEST_DAYS = 14;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One kid/guardian pairing as the backend holds it. Read by tests; the server writes it. */
    public static final class Pairing {
        public final int id;
        public final String code;
        public final long requestedAt;
        public String pushToken;
        public String guardianMail;
        public String kidVCard;
        public String guardianVCard;
        public boolean accepted;
        public Double kidLat, kidLong;
        public Double guardianLat, guardianLong;
        /** updateDosageSchedule entries by medId (the taking id). */
        public final Map<String, JSONObject> schedules = new LinkedHashMap<>();
        /** confirmDosage calls: {"medId":[...],"latestDosage":"yyyy-MM-dd HH:mm"}. */
        public final List<JSONObject> confirmations = new ArrayList<>();
        /** requestHelp calls: {"lat":..,"long":..}. */
        public final List<JSONObject> helpRequests = new ArrayList<>();
        public int medicalUpdates;
        public int locationRequests;

        Pairing(int id, long requestedAt) {
            this.id = id;
            this.requestedAt = requestedAt;
            this.code = String.format("%06d", (id * 7919 + 104729) % 1000000);
        }
    }

    private final Map<Integer, Pairing> pairings = new LinkedHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private int nextId = 1;
    private long clockOffset;

    // ---- for tests ----

    public synchronized Pairing pairing(int id) { return pairings.get(id); }

    public synchronized List<Pairing> pairings() { return new ArrayList<>(pairings.values()); }

    /** The newest pairing, or null. */
    public synchronized Pairing last() {
        Pairing last = null;
        for (Pairing p : pairings.values()) last = p;
        return last;
    }

    /** Paths called so far, e.g. "/Registration/requestStatus.json". */
    public synchronized List<String> calls() { return new ArrayList<>(calls); }

    /** The guardian side accepts request id; guardianVCard (may be null) replaces the one the kid sent. */
    public synchronized boolean accept(int id, String guardianVCard) {
        Pairing p = pairings.get(id);
        if (p == null) return false;
        p.accepted = true;
        if (guardianVCard != null) p.guardianVCard = guardianVCard;
        return true;
    }

    /** The guardian's own location, as the guardian's phone would report it. */
    public synchronized void setGuardianLocation(int id, double lat, double lon) {
        Pairing p = pairings.get(id);
        if (p == null) return;
        p.guardianLat = lat;
        p.guardianLong = lon;
    }

    /** Moves the server's clock on by this many days (request ageing). */
    public synchronized void passDays(int days) { clockOffset += days * DAY; }

    public synchronized int daysLeft(int id) {
        Pairing p = pairings.get(id);
        long passed = (now() - p.requestedAt) / DAY;
        return (int) Math.max(0, REQUEST_DAYS - passed);
    }

    synchronized void reset() {
        pairings.clear();
        calls.clear();
        nextId = 1;
        clockOffset = 0;
    }

    private long now() { return System.currentTimeMillis() + clockOffset; }

    // ---- HTTP ----

    private static final class Failure extends Exception {
        final int status;
        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        calls.add(path);
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new Failure(405, "Nur POST erlaubt");
            JSONObject in;
            try {
                String body = Servers.body(ex);
                in = new JSONObject(body.trim().isEmpty() ? "{}" : body);
            } catch (Exception e) {
                throw new Failure(400, "Ungültige Anfrage");
            }
            JSONObject out = answer(path, in);
            Servers.send(ex, 200, out.toString());
        } catch (Failure f) {
            JSONObject text = new JSONObject();
            ProductServer.put(text, "de-DE", f.getMessage());
            JSONObject out = new JSONObject();
            ProductServer.put(out, "error", text);
            Servers.send(ex, f.status, out.toString());
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Failure {
        JSONObject out = new JSONObject();
        switch (path) {
            case "/Registration.json": {
                String mail = in.optString("guardianMail", "");
                String token = in.optString("token", "");
                if (mail.isEmpty() || token.isEmpty()) throw new Failure(400, "Schutzengel-Mail und Token fehlen");
                Pairing p = new Pairing(nextId++, now());
                p.pushToken = token;
                p.guardianMail = mail;
                p.kidVCard = optString(in, "vCardKid");
                p.guardianVCard = optString(in, "vCardGuardian");
                pairings.put(p.id, p);
                ProductServer.put(out, "id", p.id);
                return out;
            }
            case "/Registration/confirmGuardian.json": {
                String code = in.optString("code", "");
                for (Pairing p : pairings.values()) {
                    if (p.code.equals(code)) {
                        p.accepted = true;
                        if (in.has("token")) p.pushToken = in.optString("token");
                        ProductServer.put(out, "id", p.id);
                        ProductServer.put(out, "status", "accepted");
                        return out;
                    }
                }
                throw new Failure(404, "Unbekannter Code");
            }
            default:
                break;
        }
        Pairing p = pairingFor(in);
        switch (path) {
            case "/Registration/requestStatus.json": {
                int left = daysLeft(p.id);
                if (p.accepted) {
                    ProductServer.put(out, "status", "accepted");
                } else { // an expired request still waits, with 0 days left (the app knows only these two)
                    ProductServer.put(out, "status", "wait");
                    ProductServer.put(out, "daysLeft", left);
                }
                return out;
            }
            case "/Registration/refreshKidToken.json": {
                String fresh = in.optString("new_token", "");
                if (fresh.isEmpty()) throw new Failure(400, "Neues Token fehlt");
                p.pushToken = fresh;
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Registration/requestHelp.json": {
                p.helpRequests.add(location(in));
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Registration/updateKidVCard.json": {
                String vCard = optString(in, "vCard");
                if (vCard == null) throw new Failure(400, "vCard fehlt");
                p.kidVCard = vCard;
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Registration/getGuardianVCard.json": {
                if (p.guardianVCard == null) throw new Failure(404, "Keine vCard vorhanden");
                ProductServer.put(out, "vCard", p.guardianVCard);
                return out;
            }
            case "/Location/updateKidLocation.json": {
                JSONObject loc = location(in);
                p.kidLat = loc.optDouble("lat");
                p.kidLong = loc.optDouble("long");
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Location/getGuardianLocation.json": {
                // The guardian's answer goes out by push; here the request is noted and a known
                // guardian location is echoed.
                p.locationRequests++;
                ProductServer.put(out, "status", "requested");
                if (p.guardianLat != null) {
                    ProductServer.put(out, "lat", p.guardianLat);
                    ProductServer.put(out, "long", p.guardianLong);
                }
                return out;
            }
            case "/Schedule/updateMedical.json": {
                p.medicalUpdates++;
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Schedule/updateDosageSchedule.json": {
                JSONArray schedule = in.optJSONArray("schedule");
                if (schedule == null) throw new Failure(400, "Plan fehlt");
                p.schedules.clear();
                for (int i = 0; i < schedule.length(); i++) {
                    JSONObject s = schedule.optJSONObject(i);
                    if (s == null || !s.has("medId")) throw new Failure(400, "Plan ohne medId");
                    p.schedules.put(s.optString("medId"), s);
                }
                ProductServer.put(out, "status", "ok");
                ProductServer.put(out, "count", p.schedules.size());
                return out;
            }
            case "/Schedule/deleteSchedule.json": {
                JSONArray schedule = in.optJSONArray("schedule");
                if (schedule == null) throw new Failure(400, "Plan fehlt");
                int deleted = 0;
                for (int i = 0; i < schedule.length(); i++) {
                    JSONObject s = schedule.optJSONObject(i);
                    if (s != null && p.schedules.remove(s.optString("id")) != null) deleted++;
                }
                ProductServer.put(out, "status", "ok");
                ProductServer.put(out, "deleted", deleted);
                return out;
            }
            case "/Schedule/confirmDosage.json": {
                JSONArray ids = in.optJSONArray("medId");
                String when = optString(in, "latestDosage");
                if (ids == null || when == null) throw new Failure(400, "medId und latestDosage fehlen");
                JSONObject c = new JSONObject();
                ProductServer.put(c, "medId", ids);
                ProductServer.put(c, "latestDosage", when);
                p.confirmations.add(c);
                ProductServer.put(out, "status", "ok");
                return out;
            }
            case "/Registration/deleteKidAndGuardian.json": {
                pairings.remove(p.id);
                ProductServer.put(out, "status", "deleted");
                return out;
            }
            default:
                throw new Failure(404, "Unbekannte Anfrage");
        }
    }

    /** The pairing named by the request's id and token. */
    private Pairing pairingFor(JSONObject in) throws Failure {
        if (!in.has("id") || !in.has("token")) throw new Failure(401, "Nicht registriert");
        Pairing p = pairings.get(in.optInt("id", -1));
        if (p == null) throw new Failure(404, "Unbekannte Registrierung");
        if (!in.optString("token").equals(p.pushToken)) throw new Failure(403, "Ungültiges Token");
        return p;
    }

    private static JSONObject location(JSONObject in) throws Failure {
        if (!in.has("lat") || !in.has("long")) throw new Failure(400, "Position fehlt");
        JSONObject loc = new JSONObject();
        ProductServer.put(loc, "lat", in.optDouble("lat"));
        ProductServer.put(loc, "long", in.optDouble("long"));
        return loc;
    }

    private static String optString(JSONObject in, String key) {
        return in.isNull(key) ? null : in.optString(key);
    }
}
