/*
 * Stand-in for the Kakao servers the bundled API client (com.kakao.api) calls: the OAuth host (token grants and the
 * web login page), the API host (user, friends, accounts, link messages, story), the game API host (v1, v2 and the
 * api_domain it hands out), the playgame host (story templates), the upload, story-upload and CDN hosts. start()
 * registers them on LocalServer under /auth, /api/v1, /game, /playgame/v1, /up, /story and /dn, and sets the system
 * property kakao.server, which ServerUrls reads. Every answer is computed from the request and the state kept here:
 * the users and tokens it made, the scores, hearts, messages, invites, posts and files it was sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KakaoServer {
    /** Hearts a new game profile starts with; story posts a user may make per day; the friends cache time (ms). */
    public static final int HEARTS = 5, POSTS_PER_DAY = 2, CACHING_INTERVAL = 60_000;
    /** "METHOD path" of every request, in order. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> access = new HashMap<>(), refresh = new HashMap<>(), updateTokens = new HashMap<>();
    private static final List<JSONObject> messages = new ArrayList<>(), invites = new ArrayList<>(), posts = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Api> routes = new HashMap<>();
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static int seq;
    private static long ahead;
    private static boolean authDown;

    private KakaoServer() {
    }

    private interface Api {
        JSONObject on(Req q, JSONObject me) throws Exception;
    }

    private static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        String path, fileName;
        byte[] file;
    }

    /** A refusal the server answers with HTTP 200 and this kakao status. */
    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the server, registers the Kakao paths, points kakao.server at it; returns its base URL. */
    public static synchronized String start() {
        String base = LocalServer.start();
        LocalServer.handle("/auth/", KakaoServer::auth);
        for (String prefix : new String[] {"/api/v1/", "/game/", "/playgame/v1/", "/up/", "/story/", "/dn/"}) {
            LocalServer.handle(prefix, KakaoServer::serve);
        }
        System.setProperty("kakao.server", base);
        return base;
    }

    /** Forgets every user, token, score, message, invite, post and file. */
    public static synchronized void reset() {
        for (Map<?, ?> m : List.of(users, access, refresh, updateTokens, files)) m.clear();
        for (List<?> l : List.of(messages, invites, posts, log)) l.clear();
        seq = 0;
        ahead = 0;
        authDown = false;
    }

    /** Expires every access token issued so far, as time would; the refresh tokens stay good. */
    public static synchronized void expireAccessTokens() {
        access.clear();
    }

    /** Runs the servers' clock this many seconds ahead of the device's, as when the device's clock is set wrong. */
    public static synchronized void setClockAhead(long seconds) {
        ahead = seconds;
    }

    /** Takes the OAuth host down, as in an outage: token requests get HTTP 503 until reset(). */
    public static synchronized void takeAuthDown() {
        authDown = true;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000 + ahead;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 0);
    }

    private static String uid(JSONObject u) {
        return u.optString("user_id");
    }

    /** The Kakao account of this name, made on its first login. */
    private static JSONObject account(String name) throws Exception {
        // Any name signs in: an unknown one makes a new account on the spot and a known one logs
        // into that account again, with no password or consent step, unlike a real Kakao login.
        for (JSONObject u : users.values()) if (u.getString("nickname").equals(name)) return u.put("app", true);
        JSONObject u = new JSONObject().put("user_id", String.valueOf(1000 + users.size())).put("nickname", name).put("app", true);
        users.put(uid(u), u);
        return u;
    }

    private static String issue(Map<String, String> tokens, String prefix, String uid) {
        String token = prefix + (++seq);
        tokens.put(token, uid);
        return token;
    }

    private static void auth(HttpExchange ex) throws IOException {
        synchronized (KakaoServer.class) {
            try {
                Req q = read(ex);
                if (q.path.equals("/auth/sdks/main.html")) { // the web login page: signs a new guest in, redirects to appauth
                    // No login form is shown and nothing is checked, not even client_id; the real
                    // page first asks the user to sign in.
                    String uid = uid(account("guest" + (users.size() + 1)));
                    ex.getResponseHeaders().set("Location", "kakao" + q.p.get("client_id") + "://appauth?access_token="
                            + issue(access, "at", uid) + "&refresh_token=" + issue(refresh, "rt", uid));
                    LocalServer.send(ex, 302, "text/html", new byte[0]);
                    return;
                }
                if (authDown) {
                    LocalServer.sendJson(ex, 503, "{}");
                    return;
                }
                String grant = q.p.get("grant_type"), code = q.p.get("code"), rt = q.p.get("refresh_token");
                // The authorization code is taken as the account's nickname, so the same code can
                // be exchanged any number of times and always yields that account; under OAuth 2.0
                // a code is issued by the server and is good for one exchange only.
                String uid = "authorization_code".equals(grant) && code != null && !code.isEmpty() ? uid(account(code))
                        : "refresh_token".equals(grant) ? refresh.get(rt) : null;
                if (uid == null) {
                    LocalServer.sendJson(ex, 400, "{\"error\":\"invalid_grant\"}");
                } else {
                    if (!"refresh_token".equals(grant)) rt = issue(refresh, "rt", uid);
                    LocalServer.sendJson(ex, 200, new JSONObject().put("access_token", issue(access, "at", uid))
                            .put("refresh_token", rt).put("token_type", "bearer").toString());
                }
            } catch (Exception e) {
                LocalServer.sendJson(ex, 500, "{}");
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        synchronized (KakaoServer.class) {
            Req q = read(ex);
            if (q.path.startsWith("/dn/")) { // the CDN serves the uploaded files
                byte[] f = files.get(q.path.substring(4));
                LocalServer.send(ex, f == null ? 404 : 200, "image/jpeg", f == null ? new byte[0] : f);
                return;
            }
            // the game hosts (/game/v1, /game/v2, the api_domain /game/lb) share one set of paths
            String route = q.path.replaceFirst("^/game/[^/]+", "/game").replaceFirst("^/game/leaderboards/.*", "/game/leaderboards/");
            Api api = routes.get(route);
            JSONObject me = users.get(access.get(q.p.get("access_token")));
            try {
                if (api == null) LocalServer.sendJson(ex, 404, "{}");
                else if (me == null) LocalServer.sendJson(ex, 401, "{\"error\":\"invalid_token\"}");
                else LocalServer.sendJson(ex, 200, api.on(q, me).toString());
            } catch (Refused e) {
                LocalServer.sendJson(ex, 200, "{\"status\":" + e.status + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}");
            } catch (Exception e) {
                LocalServer.sendJson(ex, 500, "{}");
            }
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath();
        log.add(ex.getRequestMethod() + " " + q.path);
        q.p.putAll(LocalServer.parseForm(ex.getRequestURI().getRawQuery()));
        byte[] body = LocalServer.readBody(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            q.p.putAll(LocalServer.parseForm(new String(body, StandardCharsets.UTF_8)));
            return q;
        }
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + type.replaceAll(".*boundary=([^;]+).*", "$1")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part), file = FILE.matcher(part);
            if (h < 0 || !name.find()) continue;
            String content = part.substring(h + 4, part.length() - 2);
            if (file.find()) {
                q.fileName = file.group(1);
                q.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                q.p.put(name.group(1), content);
            }
        }
        return q;
    }

    /** The repeating-key XOR of SimpleEncryption, on the Base64 text the client sent. */
    private static byte[] xor(String b64, String key) {
        byte[] b = Base64.getDecoder().decode(b64), k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return b;
    }

    /** The server time the client sent as ts, encrypted with its user id; the key of the other values. */
    private static String ts(Req q, JSONObject me) throws Refused {
        String t = q.p.containsKey("ts") ? new String(xor(q.p.get("ts"), uid(me)), StandardCharsets.UTF_8) : "";
        if (!t.matches("\\d{1,18}") || Math.abs(now() - Long.parseLong(t)) > 600) throw new Refused(-10, "bad ts");
        return t;
    }

    private static int num(Req q, String name, String t) {
        return Integer.parseInt(new String(xor(q.p.get(name), t), StandardCharsets.UTF_8));
    }

    private static void data(Req q, JSONObject to, String t) throws Exception {
        for (String k : new String[] {"public_data", "private_data", "data"}) {
            if (q.p.containsKey(k)) to.put(k, Base64.getEncoder().encodeToString(xor(q.p.get(k), t)));
        }
    }

    /**
     * Any other known user id is accepted as the receiver, with no friendship check; the real API
     * sends only to the user's own friends.
     */
    private static JSONObject friend(String id, JSONObject me) throws Refused {
        JSONObject u = users.get(id);
        if (u == null || u == me) throw new Refused(-10, "no such friend: " + id);
        return u;
    }

    /**
     * Every other user with the given game flag counts as a friend; the real friend lists hold
     * only the people the user is friends with on Kakao.
     */
    private static List<JSONObject> friends(JSONObject me, boolean game) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users.values()) if (u != me && u.optBoolean("game") == game) list.add(u);
        return list;
    }

    private static JSONObject brief(JSONObject u, String... keys) throws Exception {
        JSONObject b = new JSONObject().put("user_id", uid(u)).put("nickname", u.getString("nickname"));
        for (String k : keys) b.put(k, u.opt(k));
        return b;
    }

    /** The client's parameters, without the common ones. */
    private static JSONObject params(Req q) {
        JSONObject o = new JSONObject(q.p);
        o.remove("access_token");
        o.remove("sdkver");
        return o;
    }

    private static int postsToday(JSONObject me) {
        int n = 0;
        for (JSONObject p : posts) if (p.optString("user_id").equals(uid(me)) && p.optLong("day") == now() / 86400) n++;
        return n;
    }

    private static JSONObject upload(Req q) throws Exception {
        // the upload hosts refuse with no kakao status
        if (q.file == null || q.file.length == 0) return new JSONObject().put("error", "no file");
        String key = "k" + (++seq);
        files.put(key + "/" + q.fileName, q.file);
        return ok().put("access_key", key).put("info", new JSONObject().put("original",
                new JSONObject().put("filename", q.fileName).put("length", q.file.length)));
    }

    /** Takes an update token use_heart issued; none sent is fine, a used or unknown one is refused. */
    private static void updateToken(Req q, JSONObject me) throws Refused {
        String t = q.p.get("update_token");
        if (t != null && !uid(me).equals(updateTokens.remove(t))) throw new Refused(-10, "update_token used or unknown");
    }

    private static int score(JSONObject me, String key, int score) throws Exception {
        JSONObject scores = me.getJSONObject("scores");
        scores.put(key, Math.max(score, scores.optInt(key)));
        if (score > me.optInt("season_score")) me.put("season_score", score).put("scored_at", now());
        return scores.getInt(key);
    }

    private static JSONObject accept(JSONObject me, String id) throws Exception {
        JSONArray accepted = new JSONArray();
        for (JSONObject m : new ArrayList<>(messages)) {
            if (m.getString("receiver_id").equals(uid(me)) && m.has("heart") && (id == null || id.equals(m.getString("id")))) {
                messages.remove(m);
                me.put("heart", me.getInt("heart") + m.getInt("heart"));
                accepted.put(m.getString("id"));
            }
        }
        return ok().put("accepted", accepted).put("heart", me.getInt("heart"));
    }

    private static JSONObject revoke(JSONObject me) throws Exception {
        access.values().removeIf(uid(me)::equals);
        refresh.values().removeIf(uid(me)::equals);
        return ok().put("user_id", uid(me));
    }

    static {
        // API host
        routes.put("/api/v1/users/me.json", (q, me) -> brief(me).put("status", 0).put("caching_interval", CACHING_INTERVAL));
        routes.put("/api/v1/friends.json", (q, me) -> {
            JSONArray app = new JSONArray(), other = new JSONArray();
            for (JSONObject u : users.values()) if (u != me) (u.optBoolean("app") ? app : other).put(brief(u));
            return ok().put("app_friends_info", app).put("friends_info", other);
        });
        routes.put("/api/v1/accounts/logout.json", (q, me) -> revoke(me));
        routes.put("/api/v1/accounts/unregister.json", (q, me) -> revoke(me.put("app", false)));
        routes.put("/api/v1/chats/link_v3.json", (q, me) -> {
            JSONObject m = params(q).put("sender_id", uid(me)).put("receiver_id", uid(friend(q.p.get("receiver_id"), me)));
            messages.add(m.put("id", "m" + (++seq)).put("metainfo", new JSONObject(q.p.get("metainfo"))));
            return new JSONObject(m.toString()).put("status", 0);
        });
        routes.put("/api/v1/story/canpost.json", (q, me) -> {
            if (postsToday(me) >= POSTS_PER_DAY) throw new Refused(-20, "posting limit");
            return ok().put("remaining", POSTS_PER_DAY - postsToday(me));
        });
        routes.put("/api/v1/story/post.json", (q, me) -> {
            if (postsToday(me) >= POSTS_PER_DAY) throw new Refused(-20, "posting limit");
            JSONObject p = params(q).put("id", "p" + (++seq)).put("user_id", uid(me)).put("day", now() / 86400);
            posts.add(p);
            return new JSONObject(p.toString()).put("status", 0);
        });
        // playgame host
        routes.put("/playgame/v1/story_feed/templates.json", (q, me) -> {
            JSONArray feed = new JSONArray();
            for (String id : q.p.get("ids").split(",")) {
                feed.put(new JSONObject().put("id", id).put("scrap", LocalServer.start() + "/playgame/v1/scraps/" + id)
                        .put("enabled", true).put("message", "Story template " + id));
            }
            return ok().put("story_feed", feed);
        });
        // upload hosts
        routes.put("/up/upload/", (q, me) -> upload(q));
        routes.put("/up/upload/game-sdk/", (q, me) -> upload(q));
        routes.put("/story/upload", (q, me) -> {
            JSONObject up = upload(q); // answers with the upload's parameters, as the posts do
            if (!up.has("access_key")) return up;
            return params(q).put("status", 0).put("media_path", LocalServer.start() + "/dn/" + up.getString("access_key") + "/" + q.fileName);
        });
        // game API v2: invitation events, from the invites sent
        routes.put("/game/invitation_event.json", (q, me) -> {
            int sent = 0, joined = 0;
            for (JSONObject i : invites) {
                if (i.getString("sender_id").equals(uid(me))) {
                    sent++;
                    if (users.get(i.getString("receiver_id")).optBoolean("game")) joined++;
                }
            }
            return ok().put("invitation_event", new JSONObject().put("invited_count", sent).put("joined_count", joined));
        });
        routes.put("/game/invitation_event/invitation_states.json", (q, me) -> {
            JSONArray states = new JSONArray();
            for (JSONObject i : invites) {
                JSONObject r = users.get(i.getString("receiver_id"));
                if (i.getString("sender_id").equals(uid(me))) states.put(brief(r).put("joined", r.optBoolean("game")));
            }
            return ok().put("invitation_states", states);
        });
        routes.put("/game/invitation_event/invitation_sender.json", (q, me) -> {
            JSONArray senders = new JSONArray();
            for (JSONObject i : invites) {
                if (i.getString("receiver_id").equals(uid(me))) senders.put(brief(users.get(i.getString("sender_id"))));
            }
            return ok().put("invitation_sender", senders);
        });
        // game API v1
        routes.put("/game/user.json", (q, me) -> {
            if (!me.optBoolean("game")) {
                me.put("game", true).put("heart", HEARTS).put("exp", 0).put("season_score", 0).put("scores", new JSONObject());
            }
            return brief(me, "heart", "exp", "message_blocked").put("status", 0).put("server_time", now())
                    .put("api_domain", LocalServer.start() + "/game/lb");
        });
        routes.put("/game/game.json", (q, me) -> ok().put("server_time", now()).put("next_score_reset_time",
                Instant.ofEpochSecond(now()).atZone(ZoneOffset.ofHours(9)).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).truncatedTo(ChronoUnit.DAYS)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+09:00'"))));
        routes.put("/game/friends.json", (q, me) -> {
            JSONArray app = new JSONArray(), other = new JSONArray();
            for (JSONObject u : friends(me, true)) app.put(brief(u, "season_score", "exp", "public_data", "message_blocked"));
            for (JSONObject u : friends(me, false)) other.put(brief(u));
            return ok().put("app_friends", app).put("friends", other);
        });
        routes.put("/game/friends/scores.json", (q, me) -> {
            JSONObject updated = new JSONObject();
            long since = Long.parseLong(q.p.get("leaderboard_updated_at"));
            for (JSONObject u : friends(me, true)) {
                if (u.optLong("scored_at") >= since) updated.put(uid(u), u.optInt("season_score"));
            }
            return ok().put("updated_score", updated);
        });
        routes.put("/game/messages.json", (q, me) -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : messages) if (m.getString("receiver_id").equals(uid(me)) && m.has("heart")) list.put(m);
            return ok().put("messages", list);
        });
        routes.put("/game/leaderboards/", (q, me) -> {
            String key = q.path.replaceAll(".*/leaderboards/(.*)\\.json", "$1");
            List<JSONObject> players = friends(me, true);
            players.add(me);
            players.removeIf(u -> !u.optJSONObject("scores").has(key));
            players.sort((a, b) -> b.optJSONObject("scores").optInt(key) - a.optJSONObject("scores").optInt(key));
            JSONArray board = new JSONArray();
            for (JSONObject u : players) {
                board.put(brief(u).put("score", u.getJSONObject("scores").getInt(key)).put("rank", board.length() + 1));
            }
            return ok().put("leaderboard_key", key).put("scores", board);
        });
        routes.put("/game/user/use_heart.json", (q, me) -> {
            ts(q, me);
            int n = Integer.parseInt(q.p.getOrDefault("heart_count", "0"));
            if (n > me.getInt("heart")) throw new Refused(-10, "not enough hearts");
            me.put("heart", me.getInt("heart") - n);
            return ok().put("heart", me.getInt("heart")).put("update_token", issue(updateTokens, "ut", uid(me)));
        });
        routes.put("/game/user/update.json", (q, me) -> {
            String t = ts(q, me);
            for (String k : new String[] {"heart", "current_heart"}) if (q.p.containsKey(k)) me.put(k, num(q, k, t));
            data(q, me, t);
            return brief(me, "heart", "current_heart", "public_data", "private_data").put("status", 0);
        });
        routes.put("/game/user/update_result.json", (q, me) -> {
            String t = ts(q, me), key = q.p.get("leaderboard_key");
            updateToken(q, me);
            int best = q.p.containsKey("score") ? score(me, key, num(q, "score", t)) : me.getJSONObject("scores").optInt(key);
            if (q.p.containsKey("exp")) me.put("exp", me.getInt("exp") + num(q, "exp", t));
            data(q, me, t);
            return ok().put("leaderboard_key", key).put("best_score", best).put("exp", me.getInt("exp"));
        });
        routes.put("/game/user/update_results.json", (q, me) -> {
            String t = ts(q, me);
            updateToken(q, me);
            JSONObject best = new JSONObject();
            for (String k : q.p.keySet()) {
                String key = k.matches("scores\\[.+]") ? k.substring(7, k.length() - 1) : null;
                if (key != null) best.put(key, score(me, key, num(q, k, t)));
            }
            if (q.p.containsKey("exp")) me.put("exp", me.getInt("exp") + num(q, "exp", t));
            data(q, me, t);
            return ok().put("best_scores", best).put("exp", me.getInt("exp"));
        });
        routes.put("/game/user/block_message.json", (q, me) -> {
            ts(q, me);
            me.put("message_blocked", Boolean.parseBoolean(q.p.get("block")));
            return ok().put("block_message", me.getBoolean("message_blocked")).put("user_id", uid(me));
        });
        routes.put("/game/messages/accept.json", (q, me) -> {
            ts(q, me);
            return accept(me, q.p.get("ids[]"));
        });
        routes.put("/game/messages/accept_all.json", (q, me) -> {
            ts(q, me);
            return accept(me, null);
        });
        routes.put("/game/user/delete.json", (q, me) -> {
            ts(q, me);
            me.put("game", false).remove("scores");
            return ok().put("user_id", uid(me));
        });
        routes.put("/game/messages_v3/game.json", (q, me) -> {
            String t = ts(q, me);
            JSONObject to = friend(q.p.get("receiver_id"), me);
            if (!to.optBoolean("game") || to.optBoolean("message_blocked")) {
                throw new Refused(-10, "receiver takes no game messages");
            }
            JSONObject m = brief(me).put("id", "m" + (++seq)).put("sender_id", uid(me)).put("receiver_id", uid(to))
                    .put("heart", q.p.containsKey("heart") ? num(q, "heart", t) : 0).put("game_msg", q.p.get("game_msg"))
                    .put("metainfo", new JSONObject(q.p.get("metainfo"))).put("sent_at", now());
            data(q, m, t);
            messages.add(m);
            return ok().put("receiver_id", uid(to)).put("message_sent_at", String.valueOf(now()));
        });
        routes.put("/game/messages_v3/invite.json", (q, me) -> {
            ts(q, me);
            JSONObject to = friend(q.p.get("receiver_id"), me);
            invites.add(new JSONObject().put("sender_id", uid(me)).put("receiver_id", uid(to)));
            return ok().put("receiver_id", uid(to)).put("message_sent_at", String.valueOf(now()));
        });
    }
}
