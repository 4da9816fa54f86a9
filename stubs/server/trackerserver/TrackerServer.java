/*
 * Stand-in for the GPS tracking server, for tests: the OpenGTS events service
 * (port 8080, /events/org.opengts.war.events.Eventsdata.jsonx) and the mobile API
 * (port 80, /api/mobile/*.php), both on 127.0.0.1. The tests and the start class (Launch) call
 * TrackerServer.start() (idempotent) before the app's code talks to the server.
 *
 * Every answer is computed from stubs/server/data.json (read relative to the working
 * directory) and the request. Accounts are answered only on the host named in their
 * "host" field (the request's Host header, port stripped). Times in the data file are
 * seconds from today's local midnight; answers carry epoch seconds. Alarm changes are
 * kept in memory only.
 */
package trackerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the tracking app's HTTP calls from the loaded accounts: start parses the data file,
 * seeds one alarm list per "account/device" key, and binds both loopback listeners from a daemon
 * thread, rethrowing any failure as IllegalStateException. Each request goes to handle, which
 * picks a handler by listener and exact path and always replies with JSON: 404 for any other path,
 * 400 for an IllegalArgumentException such as a non-numeric number, and 500 for anything else. The
 * events, alarm and notification handlers first match credentials through account. The events and
 * notification handlers then filter their stored items by a time window, sort them newest first
 * and format each through event, while alarm edits change the shared alarms map under its lock.
 */
public final class TrackerServer {

    public static final String DATA_FILE = "stubs/server/data.json";
    public static final int EVENTS_PORT = 8080;
    public static final int API_PORT = 80;

    private static final String EVENTS_PATH = "/events/org.opengts.war.events.Eventsdata.jsonx";
    private static final String API_PREFIX = "/api/mobile/";
    private static final String[] HEADINGS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String BAD_LOGIN = "Invalid account/user/password";

    private static TrackerServer instance;

    private final JSONArray accounts;
    /** Alarms per "account/device", in insertion order; guarded by itself. */
    private final Map<String, List<JSONObject>> alarms = new HashMap<String, List<JSONObject>>();

    private TrackerServer(JSONObject data) throws JSONException {
        accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject acc = accounts.getJSONObject(i);
            JSONArray vehicles = acc.getJSONArray("vehicles");
            for (int j = 0; j < vehicles.length(); j++) {
                JSONObject v = vehicles.getJSONObject(j);
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONArray stored = v.optJSONArray("alarms");
                for (int k = 0; stored != null && k < stored.length(); k++) {
                    JSONObject a = stored.getJSONObject(k);
                    list.add(alarm(v.getString("id"), a.getString("type"), a.optString("value"),
                            a.optBoolean("onoff"), a.optString("geozoneID")));
                }
                alarms.put(acc.getString("account") + "/" + v.getString("id"), list);
            }
        }
    }

    /**
     * Reads the data file and starts both listeners, once per JVM; later calls return the
     * same instance. A port already bound (by a copy of this class in another class loader)
     * is left to whoever holds it.
     */
    public static synchronized TrackerServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(DATA_FILE));
            final TrackerServer server = new TrackerServer(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            final Throwable[] failure = new Throwable[1];
            // Started from a daemon thread so that the HTTP dispatcher threads are daemons too.
            Thread starter = new Thread(() -> {
                try {
                    server.listen();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }, "tracker-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
            instance = server;
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("TrackerServer cannot start: " + e, e);
        }
    }

    private void listen() throws IOException {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tracker-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (final int port : new int[] {EVENTS_PORT, API_PORT}) {
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
            } catch (BindException e) {
                System.err.println("TrackerServer: port " + port + " already bound, left to its holder");
                continue;
            }
            http.createContext("/", exchange -> handle(exchange, port == API_PORT));
            http.setExecutor(pool);
            http.start();
        }
    }

    private void handle(HttpExchange ex, boolean api) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = host(ex.getRequestHeaders().getFirst("Host"));
            String path = ex.getRequestURI().getPath();
            if (!api && path.equals(EVENTS_PATH)) {
                answer = events(host, q);
            } else if (api && path.equals(API_PREFIX + "showAlarms.php")) {
                answer = showAlarms(host, q);
            } else if (api && path.equals(API_PREFIX + "addAlarm.php")) {
                answer = setAlarm(host, q, true);
            } else if (api && path.equals(API_PREFIX + "editAlarm.php")) {
                answer = setAlarm(host, q, false);
            } else if (api && path.equals(API_PREFIX + "showNotifications.php")) {
                answer = notifications(host, q);
            } else if (api && path.equals(API_PREFIX + "regids.php")) {
                answer = ok();
            } else {
                status = 404;
                answer = error("Not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(e.toString());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- events service ----

    private JSONObject events(String host, Map<String, String> q) throws JSONException {
        JSONObject acc = account(host, q, true);
        if (acc == null) {
            return error(BAD_LOGIN);
        }
        long midnight = midnight();
        long from = q.containsKey("rf") ? number(q, "rf", 0) / 1000L : Long.MIN_VALUE;
        long to = q.containsKey("rt") ? number(q, "rt", 0) / 1000L : Long.MAX_VALUE;
        long limit = number(q, "l", Long.MAX_VALUE);
        String only = q.get("d");

        JSONArray devices = new JSONArray();
        JSONArray vehicles = acc.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            if (only != null && !only.equals(v.getString("id"))) {
                continue;
            }
            JSONArray stored = v.getJSONArray("events");
            List<Integer> order = new ArrayList<Integer>();
            for (int j = 0; j < stored.length(); j++) {
                long t = midnight + stored.getJSONObject(j).getLong("time");
                if (t >= from && t <= to) {
                    order.add(j);
                }
            }
            newestFirst(order, stored);
            JSONArray eventData = new JSONArray();
            for (int k = 0; k < order.size() && k < limit; k++) {
                JSONObject e = stored.getJSONObject(order.get(k));
                eventData.put(event(new JSONObject(), v, e, midnight + e.getLong("time"), order.get(k)));
            }
            devices.put(device(v).put("EventData", eventData));
        }
        return new JSONObject().put("Account", acc.getString("account"))
                .put("Account_desc", acc.getString("description"))
                .put("TimeZone", acc.getString("timeZone"))
                .put("DeviceList", devices);
    }

    private static JSONObject device(JSONObject v) throws JSONException {
        return new JSONObject().put("Device", v.getString("id"))
                .put("Device_desc", v.getString("description"))
                .put("Device_sim_phone", v.getString("phone"))
                .put("Device_EquipmentType", v.getString("type"));
    }

    /** Adds to out the answer fields of one stored event of vehicle v, dated at time. */
    private static JSONObject event(JSONObject out, JSONObject v, JSONObject stored, long time, int index)
            throws JSONException {
        JSONObject raw = stored.getJSONObject("rawData");
        for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("time") && !key.equals("rawData")) {
                out.put(key, stored.get(key));
            }
        }
        int sector = (int) Math.round(stored.getDouble("Heading") / 45.0) % 8;
        out.put("Timestamp", time);
        out.put("Speed_units", "km/h");
        out.put("Heading_desc", HEADINGS[(sector + 8) % 8]);
        out.put("Altitude_units", "m");
        out.put("Odometer_units", "km");
        out.put("DigitalInputMask", (ignition(v, raw) ? 1 : 0) | ("1".equals(raw.optString("io2")) ? 2 : 0));
        out.put("Index", index);
        out.put("ExpiredDate", v.getString("expires"));
        out.put("rawData", raw.toString());
        return out;
    }

    private static boolean ignition(JSONObject v, JSONObject raw) {
        String type = v.optString("type");
        String key = type.startsWith("GATOR") ? "key" : type.startsWith("RUPTELA") ? "io5" : "power";
        return "1".equals(raw.optString(key));
    }

    // ---- mobile API: alarms ----

    private Object showAlarms(String host, Map<String, String> q) throws JSONException {
        JSONObject acc = account(host, q, true);
        if (acc == null) {
            return error(BAD_LOGIN);
        }
        if (vehicle(acc, q.get("d")) == null) {
            return error("Unknown device");
        }
        JSONArray answer = new JSONArray();
        synchronized (alarms) {
            for (JSONObject a : alarms.get(acc.getString("account") + "/" + q.get("d"))) {
                answer.put(new JSONObject(a.toString()));
            }
        }
        return answer;
    }

    /** addAlarm (defaults to on) and editAlarm (defaults to off); only account and password are checked. */
    private JSONObject setAlarm(String host, Map<String, String> q, boolean add) throws JSONException {
        JSONObject acc = account(host, q, false);
        if (acc == null) {
            return error("Invalid account/password");
        }
        String device = q.get("d");
        String type = q.get("type");
        if (vehicle(acc, device) == null) {
            return error("Unknown device");
        }
        if (type == null) {
            return error("Missing type");
        }
        boolean on = q.containsKey("onoff") ? Boolean.parseBoolean(q.get("onoff")) : add;
        synchronized (alarms) {
            List<JSONObject> list = alarms.get(acc.getString("account") + "/" + device);
            JSONObject found = null;
            for (JSONObject a : list) {
                if (a.getString("type").equals(type)) {
                    found = a;
                }
            }
            if (found == null) {
                if (!add) {
                    return ok();
                }
                found = alarm(device, type, "", on, "");
                list.add(found);
            }
            found.put("onoff", String.valueOf(on));
            if (q.containsKey("value")) {
                found.put("value", q.get("value"));
            }
            if (q.containsKey("geozoneID")) {
                found.put("geozoneID", q.get("geozoneID"));
            }
        }
        return ok();
    }

    private static JSONObject alarm(String device, String type, String value, boolean on, String zone)
            throws JSONException {
        return new JSONObject().put("deviceID", device).put("type", type).put("value", value)
                .put("onoff", String.valueOf(on)).put("geozoneID", zone);
    }

    // ---- mobile API: notifications ----

    private Object notifications(String host, Map<String, String> q) throws JSONException {
        JSONObject acc = account(host, q, true);
        if (acc == null) {
            return error(BAD_LOGIN);
        }
        long midnight = midnight();
        long from = number(q, "date", Long.MIN_VALUE);
        long to = number(q, "dateEnd", Long.MAX_VALUE);
        String onlyType = q.get("type");
        JSONArray stored = acc.getJSONArray("notifications");
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject n = stored.getJSONObject(i);
            long t = midnight + n.getLong("time");
            if (t >= from && t <= to && (onlyType == null || onlyType.equals(n.getString("type")))) {
                order.add(i);
            }
        }
        newestFirst(order, stored);
        JSONArray answer = new JSONArray();
        for (int i : order) {
            JSONObject n = stored.getJSONObject(i);
            JSONObject v = vehicle(acc, n.getString("device"));
            JSONObject e = event(device(v), v, n.getJSONObject("event"), midnight + n.getLong("time"), i);
            JSONObject item = new JSONObject().put("valueAlarm", describe(n, v, e))
                    .put("valueNotification", e.toString())
                    .put("type", n.getString("type"))
                    .put("deviceID", v.getString("id"))
                    .put("accountID", acc.getString("account"));
            if (n.has("radar")) {
                item.put("radar", n.getJSONObject("radar").toString());
            }
            answer.put(item);
        }
        return answer;
    }

    /** The short human description of notification n, from its type, value and event e. */
    private static String describe(JSONObject n, JSONObject v, JSONObject e) throws JSONException {
        String type = n.getString("type");
        String value = n.optString("value");
        String speed = String.valueOf(e.get("Speed"));
        JSONObject raw = n.getJSONObject("event").getJSONObject("rawData");
        String temp = v.getString("type").startsWith("RUPTELA") ? raw.optString("io32")
                : String.valueOf(Double.parseDouble(raw.optString("io72", "0")) / 10.0);
        switch (type) {
            case "speed": return "Speed " + speed + " km/h > " + value;
            case "radar": return n.getJSONObject("radar").getString("name") + ": " + speed + " km/h > "
                    + n.getJSONObject("radar").get("speed");
            case "capot": return "Hood opened";
            case "running": return "Vehicle running at " + speed + " km/h";
            case "unplug": return "Power supply unplugged";
            case "unplug2": return "Battery unplugged";
            case "drain": return "Fuel drain > " + value + " L (level "
                    + raw.optString("io84", raw.optString("oil")) + " L)";
            case "geozone": return "Geozone " + value;
            case "minTemp": return "Temperature " + temp + " C < " + value;
            case "maxTemp": return "Temperature " + temp + " C > " + value;
            default: return type + " " + value;
        }
    }

    // ---- helpers ----

    /** The account named by a, answered on this host, with password p (and user u if checkUser). */
    private JSONObject account(String host, Map<String, String> q, boolean checkUser) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject acc = accounts.getJSONObject(i);
            if (acc.getString("account").equals(q.get("a"))
                    && acc.getString("host").equalsIgnoreCase(host)
                    && acc.getString("password").equals(q.get("p"))
                    && (!checkUser || acc.getString("user").equals(q.get("u")))) {
                return acc;
            }
        }
        return null;
    }

    private static JSONObject vehicle(JSONObject acc, String id) throws JSONException {
        JSONArray vehicles = acc.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getString("id").equals(id)) {
                return vehicles.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sorts indexes into stored by their "time", newest first. */
    private static void newestFirst(List<Integer> order, final JSONArray stored) {
        Collections.sort(order, (a, b) -> Long.compare(stored.optJSONObject(b).optLong("time"),
                stored.optJSONObject(a).optLong("time")));
    }

    /** Today's local midnight (JVM default time zone), in epoch seconds. */
    private static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** Query parameters, URL-decoded; empty keys and empty values are left out. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            if (!key.isEmpty() && !value.isEmpty()) {
                q.put(key, value);
            }
        }
        return q;
    }

    private static long number(Map<String, String> q, String key, long absent) {
        return q.containsKey(key) ? Long.parseLong(q.get(key)) : absent;
    }

    private static String host(String header) {
        if (header == null) {
            return "";
        }
        int colon = header.lastIndexOf(':');
        return colon > header.indexOf(']') ? header.substring(0, colon) : header;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "ok");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("Error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
