/*
 * Stands in for the app's server: the state it keeps in memory while it runs. Accounts (made by
 * sign-up with the SMS codes it issues, or as guests), their tokens, babies, favourites, play
 * records, progress, check-ins, forum posts and replies, orders (never paid), addresses,
 * messages, uploads and the reports the app sends. Callers hold the store's lock.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import static com.alvetro.stubserver.StubServer.copy;
import static com.alvetro.stubserver.StubServer.iso;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.s;

final class Store {

    static final class User {
        final JsonObject info;
        String password;
        final Set<String> tokens = new HashSet<>();
        final List<String> babies = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final Set<String> favPosts = new LinkedHashSet<>();
        final Set<String> lovedPosts = new HashSet<>();
        final TreeSet<Long> clockins = new TreeSet<>();
        final List<JsonObject> messages = new ArrayList<>();
        JsonObject address = new JsonObject();

        User(JsonObject info) {
            this.info = info;
        }

        String id() {
            return s(info, "_id");
        }
    }

    static final class Kid {
        final JsonObject info;
        final Set<String> favAudios = new LinkedHashSet<>();
        final Set<String> favVideos = new LinkedHashSet<>();
        /** Finished sub tasks by id: {course, score, ts}. */
        final Map<String, JsonObject> done = new LinkedHashMap<>();
        /** Chosen level by road map type ("MC", "PH"). */
        final Map<String, String> levels = new HashMap<>();
        String age;
        final List<JsonObject> plays = new ArrayList<>();
        final Set<String> unlocked = new HashSet<>();

        Kid(JsonObject info) {
            this.info = info;
        }

        String id() {
            return s(info, "_id");
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Kid> kids = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> uploadTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final List<JsonObject> posts = new ArrayList<>();
    final Map<String, JsonObject> profiles = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    private int next = 1;

    /** The forum's first posts (threads, and replies to them by "rid", with a picture "img"; each an hour after the one before) and the authors of the content. */
    void seed(Content content) {
        for (JsonObject profile : content.list("users")) {
            profiles.put(s(profile, "_id"), profile);
        }
        long now = System.currentTimeMillis();
        for (JsonObject seed : content.list("posts")) {
            JsonObject post = Forum.newPost(s(seed, "_id"), s(seed, "uid"), s(seed, "nick"), profiles.get(s(seed, "uid")),
                    s(seed, "ttl"), s(seed, "text"), null, now - 3600_000L * (content.list("posts").size() - posts.size()));
            if (s(seed, "img") != null) {
                post.getAsJsonObject("res").getAsJsonArray("sct").add(o("typ", "img-over", "data", s(seed, "img"), "url", "", "w", 400, "h", 300));
            }
            JsonObject meta = post.getAsJsonObject("meta");
            int floor = 0;
            for (JsonObject earlier : posts) {
                floor += s(seed, "rid") != null && s(seed, "rid").equals(s(earlier.getAsJsonObject("meta"), "rid")) ? 1 : 0;
            }
            meta.addProperty("rid", s(seed, "rid"));
            meta.addProperty("flr", s(seed, "rid") == null ? 0 : floor + 1);
            meta.addProperty("boid", StubServer.i(seed, "boid"));
            meta.addProperty("sel", StubServer.bool(seed, "sel"));
            meta.addProperty("top", StubServer.bool(seed, "top"));
            meta.add("tags", seed.get("tags"));
            meta.addProperty("channel", s(seed, "channel"));
            posts.add(post);
        }
    }

    /** A new id, never one a post already holds (the seeded posts name their own). */
    synchronized String id(String prefix) {
        String id = prefix + (next++);
        for (JsonObject post : posts) {
            if (id.equals(s(post, "_id"))) {
                return id(prefix);
            }
        }
        return id;
    }

    User newUser(String typ, String u) {
        String id = id("u");
        // guaid: the number the app shows as the user's ID; mask: the guide variant a new user gets (GuideMaskPrefs).
        JsonObject info = o("_id", id, "u", u == null ? id : u, "typ", typ, "nick", "", "ava", "", "city", "", "desc", "", "bg", "",
                "mobile", "", "cts", iso(System.currentTimeMillis()), "credits", 0, "guaid", String.valueOf(10000000 + Integer.parseInt(id.substring(1))),
                "mask", "mask01", "grptask", false,
                "referral", false, "referrer", false, "tag", new JsonArray(), "groups", new JsonArray(),
                "bind", o("wechat", false), "membership", o("status", "none", "duets", ""),
                "forum", o("thread", 0, "reply", 0, "sel", 0, "fav", 0, "done", false));
        User user = new User(info);
        users.put(id, user);
        return user;
    }

    User userByToken(String uid, String token) {
        User user = users.get(uid);
        return user != null && user.tokens.contains(token) ? user : null;
    }

    User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile != null && mobile.equals(s(user.info, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** The account as the app's UserInfoTemplate.UserData: with a new token when signing in. */
    JsonObject userData(User user, boolean signIn, boolean isNew) {
        JsonObject data = user.info.deepCopy();
        JsonArray babies = new JsonArray();
        for (String bid : user.babies) {
            babies.add(kids.get(bid).info.deepCopy());
        }
        data.add("b", babies);
        data.addProperty("new", isNew);
        if (signIn) {
            String token = StubServer.token();
            user.tokens.add(token);
            data.addProperty("tok", token);
        }
        return data;
    }

    /** What others see of an account. */
    JsonObject profile(String uid) {
        User user = users.get(uid);
        if (user != null) {
            return copy(user.info, "_id", "guaid", "nick", "ava", "city", "desc", "bg", "tag", "forum", "cts");
        }
        return profiles.get(uid);
    }

    Kid newKid(User user) {
        Kid kid = new Kid(o("_id", id("b"), "prt", user.id()));
        kids.put(kid.id(), kid);
        user.babies.add(kid.id());
        return kid;
    }

    String issueSms(String phone) {
        // Four digits: the app takes no other length (StringUtils.isValidVerifyCode, the code field).
        String code = String.format("%04d", StubServer.RANDOM.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return code;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A code stays good until another one is issued for the number. */
    boolean checkSms(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    void report(String kind, JsonObject body) {
        body.addProperty("kind", kind);
        body.addProperty("ts", System.currentTimeMillis());
        reports.add(body);
    }
}
