/*
 * Stands in for the app's server: the forum. Boards, posts and replies (kept in memory, the
 * first ones from the content), floors, favourites, a member's posts, the hot subjects of the
 * discovery page, and a message to the author when someone replies.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.bool;
import static com.alvetro.stubserver.StubServer.i;
import static com.alvetro.stubserver.StubServer.iso;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.ok;
import static com.alvetro.stubserver.StubServer.s;

final class Forum {

    private Forum() {
    }

    /**
     * A post as kept here: meta {uid, rid (the thread, null for a thread), boid, flr, sel, top,
     * lock, del, tags, channel}, res {nick, ava, ttl, thmb, cts, rts, sortts, sct [{typ, data,
     * url}], ref}.
     */
    static JsonObject newPost(String id, String uid, String nick, JsonObject author, String ttl, String text, JsonArray sct, long now) {
        if (sct == null) {
            sct = new JsonArray();
            sct.add(o("typ", "text-content", "data", text, "url", ""));
        }
        String ts = iso(now);
        return o("_id", id, "meta", o("uid", uid, "rid", null, "boid", 0, "flr", 0, "sel", false, "top", false, "lock", false, "del", false,
                        "tags", new JsonArray(), "vcnt", 0),
                "res", o("nick", nick, "ava", author == null ? "" : s(author, "ava"), "city", author == null ? "" : s(author, "city"),
                        "ttl", ttl, "thmb", "", "cts", ts, "rts", ts, "sortts", ts, "sct", sct));
    }

    static void register(StubServer server) {
        final Store store = server.store;
        final Content content = server.content;

        server.on("GET", "/api/forums/boardlist", call -> {
            JsonArray boards = new JsonArray();
            for (JsonObject board : content.list("boards")) {
                JsonObject row = board.deepCopy();
                row.addProperty("thmb", content.img("board-" + i(board, "boid")));
                row.addProperty("cnt", threads(store, p -> i(p.getAsJsonObject("meta"), "boid") == i(board, "boid")).size());
                boards.add(row);
            }
            return ok(boards);
        });

        // Threads of a board, newest reply first (or newest thread for "new", picked ones for
        // "sel"), older than the "ts" cursor.
        server.on("GET", "/api/forums/boards", call -> {
            final int boid = call.qi("boid", 0);
            final String typ = call.q("typ");
            final String tag = call.q("tag");
            List<JsonObject> threads = threads(store, p -> {
                JsonObject meta = p.getAsJsonObject("meta");
                return i(meta, "boid") == boid && (!"sel".equals(typ) || bool(meta, "sel"))
                        && (tag == null || meta.getAsJsonArray("tags").toString().matches(".*\\b" + tag + "\\b.*"));
            });
            if ("new".equals(typ)) {
                threads.sort(Comparator.comparing((JsonObject p) -> s(p.getAsJsonObject("res"), "cts")).reversed());
            }
            return ok(listed(store, before(threads, call.q("ts"))));
        });

        server.on("GET", "/api/forums/advposts", call -> {
            JsonObject root = post(store, call.q("_id"));
            Store.User me = call.optionalUser();
            int flr = call.qi("flr", 0);
            boolean inclusive = call.qi("inclusive", 1) == 1;
            boolean desc = "desc".equals(call.q("sort"));
            String uid = call.q("uid");
            // The thread's own post is floor 0, before its replies.
            List<JsonObject> thread = replies(store, s(root, "_id"));
            thread.add(0, root);
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject reply : thread) {
                int floor = i(reply.getAsJsonObject("meta"), "flr");
                boolean after = desc ? flr < 0 || floor < flr || inclusive && floor == flr : floor > flr || inclusive && floor == flr;
                if (after && (uid == null || uid.equals(s(reply.getAsJsonObject("meta"), "uid")))) {
                    replies.add(reply);
                }
            }
            if (desc) {
                java.util.Collections.reverse(replies);
            }
            root.getAsJsonObject("meta").addProperty("vcnt", i(root.getAsJsonObject("meta"), "vcnt") + 1);
            JsonArray posts = new JsonArray();
            for (JsonObject reply : StubServer.page(replies, 0)) {
                posts.add(detail(store, reply, root, me));
            }
            return ok(o("root", detail(store, root, root, me), "posts", posts));
        });

        server.on("PUT", "/api/forums/posts", call -> {
            Store.User user = call.user();
            JsonObject meta = call.body().getAsJsonObject("meta");
            JsonObject board = content.find("boards", "boid", s(meta, "boid"));
            if (board == null || bool(board, "readonly")) {
                throw new Fail(403, "这个版块不能发帖");
            }
            JsonObject post = create(store, user, call.body(), null);
            post.getAsJsonObject("meta").addProperty("boid", i(board, "boid"));
            JsonArray tags = new JsonArray();
            for (JsonObject tag : objects(meta.get("tags"))) {
                tags.add(i(tag, "tagid"));
            }
            post.getAsJsonObject("meta").add("tags", tags);
            count(user, "thread");
            return ok(created(post));
        });

        server.on("PUT", "/api/forums/reply", call -> {
            Store.User user = call.user();
            JsonObject root = post(store, s(call.body().getAsJsonObject("meta"), "rid"));
            if (bool(root.getAsJsonObject("meta"), "lock")) {
                throw new Fail(403, "帖子已锁定");
            }
            JsonObject reply = create(store, user, call.body(), root);
            JsonObject rootRes = root.getAsJsonObject("res");
            rootRes.addProperty("rts", s(reply.getAsJsonObject("res"), "cts"));
            rootRes.addProperty("sortts", s(reply.getAsJsonObject("res"), "cts"));
            count(user, "reply");
            Store.User author = store.users.get(s(root.getAsJsonObject("meta"), "uid"));
            if (author != null && author != user) {
                AccountApi.message(author, o("_id", user.id(), "nick", s(user.info, "nick"), "ava", s(user.info, "ava"), "tag", new JsonArray()),
                        "回复了你的帖子《" + s(rootRes, "ttl") + "》", "jlgl://forum?pid=" + s(root, "_id") + "&flr=" + i(reply.getAsJsonObject("meta"), "flr"), "text", text(reply));
            }
            return ok(created(reply));
        });

        server.on("DELETE", "/api/forums/posts", call -> {
            Store.User user = call.user();
            JsonObject post = post(store, call.q("_id"));
            if (!user.id().equals(s(post.getAsJsonObject("meta"), "uid"))) {
                throw new Fail(403, "只能删除自己的帖子");
            }
            post.getAsJsonObject("meta").addProperty("del", true);
            return ok(null);
        });

        // A member's threads ("post"), replies, picked threads ("sel") or favourites, by "ts".
        server.on("GET", "/api/users/posts", call -> {
            Store.User me = call.optionalUser();
            final String uid = call.q("uid") != null ? call.q("uid") : me == null ? null : me.id();
            final String typ = call.q("typ") == null ? "post" : call.q("typ");
            Store.User owner = store.users.get(uid);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : sorted(store)) {
                JsonObject meta = post.getAsJsonObject("meta");
                boolean mine = s(meta, "uid").equals(uid);
                boolean thread = s(meta, "rid") == null;
                if (typ.equals("fav") ? owner != null && owner.favPosts.contains(s(post, "_id"))
                        : typ.equals("reply") ? mine && !thread : mine && thread && (!typ.equals("sel") || bool(meta, "sel"))) {
                    found.add(post);
                }
            }
            return ok(listed(store, before(found, call.q("ts"))));
        });

        server.on("GET", "/api/discover/channellist", call -> ok(StubServer.page(content.list("subjects"), call.qi("page", 0))));
        server.on("GET", "/api/discover/channel", call -> {
            final String channel = call.q("channel");
            List<JsonObject> threads = threads(store, p -> channel != null && channel.equals(s(p.getAsJsonObject("meta"), "channel")));
            return ok(listed(store, StubServer.page(threads, call.qi("page", 0))));
        });
    }

    /** POST /api/fav {_id}: adds a post to the member's favourites, or takes it out again. */
    static Object favourite(Call call) {
        Store.User user = call.user();
        String id = s(post(call.server.store, call.b("_id")), "_id");
        if (!user.favPosts.remove(id)) {
            user.favPosts.add(id);
        }
        user.info.getAsJsonObject("forum").addProperty("fav", user.favPosts.size());
        return ok(o("_id", id, "fav", user.favPosts.contains(id)));
    }

    static List<JsonObject> search(Call call, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : threads(call.server.store, p -> true)) {
            if ((s(post.getAsJsonObject("res"), "ttl") + " " + text(post)).toLowerCase().contains(key)) {
                found.add(post);
            }
        }
        return objects(listed(call.server.store, found));
    }

    private interface Filter {
        boolean test(JsonObject post);
    }

    /** Threads that pass a filter, newest reply first. */
    private static List<JsonObject> threads(Store store, Filter filter) {
        List<JsonObject> threads = new ArrayList<>();
        for (JsonObject post : sorted(store)) {
            JsonObject meta = post.getAsJsonObject("meta");
            if (s(meta, "rid") == null && filter.test(post)) {
                threads.add(post);
            }
        }
        return threads;
    }

    private static List<JsonObject> sorted(Store store) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : store.posts) {
            if (!bool(post.getAsJsonObject("meta"), "del")) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparing((JsonObject p) -> s(p.getAsJsonObject("res"), "sortts")).reversed());
        return posts;
    }

    private static List<JsonObject> replies(Store store, String rootId) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject post : store.posts) {
            if (rootId.equals(s(post.getAsJsonObject("meta"), "rid")) && !bool(post.getAsJsonObject("meta"), "del")) {
                replies.add(post);
            }
        }
        return replies;
    }

    /** A page of posts older than the cursor "ts" (a sortts). */
    private static List<JsonObject> before(List<JsonObject> posts, String ts) {
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject post : posts) {
            if (ts == null || s(post.getAsJsonObject("res"), "sortts").compareTo(ts) < 0) {
                older.add(post);
            }
        }
        return StubServer.page(older, 0);
    }

    static JsonObject post(Store store, String id) {
        for (JsonObject post : store.posts) {
            if (s(post, "_id").equals(id) && !bool(post.getAsJsonObject("meta"), "del")) {
                return post;
            }
        }
        throw new Fail(404, "帖子不存在");
    }

    private static JsonObject create(Store store, Store.User user, JsonObject body, JsonObject root) {
        JsonObject res = body.getAsJsonObject("res");
        JsonObject contentPart = res == null ? null : res.getAsJsonObject("content");
        JsonArray sct = contentPart == null ? new JsonArray() : contentPart.getAsJsonArray("sct");
        if (sct == null || sct.size() == 0 || (root == null && (s(res, "ttl") == null || s(res, "ttl").trim().isEmpty()))) {
            throw new Fail(400, "请填写标题和内容");
        }
        JsonObject post = newPost(store.id("p"), user.id(), s(user.info, "nick"), user.info, root == null ? s(res, "ttl") : null, null, sct,
                System.currentTimeMillis());
        post.getAsJsonObject("res").addProperty("thmb", s(res, "thmb") == null ? "" : s(res, "thmb"));
        if (root != null) {
            JsonObject meta = post.getAsJsonObject("meta");
            meta.addProperty("rid", s(root, "_id"));
            meta.addProperty("boid", i(root.getAsJsonObject("meta"), "boid"));
            meta.addProperty("flr", replies(store, s(root, "_id")).size() + 1);
            JsonObject ref = res.getAsJsonObject("ref");
            if (ref != null) {
                post.getAsJsonObject("res").addProperty("ref", s(post(store, s(ref, "_id")), "_id"));
            }
        }
        store.posts.add(post);
        return post;
    }

    private static void count(Store.User user, String kind) {
        JsonObject forum = user.info.getAsJsonObject("forum");
        forum.addProperty(kind, forum.get(kind).getAsLong() + 1);
    }

    private static String text(JsonObject post) {
        StringBuilder text = new StringBuilder();
        for (JsonObject part : objects(post.getAsJsonObject("res").get("sct"))) {
            if ("text-content".equals(s(part, "typ"))) {
                text.append(s(part, "data"));
            }
        }
        return text.toString();
    }

    /** ForumSets entries. */
    private static JsonArray listed(Store store, List<JsonObject> posts) {
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) {
            JsonObject meta = post.getAsJsonObject("meta");
            JsonObject res = post.getAsJsonObject("res");
            JsonArray parts = new JsonArray();
            for (JsonObject part : objects(res.get("sct"))) {
                parts.add(o("p", false, "typ", s(part, "typ"), "data", s(part, "data")));
            }
            String thread = s(meta, "rid") == null ? s(post, "_id") : s(meta, "rid");
            String text = text(post);
            list.add(o("_id", s(post, "_id"),
                    "res", o("nick", s(res, "nick"), "thmb", s(res, "thmb"), "ava", s(res, "ava"), "ttl", s(res, "ttl"), "flr", i(meta, "flr"),
                            "rply", replies(store, thread).size(), "cts", s(res, "cts"), "rts", s(res, "rts"), "sortts", s(res, "sortts"),
                            "tgt", "jlgl://forum?pid=" + thread + "&flr=" + i(meta, "flr"), "content", parts),
                    "meta", o("isnew", false, "sel", bool(meta, "sel"), "lock", bool(meta, "lock"), "top", bool(meta, "top"), "boid", i(meta, "boid"),
                            "vcnt", i(meta, "vcnt"), "uid", s(meta, "uid"), "rid", s(meta, "rid"),
                            "abst", text.length() > 40 ? text.substring(0, 40) : text)));
        }
        return list;
    }

    /** A ForumDetailSets entry. */
    private static JsonObject detail(Store store, JsonObject post, JsonObject root, Store.User me) {
        JsonObject meta = post.getAsJsonObject("meta");
        JsonObject res = post.getAsJsonObject("res");
        String text = text(post);
        return o("_id", s(post, "_id"),
                "meta", o("isnew", false, "sel", bool(meta, "sel"), "top", bool(meta, "top"), "boid", i(meta, "boid"), "uid", s(meta, "uid"),
                        "rid", s(meta, "rid"), "lock", bool(meta, "lock"), "vcnt", i(meta, "vcnt"), "zancnt", 0, "zan", false,
                        "fav", me != null && me.favPosts.contains(s(post, "_id")), "del", me != null && me.id().equals(s(meta, "uid"))),
                "res", o("nick", s(res, "nick"), "ava", s(res, "ava"), "city", s(res, "city"), "ttl", s(res, "ttl"), "thmb", s(res, "thmb"),
                        "cts", s(res, "cts"), "rts", s(res, "rts"), "flr", i(meta, "flr"), "rply", replies(store, s(root, "_id")).size(),
                        "tag", new JsonArray(), "html", html(store, post, post == root), "abst", text, "rootuid", s(root.getAsJsonObject("meta"), "uid"),
                        "content", o("typ", "0", "sct", res.get("sct"))));
    }

    /**
     * The post in the app's HTML subset (logic.html.HtmlViewBuilder): the quoted post, text
     * paragraphs, pictures, audio, and the share button under a thread.
     */
    private static String html(Store store, JsonObject post, boolean thread) {
        StringBuilder html = new StringBuilder();
        JsonObject res = post.getAsJsonObject("res");
        for (JsonObject quoted : store.posts) {
            if (s(quoted, "_id").equals(s(res, "ref"))) {
                html.append(paragraph("text-quote-name", s(quoted.getAsJsonObject("res"), "nick"))).append(paragraph("text-quote-content", text(quoted)));
            }
        }
        for (JsonObject part : objects(res.get("sct"))) {
            String typ = s(part, "typ");
            if ("text-content".equals(typ)) {
                html.append(paragraph(typ, s(part, "data")));
            } else if ("img-over".equals(typ)) {
                // A picture opens full screen through its link (DeepLinkRouter's jlgl://image).
                String src = s(part, "data").startsWith("http") ? s(part, "data") : s(part, "url").replace("JLImage://", "");
                html.append("<a href=\"").append(escape("jlgl://image?url=" + src)).append("\"><img src=\"").append(escape(src))
                        .append(i(part, "w") > 0 && i(part, "h") > 0 ? "\" width=\"" + i(part, "w") + "\" height=\"" + i(part, "h") : "").append("\"></a>");
            } else if ("audio-content".equals(typ)) {
                html.append("<object targetType=\"audio-content\" width=\"200px\" src=\"").append(escape(s(part, "url")))
                        .append("\" duration=\"").append(escape(s(part, "data"))).append("\"></object>");
            }
        }
        return html.append(thread ? "<jlgl targetType=\"share-content\" desc=\"分享\"></jlgl>" : "").toString();
    }

    /** A text paragraph; the app sizes text by its class only when the style names a font size. */
    private static String paragraph(String cls, String text) {
        return "<p class=\"" + cls + "\" style=\"font-size:28px\">" + escape(text == null ? "" : text).replace("\n", "<br>") + "</p>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** ForumNewlyCreateTemplate data. */
    private static JsonObject created(JsonObject post) {
        JsonObject meta = post.getAsJsonObject("meta");
        JsonObject res = post.getAsJsonObject("res");
        JsonArray parts = new JsonArray();
        for (JsonObject part : objects(res.get("sct"))) {
            parts.add(o("typ", s(part, "typ"), "data", s(part, "data"), "p", false));
        }
        return o("_id", s(post, "_id"),
                "res", o("ava", s(res, "ava"), "cts", s(res, "cts"), "flr", i(meta, "flr"), "nick", s(res, "nick"), "ttl", s(res, "ttl"),
                        "rply", 0, "rts", s(res, "rts"), "thmb", s(res, "thmb"), "content", o("sct", parts)),
                "meta", o("boid", i(meta, "boid"), "isnew", true, "rid", s(meta, "rid"), "sel", false, "top", false, "uid", s(meta, "uid"),
                        "lock", false));
    }
}
