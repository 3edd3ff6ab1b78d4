/*
 * Stand-in for the game's backend (API host, S3 data buckets, channels feed, prizes and rewards
 * hosts) and for Branch's API, for runs and tests on this machine: not the real server.
 * One JDK HttpServer on 127.0.0.1 tells the routes apart by request path only. State lives in
 * memory, seeded from seed.json beside this class; seed dates are seconds from the server's start.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandinBackend {
    private static final List<String> DATE_KEYS = Arrays.asList(
            "gameDateTime", "gameActiveTime", "startTime", "expirationTime", "created", "accepted");
    private static final List<String> GAME_LISTS = Arrays.asList("activeGames", "completedGames", "futureGames");

    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> branchIdentities = new HashMap<>();
    private final Map<String, JsonObject> branchLinks = new HashMap<>();
    private HttpServer server;
    private JsonObject db;
    private int counter;

    // The request being answered (requests are answered one at a time).
    private String method, path, bearer;
    private Map<String, String> form;
    private JsonObject body;
    private Matcher m;

    /** Starts the server on a free port and returns its base URL, http://127.0.0.1:port. */
    public synchronized String start() throws IOException {
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long t0 = System.currentTimeMillis();
        db = new JsonParser().parse(new InputStreamReader(
                StandinBackend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        dates(db, t0);
        JsonObject defaults = db.getAsJsonObject("defaults");
        for (JsonElement u : db.getAsJsonArray("users")) merge(u.getAsJsonObject(), defaults.getAsJsonObject("user"));
        for (JsonObject g : games()) merge(g, defaults.getAsJsonObject("game"));
        for (JsonElement q : db.getAsJsonArray("questions")) merge(q.getAsJsonObject(), defaults.getAsJsonObject("question"));
        JsonArray seeded = db.getAsJsonArray("answers");
        db.add("answers", new JsonArray());
        for (JsonElement e : seeded) {
            JsonObject a = e.getAsJsonObject();
            addAnswer(str(a, "userid"), question(null, str(a, "questionid")), a.get("answer").getAsLong(),
                    a.get("isDoubleDown").getAsBoolean(), a.has("points") ? a.get("points").getAsInt() : 0, iso(t0));
        }
        // Only the loopback address is bound, so only this machine reaches the server, and port 0
        // lets the system pick the free port that start returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** Posts a question now: it shows in questions.json and can be answered for secondsOpen. */
    public synchronized void postQuestion(String questionId, int secondsOpen) {
        JsonObject q = question(null, questionId);
        long now = System.currentTimeMillis();
        q.addProperty("startTime", iso(now));
        q.addProperty("expirationTime", iso(now + secondsOpen * 1000L));
    }

    /** Closes a question with its correct answer; scores and leaderboards count it from then on. */
    public synchronized void closeQuestion(String questionId, long correctAnswer) {
        JsonObject q = question(null, questionId);
        q.addProperty("correctAnswer", correctAnswer);
        if (time(q, "expirationTime") > System.currentTimeMillis()) q.addProperty("expirationTime", iso(System.currentTimeMillis()));
    }

    /** Stores a player's answer, as the answer route would. */
    public synchronized void answer(String userId, String questionId, long answer, boolean doubleDown) {
        addAnswer(userId, question(null, questionId), answer, doubleDown, 0, iso(System.currentTimeMillis()));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            // Scheme and host are dropped, so requests meant for the API host, the data buckets,
            // the feed, the prizes and rewards hosts and Branch all land in one path space and are
            // told apart by path alone.
            String raw = ex.getRequestURI().toString().split("\\?")[0].replaceFirst("^https?://[^/]+", "");
            String text = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            synchronized (this) {
                method = ex.getRequestMethod();
                path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
                bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ?", "");
                boolean isJson = text.trim().startsWith("{");
                body = isJson ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
                form = new HashMap<>();
                for (String pair : isJson ? new String[0] : text.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                Object out = route();
                if (out instanceof String) type = "text/html; charset=utf-8";
                if (out instanceof byte[]) type = "image/png";
                bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            bytes = (e instanceof Fail ? ((Fail) e).json : json("error", String.valueOf(e))).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route() throws IOException {
        if (path.matches("/v[12]/.*")) return branch();
        // Any GET ending in .png or .jpg is answered with a generated picture whatever the path
        // names; no stored image is read, and a .jpg path still gets PNG bytes sent as image/png.
        if (is("GET", "/.*\\.(png|jpg)")) return image();

        // Authentication and profile (API host)
        if (is("POST", "/token/local")) {
            JsonObject u = user("email", f("email"));
            if (u == null || !f("password").equals(str(u, "password"))) throw new Fail(401, json("password", "Invalid email or password"));
            return session(u, null);
        }
        // The access token is only matched against the token stored with a user; Facebook itself
        // is never asked whether it is valid.
        if (is("POST", "/token/facebook")) {
            JsonObject u = user("facebookToken", f("access_token"));
            if (u == null) throw new Fail(404, json("error", "No user has this Facebook token"));
            return session(u, null);
        }
        if (is("POST", "/register/(local|facebook)")) {
            boolean fb = m.group(1).equals("facebook");
            if (user("username", f("username")) != null) throw new Fail(409, json("username", json("value", f("username"))));
            if (!fb && user("email", f("email")) != null) throw new Fail(409, json("email", json("value", f("email"))));
            if (fb && user("facebookToken", f("access_token")) != null) throw new Fail(409, json("error", "This Facebook account is taken"));
            if (f("username").isEmpty() || f(fb ? "access_token" : "password").isEmpty()) {
                throw new Fail(400, json("error", "A name and a password or Facebook token are required"));
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", "u-" + UUID.randomUUID());
            u.addProperty("username", f("username"));
            u.addProperty("displayUsername", fb ? f("displayUsername") : f("username"));
            u.addProperty(fb ? "facebookToken" : "email", f(fb ? "access_token" : "email"));
            if (!fb) u.addProperty("password", f("password"));
            merge(u, db.getAsJsonObject("defaults").getAsJsonObject("user"));
            db.getAsJsonArray("users").add(u);
            if (!fb) acceptInvitations(u);
            return session(u, null);
        }
        if (is("GET", "/username/(.+)")) return json("available", user("username", m.group(1)) == null);
        // No mail is sent: a known email only gets back the message saying one was.
        if (is("POST", "/auth/forgot")) {
            if (user("email", f("email")) == null) throw new Fail(404, json("message", "No account uses " + f("email") + "."));
            return json("message", "We sent an email with a link to reset your password to " + f("email") + ".");
        }
        if (is("POST", "/users/password")) {
            JsonObject u = me();
            if (!f("currentPassword").equals(str(u, "password"))) throw new Fail(400, json("password", "Invalid password"));
            u.addProperty("password", f("newPassword"));
            return json("changed", true);
        }
        if (is("PUT", "/account/facebook")) {
            JsonObject u = me(), other = user("facebookToken", f("access_token"));
            if (other != null && other != u) throw new Fail(409, json("error", "This Facebook account is taken"));
            u.addProperty("facebookToken", f("access_token"));
            return json("linked", true);
        }
        if (is("GET", "/user/config")) return session(me(), bearer);
        if (is("PUT", "/users/me/gc")) {
            JsonObject u = me();
            u.addProperty("optin", Boolean.parseBoolean(f("optin")));
            return json("optin", u.get("optin"));
        }

        // Push registration and team subscriptions
        if (is("POST", "/register-push/android")) {
            JsonObject u = me();
            // The push token and device id are only stored on the user; nothing here ever sends a
            // push with them.
            u.addProperty("pushToken", f("token"));
            u.addProperty("deviceid", f("deviceid"));
            return json("registered", true);
        }
        if (is("POST|DELETE", "/subscribe/([^/]+)")) {
            JsonObject u = me();
            if (!u.has("subscriptions")) u.add("subscriptions", new JsonObject());
            if (method.equals("DELETE")) u.getAsJsonObject("subscriptions").remove(m.group(1));
            else u.getAsJsonObject("subscriptions").add(m.group(1), json("gameid", f("gameid")));
            return json("teamid", m.group(1));
        }

        // Answers
        if (is("POST", "/games/([^/]+)/questions/([^/]+)/answer")) {
            JsonObject u = me(), q = question(m.group(1), m.group(2));
            if (q == null || time(q, "startTime") > System.currentTimeMillis()) throw new Fail(404, json("error", "No such question"));
            if (has(q, "correctAnswer") || time(q, "expirationTime") + 5000 < System.currentTimeMillis()) {
                throw new Fail(400, json("error", "This question is closed"));
            }
            for (JsonObject a : answers(str(u, "id"), m.group(1))) {
                if (str(a, "questionid").equals(m.group(2))) throw new Fail(409, json("error", "Already answered"));
            }
            return addAnswer(str(u, "id"), q, Long.parseLong(f("answer")), Boolean.parseBoolean(f("isDoubleDown")),
                    f("points").isEmpty() ? 0 : Integer.parseInt(f("points")), f("timestamp"));
        }

        // Channels and games feed (FEED host)
        if (is("GET", "/prod/.+\\.json")) {
            JsonObject feed = json("channels", db.get("channels"));
            for (String list : GAME_LISTS) feed.add(list, db.get(list));
            return feed;
        }

        // Game data (DATA bucket)
        if (is("GET", "/example-bucket/games/([^/]+)/questions\\.json")) {
            JsonArray list = new JsonArray();
            for (JsonObject q : questions(game(m.group(1)))) list.add(q);
            return list;
        }
        if (is("GET", "/example-bucket/games/([^/]+)/questions/([^/]+)/distribution\\.json")) return distribution();
        if (is("GET", "/example-bucket/games/([^/]+)/leaderboard\\.json")) return gameLeaderboard(m.group(1));
        if (is("GET", "/example-bucket/teams/([^/]+)/season/([^/]+)/leaderboard\\.json")) return seasonLeaderboard();
        if (is("GET", "/example-bucket/games/([^/]+)/instantwin/([^/]+)\\.json")) return instantWin();
        if (is("GET", "/example-bucket/users/([^/]+)/games/([^/]+)/score\\.json")) {
            JsonObject score = json("points", points(m.group(1), m.group(2)));
            JsonArray list = new JsonArray();
            for (JsonObject a : answers(m.group(1), m.group(2))) {
                JsonObject r = json("questionid", a.get("questionid"));
                for (String k : Arrays.asList("answer", "points", "isDoubleDown")) r.add(k, a.get(k));
                list.add(r);
            }
            score.add("answers", list);
            return score;
        }
        if (is("GET", "/example-bucket/users/([^/]+)/teams/([^/]+)/seasons/([^/]+)/score\\.json")) {
            return json("points", total(m.group(1), seasonGames(m.group(2), m.group(3))));
        }
        if (is("GET", "/example-bucket/terms\\.html")) {
            return "<html><body><h2>Terms and conditions</h2><p>Stand-in terms: play fair, one account per person.</p></body></html>";
        }
        if (is("GET", "/example-bucket/games/([^/]+)/prizedetails\\.html")) {
            StringBuilder html = new StringBuilder("<html><body><h2>Prize details</h2><ul>");
            for (JsonElement p : gameLeaderboard(m.group(1)).getAsJsonArray("prizeboard")) {
                html.append("<li>").append(str(p.getAsJsonObject(), "name")).append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        }

        // Groups and invitations
        if (is("GET", "/example-bucket/groups/([^/]+)/group\\.json")) return group(m.group(1));
        if (is("GET", "/example-bucket/users/([^/]+)/groups\\.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement g : db.getAsJsonArray("groups")) {
                for (JsonElement s : group(str(g.getAsJsonObject(), "id")).getAsJsonArray("userSubscriptions")) {
                    if (m.group(1).equals(str(s.getAsJsonObject(), "userId"))) list.add(s);
                }
            }
            return list;
        }
        if (is("POST", "/groups")) {
            JsonObject g = json("id", "grp-" + UUID.randomUUID());
            g.addProperty("name", f("name"));
            g.addProperty("channelId", f("channelId"));
            g.addProperty("prizesAndRules", f("rules"));
            g.add("members", new JsonArray());
            g.getAsJsonArray("members").add(member(str(me(), "id"), "master"));
            db.getAsJsonArray("groups").add(g);
            return group(str(g, "id"));
        }
        if (is("POST", "/groups/([^/]+)(/invitation|/users/|/leave|/users/remove|)")) return changeGroup();
        if (is("POST", "/users/search")) {
            me();
            JsonArray found = new JsonArray();
            for (JsonElement e : new JsonParser().parse(f("emails")).getAsJsonArray()) {
                JsonObject u = user("email", e.getAsString());
                if (u != null) {
                    JsonObject r = json("email", u.get("email"));
                    r.add("displayUsername", u.get("displayUsername"));
                    found.add(r);
                }
            }
            return found;
        }

        // Prizes (PRIZES host) and rewards (RW-S3 bucket, RW-API with its double slash)
        if (is("GET", "/prizes")) return me().get("prizes");
        if (is("GET", "/example-prod/users/([^/]+)/rewards\\.json")) {
            JsonObject u = user("id", m.group(1));
            if (u == null) throw new Fail(404, json("error", "No such user"));
            JsonObject r = json("coins", u.get("coins"));
            for (String k : Arrays.asList("transactions", "pendingInvitations", "acceptedInvitations")) r.add(k, u.get(k));
            return r;
        }
        if (is("POST", "//rewards/share/(.+)")) {
            return reward(me(), db.get("shareCoins").getAsInt(), "sharedFanBeatLink", form.get("gameid"), m.group(1));
        }
        if (is("POST", "//games/([^/]+)/rewards/(doubledowns|instantwins)")) {
            JsonObject u = me(), g = game(m.group(1));
            String kind = m.group(2).equals("doubledowns") ? "DoubleDown" : "InstantWin";
            int price = g.get("coinsToBuy" + kind + "s").getAsInt(), bought = 0;
            for (JsonElement t : u.getAsJsonArray("transactions")) {
                JsonObject tx = t.getAsJsonObject();
                if (("coinsFor" + kind).equals(str(tx, "transactionType")) && m.group(1).equals(str(tx, "gameId"))) bought++;
            }
            if (bought >= g.get("max" + kind + "Purchases").getAsInt()) throw new Fail(400, json("error", "No more purchases for this game"));
            if (u.get("coins").getAsInt() < price) throw new Fail(400, json("error", "Not enough coins"));
            return reward(u, -price, "coinsFor" + kind, m.group(1), null);
        }
        throw new Fail(404, json("error", "Not found: " + method + " " + path));
    }

    /** Matches the request method (a regex) and the whole path, keeping the groups in m. */
    private boolean is(String methods, String regex) {
        m = Pattern.compile(regex).matcher(path);
        return method.matches(methods) && m.matches();
    }

    private String f(String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    private JsonObject me() {
        String id = tokens.get(bearer);
        if (id == null) throw new Fail(401, json("error", "Not signed in"));
        return user("id", id);
    }

    /** The user whose field has this value (case ignored), as the server keeps it; tests read it too. */
    public synchronized JsonObject user(String key, String value) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A Session: the token (a new one unless given) and the public fields of the user. */
    private JsonObject session(JsonObject u, String token) {
        token = token != null ? token : UUID.randomUUID().toString();
        tokens.put(token, str(u, "id"));
        JsonObject user = new JsonObject();
        for (String k : Arrays.asList("id", "username", "displayUsername", "email")) user.add(k, u.get(k));
        JsonObject s = json("token", token);
        s.add("user", user);
        return s;
    }

    /** Pending invitations to this email become accepted, and their senders get coins. */
    private void acceptInvitations(JsonObject newUser) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonArray pending = u.getAsJsonArray("pendingInvitations");
            for (int i = pending.size() - 1; i >= 0; i--) {
                JsonObject inv = pending.get(i).getAsJsonObject();
                if (!str(newUser, "email").equalsIgnoreCase(str(inv, "email"))) continue;
                pending.remove(i);
                inv.addProperty("isAccepted", true);
                inv.addProperty("userid", str(newUser, "id"));
                inv.addProperty("accepted", iso(System.currentTimeMillis()));
                u.getAsJsonArray("acceptedInvitations").add(inv);
                reward(u, db.get("invitationCoins").getAsInt(), "invitationAccepted", null, null);
            }
        }
    }

    private JsonObject reward(JsonObject u, int coins, String type, String gameId, String network) {
        JsonObject tx = json("id", "t-" + UUID.randomUUID());
        tx.addProperty("coins", coins);
        tx.addProperty("created", iso(System.currentTimeMillis()));
        tx.addProperty("transactionType", type);
        if (gameId != null) tx.addProperty("gameId", gameId);
        if (network != null) tx.addProperty("shareNetwork", network);
        u.getAsJsonArray("transactions").add(tx);
        u.addProperty("coins", u.get("coins").getAsInt() + coins);
        JsonObject r = json("coins", u.get("coins"));
        r.add("transaction", tx);
        return r;
    }

    private List<JsonObject> games() {
        List<JsonObject> list = new ArrayList<>();
        for (String name : GAME_LISTS) for (JsonElement g : db.getAsJsonArray(name)) list.add(g.getAsJsonObject());
        return list;
    }

    private JsonObject game(String id) {
        for (JsonObject g : games()) if (id.equals(str(g, "id"))) return g;
        throw new Fail(404, json("error", "No such game"));
    }

    /** The question with this id (in this game unless gameId is null), or null. */
    private JsonObject question(String gameId, String id) {
        for (JsonElement e : db.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (id.equals(str(q, "id")) && (gameId == null || gameId.equals(str(q, "gameid")))) return q;
        }
        return null;
    }

    /** The game's questions posted so far. */
    private List<JsonObject> questions(JsonObject game) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (str(game, "id").equals(str(q, "gameid")) && time(q, "startTime") <= System.currentTimeMillis()) list.add(q);
        }
        return list;
    }

    /** Stores an answer; its points are the answer's value (countdown: the posted value, bounded). */
    private JsonObject addAnswer(String userId, JsonObject q, long answer, boolean doubleDown, int posted, String timestamp) {
        JsonArray values = q.getAsJsonArray("answerPoints");
        int points;
        if (has(q, "startPointValue") && q.get("startPointValue").getAsInt() > 0 && q.get("endPointValue").getAsInt() > 0) {
            points = Math.max(q.get("endPointValue").getAsInt(), Math.min(q.get("startPointValue").getAsInt(), posted));
        } else if ("FREE".equals(str(q, "questionType"))) {
            points = values.get(0).getAsInt();
        } else if (answer >= 0 && answer < values.size()) {
            points = values.get((int) answer).getAsInt();
        } else {
            throw new Fail(400, json("error", "No such answer"));
        }
        JsonObject a = json("userid", userId);
        a.add("gameid", q.get("gameid"));
        a.add("questionid", q.get("id"));
        a.addProperty("answer", answer);
        a.addProperty("points", points);
        a.addProperty("isDoubleDown", doubleDown);
        a.addProperty("timestamp", timestamp);
        db.getAsJsonArray("answers").add(a);
        return a;
    }

    /** The user's answers in a game (every user's when userId is null). */
    private List<JsonObject> answers(String userId, String gameId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if ((userId == null || userId.equals(str(a, "userid"))) && gameId.equals(str(a, "gameid"))) list.add(a);
        }
        return list;
    }

    /** Points of correct answers to closed questions; a double down counts twice. */
    private int points(String userId, String gameId) {
        int points = 0;
        for (JsonObject a : answers(userId, gameId)) {
            JsonObject q = question(gameId, str(a, "questionid"));
            if (!has(q, "correctAnswer")) continue;
            long given = a.get("answer").getAsLong(), right = q.get("correctAnswer").getAsLong();
            boolean correct = "FREE".equals(str(q, "questionType"))
                    ? Math.abs(given - right) <= q.getAsJsonArray("answers").get(0).getAsLong() : given == right;
            if (correct) points += a.get("points").getAsInt() * (a.get("isDoubleDown").getAsBoolean() ? 2 : 1);
        }
        return points;
    }

    private int total(String userId, List<String> gameIds) {
        int points = 0;
        for (String g : gameIds) points += points(userId, g);
        return points;
    }

    private List<String> gameIds(Predicate<JsonObject> test) {
        List<String> ids = new ArrayList<>();
        for (JsonObject g : games()) if (test.test(g)) ids.add(str(g, "id"));
        return ids;
    }

    private List<String> seasonGames(String teamId, String seasonId) {
        return gameIds(g -> teamId.equals(str(g, "teamid")) && seasonId.equals(str(g, "season")));
    }

    /** Counts per answer index (MC, countdown) or per given value (FREE, with the correct one). */
    private JsonObject distribution() {
        JsonObject q = question(m.group(1), m.group(2));
        if (q == null || time(q, "startTime") > System.currentTimeMillis()) throw new Fail(404, json("error", "No such question"));
        boolean free = "FREE".equals(str(q, "questionType"));
        Map<Long, Integer> counts = new java.util.TreeMap<>();
        for (int i = 0; !free && i < q.getAsJsonArray("answers").size(); i++) counts.put((long) i, 0);
        if (free) counts.put(has(q, "correctAnswer") ? q.get("correctAnswer").getAsLong() : 0L, 0);
        for (JsonObject a : answers(null, m.group(1))) {
            if (str(a, "questionid").equals(m.group(2))) counts.merge(a.get("answer").getAsLong(), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        long popular = 0, most = -1;
        for (Map.Entry<Long, Integer> c : counts.entrySet()) {
            JsonObject v = json("answer", String.valueOf(c.getKey()));
            v.addProperty("num", c.getValue());
            list.add(v);
            if (c.getValue() > most) {
                most = c.getValue();
                popular = c.getKey();
            }
        }
        JsonObject d = json("distribution", list);
        d.addProperty("mostPopular", popular);
        return d;
    }

    /** Players of these games ranked by their points in them, best first. */
    private List<JsonObject> ranking(List<String> gameIds) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("users")) {
            String id = str(e.getAsJsonObject(), "id");
            boolean played = false;
            for (String g : gameIds) played |= !answers(id, g).isEmpty();
            if (!played) continue;
            JsonObject w = json("score", total(id, gameIds));
            w.addProperty("userid", id);
            w.add("username", e.getAsJsonObject().get("displayUsername"));
            rows.add(w);
        }
        rows.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        for (JsonObject w : rows) {
            int same = 0;
            for (JsonObject o : rows) if (o.get("score").equals(w.get("score"))) same++;
            w.addProperty("isTied", same > 1);
        }
        return rows;
    }

    /**
     * Game prizes go down the ranking, count winners each, and players tied with the last of them
     * too; instant-win prizes keep their draw.
     */
    private JsonObject gameLeaderboard(String gameId) {
        JsonObject lb = db.getAsJsonObject("leaderboards").getAsJsonObject(gameId);
        if (lb == null) throw new Fail(404, json("error", "No leaderboard"));
        List<JsonObject> rank = ranking(Arrays.asList(gameId));
        int next = 0;
        for (JsonElement e : lb.getAsJsonArray("prizeboard")) {
            JsonArray winners = new JsonArray();
            for (int i = 0; next < rank.size() && (i < e.getAsJsonObject().get("count").getAsInt()
                    || i > 0 && rank.get(next).get("score").equals(rank.get(next - 1).get("score"))); i++) winners.add(rank.get(next++));
            e.getAsJsonObject().add("currentWinners", winners);
        }
        for (String list : Arrays.asList("prizeboard", "instantwin")) {
            for (JsonElement e : lb.getAsJsonArray(list)) e.getAsJsonObject().addProperty("gameId", gameId);
        }
        return lb;
    }

    /** Season prizes list every player whose season points reach the prize's score. */
    private JsonObject seasonLeaderboard() {
        String teamId = m.group(1), seasonId = m.group(2);
        for (JsonElement e : db.getAsJsonArray("seasons")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!teamId.equals(str(s, "teamId")) || !seasonId.equals(str(s, "seasonId"))) continue;
            List<JsonObject> rank = ranking(seasonGames(teamId, seasonId));
            for (JsonElement p : s.getAsJsonArray("prizeboard")) {
                JsonObject prize = p.getAsJsonObject();
                JsonArray winners = new JsonArray();
                for (JsonObject w : rank) if (w.get("score").getAsInt() >= prize.get("scoreNeeded").getAsInt()) winners.add(w);
                prize.add("currentWinners", winners);
                prize.addProperty("teamId", teamId);
                prize.addProperty("seasonId", seasonId);
            }
            return s;
        }
        throw new Fail(404, json("error", "No leaderboard"));
    }

    /** Draws once: the winner is the entrant with the most chances (answers, double downs, buys). */
    private JsonObject instantWin() {
        String gameId = m.group(1);
        JsonObject prize = null;
        for (JsonElement e : gameLeaderboard(gameId).getAsJsonArray("instantwin")) {
            if (m.group(2).equals(str(e.getAsJsonObject(), "prizeid"))) prize = e.getAsJsonObject();
        }
        if (prize == null) throw new Fail(404, json("error", "No such prize"));
        JsonArray sample = new JsonArray();
        JsonObject best = null;
        int total = 0, most = 0;
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            int chances = 0;
            for (JsonObject a : answers(str(u, "id"), gameId)) chances += a.get("isDoubleDown").getAsBoolean() ? 2 : 1;
            for (JsonElement t : u.getAsJsonArray("transactions")) {
                if (gameId.equals(str(t.getAsJsonObject(), "gameId")) && "coinsForInstantWin".equals(str(t.getAsJsonObject(), "transactionType"))) chances++;
            }
            if (chances == 0) continue;
            JsonObject entry = json("userid", u.get("id"));
            entry.add("username", u.get("displayUsername"));
            sample.add(entry);
            total += chances;
            if (chances > most) {
                most = chances;
                best = entry;
            }
        }
        if (best == null) throw new Fail(404, json("error", "No entries"));
        if (!has(prize, "currentWinners") || prize.getAsJsonArray("currentWinners").size() == 0) {
            JsonObject w = best.deepCopy();
            w.addProperty("score", points(str(w, "userid"), gameId));
            w.addProperty("isTied", false);
            prize.add("currentWinners", new JsonArray());
            prize.getAsJsonArray("currentWinners").add(w);
        }
        JsonObject r = json("winner", prize.getAsJsonArray("currentWinners").get(0));
        r.add("entry_sampling", sample);
        r.addProperty("total_entries", total);
        return r;
    }

    private JsonObject member(String userId, String role) {
        JsonObject s = json("userId", userId);
        s.addProperty("role", role);
        return s;
    }

    private JsonObject storedGroup(String id) {
        for (JsonElement e : db.getAsJsonArray("groups")) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        throw new Fail(404, json("error", "No such group"));
    }

    /** A group as the app reads it: subscriptions and a season board over the channel's games. */
    private JsonObject group(String id) {
        JsonObject g = storedGroup(id), out = json("id", g.get("id"));
        for (String k : Arrays.asList("name", "channelId", "prizesAndRules")) out.add(k, g.get(k));
        JsonArray subs = new JsonArray(), board = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        List<String> channelGames = gameIds(game -> game.getAsJsonArray("channels").contains(g.get("channelId")));
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject s = e.getAsJsonObject().deepCopy(), u = user("id", str(s, "userId"));
            s.add("groupId", g.get("id"));
            s.add("groupName", g.get("name"));
            s.add("username", u.get("displayUsername"));
            subs.add(s);
            if ("invited".equals(str(s, "role"))) continue;
            JsonObject row = json("points", total(str(u, "id"), channelGames)), who = json("id", u.get("id"));
            who.add("displayUsername", u.get("displayUsername"));
            row.add("user", who);
            rows.add(row);
        }
        rows.sort((a, b) -> b.get("points").getAsInt() - a.get("points").getAsInt());
        rows.forEach(board::add);
        out.add("userSubscriptions", subs);
        out.add("seasonLeaderboard", board);
        return out;
    }

    /** Accept an invitation, invite by email, leave, remove members, or update name and rules. */
    private JsonObject changeGroup() {
        String id = m.group(1), action = m.group(2), myId = str(me(), "id");
        JsonObject g = storedGroup(id);
        JsonArray members = g.getAsJsonArray("members");
        JsonObject mine = null;
        for (JsonElement e : members) if (myId.equals(str(e.getAsJsonObject(), "userId"))) mine = e.getAsJsonObject();
        if (mine == null) throw new Fail(403, json("error", "Not in this group"));
        boolean master = "master".equals(str(mine, "role"));
        if (action.equals("/invitation")) {
            if (!"invited".equals(str(mine, "role"))) throw new Fail(400, json("error", "No invitation"));
            mine.addProperty("role", "member");
        } else if (action.equals("/leave")) {
            members.remove(mine);
        } else if (!master) {
            throw new Fail(403, json("error", "Only the group's manager can do this"));
        } else if (action.equals("/users/")) {
            for (JsonElement e : new JsonParser().parse(f("emails")).getAsJsonArray()) {
                JsonObject u = user("email", e.getAsString());
                boolean in = false;
                for (JsonElement s : members) in |= u != null && str(u, "id").equals(str(s.getAsJsonObject(), "userId"));
                if (u != null && !in) members.add(member(str(u, "id"), "invited"));
            }
        } else if (action.equals("/users/remove")) {
            List<String> gone = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(f("users")).getAsJsonArray()) gone.add(e.getAsString());
            for (int i = members.size() - 1; i >= 0; i--) {
                if (gone.contains(str(members.get(i).getAsJsonObject(), "userId"))) members.remove(i);
            }
        } else {
            if (!f("name").isEmpty()) g.addProperty("name", f("name"));
            if (!f("prizesAndRules").isEmpty()) g.addProperty("prizesAndRules", f("prizesAndRules"));
        }
        return group(id);
    }

    /**
     * Branch API: every answer carries session, identity, fingerprint and the user's link; an
     * open/install also carries "data" (a JSON string) with $deeplink_path from the opening link.
     */
    private JsonObject branch() {
        // Apart from /v1/url and /v1/open or /v1/install, Branch paths are not told apart: any
        // other path, whatever its method, gets the same session reply.
        String identity = val(body, "identity");
        String identityId = identity != null ? branchIdentities.computeIfAbsent(identity, k -> UUID.randomUUID().toString())
                : val(body, "identity_id") != null ? val(body, "identity_id") : UUID.randomUUID().toString();
        JsonObject r = json("session_id", UUID.randomUUID().toString());
        r.addProperty("identity_id", identityId);
        r.addProperty("device_fingerprint_id", val(body, "device_fingerprint_id") != null
                ? val(body, "device_fingerprint_id") : UUID.randomUUID().toString());
        r.addProperty("link", "https://ingame.app.link/i/" + identityId);
        if (path.equals("/v1/url")) {
            String code = val(body, "alias") != null ? val(body, "alias") : "l" + (++counter), url = "https://ingame.app.link/" + code;
            JsonElement data = body.has("data") ? body.get("data") : new JsonObject();
            JsonObject params = data.isJsonPrimitive() ? new JsonParser().parse(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
            params.addProperty("~referring_link", url);
            branchLinks.put(url, params);
            branchLinks.put(code, params);
            r.addProperty("url", url);
        }
        if (path.matches("/v1/(open|install)")) {
            JsonObject data = json("+is_first_session", path.equals("/v1/install"));
            data.addProperty("+clicked_branch_link", false);
            for (String key : Arrays.asList("link_identifier", "android_app_link_url", "external_intent_uri")) {
                String link = val(body, key);
                if (link != null && branchLinks.containsKey(link)) {
                    data = branchLinks.get(link).deepCopy();
                    data.addProperty("+clicked_branch_link", true);
                    break;
                }
                URI uri = link == null ? null : URI.create(link);
                if (uri == null || uri.getScheme() == null || data.has("$deeplink_path")) continue;
                // http(s) links give their path, app-scheme links host + path: ingame://game/c/g -> /game/c/g
                String deepLink = (uri.getScheme().startsWith("http") || uri.getHost() == null ? "" : "/" + uri.getHost())
                        + (uri.getPath() == null ? "" : uri.getPath());
                if (deepLink.length() > 1) data.addProperty("$deeplink_path", deepLink);
            }
            r.addProperty("data", data.toString());
        }
        return r;
    }

    /** A solid PNG tinted by its path, for every image the app loads from the CDN or the seed. */
    private byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) img.setRGB(i % 96, i / 96, 0x404040 | path.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** Turns seed numbers under date keys (seconds from t0) into dates, everywhere in the tree. */
    private void dates(JsonElement e, long t0) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) dates(c, t0);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
            if (DATE_KEYS.contains(c.getKey()) && c.getValue().isJsonPrimitive()) {
                c.setValue(new JsonPrimitive(iso(t0 + c.getValue().getAsLong() * 1000)));
            } else {
                dates(c.getValue(), t0);
            }
        }
    }

    private static void merge(JsonObject target, JsonObject defaults) {
        for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
            if (!target.has(d.getKey())) target.add(d.getKey(), d.getValue().deepCopy());
        }
    }

    private String iso(long millis) {
        return iso.format(new java.util.Date(millis));
    }

    private long time(JsonObject o, String key) {
        try {
            return iso.parse(str(o, key)).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    /** A Branch field, treating the SDK's "bnc_no_value" and empty text as absent. */
    private static String val(JsonObject o, String key) {
        String v = has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
        return v == null || v.isEmpty() || v.equals("bnc_no_value") ? null : v;
    }

    private static class Fail extends RuntimeException {
        final int code;
        final JsonObject json;

        Fail(int code, JsonObject json) {
            super(json.toString());
            this.code = code;
            this.json = json;
        }
    }
}
