/*
 * Stands in for the app's backend server, which can't be had: a small in-memory HTTP server that
 * speaks the protocol OyeCmdHandler uses (paths /<controller>/<action> followed by key/value
 * segments, form-encoded POST bodies, replies {"jsonResponse":{...}}), for tests and manual runs.
 * Test classpath only; JDK HttpServer and Gson, nothing is stored on disk.
 *
 *   java stubs.server.BackendServer <port> [zones.json [content.json]]   binds 127.0.0.1, prints its URL
 *   BackendServer.start(0) / start(0, zonesFile, contentFile), port(), url(), stop()   in-process (0 = free port)
 *
 * Rules chosen where the protocol leaves them open:
 *  - Seeded: only the brand group 5301e5d5bc54b29966000016 (code mms). No users, posts or members.
 *  - Sign-in: login (0) and sign-up (17) issue a new random token; tokens stay valid until a logout
 *    (19) with them. Every command except 0, 17, 19, reset password (28, sent signed out) and 10/11
 *    without a token needs a known token, else {"result":"0","trigger":"logout"}.
 *    Passwords arrive as base64 (trimmed, then decoded); emails match case-insensitively.
 *  - Ranks ctm > ntm > stm > rtm > vtm > adv with AppData's labels; rights go out as the label
 *    and come in as the code.
 *  - Joining (12) a group with no Active member makes the joiner its Active "Core Team Member";
 *    later joins are Pending "Adviser / Well-wisher". Left members become Pending again by joining
 *    or /rejoin/1; Blocked members cannot rejoin. The group asks for a mobile as "optional".
 *  - Managing: an Active ctm/ntm/stm/rtm manages members ranked below them (stm and rtm only those
 *    of their own state): approve (20, 21), block/unblock (20) and set rights below their own.
 *    Such members carry "manage":"manage" (own record "update", others "none"). The team
 *    (/team/1) is the members the viewer manages; a group's "pending" counts the pending
 *    requests the viewer manages.
 *  - Email and phone of a member go only to Active members of the group and to the member.
 *  - Posting (5; 6 is the same into the /id/ group), commenting and liking need an Active
 *    membership in the group; reading needs only a token.
 *  - Audience: a status sent with superTo c is seen by its author and by Active members ranked c
 *    or above (all/adv: everyone). superState becomes the status region ("all" = everywhere).
 *  - Filters: /rank/c keeps authors (1, 8, 9) or members (2) ranked c or above, adv/all = none;
 *    /local/ and /state/ match the state exactly; videos=1 keeps posts with a YouTube id (taken
 *    from the link field or the text); find matches text or author name, name the member's name.
 *  - Order: statuses, messages, notifications and likers newest first; comments oldest first;
 *    members by name. Paging uses offset (else page*limit) and limit (7); past the end: [].
 *  - Time values are epoch seconds. dateCreated on later pages of 1/8 keeps statuses created at
 *    or before it; 9 counts those created after it. Messages' dateUpdated returns those created
 *    or changed at or after it (a message changes when it stops or starts being the last one of
 *    its conversation for someone). Counts (26): messages received, notifications, visible video
 *    posts of the group and the viewer's own posts there (the wall posts of 8) after each time.
 *  - Delete (22): a status by its author or a manager of the author; a comment by its author,
 *    the status author or a manager of the comment's author; a message only for the viewer.
 *    Edit (24) only by the author. Deleted status ids come back in excludeList (page 0 of 1/8),
 *    so do the ids of messages the viewer deleted (page 0 of 14) and of the viewer's notifications
 *    withdrawn with the status they were about (page 0 of 23).
 *  - Notifications: a like (not an unlike) and a comment notify the status author (not oneself),
 *    an approval the member (GroupUserProfile), a message its recipient ("messages" node type,
 *    which the app does not open).
 *  - Repeats (timeouts resend POSTs): a post or comment with the same user, timeTag and text, and
 *    a message with the same sender and tid, are stored once.
 *  - Photos: base64 (whitespace dropped, spaces read as '+', data: prefix and URL-safe alphabet
 *    accepted) get an id served at /cdn/show/id/<id>. A post's link preview picture comes as
 *    base64 in StatusStreamForm[message][image] and goes out as the photo id imageLocal.
 *  - Zones: the given file, else src/main/assets/zones.json of the working dir, else a one-state
 *    built-in tree (version "builtin"); versionData.states is its listState.
 *  - The operator's content, read at the start: the given file, else stubs/server/content.json of
 *    the working dir (a guide only), else none. {"guide":{guideId, option, title, btn1Title,
 *    btn2Title, items:[{title, description, image}]}, "aai":{cv, priority, url | package},
 *    "banners":[{"picture": image file, relative to the content file, "link": URL}]}, each part
 *    optional. guide goes out with login and sign-up, the groups list and page 0 of the feed; aai
 *    with page 0 of the feed, the group and the groups list; the banners' pictures are served as
 *    photos and the banners lead page 0 of the group's feed (not the videos tab or a search) as
 *    entries with message.banner and bannerLink, pinned above every status by their prank.
 *  - Reset password (28) only says a mail was sent, as no mail can be. /om/s_statusShare adds a
 *    share; /om/regdev records the device's push registration id for the user until a logout
 *    (19) names it (devicesOf lists them).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Keeps every account, token, membership, post, message, notice and photo in memory, behind this
 * instance's lock, so all of it is lost when the process stops. Each request is parsed into a Req,
 * run by dispatch and answered inside a jsonResponse envelope. Nothing leaves the process: no mail
 * is sent and no push goes to a recorded device.
 */
public final class BackendServer {

    public static final String BRAND_GROUP_ID = "5301e5d5bc54b29966000016";
    public static final String BRAND_GROUP_CODE = "mms";
    static final List<String> RANKS = Arrays.asList("ctm", "ntm", "stm", "rtm", "vtm", "adv");
    static final List<String> LABELS = Arrays.asList("Core Team Member", "National Team Member",
            "State Team Member", "Regional Team Member", "VIP Member", "Adviser / Well-wisher");
    private static final String PHOTO_PATH = "/cdn/show/id/";
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/|youtube\\.com/embed/)([A-Za-z0-9_-]{11})");

    static final class User {
        String id, email, password, firstname = "", lastname = "", gender = "", birthday = "", picURL = "";
        String name() { return (firstname + " " + lastname).trim(); }
    }

    static final class Group {
        String id, code, name, category, headline, details;
    }

    /** A user's membership in a group. */
    static final class Gup {
        String id, uid, gid, status, rank, email = "", phone = "", state = "", district = "", medium = "", small = "";
    }

    static final class Status {
        String id, gid, uid, text = "", photo = "", toRank = "all", region = "all", verb = "status";
        String link = "", title = "", description = "", videoId = "", timeTag = "", linkImage = "";
        long created, seq;
        int shares;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Banner {
        String id, photo, link;
        long created;
    }

    static final class Comment {
        String id, uid, text, timeTag;
        long created;
    }

    static final class Message {
        String id, from, to, text, tid, timeTag;
        long created, updated, seq;
        final Set<String> hiddenFor = new HashSet<>();
    }

    static final class Notice {
        String id, uid, actor, gid, target, nodeType, details, pic;
        long created, seq;
    }

    /** One request: the path's key/value segments and the form body. */
    static final class Req {
        String controller = "", action = "";
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> body = new HashMap<>();

        /** Body value, else path value, else "". */
        String get(String key) {
            String v = body.get(key);
            if (v == null) v = path.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long time(String key) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US);
    private long seq = System.currentTimeMillis();

    private final JsonObject zones;
    private final JsonObject guide, appInfo;
    private final List<Banner> banners = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Gup> gups = new LinkedHashMap<>();
    private final Map<String, Status> statuses = new LinkedHashMap<>();
    private final Map<String, List<String>> deletedStatuses = new HashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, List<String>> withdrawnNotices = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer(int port, JsonObject zones, Path contentFile) throws IOException {
        this.zones = zones;
        Path content = contentFile != null ? contentFile : Paths.get("stubs/server/content.json");
        JsonObject c = readJson(content, contentFile != null, "{}");
        guide = c.has("guide") ? c.getAsJsonObject("guide") : null;
        appInfo = c.has("aai") ? c.getAsJsonObject("aai") : null;
        if (c.has("banners")) {
            for (JsonElement e : c.getAsJsonArray("banners")) {
                Banner b = new Banner();
                b.id = newId();
                b.photo = newId();
                photos.put(b.photo, Files.readAllBytes(content.toAbsolutePath().resolveSibling(
                        e.getAsJsonObject().get("picture").getAsString())));
                b.link = e.getAsJsonObject().get("link").getAsString();
                b.created = now();
                banners.add(b);
            }
        }
        // This one group is the only one there is, because no command here creates a group; every
        // group list, join and feed works on it alone.
        Group g = new Group();
        g.id = BRAND_GROUP_ID;
        g.code = BRAND_GROUP_CODE;
        g.name = "Swadeshi Vichaar Manch";
        g.category = "Social Organisation";
        g.headline = "Members' community of Swadeshi Vichaar Manch";
        g.details = "Updates, discussions and messages between members, teams and well-wishers.";
        groups.put(g.id, g);

        // Binds only the loopback address, so only clients on the same machine can reach it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null,
                args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println(server.url());
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, null, null);
    }

    /** Starts on 127.0.0.1:port (0 = a free port), zones and content from the files or the defaults. */
    public static BackendServer start(int port, Path zonesFile, Path contentFile) throws IOException {
        return new BackendServer(port, loadZones(zonesFile), contentFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The push registration ids the user's devices have recorded (/om/regdev) and not yet dropped by a logout. */
    public synchronized List<String> devicesOf(String userId) {
        return devices.entrySet().stream().filter(e -> e.getValue().equals(userId)).map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    private static JsonObject loadZones(Path file) throws IOException {
        return readJson(file != null ? file : Paths.get("src/main/assets/zones.json"), file != null,
                "{\"version\":\"builtin\",\"listZones\":{\"listState\":[\"Goa\"],"
                + "\"Goa\":{\"listDistrict\":[\"North Goa\",\"South Goa\"],\"listMedium\":[\"North Goa\",\"South Goa\"],"
                + "\"listSmall\":{\"North Goa\":[\"Mapusa\",\"Panaji\"],\"South Goa\":[\"Margao\",\"Ponda\"]}}}}");
    }

    /** The JSON of the file, which must exist when given; else of the default file if there is one, else otherwise. */
    private static JsonObject readJson(Path file, boolean given, String otherwise) throws IOException {
        String text = given || Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : otherwise;
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.controller.equals("cdn")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = photos.get(r.get("id"));
                }
                if (bytes == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, imageType(bytes), bytes);
                return;
            }
            JsonObject inner;
            try {
                synchronized (this) {
                    inner = dispatch(r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                inner = fail("Server error: " + e);
            }
            JsonObject envelope = new JsonObject();
            envelope.add("jsonResponse", inner);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String[] seg = ex.getRequestURI().getRawPath().split("/", -1);
        if (seg.length > 1) r.controller = decode(seg[1]);
        if (seg.length > 2) r.action = decode(seg[2]);
        for (int i = 3; i < seg.length; i += 2) {
            r.path.put(decode(seg[i]), i + 1 < seg.length ? decode(seg[i + 1]) : "");
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[65536];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.body.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private JsonObject dispatch(Req r) {
        String cmd = r.controller + "/" + r.action;
        switch (cmd) {
            case "om/auth": return login(r);
            case "om/s_signup": return signup(r);
            case "om/logout": return logout(r);
            case "om/resetPassword": return resetPassword(r);
            default: break;
        }
        String token = r.path.get("token");
        User me = token == null ? null : users.get(tokens.get(token));
        boolean signedOutOk = token == null && (cmd.equals("om/s_groups") || cmd.equals("om/s_group"));
        if (me == null && !signedOutOk) {
            JsonObject o = fail("Session expired");
            o.addProperty("trigger", "logout");
            return o;
        }
        switch (cmd) {
            case "om/s_groups": return groupsList(me);
            case "om/s_group": return group(r, me);
            case "om/s_join": return join(r, me);
            case "om/s_vdata": return ok("zones", zones);
            case "om/profile": return profile(r, me);
            case "om/s_wall": return updates(r, me);
            case "om/s_wallLatest": return newUpdates(r, me);
            case "graphObject/post": return post(r, me);
            case "om/s_statusEdit": return editStatus(r, me);
            case "om/s_status": return statusDetails(r, me);
            case "om/s_like": return like(r, me);
            case "om/s_statusLikes": return likers(r, me);
            case "om/s_comment": return comment(r, me);
            case "om/s_statusShare": return share(r);
            case "om/delete": return delete(r, me);
            case "om/s_members": return members(r, me);
            case "om/s_member": return member(r, me);
            case "om/s_memberStatus": return memberStatus(r, me);
            case "om/s_membersApprove": return approve(r, me);
            case "om/s_messages": return messagesList(r, me);
            case "om/s_newMessage": return newMessage(r, me);
            case "om/s_notifications": return notifications(r, me);
            case "om/s_notificationsCount": return counts(r, me);
            // Only records which user the registration id belongs to. No command here ever sends a
            // push to it, so the id can be seen only through devicesOf.
            case "om/regdev":
                devices.put(r.get("rid"), me.id);
                return ok();
            default: return fail("Unknown command " + cmd);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    private JsonObject login(Req r) {
        User u = userByEmail(r.get("email"));
        String password = decodePassword(r.get("password"));
        if (u == null || password == null || !password.equals(u.password)) {
            return fail("Invalid email or password");
        }
        return session(u, newToken(u));
    }

    private JsonObject signup(Req r) {
        User u;
        String token;
        String password = decodePassword(r.get("password"));
        if (r.get("request").equals("update")) {
            token = r.path.get("token");
            u = token == null ? null : users.get(tokens.get(token));
            if (u == null) return fail("Please sign in again");
        } else {
            String email = r.get("email").trim();
            if (!email.contains("@")) return fail("Enter a valid email address");
            if (userByEmail(email) != null) return fail("An account with this email already exists");
            if (password == null && r.get("provider").equals("renvorio")) return fail("Enter a password");
            u = new User();
            u.id = newId();
            u.email = email;
            u.password = "";
            users.put(u.id, u);
            token = newToken(u);
        }
        if (password != null) u.password = password;
        setProfileFields(u, r);
        JsonObject o = session(u, token);
        o.addProperty("passwordChanged", password != null ? "true" : "false");
        return o;
    }

    private void setProfileFields(User u, Req r) {
        String first = r.get("firstname").isEmpty() ? r.get("firstName") : r.get("firstname");
        String last = r.get("lastname").isEmpty() ? r.get("lastName") : r.get("lastname");
        if (!first.trim().isEmpty()) u.firstname = first.trim();
        if (r.body.containsKey("lastname") || r.body.containsKey("lastName")) u.lastname = last.trim();
        if (!r.get("gender").isEmpty()) u.gender = r.get("gender");
        if (!r.get("birthday").isEmpty()) u.birthday = r.get("birthday");
    }

    private JsonObject session(User u, String token) {
        JsonObject versionData = new JsonObject();
        versionData.add("states", zones.getAsJsonObject("listZones").get("listState"));
        JsonArray roles = new JsonArray();
        for (int i = 0; i < RANKS.size(); i++) roles.add(obj("name", LABELS.get(i), "code", RANKS.get(i)));
        versionData.add("roles", roles);
        JsonArray all = new JsonArray();
        JsonArray mine = new JsonArray();
        for (Group g : groups.values()) {
            all.add(groupJson(g, u));
            if (gupOf(u, g) != null) mine.add(groupJson(g, u));
        }
        JsonObject o = ok("token", token, "profile", userJson(u), "zonesVersion", zones.get("version").getAsString(),
                "versionData", versionData, "groups", obj("groups", all, "list", mine));
        addContent(o, guide, null);
        return o;
    }

    private JsonObject logout(Req r) {
        String token = r.path.get("token");
        if (token != null) tokens.remove(token);
        devices.remove(r.get("rid"));
        return ok();
    }

    /**
     * The reply says reset instructions were sent, but no mail is sent and the password stays as
     * it was. A space in the email is retried as '+' because a '+' in an unencoded form body
     * decodes to a space.
     */
    private JsonObject resetPassword(Req r) {
        User u = userByEmail(r.get("email"));
        if (u == null) u = userByEmail(r.get("email").replace(' ', '+'));
        if (u == null) return fail("No account was found for " + r.get("email"));
        return ok("title", "Password reset", "message",
                "Instructions to reset your password have been sent to " + u.email + ".");
    }

    private JsonObject profile(Req r, User me) {
        switch (r.get("type")) {
            case "updateProfile":
                setProfileFields(me, r);
                break;
            case "updatePassword":
                String old = decodePassword(r.get("oldPassword"));
                String neu = decodePassword(r.get("newPassword"));
                if (old == null || !old.equals(me.password)) return fail("Current password is not correct");
                if (neu == null) return fail("Enter a new password");
                me.password = neu;
                break;
            case "updatePhoto":
                String photo = storePhoto(r.get("image"));
                if (photo == null) return fail("Photo could not be read");
                me.picURL = PHOTO_PATH + photo;
                break;
            default:
                break;
        }
        return ok("profile", userJson(me));
    }

    // ---------------------------------------------------------------------------------------------
    // Groups and members

    private JsonObject groupsList(User me) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) list.add(groupJson(g, me));
        JsonObject o = ok("groups", list);
        if (me != null) o.add("profile", userJson(me));
        addContent(o, guide, appInfo);
        return o;
    }

    private JsonObject group(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) return fail("Community not found");
        JsonObject o = ok();
        Gup mine = gupOf(me, g);
        if (r.get("rejoin").equals("1") && mine != null && mine.status.equals("Left")) {
            mine.status = "Pending";
            o.addProperty("action", "rejoin");
        }
        o.add("group", groupJson(g, me));
        addContent(o, null, appInfo);
        return o;
    }

    /** The operator's guide and app info, where the content names them. */
    private static void addContent(JsonObject o, JsonObject guide, JsonObject appInfo) {
        if (guide != null) o.add("guide", guide);
        if (appInfo != null) o.add("aai", appInfo);
    }

    private JsonObject join(Req r, User me) {
        Group g = groups.get(r.get("gid"));
        if (g == null) return fail("Community not found");
        Gup x = gupOf(me, g);
        if (x != null && x.status.equals("Blocked")) return fail("Your membership is blocked");
        if (x == null) {
            boolean first = gups.values().stream().noneMatch(o -> o.gid.equals(g.id) && o.status.equals("Active"));
            x = new Gup();
            x.id = newId();
            x.uid = me.id;
            x.gid = g.id;
            x.status = first ? "Active" : "Pending";
            x.rank = first ? "ctm" : "adv";
            gups.put(x.id, x);
        } else if (x.status.equals("Left")) {
            x.status = "Pending";
        }
        x.email = r.get("email");
        x.phone = r.get("mobile");
        x.state = r.get("state");
        x.district = r.get("large");
        x.medium = r.get("medium");
        x.small = r.get("small");
        return ok("group", groupJson(g, me));
    }

    private JsonObject members(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) return fail("Community not found");
        Gup mine = gupOf(me, g);
        String status = r.path.containsKey("status") ? r.path.get("status") : "Active";
        boolean team = r.path.getOrDefault("team", "").equals("1");
        String rank = r.path.getOrDefault("rank", "all");
        String state = r.path.getOrDefault("state", "all");
        String name = r.get("name").trim().toLowerCase(Locale.ROOT);
        List<Gup> list = gups.values().stream()
                .filter(x -> x.gid.equals(g.id) && x.status.equals(status))
                .filter(x -> !team || canManage(mine, x))
                .filter(x -> rankAtLeast(x.rank, rank))
                .filter(x -> state.equals("all") || x.state.equals(state))
                .filter(x -> users.get(x.uid).name().toLowerCase(Locale.ROOT).contains(name))
                .sorted(Comparator.comparing(x -> users.get(x.uid).name().toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList());
        JsonArray arr = new JsonArray();
        for (Gup x : page(list, r)) arr.add(gupJson(x, me, mine));
        return ok("members", arr, "sginfo", groupJson(g, me));
    }

    private JsonObject member(Req r, User me) {
        Gup target;
        if (!r.get("owner").isEmpty()) {
            target = gups.get(r.get("owner"));
        } else {
            User u = r.get("uid").isEmpty() ? me : users.get(r.get("uid"));
            target = gupOf(u, groups.get(r.get("sgid").isEmpty() ? BRAND_GROUP_ID : r.get("sgid")));
        }
        if (target == null) return fail("Member not found");
        Gup mine = gupOf(me, groups.get(target.gid));
        String rank = r.get("rank");
        List<Status> list = sortedStatuses(s -> s.gid.equals(target.gid) && s.uid.equals(target.uid)
                && visible(s, me, mine) && rankAtLeast(authorRank(s), rank));
        JsonObject o = feedReply(list, r, me, mine, target.gid);
        if (pageNumber(r) == 0) o.add("member", gupJson(target, me, mine));
        return o;
    }

    private JsonObject memberStatus(Req r, User me) {
        Gup x = gups.get(r.get("id"));
        if (x == null) return fail("Member not found");
        Gup mine = gupOf(me, groups.get(x.gid));
        if (!canManage(mine, x)) return fail("You can not manage this member");
        String status = r.get("status");
        if (status.equals("Active") || status.equals("Blocked")) {
            if (x.status.equals("Pending") && status.equals("Active")) notifyApproved(x, me);
            x.status = status;
        }
        String rights = r.get("rights");
        if (RANKS.contains(rights) && RANKS.indexOf(rights) > RANKS.indexOf(mine.rank)) x.rank = rights;
        return ok("profile", gupJson(x, me, mine));
    }

    private JsonObject approve(Req r, User me) {
        int approved = 0;
        for (String id : r.get("gupIds").split(",")) {
            Gup x = gups.get(id.trim());
            if (x != null && x.status.equals("Pending") && canManage(gupOf(me, groups.get(x.gid)), x)) {
                x.status = "Active";
                notifyApproved(x, me);
                approved++;
            }
        }
        return approved > 0 ? ok() : fail("No request could be approved");
    }

    private void notifyApproved(Gup x, User by) {
        Group g = groups.get(x.gid);
        addNotice(x.uid, by, g.id, x.id, "GroupUserProfile",
                "Your membership of <b>" + esc(g.name) + "</b> has been approved.", "");
    }

    // ---------------------------------------------------------------------------------------------
    // Statuses

    private JsonObject updates(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) return fail("Community not found");
        Gup mine = gupOf(me, g);
        JsonObject o = feedReply(feed(g, r, me, mine), r, me, mine, g.id);
        o.add("sginfo", groupJson(g, me));
        if (mine != null) o.add("profile", gupJson(mine, me, mine));
        if (pageNumber(r) == 0) {
            addContent(o, guide, appInfo);
            if (!r.get("videos").equals("1") && r.get("find").trim().isEmpty()) {
                JsonArray data = new JsonArray();
                for (int i = 0; i < banners.size(); i++) data.add(bannerJson(banners.get(i), g, Long.MAX_VALUE - i));
                data.addAll(o.getAsJsonObject("updates").getAsJsonArray("data"));
                o.getAsJsonObject("updates").add("data", data);
            }
        }
        return o;
    }

    private JsonObject newUpdates(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) return fail("Community not found");
        long since = r.time("dateCreated");
        long count = feed(g, r, me, gupOf(me, g)).stream().filter(s -> s.created > since).count();
        return ok("count", count);
    }

    /** The group's statuses the viewer sees, with the rank, state, video and text filters. */
    private List<Status> feed(Group g, Req r, User me, Gup mine) {
        String rank = r.get("rank");
        String local = r.get("local");
        boolean videos = r.get("videos").equals("1");
        String find = r.get("find").trim().toLowerCase(Locale.ROOT);
        return sortedStatuses(s -> s.gid.equals(g.id) && visible(s, me, mine)
                && rankAtLeast(authorRank(s), rank)
                && (local.isEmpty() || local.equals("all") || s.region.equals(local))
                && (!videos || !s.videoId.isEmpty())
                && (s.text.toLowerCase(Locale.ROOT).contains(find)
                        || users.get(s.uid).name().toLowerCase(Locale.ROOT).contains(find)));
    }

    private List<Status> sortedStatuses(Predicate<Status> keep) {
        List<Status> list = statuses.values().stream().filter(keep).collect(Collectors.toList());
        list.sort(Comparator.comparingLong((Status s) -> s.seq).reversed());
        return list;
    }

    /** updates.data of one page (later pages only up to dateCreated), time and excludeList. */
    private JsonObject feedReply(List<Status> list, Req r, User me, Gup mine, String gid) {
        long upTo = r.time("dateCreated");
        if (pageNumber(r) > 0 && upTo > 0) {
            list = list.stream().filter(s -> s.created <= upTo).collect(Collectors.toList());
        }
        JsonArray data = new JsonArray();
        for (Status s : page(list, r)) data.add(statusJson(s, me, mine, false));
        JsonObject o = ok("updates", obj("data", data), "time", String.valueOf(now()));
        if (pageNumber(r) == 0) o.add("excludeList", gson.toJsonTree(deletedStatuses.getOrDefault(gid, Collections.emptyList())));
        return o;
    }

    private JsonObject post(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) return fail("Community not found");
        if (!isActive(gupOf(me, g))) return fail("Only active members can post");
        String text = field(r, "status").trim();
        String image = r.get("image");
        String timeTag = r.get("timeTag");
        if (!timeTag.isEmpty()) {
            for (Status s : statuses.values()) {
                if (s.uid.equals(me.id) && s.timeTag.equals(timeTag) && s.text.equals(text)) return ok();
            }
        }
        String photo = image.isEmpty() ? null : storePhoto(image);
        if (text.isEmpty() && photo == null) return fail("Too short to post");
        Status s = new Status();
        s.id = newId();
        s.gid = g.id;
        s.uid = me.id;
        s.text = text;
        s.photo = photo == null ? "" : photo;
        s.timeTag = timeTag;
        String to = field(r, "superTo");
        s.toRank = RANKS.contains(to) ? to : "all";
        String state = field(r, "superState").trim();
        s.region = state.isEmpty() || state.equals("All States") ? "all" : state;
        if (!field(r, "verb").isEmpty()) s.verb = field(r, "verb");
        s.link = field(r, "message][link");
        s.title = field(r, "message][title");
        s.description = field(r, "message][description");
        String linkImage = storePhoto(r.get("StatusStreamForm[message][image]"));
        if (linkImage != null) s.linkImage = linkImage;
        s.videoId = videoId(s);
        s.created = now();
        s.seq = nextSeq();
        statuses.put(s.id, s);
        return ok();
    }

    /** A StatusStreamForm[...] field, else the plain key. */
    private static String field(Req r, String key) {
        String v = r.get("StatusStreamForm[" + key + "]");
        return v.isEmpty() ? r.get(key.replace("message][", "")) : v;
    }

    private static String videoId(Status s) {
        Matcher m = YOUTUBE.matcher(s.link + " " + s.text);
        return m.find() ? m.group(1) : "";
    }

    private JsonObject editStatus(Req r, User me) {
        Status s = statuses.get(r.get("id"));
        if (s == null) return fail("Update not found");
        if (!s.uid.equals(me.id)) return fail("Only the author can edit this update");
        String text = r.get("status").trim();
        if (text.isEmpty()) return fail("Too short to post");
        s.text = text;
        s.videoId = videoId(s);
        return ok();
    }

    private JsonObject statusDetails(Req r, User me) {
        Status s = statuses.get(r.get("id"));
        Gup mine = s == null ? null : gupOf(me, groups.get(s.gid));
        if (s == null || !visible(s, me, mine)) return fail("Update not found");
        JsonArray arr = new JsonArray();
        for (Comment c : page(s.comments, r)) {
            User a = users.get(c.uid);
            arr.add(obj("id", c.id, "message", obj("status", c.text, "actorName", a.name(), "actor", a.id),
                    "dateCreated", display(c.created), "actorImage", a.picURL,
                    "admin", c.uid.equals(me.id) || s.uid.equals(me.id) || canManage(mine, gupOf(a, groups.get(s.gid)))));
        }
        Gup author = gupOf(users.get(s.uid), groups.get(s.gid));
        return ok("status", statusJson(s, me, mine, true), "comments", arr, "gupId", author == null ? "" : author.id);
    }

    private JsonObject like(Req r, User me) {
        Status s = statuses.get(r.get("id"));
        if (s == null) return fail("Update not found");
        if (!isActive(gupOf(me, groups.get(s.gid)))) return fail("Only active members can like");
        boolean liked = s.likes.add(me.id);
        if (!liked) s.likes.remove(me.id);
        else if (!s.uid.equals(me.id)) {
            addNotice(s.uid, me, s.gid, s.id, "statusStream",
                    "<b>" + esc(me.name()) + "</b> likes your update: " + esc(snippet(s.text)), s.photo);
        }
        return ok("status", liked ? "Unlike" : "Like", "likes", s.likes.size());
    }

    private JsonObject likers(Req r, User me) {
        Status s = statuses.get(r.get("id"));
        if (s == null) return fail("Update not found");
        List<String> ids = new ArrayList<>(s.likes);
        Collections.reverse(ids);
        JsonArray arr = new JsonArray();
        for (String uid : page(ids, r)) {
            User u = users.get(uid);
            Gup x = gupOf(u, groups.get(s.gid));
            arr.add(obj("type", x != null ? "gup" : "profile", "id", x != null ? x.id : u.id, "owner", u.id,
                    "name", u.name(), "headline", x != null ? label(x.rank) : "", "location", x != null ? location(x) : "",
                    "picURL", u.picURL, "avatar_photo", u.picURL));
        }
        return ok("likesList", arr);
    }

    private JsonObject comment(Req r, User me) {
        Status s = statuses.get(r.get("id"));
        if (s == null) return fail("Update not found");
        if (!isActive(gupOf(me, groups.get(s.gid)))) return fail("Only active members can comment");
        String text = r.get("comment").trim();
        if (text.isEmpty()) return fail("Comment is empty");
        String timeTag = r.get("timeTag");
        for (Comment c : s.comments) {
            if (!timeTag.isEmpty() && c.uid.equals(me.id) && c.timeTag.equals(timeTag) && c.text.equals(text)) return ok();
        }
        Comment c = new Comment();
        c.id = newId();
        c.uid = me.id;
        c.text = text;
        c.timeTag = timeTag;
        c.created = now();
        s.comments.add(c);
        if (!s.uid.equals(me.id)) {
            addNotice(s.uid, me, s.gid, s.id, "statusStream",
                    "<b>" + esc(me.name()) + "</b> commented on your update: " + esc(snippet(text)), s.photo);
        }
        return ok();
    }

    private JsonObject share(Req r) {
        Status s = statuses.get(r.get("id"));
        if (s == null) return fail("Update not found");
        s.shares++;
        return ok();
    }

    private JsonObject delete(Req r, User me) {
        String id = r.get("id");
        switch (r.get("node")) {
            case "comment":
                for (Status s : statuses.values()) {
                    Gup mine = gupOf(me, groups.get(s.gid));
                    for (Comment c : s.comments) {
                        if (!c.id.equals(id)) continue;
                        if (!c.uid.equals(me.id) && !s.uid.equals(me.id)
                                && !canManage(mine, gupOf(users.get(c.uid), groups.get(s.gid)))) {
                            return fail("You can not delete this comment");
                        }
                        s.comments.remove(c);
                        return ok("action", "delete", "pos", r.num("pos", -1));
                    }
                }
                return fail("Comment not found");
            case "statusStream":
                Status s = statuses.get(id);
                if (s == null) return fail("Update not found");
                if (!s.uid.equals(me.id) && !canManage(gupOf(me, groups.get(s.gid)), gupOf(users.get(s.uid), groups.get(s.gid)))) {
                    return fail("You can not delete this update");
                }
                statuses.remove(id);
                deletedStatuses.computeIfAbsent(s.gid, k -> new ArrayList<>()).add(id);
                for (Notice n : notices) {
                    if (n.target.equals(id)) withdrawnNotices.computeIfAbsent(n.uid, k -> new ArrayList<>()).add(n.id);
                }
                notices.removeIf(n -> n.target.equals(id));
                return ok();
            case "messages":
                Message m = messages.get(id);
                if (m == null || !(m.from.equals(me.id) || m.to.equals(me.id))) return fail("Message not found");
                m.hiddenFor.add(me.id);
                Message last = lastOf(me.id, other(m, me.id));
                if (last != null) last.updated = now();
                return ok();
            default:
                return fail("Unknown item");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Messages and notifications

    private JsonObject messagesList(Req r, User me) {
        String friend = r.get("fuid");
        long since = r.time("dateUpdated");
        List<Message> list = messages.values().stream()
                .filter(m -> seenBy(m, me.id) && (friend.isEmpty() || other(m, me.id).equals(friend)))
                .filter(m -> since <= 0 || m.created >= since || m.updated >= since)
                .sorted(Comparator.comparingLong((Message m) -> m.seq).reversed())
                .collect(Collectors.toList());
        JsonArray arr = new JsonArray();
        for (Message m : page(list, r)) arr.add(messageJson(m, me.id));
        JsonObject o = ok("messages", arr, "time", String.valueOf(now()));
        if (pageNumber(r) == 0) o.add("excludeList", gson.toJsonTree(messages.values().stream()
                .filter(m -> m.hiddenFor.contains(me.id)).map(m -> m.id).collect(Collectors.toList())));
        User f = users.get(friend);
        if (f != null) o.addProperty("friendName", f.name());
        return o;
    }

    private JsonObject newMessage(Req r, User me) {
        User to = users.get(r.get("toId"));
        if (to == null) return fail("Recipient not found");
        String tid = r.get("tid");
        for (Message m : messages.values()) {
            if (!tid.isEmpty() && m.from.equals(me.id) && m.tid.equals(tid)) return ok("tid", tid, "message", messageJson(m, me.id));
        }
        String text = r.get("content").trim();
        if (text.isEmpty()) return fail("Message is empty");
        for (String uid : Arrays.asList(me.id, to.id)) {
            Message last = lastOf(uid, uid.equals(me.id) ? to.id : me.id);
            if (last != null) last.updated = now();
        }
        Message m = new Message();
        m.id = newId();
        m.from = me.id;
        m.to = to.id;
        m.text = text;
        m.tid = tid;
        m.timeTag = r.get("timeTag");
        m.created = now();
        m.updated = m.created;
        m.seq = nextSeq();
        messages.put(m.id, m);
        addNotice(to.id, me, "", m.id, "messages", "<b>" + esc(me.name()) + "</b> sent you a message: " + esc(snippet(text)), "");
        return ok("tid", tid, "message", messageJson(m, me.id));
    }

    private boolean seenBy(Message m, String uid) {
        return (m.from.equals(uid) || m.to.equals(uid)) && !m.hiddenFor.contains(uid);
    }

    private static String other(Message m, String uid) {
        return m.from.equals(uid) ? m.to : m.from;
    }

    /** The newest message between uid and friend that uid still sees. */
    private Message lastOf(String uid, String friend) {
        Message last = null;
        for (Message m : messages.values()) {
            if (seenBy(m, uid) && other(m, uid).equals(friend) && (last == null || m.seq > last.seq)) last = m;
        }
        return last;
    }

    private JsonObject messageJson(Message m, String viewer) {
        User f = users.get(m.from);
        User t = users.get(m.to);
        return obj("id", m.id, "message", m.text, "fromId", f.id, "fromName", f.name(), "fromPicURL", f.picURL,
                "toId", t.id, "toName", t.name(), "toPicURL", t.picURL,
                "isLast", m == lastOf(viewer, other(m, viewer)), "timeKey", m.timeTag,
                "timestamp", m.created, "date", display(m.created));
    }

    private void addNotice(String uid, User actor, String gid, String target, String nodeType, String details, String photo) {
        Notice n = new Notice();
        n.id = newId();
        n.uid = uid;
        n.actor = actor.id;
        n.gid = gid;
        n.target = target;
        n.nodeType = nodeType;
        n.details = details;
        n.pic = photo.isEmpty() ? "" : PHOTO_PATH + photo;
        n.created = now();
        n.seq = nextSeq();
        notices.add(n);
    }

    private JsonObject notifications(Req r, User me) {
        List<Notice> list = notices.stream().filter(n -> n.uid.equals(me.id))
                .sorted(Comparator.comparingLong((Notice n) -> n.seq).reversed()).collect(Collectors.toList());
        JsonArray arr = new JsonArray();
        for (Notice n : page(list, r)) {
            User a = users.get(n.actor);
            arr.add(obj("id", n.id, "timestamp", n.created, "actor", a.id, "actorPic", a.picURL, "fromTitle", a.name(),
                    "details", n.details, "date", display(n.created), "notificationPic", n.pic, "sgId", n.gid,
                    "target", n.target, "targetNodeType", n.nodeType));
        }
        JsonObject o = ok("notifications", arr, "time", String.valueOf(now()));
        if (pageNumber(r) == 0) o.add("excludeList", gson.toJsonTree(withdrawnNotices.getOrDefault(me.id, Collections.emptyList())));
        return o;
    }

    private JsonObject counts(Req r, User me) {
        Group g = groups.get(r.get("id"));
        if (g == null) g = groups.get(BRAND_GROUP_ID);
        String gid = g.id;
        Gup mine = gupOf(me, g);
        long mt = r.time("messageTime"), nt = r.time("notificationTime"), vt = r.time("videoTime"), wt = r.time("wallTime");
        long messageCount = messages.values().stream().filter(m -> m.to.equals(me.id) && seenBy(m, me.id) && m.created > mt).count();
        long noticeCount = notices.stream().filter(n -> n.uid.equals(me.id) && n.created > nt).count();
        long videoCount = statuses.values().stream()
                .filter(s -> s.gid.equals(gid) && !s.videoId.isEmpty() && visible(s, me, mine) && s.created > vt).count();
        long wallCount = statuses.values().stream().filter(s -> s.gid.equals(gid) && s.uid.equals(me.id) && s.created > wt).count();
        return ok("messageCount", messageCount, "notificationCount", noticeCount, "videoCount", videoCount,
                "wallCount", wallCount, "via", "\n---\nvia " + g.name);
    }

    // ---------------------------------------------------------------------------------------------
    // Rules

    private Gup gupOf(User u, Group g) {
        if (u == null || g == null) return null;
        for (Gup x : gups.values()) {
            if (x.uid.equals(u.id) && x.gid.equals(g.id)) return x;
        }
        return null;
    }

    private static boolean isActive(Gup x) {
        return x != null && x.status.equals("Active");
    }

    /** True when rank is code or above; "all", "adv" and unknown codes keep everyone. */
    private static boolean rankAtLeast(String rank, String code) {
        int limit = RANKS.indexOf(code);
        return limit < 0 || code.equals("adv") || RANKS.indexOf(rank) <= limit;
    }

    /** An Active ctm/ntm/stm/rtm manages members ranked below them (stm, rtm: of their state). */
    private static boolean canManage(Gup mine, Gup x) {
        if (!isActive(mine) || x == null || x == mine || !mine.gid.equals(x.gid)) return false;
        int level = RANKS.indexOf(mine.rank);
        return level <= RANKS.indexOf("rtm") && RANKS.indexOf(x.rank) > level
                && (level <= RANKS.indexOf("ntm") || mine.state.equals(x.state));
    }

    private boolean visible(Status s, User me, Gup mine) {
        return s.uid.equals(me.id) || s.toRank.equals("all") || s.toRank.equals("adv")
                || (isActive(mine) && RANKS.indexOf(mine.rank) <= RANKS.indexOf(s.toRank));
    }

    private String authorRank(Status s) {
        Gup x = gupOf(users.get(s.uid), groups.get(s.gid));
        return x == null ? "adv" : x.rank;
    }

    private static String label(String rank) {
        int i = RANKS.indexOf(rank);
        return i < 0 ? "" : LABELS.get(i);
    }

    // ---------------------------------------------------------------------------------------------
    // Records

    private JsonObject userJson(User u) {
        return obj("id", u.id, "name", u.name(), "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "birthday", u.birthday, "gender", u.gender, "headline", "", "picURL", u.picURL);
    }

    private JsonObject groupJson(Group g, User me) {
        Gup mine = gupOf(me, g);
        long members = gups.values().stream().filter(x -> x.gid.equals(g.id) && x.status.equals("Active")).count();
        long pending = gups.values().stream().filter(x -> x.gid.equals(g.id) && x.status.equals("Pending") && canManage(mine, x)).count();
        return obj("id", g.id, "name", g.name, "category", g.category, "headline", g.headline, "details", g.details,
                "picURL", "", "members", members, "pending", pending, "status", mine == null ? "Join" : mine.status,
                "womenOnly", false, "phone", "optional", "geoProfile", "state");
    }

    private JsonObject gupJson(Gup x, User me, Gup mine) {
        User u = users.get(x.uid);
        boolean own = u.id.equals(me.id);
        JsonObject o = obj("id", x.id, "owner", u.id, "name", u.name(), "headline", label(x.rank), "location", location(x),
                "picURL", u.picURL, "photoURL", u.picURL, "status", x.status, "rights", label(x.rank), "state", x.state,
                "basicInfo", "MP Region: " + x.medium + ", MLA Region: " + x.small,
                "manage", own ? "update" : canManage(mine, x) ? "manage" : "none");
        if (own || isActive(mine)) {
            o.addProperty("email", x.email.isEmpty() ? u.email : x.email);
            o.addProperty("phone", x.phone);
        }
        return o;
    }

    private static String location(Gup x) {
        return x.district.isEmpty() ? x.state : x.district + ", " + x.state;
    }

    private JsonObject statusJson(Status s, User me, Gup mine, boolean details) {
        User a = users.get(s.uid);
        JsonObject message = obj("actor", a.id, "actorName", a.name(), "status", s.text, "post", s.text,
                "photos", s.photo, "link", s.link, "imageLocal", s.linkImage, "title", s.title, "description", s.description,
                "video_id", s.videoId, "banner", "", "bannerLink", "");
        JsonObject o = obj("id", s.id, "likes", s.likes.size(), "comments", s.comments.size(), "shares", s.shares,
                "btnLike", s.likes.contains(me.id) ? "Unlike" : "Like", "fromRank", authorRank(s), "toRank", s.toRank,
                "region", s.region, "verb", s.verb, "actorImage", a.picURL, "dateCreated", display(s.created),
                "timestamp", s.created, "prank", s.seq, "message", message);
        if (details) {
            o.addProperty("edit", s.uid.equals(me.id));
            o.addProperty("admin", s.uid.equals(me.id) || canManage(mine, gupOf(a, groups.get(s.gid))));
        }
        return o;
    }

    private JsonObject bannerJson(Banner b, Group g, long prank) {
        JsonObject message = obj("actor", g.id, "actorName", g.name, "status", "", "post", "", "photos", "",
                "banner", b.photo, "bannerLink", b.link);
        return obj("id", b.id, "likes", 0, "comments", 0, "shares", 0, "btnLike", "Like", "fromRank", "",
                "toRank", "all", "region", "all", "verb", "banner", "actorImage", "", "dateCreated", display(b.created),
                "timestamp", b.created, "prank", prank, "message", message);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static int pageNumber(Req r) {
        return r.num("page", 0);
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int limit = Math.max(1, r.num("limit", 7));
        int offset = Math.max(0, r.num("offset", pageNumber(r) * limit));
        return offset >= all.size() ? Collections.emptyList() : all.subList(offset, Math.min(all.size(), offset + limit));
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** Base64 text as the app sends it (trailing newline from Base64.DEFAULT); null if empty or bad. */
    private static String decodePassword(String encoded) {
        try {
            String s = new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
            return s.isEmpty() ? null : s;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores a base64 image and returns its id, or null when it is not base64 or empty. */
    private String storePhoto(String base64) {
        String s = base64.replaceAll("[\\r\\n\\t]", "").trim().replace(' ', '+');
        if (s.startsWith("data:") && s.contains(",")) s = s.substring(s.indexOf(',') + 1);
        try {
            byte[] bytes = Base64.getDecoder().decode(s.replace('-', '+').replace('_', '/'));
            if (bytes.length == 0) return null;
            String id = newId();
            photos.put(id, bytes);
            return id;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        return "application/octet-stream";
    }

    private String newId() {
        return String.format("%024x", nextSeq());
    }

    private long nextSeq() {
        return ++seq;
    }

    /**
     * A token never expires on its own; only a logout that names it removes it from tokens.
     */
    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String display(long seconds) {
        return dateFormat.format(new Date(seconds * 1000L));
    }

    private static String snippet(String text) {
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A JSON object from key/value pairs (strings, numbers, booleans or JSON elements). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("result", "1");
        return o;
    }

    private static JsonObject fail(String message) {
        return obj("result", "0", "message", message);
    }
}
