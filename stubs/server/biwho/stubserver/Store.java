// Stands in for the app's server: what the stand-in server holds, in memory.
package biwho.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Users, sessions, lists, comments, chat and places of the stand-in server, and the JSON views the app reads. */
class Store {
    /** Places: id|name|iso, id|name|country_id, id|name|state_id|lat|lng. */
    static final String[] COUNTRIES = {"1|United States|US", "2|Canada|CA", "3|United Kingdom|GB", "4|Australia|AU"};
    static final String[] STATES = {"11|California|1", "12|New York|1", "13|Texas|1", "14|Ontario|2",
            "15|British Columbia|2", "16|Quebec|2", "17|England|3", "18|Scotland|3", "19|New South Wales|4", "20|Victoria|4"};
    static final String[] CITIES = {"101|Los Angeles|11|34.05|-118.24", "102|San Francisco|11|37.77|-122.42",
            "103|New York City|12|40.71|-74.01", "104|Buffalo|12|42.89|-78.88", "105|Houston|13|29.76|-95.37",
            "106|Austin|13|30.27|-97.74", "107|Toronto|14|43.65|-79.38", "108|Ottawa|14|45.42|-75.70",
            "109|Vancouver|15|49.28|-123.12", "110|Montreal|16|45.50|-73.57", "111|London|17|51.51|-0.13",
            "112|Manchester|17|53.48|-2.24", "113|Edinburgh|18|55.95|-3.19", "114|Glasgow|18|55.86|-4.25",
            "115|Sydney|19|-33.87|151.21", "116|Melbourne|20|-37.81|144.96"};
    /** Search filter "activity": index -> active within that many days (0 = any time). */
    static final int[] ACTIVE_DAYS = {0, 1, 7, 30, 90};

    static class User {
        int id, gender, height, bodyType, smoking, drinking, relationship, minAge = 18, maxAge = 99, status, push = 1, mail = 1;
        String email, pass, nickname = "", birth = "", countryId = "0", stateId = "0", cityId = "0", lookfor = "11111111",
                datingType = "", bio = "", dateIdea = "", gpsLon = "", gpsLat = "", deviceId = "";
        long lastActive = now();
        final List<Integer> photos = new ArrayList<>();
    }

    static class Session { int userId; String token, secret; long expires; }

    static class Comment { int id, homepageId, userId; String text; long time; }

    static class Msg { int id, conv, from, to; String text; long time; boolean read; }

    /** A refused request: status 401 becomes HTTP 401, any other a JSON error with that status. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String text) { super(text); this.status = status; }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, byte[]> photoBytes = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    /** Relations "a>b": a likes / bookmarks / blocks b; a hides b from its like list / likes-me list. */
    final Set<String> likes = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(),
            hiddenLike = new HashSet<>(), hiddenLikeMe = new HashSet<>();
    final List<int[]> reports = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, Integer> convIds = new HashMap<>();
    final Map<Integer, int[]> convPairs = new HashMap<>();
    /** "user:conv" -> the last message id that user deleted from the conversation. */
    final Map<String, Integer> hiddenUpTo = new HashMap<>();
    String baseUrl = "";
    long lifetime = 86400;
    /** Added to the time of each new chat message (seconds). */
    long msgShift;
    int photoSeq;

    static long now() { return System.currentTimeMillis() / 1000; }

    static String k(int a, int b) { return a + ">" + b; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String hex(String alg, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password as the app sends it: MarketUtils.encrypt(pw) = md5 hex of the sha1 hex. */
    static String appHash(String pw) { return hex("MD5", hex("SHA-1", pw)); }

    static int age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User newUser(String email, String pass, String nickname, int gender, String birth) {
        if (byEmail(email) != null) throw new Fail(409, "This e-mail is already registered");
        User u = new User();
        u.id = users.size() + 1;
        u.email = email.trim();
        u.pass = pass;
        u.nickname = nickname;
        u.gender = gender;
        u.birth = birth;
        users.put(u.id, u);
        return u;
    }

    Session open(int userId) {
        Session s = new Session();
        s.userId = userId;
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.secret = UUID.randomUUID().toString().replace("-", "");
        s.expires = now() + lifetime;
        sessions.put(s.token, s);
        return s;
    }

    static Map<String, Object> access(Session s) {
        return m("token", s.token, "secret", s.secret, "expires", (int) Math.min(s.expires, Integer.MAX_VALUE));
    }

    int addPhoto(User u, byte[] bytes) {
        int id = ++photoSeq;
        photoBytes.put(id, bytes);
        u.photos.add(id);
        return id;
    }

    boolean blocked(int a, int b) { return blocks.contains(k(a, b)) || blocks.contains(k(b, a)); }

    // ---------------------------------------------------------------- places

    static String[] row(String[] table, String id) {
        for (String row : table) if (row.startsWith(id + "|")) return row.split("\\|");
        return null;
    }

    static Map<String, Object> place(String[] table, String id, String... keys) {
        String[] c = id == null || id.isEmpty() ? null : row(table, id);
        return c == null ? null : m(keys[0], c[0], keys[1], c[1], keys[2], c[2]);
    }

    static List<Object> places(String[] table, String parent, String... keys) {
        List<Object> out = new ArrayList<>();
        for (String row : table) {
            String[] c = row.split("\\|");
            if (parent == null || c[2].equals(parent)) out.add(m(keys[0], c[0], keys[1], c[1], keys[2], c[2]));
        }
        return out;
    }

    static Map<String, Object> country(String id) { return place(COUNTRIES, id, "id", "name", "iso"); }

    static Map<String, Object> state(String id) { return place(STATES, id, "id", "name", "country_id"); }

    static Map<String, Object> city(String id) { return place(CITIES, id, "id", "name", "state_id"); }

    /** The row of a table whose parent column is {@code parent} (any when null) and whose name (or iso) is {@code name}. */
    static String[] find(String[] table, String parent, String name) {
        for (String row : table) {
            String[] c = row.split("\\|");
            if ((parent == null || c[2].equals(parent)) && name != null
                    && (c[1].equalsIgnoreCase(name.trim()) || (parent == null && c[2].equalsIgnoreCase(name.trim())))) return c;
        }
        return null;
    }

    /** v1/location_lookup: the places named by the geocoder (country by iso or name, state and city by name). */
    static Map<String, Object> lookup(String country, String state, String city) {
        String[] c = find(COUNTRIES, null, country);
        if (c == null) throw new Fail(404, "Unknown location");
        String[] s = find(STATES, c[0], state);
        String[] t = s == null ? null : find(CITIES, s[0], city);
        return m("country", country(c[0]), "state", s == null ? null : state(s[0]), "city", t == null ? null : city(t[0]));
    }

    /** The geocoder's answer for "lat,lng": the nearest city of the table, read by ActivityRegister.showResponse. */
    static Map<String, Object> geocode(String latlng) {
        // Unlike the Google Geocoding API this path imitates, which resolves a point to the
        // address components found there, any parseable "lat,lng" is snapped to the nearest of the
        // sixteen table cities, using a flat distance with longitude scaled by cos(lat). A point
        // far from every listed city therefore still gets status OK with that city, its state and
        // its country.
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        try {
            String[] ll = latlng.split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            for (String row : CITIES) {
                String[] c = row.split("\\|");
                double dy = Double.parseDouble(c[3]) - lat, dx = (Double.parseDouble(c[4]) - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestD) { bestD = dx * dx + dy * dy; best = c; }
            }
        } catch (RuntimeException e) {
            return m("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        String[] s = row(STATES, best[2]), c = row(COUNTRIES, s[2]);
        List<Object> parts = new ArrayList<>();
        parts.add(m("long_name", best[1], "short_name", best[1], "types", new String[]{"locality", "political"}));
        parts.add(m("long_name", s[1], "short_name", s[1], "types", new String[]{"administrative_area_level_1", "political"}));
        parts.add(m("long_name", c[1], "short_name", c[2], "types", new String[]{"country", "political"}));
        String address = best[1] + ", " + s[1] + ", " + c[1];
        List<Object> results = new ArrayList<>();
        results.add(m("address_components", parts, "formatted_address", address, "types", new String[]{"street_address"}));
        results.add(m("address_components", parts, "formatted_address", address, "types", new String[]{"locality", "political"}));
        return m("status", "OK", "results", results);
    }

    // ---------------------------------------------------------------- JSON views

    String photoUrl(int id) { return baseUrl + "photos/" + id + ".jpg"; }

    /** The few fields a row shows (comment authors, conversation partners). */
    Map<String, Object> brief(User u) {
        return m("user_id", u.id, "nickname", u.nickname, "photo_url", u.photos.isEmpty() ? "" : photoUrl(u.photos.get(0)),
                "gender", u.gender, "birth", u.birth, "status", u.status);
    }

    /** UserInfo as {@code viewer} sees {@code u}; e-mail and push switches only for the user himself. */
    Map<String, Object> user(User u, int viewer, boolean withComments) {
        Map<String, Object> j = brief(u);
        List<Object> photos = new ArrayList<>();
        for (int id : u.photos) photos.add(m("id", id, "type", 2, "url", photoUrl(id)));
        j.putAll(m("is_liked", likes.contains(k(viewer, u.id)) ? 1 : 0, "is_bookmarked", bookmarks.contains(k(viewer, u.id)) ? 1 : 0,
                "is_blocked", blocks.contains(k(viewer, u.id)) ? 1 : 0, "relationship", u.relationship,
                "country", country(u.countryId), "state", state(u.stateId), "city", city(u.cityId), "photos", photos,
                "lookfor", m("user_id", u.id, "gender", u.lookfor, "min_age", u.minAge, "max_age", u.maxAge, "dating_type", u.datingType),
                "plus", m("user_id", u.id, "body_type", u.bodyType, "bio", u.bio, "date_idea", u.dateIdea, "height", u.height,
                        "smoking", u.smoking, "drinking", u.drinking)));
        if (viewer == u.id) {
            j.put("email", u.email);
            j.put("push_switch", m("push_notification", u.push, "email_notification", u.mail));
        }
        if (withComments) j.put("comments", comments(u.id, 1, 5, 0));
        return j;
    }

    static <T> List<T> page(List<T> all, int page, int per) {
        if (per <= 0) per = 20;
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * per);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /** UserInfoList: {total, page, per_page, users}. */
    Map<String, Object> userList(User viewer, List<User> all, int page, int per) {
        List<Object> rows = new ArrayList<>();
        for (User u : page(all, page, per)) rows.add(user(u, viewer.id, false));
        return m("total", all.size(), "page", Math.max(page, 1), "per_page", per, "users", rows);
    }

    /** The users that {@code id} relates to (outgoing) or that relate to {@code id}, newest first, minus hidden and blocked ones. */
    List<User> related(Set<String> rel, int id, boolean outgoing, Set<String> hidden) {
        List<User> out = new ArrayList<>();
        for (String key : rel) {
            String[] ab = key.split(">");
            int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
            int other = outgoing ? (a == id ? b : 0) : (b == id ? a : 0);
            if (other == 0 || (hidden != null && hidden.contains(k(id, other))) || (rel != blocks && blocked(id, other))) continue;
            out.add(users.get(other));
        }
        Collections.reverse(out);
        return out;
    }

    /** v1/user/search: the other users that match the filters, most recently active first. */
    List<User> search(User me, String flags, int lookfor, String country, String state, String city, int minAge, int maxAge, int activity) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            int age = age(u.birth);
            if (u.id == me.id || blocked(me.id, u.id)) continue; // disabled users stay, with status 1: the app toasts for them
            if (!flags.isEmpty() && (u.gender < 1 || u.gender > flags.length() || flags.charAt(u.gender - 1) != '1')) continue;
            if (lookfor >= 1 && lookfor <= 8 && (u.lookfor.length() < lookfor || u.lookfor.charAt(lookfor - 1) != '1')) continue;
            if (!any(country) && !country.equals(u.countryId) || !any(state) && !state.equals(u.stateId)
                    || !any(city) && !city.equals(u.cityId)) continue;
            if (minAge > 0 && age < minAge || maxAge > 0 && age > maxAge) continue;
            if (activity > 0 && activity < ACTIVE_DAYS.length && u.lastActive < now() - ACTIVE_DAYS[activity] * 86400L) continue;
            out.add(u);
        }
        Collections.sort(out, (a, b) -> Long.compare(b.lastActive, a.lastActive));
        return out;
    }

    static boolean any(String place) { return place == null || place.isEmpty() || place.equals("0"); }

    /** CommentInfoList of a home page, newest first: older than min_comment_id when given, else by page. */
    Map<String, Object> comments(int homepageId, int page, int per, int minId) {
        List<Comment> all = new ArrayList<>(), older = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.homepageId != homepageId) continue;
            all.add(c);
            if (c.id < minId) older.add(c);
        }
        List<Object> rows = new ArrayList<>();
        for (Comment c : minId > 0 ? page(older, 1, per) : page(all, page, per))
            rows.add(m("id", c.id, "homepage_id", c.homepageId, "comment", c.text, "created_at", c.time, "user", brief(users.get(c.userId))));
        return m("comments", rows, "total", all.size());
    }

    // ---------------------------------------------------------------- chat

    Msg send(User from, User to, String text) {
        String key = Math.min(from.id, to.id) + "-" + Math.max(from.id, to.id);
        Integer conv = convIds.get(key);
        if (conv == null) {
            conv = convIds.size() + 1;
            convIds.put(key, conv);
            convPairs.put(conv, new int[]{from.id, to.id});
        }
        Msg m = new Msg();
        m.id = msgs.size() + 1;
        m.conv = conv;
        m.from = from.id;
        m.to = to.id;
        m.text = text;
        m.time = now() + msgShift;
        msgs.add(m);
        return m;
    }

    boolean visible(Msg m, int uid) {
        Integer hidden = hiddenUpTo.get(uid + ":" + m.conv);
        return (m.from == uid || m.to == uid) && m.id > (hidden == null ? 0 : hidden);
    }

    /** Unread messages to {@code uid}, in one conversation or (conv 0) in all. */
    int unread(int uid, int conv) {
        int n = 0;
        for (Msg m : msgs) if (m.to == uid && !m.read && (conv == 0 || m.conv == conv) && visible(m, uid)) n++;
        return n;
    }

    static Map<String, Object> msg(Msg m) {
        return m("id", m.id, "from_id", m.from, "to_id", m.to, "message", m.text, "time", m.time);
    }

    /** MessageInfoList: one row per conversation, latest first. */
    Map<String, Object> convs(User me, int page, int per) {
        List<Object> rows = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (!visible(m, me.id) || !seen.add(m.conv)) continue;
            User other = users.get(m.from == me.id ? m.to : m.from);
            rows.add(m("conv_id", m.conv, "with", brief(other), "last_message", msg(m), "unread_cnt", unread(me.id, m.conv)));
        }
        return m("total", rows.size(), "list", page(rows, page, per));
    }

    /** MessageInfoSubList: the messages with one user newer than min_id, newest first. */
    Map<String, Object> conv(User me, int withId, int page, int per, int minId) {
        Integer conv = convIds.get(Math.min(me.id, withId) + "-" + Math.max(me.id, withId));
        List<Object> rows = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (conv != null && m.conv == conv && m.id > minId && visible(m, me.id)) rows.add(msg(m));
        }
        return m("conv_id", conv == null ? 0 : conv, "total", rows.size(), "list", page(rows, page, per));
    }

    int[] convOf(User me, int conv) {
        int[] pair = convPairs.get(conv);
        if (pair == null || (pair[0] != me.id && pair[1] != me.id)) throw new Fail(404, "No such conversation");
        return pair;
    }

    void markRead(User me, int conv) {
        convOf(me, conv);
        for (Msg m : msgs) if (m.conv == conv && m.to == me.id) m.read = true;
    }

    void deleteConv(User me, int conv) {
        markRead(me, conv);
        for (Msg m : msgs) if (m.conv == conv) hiddenUpTo.put(me.id + ":" + conv, m.id);
    }
}
