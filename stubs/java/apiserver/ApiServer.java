/*
 * Construction reads the catalogue JSON, turns each relative day count into epoch seconds against
 * a "now" fixed at that moment, and seeds the users with their favorites and follows. start must
 * run before getPort or stop, since both use the server and executor it creates. handle splits
 * each request path and routes /api calls into api while holding this object's lock, so the shared
 * user, token and favorite state changes on one thread at a time; audio, redirects and beacons run
 * outside that lock. api returns null for an unknown route or wrong method, which handle turns
 * into 404, and HttpError carries every other error status.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, whose real one cannot be had: a small working server on the
 * loopback address for runs and tests on this machine. It serves the catalogue in
 * stubs/apiserver/catalogue.json and keeps users, tokens, favorites, follows and play history in
 * memory (signing in hands out a token, sent back as "Authorization: Bearer &lt;token&gt;").
 * <ul>
 * <li>/api/... the catalogue and account API that ApiClient, UriRouter and the parsers call;</li>
 * <li>/serve/public/{itemid} a generated WAV tone for each track, with byte ranges (the stream host);</li>
 * <li>/go/{sc|bc|au}/{itemid} a redirect to the track's source page;</li>
 * <li>/partner/tracks/soundcloud:tracks:{id}/play and its beacon URLs (the partner API).</li>
 * </ul>
 * The app finds it through zenvitra.api.url=http://127.0.0.1:PORT/api,
 * zenvitra.stream.url=http://127.0.0.1:PORT and zenvitra.partner.url=http://127.0.0.1:PORT/partner.
 * Paging is page (from 1) and count; without count a list comes whole.
 */
public class ApiServer {

    private static final long DAY = 86400L;
    private static final int SAMPLE_RATE = 8000;

    private final JSONObject data;
    private final long now = System.currentTimeMillis() / 1000L;
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>();
    private final Map<Long, JSONObject> blogs = new LinkedHashMap<>();
    private final Map<String, JSONObject> sets = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** Partner beacon hits in the order received, each "kind/soundcloud id". */
    private final List<String> beaconHits = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    private static class User {
        long uid;
        String username, password, email, fullname, userpic;
        String[] listNames = {"Favorites 1", "Favorites 2", "Favorites 3"};
        /** itemid to {time loved (s), list 0-3} */
        final Map<String, long[]> favorites = new LinkedHashMap<>();
        final Set<Long> followsUsers = new HashSet<>();
        final Set<Long> followsBlogs = new HashSet<>();
        final Set<String> followsArtists = new HashSet<>();
        /** {itemid, pos (s), ts (ms)} in the order received */
        final List<String[]> history = new ArrayList<>();
        long feedReadAt;
        boolean newsletter;
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ApiServer() throws IOException, JSONException {
        this(new File("stubs/apiserver/catalogue.json"));
    }

    public ApiServer(File catalogue) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
        for (JSONObject t : objects(data.getJSONArray("tracks"))) {
            t.put("posted", now - (long) (t.getDouble("days_ago") * DAY));
            tracks.put(t.getString("itemid"), t);
        }
        for (JSONObject b : objects(data.getJSONArray("blogs"))) {
            blogs.put(b.getLong("siteid"), b);
        }
        for (JSONObject s : objects(data.getJSONArray("sets"))) {
            sets.put(s.getString("key"), s);
        }
        for (JSONObject u : objects(data.getJSONArray("users"))) {
            User user = addUser(u.getString("username"), u.getString("email"), u.getString("password"));
            user.uid = u.getLong("uid");
            user.fullname = u.optString("fullname");
            user.userpic = u.optString("userpic", null);
            JSONArray names = u.optJSONArray("list_names");
            for (int i = 0; names != null && i < 3; i++) {
                user.listNames[i] = names.getString(i);
            }
            JSONArray favs = u.getJSONArray("favorites");
            for (int i = 0; i < favs.length(); i++) {
                JSONArray f = favs.getJSONArray(i);
                user.favorites.put(f.getString(0), new long[] {now - (long) (f.getDouble(1) * DAY), f.getInt(2)});
            }
            for (int i = 0; i < u.getJSONArray("follows_users").length(); i++) {
                user.followsUsers.add(u.getJSONArray("follows_users").getLong(i));
            }
            for (int i = 0; i < u.getJSONArray("follows_blogs").length(); i++) {
                user.followsBlogs.add(u.getJSONArray("follows_blogs").getLong(i));
            }
            for (int i = 0; i < u.getJSONArray("follows_artists").length(); i++) {
                user.followsArtists.add(u.getJSONArray("follows_artists").getString(i).toLowerCase());
            }
        }
    }

    /**
     * Starts on the loopback address; port 0 takes a free one (see getPort).
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Whether the user asked for the newsletter when registering: a mailing list, so no API call
     * reads it back.
     */
    public boolean isNewsletterSubscriber(String username) {
        User user = findUser(username);
        return user != null && user.newsletter;
    }

    /**
     * The partner beacon hits received so far, oldest first, each "kind/soundcloud id": the
     * partner keeps them for itself, so no API call reads them back.
     */
    public List<String> getBeaconHits() {
        synchronized (beaconHits) {
            return new ArrayList<>(beaconHits);
        }
    }

    /**
     * Usage: ApiServer [port [catalogue.json]]; the port defaults to 8080.
     */
    public static void main(String[] args) throws Exception {
        ApiServer apiServer = args.length > 1 ? new ApiServer(new File(args[1])) : new ApiServer();
        apiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + apiServer.getPort();
        System.out.println("Stand-in API server on " + base + "\n  -Dzenvitra.api.url=" + base + "/api"
                + "\n  -Dzenvitra.stream.url=" + base + "\n  -Dzenvitra.partner.url=" + base + "/partner");
    }

    //
    // Dispatch
    //

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<String> p = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (p.get(0).equals("api")) {
                Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                Object body;
                synchronized (this) {
                    body = api(method, p.subList(1, p.size()), q, form, user(exchange), base);
                }
                if (body == null) {
                    throw new HttpError(404, "Not found: " + path);
                }
                send(exchange, 200, body instanceof String ? "text/plain" : "application/json", body.toString());
            } else if (p.size() == 3 && p.get(0).equals("serve") && p.get(1).equals("public")) {
                serveAudio(exchange, p.get(2));
            } else if (p.size() == 3 && p.get(0).equals("go")) {
                JSONObject t = tracks.get(p.get(2));
                String type = Map.of("sc", "soundcloud", "bc", "bandcamp", "au", "audius").get(p.get(1));
                if (t == null || !t.getString("media_type").equals(type)) {
                    throw new HttpError(404, "No such link");
                }
                exchange.getResponseHeaders().set("Location", t.getString("source_url"));
                send(exchange, 302, "text/plain", "");
            } else if (p.size() == 4 && p.get(0).equals("partner") && p.get(1).equals("tracks")
                    && p.get(2).startsWith("soundcloud:tracks:") && p.get(3).equals("play")) {
                String id = p.get(2).substring("soundcloud:tracks:".length());
                if (audioSeconds(soundcloudTrack(id)) == 0) {
                    throw new HttpError(404, "No such track");
                }
                JSONObject beacons = new JSONObject();
                for (String kind : new String[] {"play", "pause", "stop", "checkpoint"}) {
                    beacons.put(kind, base + "/partner/beacons/" + kind + "/" + id);
                }
                send(exchange, 200, "application/json", new JSONObject().put("beacons", beacons).toString());
            } else if (p.size() == 4 && p.get(0).equals("partner") && p.get(1).equals("beacons") && q.containsKey("ts")) {
                beaconHits.add(p.get(2) + "/" + p.get(3));
                send(exchange, 200, "text/plain", "ok");
            } else {
                throw new HttpError(404, "Not found: " + path);
            }
        } catch (HttpError e) {
            send(exchange, e.code, "text/plain", e.getMessage());
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * A request with a token must carry a known one (else 401); a request without is anonymous.
     */
    private User user(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        User user = tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) {
            throw new HttpError(401, "Bad token");
        }
        return user;
    }

    private Object api(String method, List<String> p, Map<String, String> q, Map<String, String> form, User me,
            String base) throws JSONException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        int n = p.size();
        String first = p.get(0);
        switch (first + "/" + n) {
            case "login/1":
                return post ? login(form.get("username"), form.get("password")) : null;
            case "register/1":
                return post ? register(form.get("username"), form.get("email"), form.get("password"), form.get("newsletter")) : null;
            case "recover_password/1":
                if (post && findUser(form.get("username")) == null) {
                    throw new HttpError(404, "No such user");
                }
                return post ? new JSONObject().put("status", "ok") : null;
            case "check_email/1":
            case "check_username/1":
                String problem = first.equals("check_email") ? emailProblem(q.get("email")) : usernameProblem(q.get("username"));
                return get ? new JSONObject().put("status", problem == null).put("message", problem != null ? problem : "") : null;
            case "whats_new/1":
                return get ? whatsNew(data.getJSONArray("whats_new")) : null;
            case "motds/1":
                JSONArray motds = new JSONArray();
                for (JSONObject m : objects(data.getJSONArray("motds"))) {
                    JSONObject motd = new JSONObject(m.toString()).put("ts", now - m.getLong("days_ago") * DAY);
                    motd.remove("days_ago");
                    motds.put(motd);
                }
                return get ? motds : null;
            case "home/1":
                return get ? data.getJSONObject("home") : null;
            case "tags/1":
                return get ? data.getJSONArray("genres") : null;
            case "tags/3":
                long from = Long.parseLong(q.getOrDefault("fav_from", "0")), to = Long.parseLong(q.getOrDefault("fav_to", "" + Long.MAX_VALUE));
                List<JSONObject> tagged = new ArrayList<>();
                for (JSONObject t : latest(tracks.values())) {
                    if (contains(t.getJSONArray("tags"), p.get(1)) && lovedCount(t) >= from && lovedCount(t) <= to) {
                        tagged.add(t);
                    }
                }
                return get && p.get(2).equals("tracks") ? trackList(tagged, q, me, null, null) : null;
            case "blogs/1":
                return get ? blogList(new ArrayList<>(blogs.values()), q, me) : null;
            case "blogs/2":
                JSONObject blog = blogs.get(parseId(p.get(1)));
                return get && blog != null ? blogJson(blog, me) : null;
            case "blogs/3":
                if (p.get(1).equals("country")) {
                    return get ? countryBlogs(p.get(2), q, me) : null;
                }
                List<JSONObject> posted = new ArrayList<>();
                for (JSONObject t : latest(tracks.values())) {
                    if (contains(t.getJSONArray("blogs"), p.get(1))) {
                        posted.add(t);
                    }
                }
                return get && p.get(2).equals("tracks") && blogs.containsKey(parseId(p.get(1))) ? trackList(posted, q, me, null, null) : null;
            case "search_blogs/1":
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject b : blogs.values()) {
                    if (matches(q.get("q"), b.getString("sitename"), b.optString("description"))) {
                        found.add(b);
                    }
                }
                return get ? blogList(found, q, me) : null;
            case "artists/3":
                List<JSONObject> byArtist = new ArrayList<>();
                for (JSONObject t : latest(tracks.values())) {
                    if (t.getString("artist").equalsIgnoreCase(p.get(1))) {
                        byArtist.add(t);
                    }
                }
                return get && p.get(2).equals("tracks") ? trackList(byArtist, q, me, null, null) : null;
            case "users/3":
                User owner = findUser(p.get(1));
                return get && owner != null && p.get(2).equals("favorites") ? favorites(owner, -1, q, me, owner.username) : null;
            case "tracks/1":
                return get ? (q.containsKey("q") ? searchTracks(q, me) : latestTracks(q, me)) : null;
            case "tracks/3":
                JSONObject track = tracks.get(p.get(1));
                if (track == null || !get) {
                    return null;
                }
                if (p.get(2).equals("blogs")) {
                    List<JSONObject> postedBy = new ArrayList<>();
                    for (int i = 0; i < track.getJSONArray("blogs").length(); i++) {
                        postedBy.add(blogs.get(track.getJSONArray("blogs").getLong(i)));
                    }
                    return blogList(postedBy, q, me);
                }
                List<User> lovers = new ArrayList<>();
                for (User u : users) {
                    if (u.favorites.containsKey(p.get(1))) {
                        lovers.add(u);
                    }
                }
                lovers.sort(Comparator.comparingLong(u -> -u.favorites.get(p.get(1))[0]));
                return p.get(2).equals("users") ? userList(lovers, q, me, p.get(1)) : null;
            case "popular/1":
                return get ? popularTracks(q, me) : null;
            case "set/3":
                JSONObject set = sets.get(p.get(1));
                if (set == null || !get) {
                    return null;
                }
                if (p.get(2).equals("details")) {
                    return setJson(set, true);
                }
                List<JSONObject> setTracks = new ArrayList<>();
                for (int i = 0; i < set.getJSONArray("tracks").length(); i++) {
                    setTracks.add(tracks.get(set.getJSONArray("tracks").getString(i)));
                }
                return p.get(2).equals("tracks") ? trackList(setTracks, q, me, null, null) : null;
            case "premiere/2":
                return get && p.get(1).equals(data.getJSONObject("premiere").getString("date")) ? premiere(base) : null;
            case "search_users/1":
                List<User> people = new ArrayList<>();
                for (User u : users) {
                    if (matches(q.get("q"), u.username, u.fullname)) {
                        people.add(u);
                    }
                }
                return get ? userList(people, q, me, null) : null;
        }
        if (!first.equals("me")) {
            return null;
        }
        if (me == null) {
            throw new HttpError(401, "Sign in first");
        }
        return me(method, p, q, form, me);
    }

    private Object me(String method, List<String> p, Map<String, String> q, Map<String, String> form, User me)
            throws JSONException {
        boolean get = method.equals("GET"), post = method.equals("POST"), delete = method.equals("DELETE");
        JSONObject ok = new JSONObject().put("status", "ok");
        String what = p.get(1) + "/" + p.size();
        switch (what) {
            case "history/2":
                if (post) {
                    track(form.get("itemid"));
                    me.history.add(new String[] {form.get("itemid"), form.getOrDefault("pos", "0"),
                            form.getOrDefault("ts", String.valueOf(now * 1000L))});
                    return ok;
                }
                return get ? history(me, "obsessed".equals(q.get("sort")), q) : null;
            case "favorites/2":
                if (post) {
                    String itemId = track(form.get("itemid")).getString("itemid");
                    boolean loved = me.favorites.remove(itemId) == null;
                    if (loved) {
                        me.favorites.put(itemId, new long[] {System.currentTimeMillis() / 1000L, 0});
                    }
                    return ok.put("loved", loved);
                }
                return get ? favorites(me, -1, q, me, null) : null;
            case "playlists/2":
                return get ? new JSONArray(Arrays.asList(me.listNames)) : null;
            case "playlists/3":
            case "playlists/4":
            case "playlists/5":
                int list = (int) parseId(p.get(2));
                if (list < 1 || list > 3) {
                    return null;
                }
                if (p.size() == 3) {
                    if (post && form.get("name") != null) {
                        me.listNames[list - 1] = form.get("name");
                        return ok;
                    }
                    return get ? favorites(me, list, q, me, null) : null;
                }
                if (!p.get(3).equals("items")) {
                    return null;
                }
                if (post && p.size() == 4) {
                    String itemId = track(form.get("itemid")).getString("itemid");
                    long[] fav = me.favorites.computeIfAbsent(itemId, k -> new long[] {System.currentTimeMillis() / 1000L, 0});
                    fav[1] = list;
                    return ok;
                }
                if (delete && p.size() == 5) {
                    long[] fav = me.favorites.get(p.get(4));
                    if (fav != null && fav[1] == list) {
                        fav[1] = 0;
                    }
                    return ok;
                }
                return null;
            case "feed/2":
                return get ? trackEntries(feed(me, q.getOrDefault("mode", "all")), q, me) : null;
            case "feed/3":
                if (!p.get(2).equals("unread")) {
                    return null;
                }
                if (delete) {
                    me.feedReadAt = System.currentTimeMillis() / 1000L;
                    return ok;
                }
                int unread = 0;
                for (Object[] entry : feed(me, "all")) {
                    unread += (long) entry[1] > me.feedReadAt ? 1 : 0;
                }
                return get ? String.valueOf(unread) : null;
            case "friends/2":
                List<User> friends = new ArrayList<>();
                for (User u : users) {
                    if (me.followsUsers.contains(u.uid)) {
                        friends.add(u);
                    }
                }
                return get ? userList(friends, q, me, null) : null;
            case "follow/4":
                if (!post) {
                    return null;
                }
                String id = p.get(3);
                boolean following;
                switch (p.get(2)) {
                    case "users":
                        User other = null;
                        for (User u : users) {
                            other = u.uid == parseId(id) ? u : other;
                        }
                        if (other == null) {
                            return null;
                        }
                        following = toggle(me.followsUsers, other.uid);
                        break;
                    case "blogs":
                        if (!blogs.containsKey(parseId(id))) {
                            return null;
                        }
                        following = toggle(me.followsBlogs, parseId(id));
                        break;
                    case "artists":
                        following = toggle(me.followsArtists, id.toLowerCase());
                        break;
                    default:
                        return null;
                }
                return ok.put("following", following);
        }
        return null;
    }

    //
    // Accounts
    //

    private User addUser(String username, String email, String password) {
        User user = new User();
        user.uid = users.isEmpty() ? 1 : users.get(users.size() - 1).uid + 1;
        user.username = username;
        user.email = email;
        user.password = password;
        users.add(user);
        return user;
    }

    private User findUser(String name) {
        for (User u : users) {
            if (u.username.equalsIgnoreCase(String.valueOf(name)) || u.email.equalsIgnoreCase(String.valueOf(name))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject login(String username, String password) throws JSONException {
        User user = findUser(username);
        if (user == null) {
            return new JSONObject().put("status", "error").put("error_msg", "wrong username");
        }
        if (!user.password.equals(password)) {
            return new JSONObject().put("status", "error").put("error_msg", "wrong password");
        }
        return signedIn(user);
    }

    private JSONObject register(String username, String email, String password, String newsletter) throws JSONException {
        String problem = usernameProblem(username);
        problem = problem != null ? problem : emailProblem(email);
        problem = problem != null ? problem : password == null || password.length() < 6 ? "password too short" : null;
        if (problem != null) {
            return new JSONObject().put("status", "error").put("error_msg", problem);
        }
        User user = addUser(username, email, password);
        user.fullname = username;
        user.newsletter = "1".equals(newsletter);
        return signedIn(user);
    }

    private JSONObject signedIn(User user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return new JSONObject().put("status", "ok").put("error_msg", "").put("username", user.username).put("hm_token", token);
    }

    private String usernameProblem(String username) {
        if (username == null || !username.matches("[A-Za-z0-9_]{3,30}")) {
            return "Use 3 to 30 letters, digits or _";
        }
        return findUser(username) != null ? "That username is taken" : null;
    }

    private String emailProblem(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "That is not an e-mail address";
        }
        return findUser(email) != null ? "That e-mail address is already registered" : null;
    }

    //
    // Tracks
    //

    private JSONObject track(String itemId) {
        JSONObject t = itemId != null ? tracks.get(itemId) : null;
        if (t == null) {
            throw new HttpError(404, "No such track");
        }
        return t;
    }

    /**
     * The itemid (or premiere_{sc_id}) of the track with this SoundCloud id; "" for none.
     */
    private String soundcloudTrack(String soundcloudId) throws JSONException {
        for (JSONObject t : tracks.values()) {
            if (soundcloudId.equals(t.optString("soundcloud_id"))) {
                return t.optString("itemid");
            }
        }
        return audioSeconds("premiere_" + soundcloudId) > 0 ? "premiere_" + soundcloudId : "";
    }

    private long lovedCount(JSONObject t) {
        long count = t.optLong("loved_count");
        for (User u : users) {
            count += u.favorites.containsKey(t.optString("itemid")) ? 1 : 0;
        }
        return count;
    }

    private List<JSONObject> latest(Iterable<JSONObject> items) {
        List<JSONObject> sorted = new ArrayList<>();
        items.forEach(sorted::add);
        sorted.sort(Comparator.comparingLong(t -> -t.optLong("posted")));
        return sorted;
    }

    /**
     * mode all: every track, newest first; fresh: posted in the last three days; noremix, remix.
     */
    private JSONArray latestTracks(Map<String, String> q, User me) throws JSONException {
        String mode = q.getOrDefault("mode", "all");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : latest(tracks.values())) {
            if (mode.equals("fresh") ? t.getLong("posted") > now - 3 * DAY : remixFilter(mode, t)) {
                list.add(t);
            }
        }
        return trackList(list, q, me, null, null);
    }

    /**
     * Most loved first. mode now: posted in the last week; lastweek: the week before; noremix, remix
     * within the last two weeks.
     */
    private JSONArray popularTracks(Map<String, String> q, User me) throws JSONException {
        String mode = q.getOrDefault("mode", "now");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tracks.values()) {
            long age = now - t.getLong("posted");
            boolean in = mode.equals("now") ? age < 7 * DAY
                    : mode.equals("lastweek") ? age >= 7 * DAY && age < 14 * DAY
                    : age < 14 * DAY && remixFilter(mode, t);
            if (in) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong(t -> -lovedCount(t)));
        return trackList(list, q, me, null, null);
    }

    private static boolean remixFilter(String mode, JSONObject t) {
        boolean remix = t.optBoolean("remix");
        return mode.equals("remix") ? remix : !mode.equals("noremix") || !remix;
    }

    /**
     * Title or artist containing q; sort latest (newest first), loved (most loved) or posted (by the
     * most blogs).
     */
    private JSONArray searchTracks(Map<String, String> q, User me) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : latest(tracks.values())) {
            if (matches(q.get("q"), t.getString("title"), t.getString("artist"))) {
                list.add(t);
            }
        }
        String sort = q.getOrDefault("sort", "latest");
        if (sort.equals("loved")) {
            list.sort(Comparator.comparingLong(t -> -lovedCount(t)));
        } else if (sort.equals("posted")) {
            list.sort(Comparator.comparingInt(t -> -t.optJSONArray("blogs").length()));
        }
        return trackList(list, q, me, null, q.get("q"));
    }

    private JSONArray trackList(List<JSONObject> list, Map<String, String> q, User me, String viaUser, String viaQuery)
            throws JSONException {
        List<Object[]> entries = new ArrayList<>();
        for (JSONObject t : list) {
            entries.add(new Object[] {t, t.getLong("posted"), viaUser, viaQuery});
        }
        return trackEntries(entries, q, me);
    }

    /**
     * Entries are {track, time, via user, via query}; one page of them as track objects.
     */
    private JSONArray trackEntries(List<Object[]> entries, Map<String, String> q, User me) throws JSONException {
        JSONArray array = new JSONArray();
        List<Object[]> page = page(entries, q);
        int rank = entries.indexOf(page.isEmpty() ? null : page.get(0));
        for (Object[] entry : page) {
            JSONObject t = (JSONObject) entry[0];
            String itemId = t.getString("itemid");
            JSONObject blog = blogs.get(t.getJSONArray("blogs").getLong(0));
            JSONObject json = new JSONObject()
                    .put("itemid", itemId)
                    .put("title", t.getString("title"))
                    .put("artist", t.getString("artist"))
                    .put("time", t.getLong("time"))
                    .put("rank", ++rank)
                    .put("loved_count", lovedCount(t))
                    .put("posturl", blog.getString("siteurl") + "/post/" + itemId)
                    .put("media_type", t.getString("media_type"))
                    .put("sitename", blog.getString("sitename"))
                    .put("siteid", blog.getLong("siteid"))
                    .put("pub_audio_unavail", t.optBoolean("unavailable"))
                    .put("followed_artist", me != null && me.followsArtists.contains(t.getString("artist").toLowerCase()) ? 1 : 0)
                    .putOpt("soundcloud_id", t.optString("soundcloud_id", null))
                    .putOpt("via_user", entry[2])
                    .putOpt("via_query", entry[3]);
            long[] fav = me != null ? me.favorites.get(itemId) : null;
            if (fav != null) {
                json.put("ts_loved_me", fav[0]).put("p_id", fav[1]);
            }
            array.put(json);
        }
        return array;
    }

    /**
     * A user's favorites, latest first; list -1 is all of them, 1-3 one list.
     */
    private JSONArray favorites(User owner, int list, Map<String, String> q, User me, String viaUser) throws JSONException {
        List<Object[]> entries = new ArrayList<>();
        for (Map.Entry<String, long[]> f : owner.favorites.entrySet()) {
            if (list < 0 || f.getValue()[1] == list) {
                entries.add(new Object[] {tracks.get(f.getKey()), f.getValue()[0], viaUser, null});
            }
        }
        entries.sort(Comparator.comparingLong(e -> -(long) e[1]));
        return trackEntries(entries, q, me);
    }

    /**
     * Plays, latest first, each track once; obsessed puts the most played first.
     */
    private JSONArray history(User me, boolean obsessed, Map<String, String> q) throws JSONException {
        Map<String, Integer> plays = new HashMap<>();
        List<Object[]> entries = new ArrayList<>();
        for (int i = me.history.size() - 1; i >= 0; i--) {
            String[] play = me.history.get(i);
            if (plays.merge(play[0], 1, Integer::sum) == 1) {
                entries.add(new Object[] {tracks.get(play[0]), Long.parseLong(play[2]) / 1000L, null, null});
            }
        }
        if (obsessed) {
            entries.sort(Comparator.comparingInt(e -> -plays.get(((JSONObject) e[0]).optString("itemid"))));
        }
        return trackEntries(entries, q, me);
    }

    /**
     * mode friends: what the users one follows loved; blogs: posts of followed blogs; artists:
     * tracks of followed artists; all: each track once, at its latest. Newest first.
     */
    private List<Object[]> feed(User me, String mode) {
        Map<String, Object[]> entries = new LinkedHashMap<>();
        boolean all = mode.equals("all");
        for (User u : users) {
            if ((all || mode.equals("friends")) && me.followsUsers.contains(u.uid)) {
                for (Map.Entry<String, long[]> f : u.favorites.entrySet()) {
                    addEntry(entries, new Object[] {tracks.get(f.getKey()), f.getValue()[0], u.username, null});
                }
            }
        }
        for (JSONObject t : tracks.values()) {
            boolean fromBlog = false;
            for (int i = 0; i < t.optJSONArray("blogs").length(); i++) {
                fromBlog |= me.followsBlogs.contains(t.optJSONArray("blogs").optLong(i));
            }
            if ((all || mode.equals("blogs")) && fromBlog
                    || (all || mode.equals("artists")) && me.followsArtists.contains(t.optString("artist").toLowerCase())) {
                addEntry(entries, new Object[] {t, t.optLong("posted"), null, null});
            }
        }
        List<Object[]> list = new ArrayList<>(entries.values());
        list.sort(Comparator.comparingLong(e -> -(long) e[1]));
        return list;
    }

    private static void addEntry(Map<String, Object[]> entries, Object[] entry) {
        String itemId = ((JSONObject) entry[0]).optString("itemid");
        Object[] known = entries.get(itemId);
        if (known == null || (long) known[1] < (long) entry[1]) {
            entries.put(itemId, entry);
        }
    }

    //
    // Blogs, users, sets, the premiere, what's new
    //

    private JSONArray blogList(List<JSONObject> list, Map<String, String> q, User me) throws JSONException {
        list.sort(Comparator.comparing(b -> b.optString("sitename")));
        JSONArray array = new JSONArray();
        for (JSONObject b : page(list, q)) {
            array.put(blogJson(b, me));
        }
        return array;
    }

    private JSONObject blogJson(JSONObject b, User me) throws JSONException {
        long siteId = b.getLong("siteid");
        List<JSONObject> posted = new ArrayList<>();
        for (JSONObject t : latest(tracks.values())) {
            if (contains(t.getJSONArray("blogs"), String.valueOf(siteId))) {
                posted.add(t);
            }
        }
        JSONArray recent = new JSONArray();
        for (int i = 0; i < posted.size() && i < 3; i++) {
            recent.put(new JSONObject().put("artist", posted.get(i).getString("artist")));
        }
        long followers = b.optLong("followers");
        for (User u : users) {
            followers += u.followsBlogs.contains(siteId) ? 1 : 0;
        }
        JSONObject json = new JSONObject()
                .put("siteid", siteId)
                .put("sitename", b.getString("sitename"))
                .put("siteurl", b.getString("siteurl"))
                .put("posturl", b.getString("siteurl"))
                .put("description", b.optString("description"))
                .put("recently_posted", recent)
                .put("total_tracks", posted.size())
                .put("followers", followers)
                .put("region_name", country(b.getString("country")).getString("country_name"))
                .put("is_favorite", me != null && me.followsBlogs.contains(siteId));
        if (!posted.isEmpty()) {
            json.put("last_posted", posted.get(0).getLong("posted")).put("dateposted", posted.get(0).getLong("posted"));
        }
        if (b.optBoolean("featured")) {
            json.put("ts_featured", now);
        }
        return json;
    }

    private JSONObject country(String isoCode) throws JSONException {
        for (JSONObject c : objects(data.getJSONArray("countries"))) {
            if (c.getString("iso_code").equalsIgnoreCase(isoCode)) {
                return c;
            }
        }
        return null;
    }

    /**
     * "all" gives every country with its blogs; a country code gives that country's blogs.
     */
    private JSONArray countryBlogs(String section, Map<String, String> q, User me) throws JSONException {
        JSONArray groups = new JSONArray();
        for (JSONObject c : objects(data.getJSONArray("countries"))) {
            List<JSONObject> inCountry = new ArrayList<>();
            for (JSONObject b : blogs.values()) {
                if (b.getString("country").equals(c.getString("iso_code"))) {
                    inCountry.add(b);
                }
            }
            if (c.getString("iso_code").equalsIgnoreCase(section)) {
                return blogList(inCountry, q, me);
            }
            groups.put(new JSONObject(c.toString()).put("blogs", blogList(inCountry, new HashMap<>(), me)));
        }
        if (!section.equals("all")) {
            throw new HttpError(404, "No such country");
        }
        return groups;
    }

    /**
     * ts_loved is when the user loved lovedItem, when one is given.
     */
    private JSONArray userList(List<User> list, Map<String, String> q, User me, String lovedItem) throws JSONException {
        JSONArray array = new JSONArray();
        for (User u : page(list, q)) {
            JSONObject json = new JSONObject()
                    .put("uid", u.uid)
                    .put("username", u.username)
                    .put("fullname", u.fullname)
                    .putOpt("userpic", u.userpic)
                    .put("favorites_count", new JSONObject().put("item", u.favorites.size()))
                    .put("is_friend", me != null && me.followsUsers.contains(u.uid));
            if (lovedItem != null) {
                json.put("ts_loved", u.favorites.get(lovedItem)[0]);
            }
            array.put(json);
        }
        return array;
    }

    /**
     * The set with its related sets, which come without theirs.
     */
    private JSONObject setJson(JSONObject set, boolean withRelated) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", set.getString("key"))
                .put("title", set.getString("title"))
                .put("intro_image_url", set.getString("intro_image_url"))
                .put("intro_description", set.getString("intro_description"))
                .put("outro_description", set.getString("outro_description"));
        if (withRelated) {
            JSONArray related = new JSONArray();
            for (int i = 0; i < set.getJSONArray("related").length(); i++) {
                related.put(setJson(sets.get(set.getJSONArray("related").getString(i)), false));
            }
            json.put("related_lists", related);
        }
        return json;
    }

    private JSONObject premiere(String base) throws JSONException {
        JSONObject album = data.getJSONObject("premiere");
        JSONArray list = new JSONArray();
        for (JSONObject t : objects(album.getJSONArray("tracks"))) {
            list.put(new JSONObject(t.toString()).put("stream_url", base + "/serve/public/premiere_" + t.getString("sc_id")));
        }
        return new JSONObject()
                .put("album", album.getString("album"))
                .put("artist", album.getString("artist"))
                .put("artwork_url", album.getString("artwork_url"))
                .put("us_release_date", now - album.getLong("release_days_ago") * DAY)
                .put("us_link", album.getString("us_link"))
                .put("tracks", list);
    }

    private JSONArray whatsNew(JSONArray items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : objects(items)) {
            JSONObject json = new JSONObject(item.toString());
            if (json.has("out_days_ago")) {
                json.put("out", now - json.getLong("out_days_ago") * DAY).remove("out_days_ago");
            }
            if (json.has("items")) {
                json.put("items", whatsNew(json.getJSONArray("items")));
            }
            array.put(json);
        }
        return array;
    }

    //
    // Audio
    //

    /**
     * Seconds of audio for an itemid or premiere_{sc_id}; 0 when there is none.
     */
    private long audioSeconds(String id) throws JSONException {
        if (id.startsWith("premiere_")) {
            for (JSONObject t : objects(data.getJSONObject("premiere").getJSONArray("tracks"))) {
                if (id.equals("premiere_" + t.getString("sc_id"))) {
                    return t.getLong("duration") / 1000L;
                }
            }
            return 0;
        }
        JSONObject t = tracks.get(id);
        return t == null || t.optBoolean("unavailable") ? 0 : t.getLong("time");
    }

    /**
     * A WAV of a steady tone (8 kHz, 8 bit, mono) as long as the track, its pitch taken from the id.
     * Answers "Range: bytes=a-b" (also a- and -n) with 206.
     */
    private void serveAudio(HttpExchange exchange, String id) throws IOException, JSONException {
        long seconds = audioSeconds(id);
        if (seconds == 0) {
            throw new HttpError(404, "No audio");
        }
        int samples = (int) (seconds * SAMPLE_RATE);
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double hertz = 220 + Math.floorMod(id.hashCode(), 440);
        for (int i = 0; i < samples; i++) {
            wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE));
        }
        int start = 0, end = wav.length - 1, code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] bounds = range.substring(6).split("-", -1);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, wav.length - Integer.parseInt(bounds[1]));
            } else {
                start = Integer.parseInt(bounds[0]);
                end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
                throw new HttpError(416, "Range not satisfiable");
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + wav.length);
            code = 206;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : end - start + 1);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav, start, end - start + 1);
            }
        }
    }

    //
    // Helpers
    //

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * One page of a list: page (from 1) of count items; the whole list without count.
     */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        if (!q.containsKey("count")) {
            return list;
        }
        int count = Integer.parseInt(q.get("count"));
        int from = (Math.max(Integer.parseInt(q.getOrDefault("page", "1")), 1) - 1) * count;
        return from >= list.size() ? Collections.emptyList() : list.subList(from, Math.min(list.size(), from + count));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String term, String... fields) {
        for (String field : fields) {
            if (term != null && !term.trim().isEmpty() && field != null
                    && field.toLowerCase().contains(term.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> boolean toggle(Set<T> set, T value) {
        return set.add(value) || !set.remove(value);
    }
}
