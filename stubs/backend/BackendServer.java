/*
 * An in-memory HTTP server that answers the app's backend calls, started on a loopback port by the
 * test host (port 0 picks a free one) or from main. Each request enters handle, which either
 * serves a stored avatar from the uploads map or merges query and form parameters and passes the
 * split path to dispatch. Dispatch and the route methods run while holding the server's own lock,
 * so device, message and upload state is changed by one request at a time. Every known route
 * except registration first checks the device id and token, then builds its reply as a map that
 * handle writes out as JSON; an unknown path becomes a 404 reply and a runtime exception becomes a
 * 400 reply. A shared change counter stamps stored days and achievements, and each device
 * remembers, for each friend, the highest stamp it has been sent, so step uploads hand out only
 * the friend news not delivered yet.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server, which can't be had: a small working replacement on the
 * JDK's HTTP server that keeps everything in memory. It serves the paths the app builds from its
 * base URL: "index.php/<controller>/<action>[/arg]" (form-POST or GET parameters, JSON replies)
 * and "uploads/<x>/<y>/<avatar name>" for the avatars it was sent. Every call but the
 * registration must carry the device id "dID" and its access token "at"; otherwise the reply is
 * an error code "ec" other than 0. Start it with {@link #start(int)} (tests) or {@link #main}.
 */
public final class BackendServer {
    private static final String CONTEXT = "/treadmill/";
    private static final DateTimeFormatter DAY_KEY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Longest ranking list handed out. */
    private static final int RANK_LIMIT = 100;
    /** A regional ranking grows its radius until it holds this many others, or the whole earth. */
    private static final int REGION_MIN = 10;
    private static final int[] RADII = {5000, 10000, 25000, 50000, 100000, 250000, 500000, 1000000,
            2500000, 5000000, 20040000};

    private final HttpServer http;
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextDeviceId = 1001;
    private long nextMessageId = 1;
    /** Change counter for days and achievements, so friends get only what they lack. */
    private long seq;

    private BackendServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 at port, or at a free port when port is 0. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.createContext(CONTEXT, server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app appends "index.php/..." and "uploads/..." to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend server running at " + server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // transport

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath().substring(CONTEXT.length());
            Object reply = null;
            if (path.startsWith("uploads/")) {
                String[] parts = path.split("/");
                synchronized (this) {
                    body = parts.length == 4 ? uploads.get(parts[3]) : null;
                }
                // The folders are the name's 5th and 6th characters from the end (ImageMath.buildImagePath).
                if (body != null && parts[1].equals(String.valueOf(parts[3].charAt(parts[3].length() - 5)))
                        && parts[2].equals(String.valueOf(parts[3].charAt(parts[3].length() - 6)))) {
                    type = body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                    send(exchange, 200, type, body);
                    return;
                }
            } else if (path.startsWith("index.php/")) {
                Map<String, String> params = new HashMap<>();
                readParams(exchange.getRequestURI().getRawQuery(), params);
                readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                synchronized (this) {
                    reply = dispatch(path.substring("index.php/".length()).split("/"), params);
                }
            }
            if (reply == null) {
                status = 404;
                reply = Json.obj("ec", 404);
            }
            body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = Json.write(Json.obj("ec", 400, "error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, status, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads "a=1&b=2" (form body or query string) into params. */
    private static void readParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }

    /** Returns the reply, or null for a path the server doesn't know. */
    private Map<String, Object> dispatch(String[] path, Map<String, String> p) {
        if (path.length < 2) {
            return null;
        }
        String route = path[0] + "/" + path[1];
        String arg = path.length > 2 ? path[2] : null;
        if (route.equals("device/registerDevice")) {
            return register(p);
        }
        if (!route.matches("device/(updateDevice|locationChange)|steps/(updateSteps|getNewFriendSuggestions)"
                + "|friends/(confirmFriendRequest|declineFriendRequest|sendFriendRequests|uninviteFriendRequest"
                + "|readMessages|pokeFriend|downloadNewMessages|getFriendOfFriends|mutualFriends)"
                + "|autocomplete/searchdata|facebooklogin/(login|logout)|ranking/get(Global|Regional)Ranking2")) {
            return null;
        }
        Device me = devices.get(Json.toLong(p.get("dID"), -1));
        if (me == null) {
            // An id the server doesn't know (it keeps nothing across restarts) asks the app to
            // reset and register again ("rs"); no id at all is just refused.
            return p.containsKey("dID") ? Json.obj("ec", 3, "rs", 1) : Json.obj("ec", 2);
        }
        if (!me.token.equals(p.get("at"))) {
            return Json.obj("ec", 1);
        }
        switch (route) {
            case "device/updateDevice": return updateDevice(me, p);
            case "device/locationChange": return setLocation(me, p.get("l"), p.get("ln")) ? Json.obj("ec", 0) : Json.obj("ec", 8);
            case "steps/updateSteps": return updateSteps(me, p);
            case "steps/getNewFriendSuggestions": return suggestions(me, p);
            case "friends/confirmFriendRequest": return confirm(me, Json.toLong(p.get("fid"), -1));
            case "friends/declineFriendRequest": return decline(me, Json.toLong(p.get("fid"), -1));
            case "friends/sendFriendRequests": return sendRequests(me, p);
            case "friends/uninviteFriendRequest": return uninvite(me, Json.toLong(p.get("fid"), -1));
            case "friends/readMessages": return readMessages(me, Json.toLong(p.get("fid"), -1), Json.toLong(p.get("rd"), Long.MAX_VALUE));
            case "friends/pokeFriend": return poke(me, p);
            case "friends/downloadNewMessages": return downloadMessages(me, arg);
            case "friends/getFriendOfFriends": return friendsOfFriend(me, Json.toLong(p.get("fid"), -1));
            case "friends/mutualFriends": return mutualFriends(me, Json.toLong(arg, -1));
            case "autocomplete/searchdata": return search(me, p);
            case "facebooklogin/login": return facebookLogin(me, p);
            case "facebooklogin/logout": return facebookLogout(me);
            default: return ranking(me, p, route.endsWith("getGlobalRanking2"), arg, path.length > 3 ? path[3] : null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // device

    /** A known dID keeps its device and token; otherwise a new device is made. */
    private Map<String, Object> register(Map<String, String> p) {
        Device device = devices.get(Json.toLong(p.get("dID"), -1));
        if (device == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            device = new Device(nextDeviceId++, token.toString());
            device.registered = System.currentTimeMillis();
            devices.put(device.id, device);
        }
        if (p.get("nt") != null) {
            device.pushToken = p.get("nt");
        }
        device.notifications = (int) Json.toLong(p.get("na"), 1);
        return Json.obj("ec", 0, "dID", device.id, "did", device.id, "at", device.token);
    }

    private Map<String, Object> updateDevice(Device me, Map<String, String> p) {
        Map<String, Object> changes = new LinkedHashMap<>();
        boolean avatarError = applyProfile(me, p, changes);
        Map<String, Object> reply = Json.obj("ec", 0);
        if (p.containsKey("dg")) {
            List<Object> stored = new ArrayList<>();
            for (Object o : Json.parseArray(p.get("dg"))) {
                if (o instanceof Map && ((Map<?, ?>) o).get("d") != null) {
                    Map<?, ?> entry = (Map<?, ?>) o;
                    Device.Goal goal = new Device.Goal();
                    goal.id = Json.toLong(entry.get("gid"), 0);
                    goal.steps = (int) Json.toLong(entry.get("s"), 0);
                    me.goals.put(String.valueOf(entry.get("d")), goal);
                    stored.add(goal.id);
                }
            }
            // The app reads the acknowledged goal ids as a string such as "[3,5]".
            reply.put("dg", Json.write(stored));
        }
        reply.put("v", me.version);
        if (!changes.isEmpty()) {
            reply.put("c", changes);
        }
        if (avatarError) {
            reply.put("ae", 1);
        }
        return reply;
    }

    /**
     * Applies the profile fields sent, acknowledging each in changes ("uc" name, "alc" level, "ic"
     * privacy, "apc" avatar), and raises the version when something others see changed. Returns
     * true when the avatar couldn't be taken: a picture URL ("cap"; this server fetches nothing
     * from elsewhere) or an undecodable image, so the app sends its bitmap next time.
     */
    private boolean applyProfile(Device me, Map<String, String> p, Map<String, Object> changes) {
        boolean changed = false;
        boolean avatarError = false;
        if (p.containsKey("cu")) {
            String name = p.get("cu").trim();
            changed |= !name.equals(me.name);
            me.name = name;
            changes.put("uc", 1);
        }
        if (p.containsKey("al")) {
            int level = (int) Json.toLong(p.get("al"), me.level);
            changed |= level != me.level;
            me.level = level;
            changes.put("alc", 1);
        }
        if (p.containsKey("i")) {
            boolean isPrivate = "1".equals(p.get("i").trim());
            changed |= isPrivate != me.isPrivate;
            me.isPrivate = isPrivate;
            changes.put("ic", 1);
        }
        if (p.containsKey("gpid")) {
            me.gpId = p.get("gpid");
        }
        if (p.containsKey("em")) {
            me.email = p.get("em");
        }
        if (Json.toLong(p.get("idd"), 0) > 0) {
            me.registered = Json.toLong(p.get("idd"), 0);
        }
        if (p.containsKey("ca")) {
            byte[] image = decodeImage(p.get("ca"));
            if (image == null) {
                avatarError = true;
            } else {
                uploads.remove(me.avatar);
                byte[] salt = new byte[6];
                random.nextBytes(salt);
                me.avatar = me.id + "_" + Base64.getUrlEncoder().withoutPadding().encodeToString(salt)
                        + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
                uploads.put(me.avatar, image);
                changed = true;
                changes.put("apc", 1);
            }
        } else if ("1".equals(p.get("ar"))) {
            uploads.remove(me.avatar);
            changed |= !me.avatar.isEmpty();
            me.avatar = "";
            changes.put("apc", 1);
        } else if (p.containsKey("cap")) {
            avatarError = true;
        }
        if (changed) {
            me.version++;
        }
        return avatarError;
    }

    /** Base64 (line breaks allowed) of a PNG or JPEG, else null. */
    private static byte[] decodeImage(String base64) {
        try {
            // A '+' that reached the form decoder unescaped arrives as a space.
            byte[] bytes = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            boolean jpeg = bytes.length > 4 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
            return png || jpeg ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean setLocation(Device me, String lat, String lon) {
        double la = Json.toDouble(lat, Double.NaN);
        double lo = Json.toDouble(lon, Double.NaN);
        if (Double.isNaN(la) || Double.isNaN(lo) || Math.abs(la) > 90 || Math.abs(lo) > 180) {
            return false;
        }
        me.lat = la;
        me.lon = lo;
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // steps upload and friends' data download

    private Map<String, Object> updateSteps(Device me, Map<String, String> p) {
        me.syncDate = System.currentTimeMillis();
        Map<String, Object> reply = Json.obj("ec", 0);
        List<Object> storedDays = new ArrayList<>();
        for (Object o : Json.parseArray(p.get("hs"))) {
            Map<?, ?> entry = o instanceof Map ? (Map<?, ?>) o : null;
            String key = entry == null ? null : String.valueOf(entry.get("sdk"));
            if (key == null || !key.matches("\\d{8}")) {
                continue;
            }
            int steps = (int) Json.toLong(entry.get("sk"), 0);
            double distance = Json.toDouble(entry.get("mk"), 0);
            Device.Day day = me.days.get(key);
            if (day == null || day.steps != steps || day.distance != distance) {
                if (day == null) {
                    day = new Device.Day();
                    me.days.put(key, day);
                }
                day.steps = steps;
                day.distance = distance;
                day.seq = ++seq;
            }
            if (entry.containsKey("sid")) {
                storedDays.add(Json.toLong(entry.get("sid"), 0));
            }
        }
        reply.put("ssk", storedDays);
        List<Object> storedAwards = new ArrayList<>();
        for (Object o : Json.parseArray(p.get("ua"))) {
            if (o instanceof Map) {
                Map<?, ?> entry = (Map<?, ?>) o;
                int id = (int) Json.toLong(entry.get("aid"), 0);
                String date = String.valueOf(entry.get("ad"));
                if (me.awards.stream().noneMatch(a -> a.id == id && a.date.equals(date))) {
                    Device.Award award = new Device.Award();
                    award.id = id;
                    award.date = date;
                    award.kind = (int) Json.toLong(entry.get("t"), 0);
                    award.seq = ++seq;
                    me.awards.add(award);
                }
                storedAwards.add(id);
            }
        }
        if (!storedAwards.isEmpty()) {
            reply.put("sak", storedAwards);
        }
        setLocation(me, p.get("l"), p.get("ln"));
        // Chat rows the app sends along; only this device's own, once each.
        for (Object o : Json.parseArray(p.get("npm"))) {
            if (o instanceof Map && Json.toLong(((Map<?, ?>) o).get("psid"), -1) == me.id) {
                Map<?, ?> entry = (Map<?, ?>) o;
                Device to = devices.get(Json.toLong(entry.get("preid"), -1));
                if (to != null && entry.get("pm") != null) {
                    storeMessage(me.id, to.id, String.valueOf(entry.get("pm")), Json.toLong(entry.get("psd"), me.syncDate));
                }
            }
        }
        for (Object o : Json.parseArray(p.get("frr"))) {
            long id = Json.toLong(o, -1);
            Device other = devices.get(id);
            me.friends.remove(id);
            me.requestsIn.remove(id);
            me.delivered.remove(id);
            if (other != null) {
                other.friends.remove(me.id);
                other.delivered.remove(me.id);
            }
        }
        // Requests to this device: the ones the app doesn't show yet go out in "fr" (a string
        // holding the array), the ones it shows that were withdrawn in "iu". One it shows from a
        // user who never asked is the invite link the app opened: that user's request from now on.
        Set<Long> shown = new HashSet<>();
        List<Object> gone = new ArrayList<>();
        for (Object o : Json.parseArray(p.get("nfr"))) {
            Map<?, ?> entry = o instanceof Map ? (Map<?, ?>) o : Map.of("did", o);
            long id = Json.toLong(entry.get("did"), -1);
            if (me.requestsIn.containsKey(id) || me.friends.containsKey(id)) {
                shown.add(id);
            } else if (me.askedBy.contains(id) || !devices.containsKey(id)) {
                gone.add(id);
            } else {
                me.requestsIn.put(id, Json.toLong(entry.get("rd"), me.syncDate));
                me.askedBy.add(id);
            }
        }
        List<Object> requests = new ArrayList<>();
        for (Map.Entry<Long, Long> request : me.requestsIn.entrySet()) {
            Device from = devices.get(request.getKey());
            if (from != null && !shown.contains(from.id)) {
                requests.add(friendObject(me, from, request.getValue()));
            }
        }
        // Friends: the app lists those it has with their version ("fsd2"); new or changed ones
        // come back in "fik", dropped ones with "fdk", and each one's new days and achievements.
        Map<Long, Long> known = new HashMap<>();
        for (Object o : Json.parseArray(p.get("fsd2"))) {
            if (o instanceof Map) {
                known.put(Json.toLong(((Map<?, ?>) o).get("fid"), -1), Json.toLong(((Map<?, ?>) o).get("v"), 0));
            }
        }
        List<Object> friendObjects = new ArrayList<>();
        Map<String, Object> friendDays = new LinkedHashMap<>();
        Map<String, Object> friendAwards = new LinkedHashMap<>();
        for (long id : known.keySet()) {
            if (!me.friends.containsKey(id)) {
                friendObjects.add(Json.obj("did", id, "fdk", 1));
            }
        }
        for (Map.Entry<Long, Long> friendship : me.friends.entrySet()) {
            Device friend = devices.get(friendship.getKey());
            Long version = known.get(friend.id);
            if (version == null) {
                me.delivered.remove(friend.id);
            }
            if (version == null || friend.version > version) {
                friendObjects.add(friendObject(me, friend, friendship.getValue()));
            }
            collectNews(me, friend, friendDays, friendAwards);
        }
        List<Object> newMessages = takeMessages(me, -1);
        reply.put("v", me.version);
        putIfAny(reply, "fr", requests.isEmpty() ? null : Json.write(requests));
        putIfAny(reply, "fik", friendObjects);
        putIfAny(reply, "fsd2", friendDays);
        putIfAny(reply, "fa", friendAwards);
        putIfAny(reply, "iu", gone);
        putIfAny(reply, "npm", newMessages);
        return reply;
    }

    private static void putIfAny(Map<String, Object> reply, String key, Object value) {
        if (value instanceof String || value instanceof List && !((List<?>) value).isEmpty()
                || value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
            reply.put(key, value);
        }
    }

    /** Adds friend's days and achievements that viewer hasn't had yet, keyed by friend id. */
    private static void collectNews(Device viewer, Device friend, Map<String, Object> days, Map<String, Object> awards) {
        long since = viewer.delivered.getOrDefault(friend.id, 0L);
        long latest = since;
        List<Object> dayList = new ArrayList<>();
        for (Map.Entry<String, Device.Day> entry : friend.days.entrySet()) {
            Device.Day day = entry.getValue();
            if (day.seq > since) {
                dayList.add(Json.obj("sdk", entry.getKey(), "sk", day.steps, "mk", day.distance));
                latest = Math.max(latest, day.seq);
            }
        }
        List<Object> awardList = new ArrayList<>();
        for (Device.Award award : friend.awards) {
            if (award.seq > since) {
                awardList.add(String.valueOf(award.id));
                latest = Math.max(latest, award.seq);
            }
        }
        if (!dayList.isEmpty()) {
            days.put(String.valueOf(friend.id), dayList);
        }
        if (!awardList.isEmpty()) {
            awards.put(String.valueOf(friend.id), awardList);
        }
        viewer.delivered.put(friend.id, latest);
    }

    /** A friend or requester as the app's FriendsStore reads it. */
    private Map<String, Object> friendObject(Device viewer, Device other, long requestDate) {
        int unread = 0;
        for (Message m : messages) {
            if (m.sender == other.id && m.receiver == viewer.id && !m.read) {
                unread++;
            }
        }
        return Json.obj("did", other.id, "cu", other.name, "v", other.version, "al", other.level,
                "hssd2", other.syncDate, "rd", requestDate, "nm", unread, "fc", other.friends.size(), "ap", other.avatar);
    }

    /** A user in search, suggestion and friends' lists; "rs" 1 = viewer has asked them already. */
    private static Map<String, Object> userObject(Device viewer, Device user) {
        return Json.obj("cu", user.name, "did", user.id, "al", user.level, "ap", user.avatar,
                "rs", user.requestsIn.containsKey(viewer.id) ? 1 : 0);
    }

    // ---------------------------------------------------------------------------------------
    // friends

    private Map<String, Object> sendRequests(Device me, Map<String, String> p) {
        int ec = 4;
        for (Object o : Json.parseArray(p.get("fr"))) {
            Map<?, ?> entry = o instanceof Map ? (Map<?, ?>) o : null;
            Device target = entry == null ? null : devices.get(Json.toLong(entry.get("did"), -1));
            if (target == null || target == me) {
                return Json.obj("ec", 4);
            }
            if (!me.friends.containsKey(target.id)) {
                target.requestsIn.put(me.id, Json.toLong(entry.get("rd"), System.currentTimeMillis()));
                target.askedBy.add(me.id);
            }
            ec = 0;
        }
        return Json.obj("ec", ec);
    }

    private Map<String, Object> uninvite(Device me, long id) {
        Device target = devices.get(id);
        if (target == null) {
            return Json.obj("ec", 4);
        }
        target.requestsIn.remove(me.id);
        return Json.obj("ec", 0);
    }

    /** Makes the requester a friend and hands over all of their days and achievements. */
    private Map<String, Object> confirm(Device me, long id) {
        Device friend = devices.get(id);
        Long requestDate = me.requestsIn.remove(id);
        if (requestDate == null) {
            requestDate = me.friends.get(id);
        }
        if (friend == null || requestDate == null) {
            return Json.obj("ec", 5);
        }
        me.friends.put(friend.id, requestDate);
        friend.friends.put(me.id, requestDate);
        friend.requestsIn.remove(me.id);
        me.delivered.remove(friend.id);
        Map<String, Object> days = new LinkedHashMap<>();
        Map<String, Object> awards = new LinkedHashMap<>();
        collectNews(me, friend, days, awards);
        return Json.obj("ec", 0, "cm", friendObject(me, friend, requestDate), "fsd2", days, "fa", awards);
    }

    private static Map<String, Object> decline(Device me, long id) {
        me.requestsIn.remove(id);
        return Json.obj("ec", 0, "fid", id);
    }

    private Map<String, Object> friendsOfFriend(Device me, long id) {
        Device friend = devices.get(id);
        if (friend == null) {
            return Json.obj("ec", 7);
        }
        List<Object> list = new ArrayList<>();
        for (long other : friend.friends.keySet()) {
            list.add(userObject(me, devices.get(other)));
        }
        return Json.obj("ec", 0, "r", list);
    }

    /** Friends both have, and "as": the other user's registration day as a yyyyMMdd number. */
    private Map<String, Object> mutualFriends(Device me, long id) {
        Device user = devices.get(id);
        if (user == null) {
            return Json.obj("ec", 7);
        }
        List<Object> list = new ArrayList<>();
        for (long other : user.friends.keySet()) {
            if (other != me.id && me.friends.containsKey(other)) {
                list.add(userObject(me, devices.get(other)));
            }
        }
        return Json.obj("ec", 0, "r", list, "as", Long.parseLong(dayKey(user.registered)));
    }

    /** Public named users not yet linked to me nor hidden ("rsids"), most mutual friends first. */
    private Map<String, Object> suggestions(Device me, Map<String, String> p) {
        Set<Long> hidden = new HashSet<>();
        for (Object o : Json.parseArray(p.get("rsids"))) {
            hidden.add(Json.toLong(o, -1));
        }
        List<Device> candidates = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d != me && !d.isPrivate && !d.name.isEmpty() && !hidden.contains(d.id) && !me.friends.containsKey(d.id)
                    && !me.requestsIn.containsKey(d.id) && !d.requestsIn.containsKey(me.id)) {
                candidates.add(d);
            }
        }
        Map<Long, Long> mutual = new HashMap<>();
        for (Device d : candidates) {
            mutual.put(d.id, d.friends.keySet().stream().filter(me.friends::containsKey).count());
        }
        candidates.sort(Comparator.comparing((Device d) -> -mutual.get(d.id)).thenComparing(d -> -d.syncDate));
        List<Object> list = new ArrayList<>();
        for (Device d : candidates.subList(0, (int) Math.min(candidates.size(), Math.max(0, Json.toLong(p.get("l"), 10))))) {
            list.add(userObject(me, d));
        }
        return Json.obj("ec", 0, "fs", list);
    }

    /** Public users whose name holds "ft", names starting with it first; "ds" ids left out, at most "l". */
    private Map<String, Object> search(Device me, Map<String, String> p) {
        String term = p.getOrDefault("ft", "").trim().toLowerCase();
        Set<Long> shown = new HashSet<>();
        for (Object o : Json.parseArray(p.get("ds"))) {
            shown.add(Json.toLong(o, -1));
        }
        List<Device> found = new ArrayList<>();
        for (Device d : devices.values()) {
            if (!term.isEmpty() && d != me && !d.isPrivate && !shown.contains(d.id) && d.name.toLowerCase().contains(term)) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparing((Device d) -> !d.name.toLowerCase().startsWith(term))
                .thenComparing(d -> d.name.toLowerCase()).thenComparing(d -> d.id));
        List<Object> list = new ArrayList<>();
        for (Device d : found.subList(0, (int) Math.min(found.size(), Math.max(0, Json.toLong(p.get("l"), 20))))) {
            list.add(userObject(me, d));
        }
        return Json.obj("ec", 0, "r", list);
    }

    // ---------------------------------------------------------------------------------------
    // messages

    private Message storeMessage(long sender, long receiver, String text, long sent) {
        for (Message m : messages) {
            if (m.sender == sender && m.receiver == receiver && m.sent == sent && m.text.equals(text)) {
                return m;
            }
        }
        Message message = new Message(nextMessageId++, sender, receiver, text, sent);
        messages.add(message);
        return message;
    }

    private Map<String, Object> poke(Device me, Map<String, String> p) {
        Device to = devices.get(Json.toLong(p.get("preid"), -1));
        String text = p.get("pm");
        if (Json.toLong(p.get("psid"), -1) != me.id || to == null || text == null || text.isEmpty()) {
            return Json.obj("ec", 6);
        }
        Message message = storeMessage(me.id, to.id, text, Json.toLong(p.get("psd"), System.currentTimeMillis()));
        return Json.obj("ec", 0, "prid", message.id);
    }

    /** Messages to me not handed over yet (from one sender when sender > 0), now marked handed over. */
    private List<Object> takeMessages(Device me, long sender) {
        List<Object> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.receiver == me.id && !m.delivered && (sender <= 0 || m.sender == sender)) {
                m.delivered = true;
                list.add(messageObject(m));
            }
        }
        return list;
    }

    private static Map<String, Object> messageObject(Message m) {
        return Json.obj("psid", m.sender, "preid", m.receiver, "prid", m.id, "psd", m.sent, "pm", m.text, "r", m.read ? "1" : "0");
    }

    /** The path argument is the friend whose new messages are wanted (what the app sends). */
    private Map<String, Object> downloadMessages(Device me, String arg) {
        Map<String, Object> reply = Json.obj("ec", 0);
        putIfAny(reply, "npm", takeMessages(me, Json.toLong(arg, -1)));
        return reply;
    }

    private Map<String, Object> readMessages(Device me, long from, long until) {
        for (Message m : messages) {
            if (m.sender == from && m.receiver == me.id && m.sent <= until) {
                m.read = true;
            }
        }
        return Json.obj("ec", 0);
    }

    // ---------------------------------------------------------------------------------------
    // rankings

    /**
     * Steps and distance of every public user with steps in the period (and me), most steps first;
     * "p" is my index in that order (the app shows it plus one). Global adds "loc": ranked users
     * with a location bucketed by 10-degree cells (the server has no country borders, so a cell
     * stands in for a country; "cc" names it). Regional keeps users within "rng" meters of the
     * sent l/ln (else my stored location), growing the radius until it holds REGION_MIN others.
     */
    private Map<String, Object> ranking(Device me, Map<String, String> p, boolean global, String period, String weekStart) {
        LocalDate today = LocalDate.now();
        LocalDate from;
        LocalDate to;
        if ("day".equals(period)) {
            from = to = today;
        } else if ("week".equals(period)) {
            from = today.with(TemporalAdjusters.previousOrSame("sun".equals(weekStart) ? DayOfWeek.SUNDAY : DayOfWeek.MONDAY));
            to = from.plusDays(6);
        } else if ("month".equals(period)) {
            from = today.withDayOfMonth(1);
            to = from.plusMonths(1).minusDays(1);
        } else if ("year".equals(period)) {
            from = today.withDayOfYear(1);
            to = from.plusYears(1).minusDays(1);
        } else {
            return null;
        }
        Map<Device, double[]> totals = new HashMap<>();
        for (Device d : devices.values()) {
            double[] total = d.total(from.format(DAY_KEY), to.format(DAY_KEY));
            if (d == me || !d.isPrivate && total[0] > 0) {
                totals.put(d, total);
            }
        }
        List<Device> ranked = new ArrayList<>(totals.keySet());
        Map<String, Object> reply = Json.obj("ec", 0);
        if (!global) {
            double lat = Json.toDouble(p.get("l"), me.lat != null ? me.lat : Double.NaN);
            double lon = Json.toDouble(p.get("ln"), me.lon != null ? me.lon : Double.NaN);
            int radius = 0;
            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                for (int r : RADII) {
                    radius = r;
                    if (ranked.stream().filter(d -> d != me && within(d, lat, lon, r)).count() >= REGION_MIN) {
                        break;
                    }
                }
                reply.put("s_lat", lat);
                reply.put("s_long", lon);
            }
            final int range = radius;
            ranked.removeIf(d -> d != me && !within(d, lat, lon, range));
            reply.put("rng", radius);
        }
        ranked.sort(Comparator.comparing((Device d) -> -totals.get(d)[0]).thenComparing(d -> -totals.get(d)[1])
                .thenComparing(d -> d.id));
        List<Object> list = new ArrayList<>();
        for (Device d : ranked.subList(0, Math.min(ranked.size(), RANK_LIMIT))) {
            list.add(Json.obj("did", d.id, "cu", d.name, "al", d.level, "hssd2", d.syncDate, "ap", d.avatar,
                    "sk", (long) totals.get(d)[0], "mk", totals.get(d)[1]));
        }
        reply.put("r", list);
        reply.put("p", ranked.indexOf(me));
        if (global) {
            Map<String, double[]> cells = new LinkedHashMap<>();
            for (Device d : ranked) {
                if (d.lat != null) {
                    String cell = (int) Math.floor(d.lat / 10) + ":" + (int) Math.floor(d.lon / 10);
                    double[] sum = cells.computeIfAbsent(cell, k -> new double[3]);
                    sum[0] += d.lat;
                    sum[1] += d.lon;
                    sum[2]++;
                }
            }
            List<Object> locations = new ArrayList<>();
            for (Map.Entry<String, double[]> cell : cells.entrySet()) {
                double[] sum = cell.getValue();
                locations.add(Json.obj("lat", sum[0] / sum[2], "long", sum[1] / sum[2], "c", (int) sum[2], "cc", cell.getKey()));
            }
            reply.put("loc", locations);
        }
        return reply;
    }

    /** True when d has a location within radius meters of lat/lon (haversine). */
    private static boolean within(Device d, double lat, double lon, int radius) {
        if (d.lat == null || Double.isNaN(lat)) {
            return false;
        }
        double dLat = Math.toRadians(d.lat - lat);
        double dLon = Math.toRadians(d.lon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))) <= radius;
    }

    private static String dayKey(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().format(DAY_KEY);
    }

    // ---------------------------------------------------------------------------------------
    // Facebook login against the server's own store

    /**
     * No Facebook id sent: no "fbid" in the reply (the app asks the user). An unused id, or this
     * device's own, links it here. An id held by another device hands that account over in
     * "merge_data" (id, token, profile, goals, days, achievements, friends, messages).
     */
    private Map<String, Object> facebookLogin(Device me, Map<String, String> p) {
        String facebookId = p.getOrDefault("fbid", "").trim();
        if (facebookId.isEmpty() || facebookId.equals("0")) {
            return Json.obj("ec", 0);
        }
        Device owner = null;
        for (Device d : devices.values()) {
            if (facebookId.equals(d.facebookId)) {
                owner = d;
            }
        }
        if (owner == null || owner == me) {
            me.facebookId = facebookId;
            applyProfile(me, p, new HashMap<>());
            return Json.obj("ec", 0, "fbid", facebookId);
        }
        if (p.get("nt") != null) {
            owner.pushToken = p.get("nt");
        }
        // The app starts over with this account, so its friends' data goes out again.
        owner.delivered.clear();
        List<Object> goals = new ArrayList<>();
        for (Map.Entry<String, Device.Goal> goal : owner.goals.entrySet()) {
            goals.add(Json.obj("s", goal.getValue().steps, "d", goal.getKey()));
        }
        List<Object> days = new ArrayList<>();
        for (Map.Entry<String, Device.Day> day : owner.days.entrySet()) {
            days.add(Json.obj("sdk", day.getKey(), "sk", day.getValue().steps, "mk", day.getValue().distance));
        }
        List<Object> awards = new ArrayList<>();
        for (Device.Award award : owner.awards) {
            awards.add(Json.obj("aid", award.id, "ad", award.date));
        }
        List<Object> friends = new ArrayList<>();
        for (Map.Entry<Long, Long> friendship : owner.friends.entrySet()) {
            friends.add(friendObject(owner, devices.get(friendship.getKey()), friendship.getValue()));
        }
        List<Object> chat = new ArrayList<>();
        for (Message m : messages) {
            if (m.sender == owner.id || m.receiver == owner.id) {
                m.delivered |= m.receiver == owner.id;
                chat.add(messageObject(m));
            }
        }
        return Json.obj("ec", 0, "fbid", facebookId, "merge_data", Json.obj("did", owner.id, "cu", owner.name,
                "v", owner.version, "ap", owner.avatar, "at", owner.token, "idd", owner.registered,
                "i", owner.isPrivate ? 1 : 0, "dg", goals, "hs", days, "ua", awards, "afr", friends, "npm", chat));
    }

    private static Map<String, Object> facebookLogout(Device me) {
        me.facebookId = null;
        return Json.obj("ec", 0);
    }
}
