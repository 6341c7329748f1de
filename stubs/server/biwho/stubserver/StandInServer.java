// Stands in for the app's server: HTTP API, WebSocket chat, photos and geocoder on one port.
package biwho.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import biwho.stubserver.Store.Fail;
import biwho.stubserver.Store.Msg;
import biwho.stubserver.Store.Session;
import biwho.stubserver.Store.User;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static biwho.stubserver.Store.m;

/**
 * Stand-in for the app's server, on okhttp's MockWebServer, listening on 127.0.0.1 only.
 * Every answer is computed from what it holds and what it is sent (see Store).
 * <pre>
 * StandInServer s = new StandInServer(); String url = s.start(); ... s.shutdown();
 * java -cp CLASSPATH biwho.stubserver.StandInServer 8080
 * </pre>
 */
public class StandInServer {
    private static final Gson GSON = new Gson();
    private final Store st = new Store();
    private final MockWebServer server = new MockWebServer();
    private final Map<Integer, Set<WebSocket>> sockets = new HashMap<>();
    private final Map<String, String> lastRequest = new HashMap<>();
    private String[] failParts;
    private AtomicBoolean failed;
    private int minVersion;
    private boolean holdChat;

    public static void main(String[] args) throws IOException {
        String url = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening at " + url);
    }

    /** Starts on a free port; returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() throws IOException { return start(0); }

    public String start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                while (server.takeRequest(0, TimeUnit.SECONDS) != null) ; // keeps only the last request line a path
                synchronized (st) {
                    lastRequest.put(r.getRequestUrl().encodedPath().substring(1), r.getRequestLine());
                    if (failParts != null && Arrays.stream(failParts).allMatch(r.getPath()::contains)) {
                        failParts = null;
                        failed.set(true);
                        return new MockResponse().setResponseCode(500);
                    }
                    try {
                        return route(r);
                    } catch (Fail f) {
                        return f.status == 401 ? new MockResponse().setResponseCode(401)
                                : json(m("status", f.status, "result", "error", "error", f.getMessage()));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return json(m("status", 500, "result", "error", "error", String.valueOf(e)));
                    }
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        synchronized (st) {
            st.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
            return st.baseUrl;
        }
    }

    public void shutdown() throws IOException { server.shutdown(); }

    /** check_version answers can_use 0 below this X-APP-VERSION (0: every version can be used). */
    public void setMinVersion(int version) { synchronized (st) { minVersion = version; } }

    /** Chat messages sent from now on are dated this many seconds from the present. */
    public void setMessageTimeShift(long seconds) { synchronized (st) { st.msgShift = seconds; } }

    /** While set, chat frames are dropped unanswered, as if lost on the way. */
    public void setHoldChat(boolean hold) { synchronized (st) { holdChat = hold; } }

    /** The request line of the last request on this path, e.g. "POST /v1/user/login?... HTTP/1.1". */
    public String lastRequest(String path) { synchronized (st) { return lastRequest.get(path); } }

    /** The next request whose path and query hold all these parts is answered with a server error; true once it has been. */
    public AtomicBoolean failOnce(String... parts) {
        synchronized (st) { failParts = parts; return failed = new AtomicBoolean(); }
    }

    /** The user's open chat sockets. */
    public int socketCount(int userId) { synchronized (st) { return sockets.containsKey(userId) ? sockets.get(userId).size() : 0; } }

    /** Closes the user's chat sockets from the server's side, as a dropped connection would. */
    public void closeSockets(int userId) {
        synchronized (st) { if (sockets.containsKey(userId)) for (WebSocket t : sockets.get(userId)) t.close(1001, null); }
    }

    /** The feedback received, one "userId: content" a line. */
    public String feedback() { synchronized (st) { return String.join("\n", st.feedback); } }

    /** Lifetime of new sessions (default one day). */
    public void setTokenLifetimeSeconds(long seconds) { synchronized (st) { st.lifetime = seconds; } }

    /** The code of the last reset_password request for this e-mail, or null. */
    public String resetCode(String email) { synchronized (st) { return st.resetCodes.get(email.trim().toLowerCase()); } }

    /** The X-DEVICE-ID header of the user's last authenticated call ("" before any). */
    public String getDeviceId(int userId) { synchronized (st) { return user(userId).deviceId; } }

    /** The user's stored position, "gps_lon,gps_lat" (",": none sent). */
    public String getGps(int userId) { synchronized (st) { return user(userId).gpsLon + "," + user(userId).gpsLat; } }

    /** Makes a user as v1/user/create would (password stored as the app sends it); returns its id. */
    public int addUser(String email, String password, String nickname, int gender, String birth) {
        synchronized (st) { return st.newUser(email, Store.appHash(password), nickname, gender, birth).id; }
    }

    public void setLocation(int userId, String countryId, String stateId, String cityId) {
        synchronized (st) {
            User u = user(userId);
            u.countryId = countryId;
            u.stateId = stateId;
            u.cityId = cityId;
        }
    }

    public void setBio(int userId, String bio) { synchronized (st) { user(userId).bio = bio; } }

    /** genderFlags: one '0'/'1' per entry of looking_for_gender; datingType: one per entry of connnections_open_to. */
    public void setLookfor(int userId, String genderFlags, String datingType, int minAge, int maxAge) {
        synchronized (st) {
            User u = user(userId);
            u.lookfor = genderFlags;
            u.datingType = datingType;
            u.minAge = minAge;
            u.maxAge = maxAge;
        }
    }

    public void setLastActive(int userId, long epochSeconds) { synchronized (st) { user(userId).lastActive = epochSeconds; } }

    /** Adds a photo (image bytes) to the user; returns its id. */
    public int addPhoto(int userId, byte[] image) { synchronized (st) { return st.addPhoto(user(userId), image); } }

    /** Signs the user in as login does; returns the token. */
    public String tokenFor(int userId) { synchronized (st) { return st.open(user(userId).id).token; } }

    private User user(int id) {
        User u = st.users.get(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private static MockResponse json(Object o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(o));
    }

    private static String s(Map<String, String> p, String key) { return p.containsKey(key) ? p.get(key) : ""; }

    private static String s(Map<String, String> p, String key, String old) { return p.containsKey(key) ? p.get(key) : old; }

    private static int n(Map<String, String> p, String key, int old) { return p.containsKey(key) ? num(p.get(key)) : old; }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET query parameters and POST form fields. */
    private static Map<String, String> params(RecordedRequest r) {
        Map<String, String> p = new HashMap<>();
        HttpUrl url = r.getRequestUrl();
        for (String name : url.queryParameterNames()) p.put(name, url.queryParameter(name));
        if ("POST".equals(r.getMethod())) {
            for (String kv : r.getBody().readUtf8().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }
        return p;
    }

    private MockResponse route(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath().substring(1);
        Map<String, String> p = params(r);
        if (path.equals("ws")) return new MockResponse().withWebSocketUpgrade(new Socket(auth(p, r).id));
        // Only latlng is read, so a key or any other query parameter is ignored here, whereas the
        // Google Geocoding API answers REQUEST_DENIED when a request carries no valid key.
        if (path.equals("maps/api/geocode/json")) return json(Store.geocode(s(p, "latlng")));
        if (path.startsWith("photos/")) {
            byte[] b = st.photoBytes.get(num(path.substring(7).replace(".jpg", "")));
            if (b == null) return new MockResponse().setResponseCode(404);
            boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            return new MockResponse().setHeader("Content-Type", png ? "image/png" : "image/jpeg").setBody(new Buffer().write(b));
        }
        if (!path.startsWith("v1/") && !path.startsWith("v2/")) return new MockResponse().setResponseCode(404);
        Object data = api(path, r, p);
        return json(m("status", 200, "result", "ok", "data", data));
    }

    /** The session's user; an unknown or expired token (or a disabled user) is refused with HTTP 401. */
    private User auth(Map<String, String> p, RecordedRequest r) {
        Session ses = st.sessions.get(s(p, "token"));
        User u = ses == null ? null : st.users.get(ses.userId);
        if (u == null || ses.expires <= Store.now() || u.status == 1) throw new Fail(401, "");
        u.lastActive = Store.now();
        if (r.getHeader("X-DEVICE-ID") != null) u.deviceId = r.getHeader("X-DEVICE-ID");
        return u;
    }

    private void checkPass(User u, String pass) {
        if (!u.pass.equals(pass)) throw new Fail(403, "Wrong password");
    }

    private User other(User me, Map<String, String> p) {
        User u = st.users.get(num(s(p, "to_id")));
        if (u == null || u == me) throw new Fail(404, "No such user");
        return u;
    }

    private void addPhotos(User me, Map<String, String> p) {
        for (int i = 1; i <= 6; i++) {
            String b64 = s(p, "photo_" + i).trim();
            if (b64.isEmpty()) continue;
            try {
                st.addPhoto(me, Base64.getMimeDecoder().decode(b64));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "Photo " + i + " is not base64");
            }
        }
    }

    private Object api(String path, RecordedRequest r, Map<String, String> p) {
        switch (path) {
            case "v1/country": return Store.places(Store.COUNTRIES, null, "id", "name", "iso");
            case "v1/state": return Store.places(Store.STATES, s(p, "country_id"), "id", "name", "country_id");
            case "v1/city": return Store.places(Store.CITIES, s(p, "state_id"), "id", "name", "state_id");
            case "v1/location_lookup": return Store.lookup(s(p, "country"), s(p, "state"), s(p, "city"));
            case "v1/user/create": {
                if (s(p, "email").trim().isEmpty() || s(p, "password").isEmpty() || s(p, "nickname").trim().isEmpty())
                    throw new Fail(400, "E-mail, password and nickname are required");
                User u = st.newUser(s(p, "email"), s(p, "password"), s(p, "nickname").trim(), n(p, "gender", 0), s(p, "birth"));
                u.lookfor = s(p, "looking_for_gender", u.lookfor);
                u.countryId = s(p, "country_id", "0");
                u.stateId = s(p, "state_id", "0");
                u.cityId = s(p, "city_id", "0");
                u.gpsLon = s(p, "gps_lon");
                u.gpsLat = s(p, "gps_lat");
                Map<String, Object> j = st.user(u, u.id, false);
                j.put("access", Store.access(st.open(u.id)));
                return j;
            }
            case "v1/user/login": {
                User u = st.byEmail(s(p, "email"));
                if (u == null || !Store.hex("MD5", u.pass + s(p, "nonce")).equals(s(p, "pass")))
                    throw new Fail(403, "Wrong e-mail or password");
                if (u.status == 1) throw new Fail(403, "This account has been disabled");
                u.lastActive = Store.now();
                Map<String, Object> j = st.user(u, u.id, false);
                j.put("access", Store.access(st.open(u.id)));
                return j;
            }
            case "v1/user/reset_password": {
                User u = st.byEmail(s(p, "email"));
                if (u == null) throw new Fail(404, "No account uses this e-mail");
                String key = u.email.toLowerCase();
                if (!p.containsKey("code")) {
                    String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                    st.resetCodes.put(key, code);
                    System.out.println("[stand-in server] reset code for " + u.email + ": " + code);
                    return null;
                }
                if (!s(p, "code").trim().equals(st.resetCodes.get(key))) throw new Fail(403, "Wrong code");
                if (s(p, "password").isEmpty()) throw new Fail(400, "The password is empty");
                u.pass = s(p, "password");
                st.resetCodes.remove(key);
                return null;
            }
            case "v1/user/revoke_token": {
                Session old = st.sessions.get(s(p, "token"));
                User u = old == null ? null : st.users.get(old.userId);
                if (u == null || u.status == 1 || !old.secret.equals(s(p, "secret"))) throw new Fail(401, "");
                st.sessions.remove(old.token);
                Session ses = st.open(u.id);
                ses.secret = old.secret;
                return Store.access(ses);
            }
        }
        final User me = auth(p, r);
        switch (path) {
            case "v1/app/check_version": {
                int v = num(String.valueOf(r.getHeader("X-APP-VERSION")));
                boolean ok = v >= minVersion;
                return m("can_use", ok ? 1 : 0, "new_version", String.valueOf(Math.max(v, minVersion)),
                        "version_message", ok ? "" : "Please update the app to version " + minVersion + " or later.");
            }
            case "v1/user/logout": st.sessions.remove(s(p, "token")); return null;
            case "v1/user/feedback": st.feedback.add(me.id + ": " + s(p, "content")); return null;
            case "v1/user/update_gps": me.gpsLon = s(p, "gps_lon"); me.gpsLat = s(p, "gps_lat"); return null;
            case "v1/user/push_switch": {
                if (s(p, "type").equals("push_notification")) me.push = n(p, "value", me.push);
                else if (s(p, "type").equals("email_notification")) me.mail = n(p, "value", me.mail);
                else throw new Fail(400, "Unknown switch " + s(p, "type"));
                return null;
            }
            case "v1/user/set_disabled": {
                checkPass(me, s(p, "password"));
                me.status = 1;
                st.sessions.values().removeIf(x -> x.userId == me.id);
                return null;
            }
            case "v1/user/change_password": {
                checkPass(me, s(p, "old_password"));
                if (s(p, "new_password").isEmpty()) throw new Fail(400, "The new password is empty");
                me.pass = s(p, "new_password");
                return null;
            }
            case "v1/user/change_email": {
                if (!me.email.equalsIgnoreCase(s(p, "old_email").trim())) throw new Fail(403, "The current e-mail does not match");
                checkPass(me, s(p, "password"));
                User other = st.byEmail(s(p, "new_email"));
                if (s(p, "new_email").trim().isEmpty()) throw new Fail(400, "The new e-mail is empty");
                if (other != null && other != me) throw new Fail(409, "This e-mail is already registered");
                me.email = s(p, "new_email").trim();
                return null;
            }
            case "v1/user": return st.user(me, me.id, n(p, "include_comments", 0) == 1);
            case "v1/user/info": {
                User u = st.users.get(n(p, "user_id", 0));
                if (u == null) throw new Fail(404, "No such user");
                return st.user(u, me.id, n(p, "include_comments", 0) == 1);
            }
            case "v1/user/update/basic":
                me.gender = n(p, "gender", me.gender);
                me.nickname = s(p, "nickname", me.nickname);
                me.countryId = s(p, "country_id", me.countryId);
                me.stateId = s(p, "state_id", me.stateId);
                me.cityId = s(p, "city_id", me.cityId);
                me.birth = s(p, "birth", me.birth);
                return null;
            case "v1/user/update/plus":
                me.height = n(p, "height", me.height);
                me.bodyType = n(p, "body_type", me.bodyType);
                me.smoking = n(p, "smoking", me.smoking);
                me.drinking = n(p, "drinking", me.drinking);
                me.relationship = n(p, "relationship", me.relationship);
                return null;
            case "v1/user/update/lookfor":
                me.lookfor = s(p, "gender", me.lookfor);
            case "v1/user/more_details": // falls through: both carry dating_type and the age range
                me.datingType = s(p, "dating_type", me.datingType);
                me.minAge = n(p, "min_age", me.minAge);
                me.maxAge = n(p, "max_age", me.maxAge);
                me.bio = s(p, "bio", me.bio);
                addPhotos(me, p);
                return null;
            case "v1/user/update/bio": me.bio = s(p, "bio", me.bio); return null;
            case "v1/user/update/date_idea": me.dateIdea = s(p, "date_idea", me.dateIdea); return null;
            case "v1/user/update/photos":
                for (String id : s(p, "delete_photo_ids").split(","))
                    if (me.photos.remove(Integer.valueOf(num(id)))) st.photoBytes.remove(num(id));
                addPhotos(me, p);
                return null;
            case "v1/user/search":
                return st.userList(me, st.search(me, s(p, "gender"), n(p, "lookfor_gender", 0), s(p, "country_id"), s(p, "state_id"),
                        s(p, "city_id"), n(p, "min_age", 0), n(p, "max_age", 0), n(p, "activity", 0)), n(p, "page", 1), n(p, "per_page", 20));
            case "v1/user/like": {
                User u = other(me, p);
                if (st.blocked(me.id, u.id)) throw new Fail(403, "This user is not available");
                st.likes.add(Store.k(me.id, u.id));
                st.hiddenLike.remove(Store.k(me.id, u.id));
                return null;
            }
            case "v1/user/hide_like": st.hiddenLike.add(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/hide_like_me": st.hiddenLikeMe.add(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/bookmark": st.bookmarks.add(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/unbookmark": st.bookmarks.remove(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/block": st.blocks.add(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/unblock": st.blocks.remove(Store.k(me.id, other(me, p).id)); return null;
            case "v1/user/report": st.reports.add(new int[]{me.id, other(me, p).id}); return null;
            case "v1/user/like_list":
                return st.userList(me, st.related(st.likes, me.id, true, st.hiddenLike), n(p, "page", 1), n(p, "per_page", 20));
            case "v1/user/like_me_list":
                return st.userList(me, st.related(st.likes, me.id, false, st.hiddenLikeMe), n(p, "page", 1), n(p, "per_page", 20));
            case "v1/user/bookmark_list":
                return st.userList(me, st.related(st.bookmarks, me.id, true, null), n(p, "page", 1), n(p, "per_page", 20));
            case "v1/user/block_list":
                return st.userList(me, st.related(st.blocks, me.id, true, null), n(p, "page", 1), n(p, "per_page", 20));
            case "v1/user/comment": {
                User home = st.users.get(n(p, "homepage_id", 0));
                if (home == null) throw new Fail(404, "No such user");
                if (!"POST".equals(r.getMethod()))
                    return st.comments(home.id, n(p, "page", 1), n(p, "per_page", 20), n(p, "min_comment_id", 0));
                if (s(p, "comment").trim().isEmpty()) throw new Fail(400, "The comment is empty");
                Store.Comment c = new Store.Comment();
                c.id = st.comments.size() + 1;
                c.homepageId = home.id;
                c.userId = me.id;
                c.text = s(p, "comment").trim();
                c.time = Store.now();
                st.comments.add(c);
                return null;
            }
            case "v2/user/convs": return st.convs(me, n(p, "page", 1), n(p, "per_page", 20));
            case "v2/user/conv": return st.conv(me, n(p, "with_id", 0), n(p, "page", 1), n(p, "per_page", 20), n(p, "min_id", 0));
            case "v1/user/mark_read_conv": st.markRead(me, n(p, "conv_id", 0)); pushUnread(me.id); return null;
            case "v1/user/delete_conv": st.deleteConv(me, n(p, "conv_id", 0)); pushUnread(me.id); return null;
            default: throw new Fail(404, "Unknown route " + path);
        }
    }

    // ---------------------------------------------------------------- WebSocket chat

    /** Tells every open socket of the user its total of unread messages. */
    private void pushUnread(int uid) {
        Set<WebSocket> set = sockets.get(uid);
        if (set != null) for (WebSocket t : set) t.send(GSON.toJson(m("type", "unread_cnt", "cnt", st.unread(uid, 0))));
    }

    /** One open chat socket of a signed-in user. */
    private class Socket extends WebSocketListener {
        private final int uid;

        Socket(int uid) { this.uid = uid; }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (st) {
                Set<WebSocket> set = sockets.get(uid);
                if (set == null) sockets.put(uid, set = new HashSet<>());
                set.add(ws);
                ws.send(GSON.toJson(m("type", "unread_cnt", "cnt", st.unread(uid, 0))));
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (st) {
                long reqId = 0;
                if (holdChat) return;
                try {
                    JsonObject in = JsonParser.parseString(text).getAsJsonObject();
                    reqId = in.has("reqId") ? in.get("reqId").getAsLong() : 0;
                    User me = st.users.get(uid), to = in.has("to_id") ? st.users.get(num(in.get("to_id").getAsString())) : null;
                    if (!in.has("type") || !"chat".equals(in.get("type").getAsString())) throw new Fail(400, "Unknown frame type");
                    if (me.status == 1 || to == null || to == me || to.status == 1) throw new Fail(404, "No such user");
                    if (st.blocked(uid, to.id)) throw new Fail(403, "This user is not available");
                    Msg msg = st.send(me, to, in.has("text") ? in.get("text").getAsString() : "");
                    me.lastActive = Store.now();
                    ws.send(GSON.toJson(m("type", "ack", "id", msg.id, "_id", reqId)));
                    Set<WebSocket> theirs = sockets.get(to.id);
                    if (theirs != null) {
                        for (WebSocket t : theirs) {
                            t.send(GSON.toJson(m("type", "chat", "from_id", uid, "message_id", msg.id, "time", msg.time, "content", msg.text)));
                        }
                    }
                    pushUnread(to.id);
                } catch (RuntimeException e) {
                    ws.send(GSON.toJson(m("type", "error", "_id", reqId, "error", e instanceof Fail ? e.getMessage() : "Bad frame: " + e)));
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) { gone(ws); }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) { gone(ws); }

        private void gone(WebSocket ws) {
            synchronized (st) {
                Set<WebSocket> set = sockets.get(uid);
                if (set != null) set.remove(ws);
            }
        }
    }
}
