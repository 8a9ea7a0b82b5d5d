/*
 * Stands in for the app's server: the home page (entries, splash, skins), discovery, the course
 * catalogue, items and bundles, orders and their charges (orders are never paid here: a charge
 * is made but no payment ever arrives), story lessons, and the story server (device sign-in,
 * stories with pages, the shelf). The shop and lottery pages are pages of this server.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.bool;
import static com.alvetro.stubserver.StubServer.i;
import static com.alvetro.stubserver.StubServer.iso;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.ok;
import static com.alvetro.stubserver.StubServer.s;
import static com.alvetro.stubserver.StubServer.strings;

final class ShopApi {

    private ShopApi() {
    }

    static void register(StubServer server) {
        final Content content = server.content;
        final Store store = server.store;
        final String base = server.url;

        server.on("GET", "/api/home", call -> {
            Store.Kid kid = call.kid();
            Store.User user = call.user();
            JsonObject home = content.obj("home");
            JsonObject data = o("dailysentence", s(home, "dailysentence"), "curatedentry", home.get("curatedentry"),
                    "clockinnotif", !user.clockins.contains(LessonApi.today()), "homenotif", !user.messages.isEmpty(),
                    "guavatar", o("_id", "guavatar", "status", LessonApi.guavatarStatus(kid)),
                    "courselist", o("banner", home.get("banner"), "middle", middle(content, kid)));
            int words = 0, sentences = 0, phonics = 0;
            for (String typ : new String[]{"MC", "PH"}) {
                JsonObject level = LessonApi.level(content, kid, typ, null);
                List<JsonObject> courses = LessonApi.courses(content, level);
                int cur = 0;
                for (JsonObject course : courses) {
                    if (LessonApi.done(kid, course)) {
                        cur++;
                        words += strings(course.get("words")).size();
                        sentences += strings(course.get("sentences")).size();
                        phonics += strings(course.get("phonics")).size();
                    }
                }
                data.add(typ.toLowerCase(), o("cur", cur, "total", courses.size(), "lv", s(level, "lv"), "ttl", s(level, "ttl"),
                        "url", content.img("roadmap-" + s(level, "lv"))));
            }
            data.add("roadmap", o("cur", i(data.getAsJsonObject("mc"), "cur"), "total", i(data.getAsJsonObject("mc"), "total"),
                    "ttl", s(data.getAsJsonObject("mc"), "ttl"), "url", content.img("roadmap")));
            data.add("metric", o("words", String.valueOf(words), "sentences", String.valueOf(sentences), "phonics", String.valueOf(phonics)));
            long now = System.currentTimeMillis();
            JsonArray splash = new JsonArray();
            for (JsonObject entry : objects(home.get("splash"))) {
                JsonObject item = StubServer.copy(entry, "_id", "img", "url", "startage", "endage", "showcnt");
                item.addProperty("startts", now - TimeUnit.DAYS.toMillis(1));
                item.addProperty("endts", now + TimeUnit.DAYS.toMillis(i(entry, "days")));
                splash.add(item);
            }
            data.add("splash", splash);
            JsonArray skins = new JsonArray();
            for (JsonObject entry : objects(home.get("skin"))) {
                JsonObject skin = o("_id", s(entry, "_id"), "url", base + "/media/zip/skin-" + s(entry, "_id") + ".zip",
                        "startts", now - TimeUnit.DAYS.toMillis(1), "endts", now + TimeUnit.DAYS.toMillis(i(entry, "days")));
                for (String file : strings(entry.get("files"))) {
                    skin.addProperty(file, file + ".png");
                }
                skins.add(skin);
            }
            data.add("skin", skins);
            return ok(data);
        });

        server.on("GET", "/api/discover", call -> ok(content.obj("discover")));

        // The catalogue: categories of lessons for age channels.
        server.on("GET", "/api/course/entry", call -> {
            JsonArray rows = new JsonArray();
            JsonArray row = new JsonArray();
            for (JsonObject cat : content.list("cats")) {
                row.add(cat(content, cat, null));
                if (row.size() == 2) {
                    rows.add(row);
                    row = new JsonArray();
                }
            }
            if (row.size() > 0) {
                rows.add(row);
            }
            return ok(o("_id", "entry", "course_cat", rows));
        });
        server.on("GET", "/api/course/curated", call -> {
            Store.User user = call.optionalUser();
            Store.Kid kid = user == null || user.babies.isEmpty() ? null : store.kids.get(user.babies.get(0));
            JsonArray others = new JsonArray();
            for (JsonObject cat : content.list("cats")) {
                others.add(cat(content, cat, null));
            }
            return ok(o("banner", content.obj("home").get("banner"), "middle", middle(content, kid), "others", others));
        });
        server.on("GET", "/api/course/entry/cat", call -> {
            Store.Kid kid = call.q("bid") == null ? null : call.kid(call.q("bid"));
            JsonObject cat = catOf(content, call.q("cat"));
            JsonArray courses = new JsonArray();
            for (JsonObject course : StubServer.page(catCourses(content, cat, call.q("channel")), call.qi("page", 0))) {
                courses.add(brief(content, kid, course));
            }
            JsonObject catInfo = cat(content, cat, call.q("channel"));
            catInfo.addProperty("sel", "true");
            return ok(o("courses", courses, "cat", catInfo, "channel", call.q("channel"), "catid", s(cat, "cat"), "page", call.qi("page", 0)));
        });
        server.on("GET", "/api/course/channel", call -> {
            Store.Kid kid = call.q("bid") == null ? null : call.kid(call.q("bid"));
            JsonObject cat = catOf(content, call.q("cat"));
            String channel = call.q("channel") != null ? call.q("channel") : strings(cat.get("channels")).get(0);
            JsonArray channels = new JsonArray();
            for (JsonObject age : content.list("ages")) {
                channels.add(o("channel", s(age, "channel"), "ttl", s(age, "ttl"), "thmb", content.img("age-" + s(age, "channel")),
                        "sel", s(age, "channel").equals(channel)));
            }
            JsonArray cats = new JsonArray();
            for (JsonObject each : content.list("cats")) {
                JsonObject item = cat(content, each, channel);
                item.addProperty("sel", s(each, "cat").equals(s(cat, "cat")));
                cats.add(item);
            }
            JsonArray courses = new JsonArray();
            for (JsonObject course : StubServer.page(catCourses(content, cat, channel), call.qi("page", 0))) {
                courses.add(full(content, store, kid, course));
            }
            return ok(o("ch", channels, "courses", courses, "channel", channel, "catid", s(cat, "cat"), "page", call.qi("page", 0), "cat", cats));
        });
        // The pop-up that recommends the next lesson not finished (RecommendCoursePopTemplete).
        server.on("GET", "/api/course/recommend", call -> {
            Store.Kid kid = call.kid();
            for (JsonObject course : content.list("courses")) {
                if (!LessonApi.done(kid, course) && !bool(course, "pay")) {
                    String id = s(course, "_id");
                    return ok(o("img", content.img("lesson-" + id), "text", "接着学《" + s(course, "cttl") + "》吧", "button", "去学习",
                            "target", "jlgl://lesson?id=" + id, "uuid", id));
                }
            }
            return ok(null);
        });
        // What the account has bought: lessons, story lessons ("storylesson") or levels ("newacademy").
        server.on("GET", "/api/course/paidlist", call -> {
            Store.User user = call.user();
            Set<String> paid = paidItems(user);
            String typ = call.q("typ");
            if ("storylesson".equals(typ)) {
                JsonArray lessons = new JsonArray();
                for (JsonObject lesson : StubServer.page(content.list("storylessons"), call.qi("page", 0))) {
                    if (paid.contains(s(lesson, "itemid"))) {
                        lessons.add(storyLesson(content, lesson, paid, scans(server, user), 0));
                    }
                }
                return ok(o("lessons", lessons));
            } else if ("newacademy".equals(typ)) {
                JsonArray levels = new JsonArray();
                for (JsonObject level : content.list("levels")) {
                    int has = 0;
                    List<JsonObject> courses = LessonApi.courses(content, level);
                    for (JsonObject course : courses) {
                        has += !bool(course, "pay") || paid.contains(s(course, "itemid")) ? 1 : 0;
                    }
                    levels.add(o("ttl", s(level, "ttl"), "all", courses.size(), "has", has));
                }
                return ok(levels);
            }
            JsonArray list = new JsonArray();
            for (JsonObject course : content.list("courses")) {
                if (bool(course, "pay") && paid.contains(s(course, "itemid"))) {
                    list.add(brief(content, null, course));
                }
            }
            return ok(StubServer.page(objects(list), call.qi("page", 0)));
        });

        server.on("GET", "/api/item/intro", call -> {
            JsonObject item = item(content, call.q("itemid"));
            Store.User user = call.optionalUser();
            boolean paid = user != null && paidItems(user).contains(s(item, "itemid"));
            JsonArray words = new JsonArray();
            for (String word : strings(item.get("target"))) {
                words.add(o("en", word, "cn", "", "url", content.img("card-" + word)));
            }
            JsonObject target = o("words", o("ttl", "单词", "data", words), "sentence", o("ttl", "句型", "data", pairs(item, "sentences")),
                    "song", o("ttl", "儿歌", "data", pairs(item, "songs")), "alphabet", o("ttl", "字母", "data", item.get("alphabet")),
                    "dialog", o("ttl", "对话", "data", new JsonArray()), "poster", o("ttl", "海报", "data", new JsonArray()));
            JsonArray pictures = new JsonArray();
            pictures.add(content.img("item-" + s(item, "itemid") + "-1"));
            JsonObject teacher = item.getAsJsonObject("teacher").deepCopy();
            teacher.addProperty("ava", content.img("teacher-" + s(item, "itemid")));
            return ok(o("itemid", s(item, "itemid"), "shouldpay", paid ? "0" : s(item, "price"),
                    "head", o("ttl", s(item, "ttl"), "cttl", s(item, "cttl"), "desc", s(item, "desc"), "price", s(item, "price"),
                            "oriprice", s(item, "oriprice"), "icon", s(item, "icon"), "iconttl", "", "doneusers", String.valueOf(buyers(store, s(item, "itemid")))),
                    "intro", o("video", base + "/media/video/item-" + s(item, "itemid") + ".mp4", "image", content.img("item-" + s(item, "itemid")),
                            "pictures", pictures),
                    "teacher", teacher, "target", target, "assist", o("buybutton", paid ? "已购买" : "立即购买", "assistbutton", "咨询老师")));
        });
        server.on("GET", "/api/bundle/course/intro", call -> {
            JsonObject bundle = content.byId("bundles", call.q("id"));
            if (bundle == null) {
                throw new Fail(404, "没有这个套装");
            }
            Store.User user = call.optionalUser();
            Set<String> paid = user == null ? new HashSet<String>() : paidItems(user);
            JsonArray detail = new JsonArray();
            double total = 0, original = 0;
            int has = 0;
            for (String itemId : strings(bundle.get("items"))) {
                JsonObject item = item(content, itemId);
                total += Double.parseDouble(s(item, "price"));
                original += Double.parseDouble(s(item, "oriprice"));
                has += paid.contains(itemId) ? 1 : 0;
                detail.add(o("_id", itemId, "ttl", s(item, "ttl"), "cttl", s(item, "cttl"), "price", s(item, "price"),
                        "oriprice", s(item, "oriprice"), "thmb", s(item, "icon"), "paid", paid.contains(itemId)));
            }
            double discount = Double.parseDouble(s(bundle, "discount"));
            return ok(o("_id", s(bundle, "_id"), "ttl", s(bundle, "ttl"), "cttl", s(bundle, "cttl"), "desc", s(bundle, "desc"),
                    "banner", content.img("bundle-" + s(bundle, "_id")), "itemid", s(bundle, "itemid"), "discount", s(bundle, "discount"),
                    "totalprice", String.format("%.2f", total * discount), "oritotalprice", String.format("%.2f", original),
                    "totalcount", String.valueOf(detail.size()), "hascount", String.valueOf(has), "target", base + "/bundle/" + s(bundle, "_id") + ".html",
                    "hint", "套装优惠" + Math.round((1 - discount) * 100) + "%", "detail", detail));
        });

        // Orders and charges. A charge is handed out, but no payment ever arrives: orders stay unpaid.
        server.on("PUT", "/api/pingpp/storylesson/order", call -> ok(o("order", order(content, newOrder(content, call, call.b("itemid"))))));
        // An unpaid order carries the user's current address.
        server.on("GET", "/api/pingpp/storylesson/order", call -> {
            JsonObject order = findOrder(call);
            if ("unpaid".equals(s(order, "status"))) {
                order.add("receiver", call.user().address.deepCopy());
            }
            return ok(o("order", order(content, order)));
        });
        server.on("GET", "/api/pingpp/charge", call -> charge(call, newOrder(content, call, call.q("itemid")), call.q("channel")));
        server.on("POST", "/api/pingpp/charge", call -> {
            JsonObject order = findOrder(call, call.b("oid"));
            if (call.b("comment") != null) {
                order.addProperty("comment", call.b("comment"));
            }
            return charge(call, order, call.b("channel"));
        });
        server.on("POST", "/api/pingpp/wechat/charge", call -> charge(call, findOrder(call, call.b("oid")), call.b("channel")));
        server.on("POST", "/demo/charge", call -> {
            JsonObject order = o("oid", store.id("o"), "status", "unpaid", "sum", call.b("amount") == null ? "0" : call.b("amount"),
                    "ttl", "charge", "cts", iso(System.currentTimeMillis()));
            return charge(call, order, call.b("channel")).get("data");
        });
        server.on("POST", "/api/pingpp/charge/result", call -> {
            JsonObject order = findOrder(call, call.b("oid"));
            store.report("charge-result", o("oid", s(order, "oid"), "status", s(order, "status")));
            return ok(null);
        });
        server.on("GET", "/api/pingpp/order", call -> ok(o("status", s(findOrder(call), "status"))));
        server.on("GET", "/api/pingpp/order/list", call -> {
            List<JsonObject> orders = new ArrayList<>(call.user().orders);
            java.util.Collections.reverse(orders);
            JsonArray list = new JsonArray();
            for (JsonObject order : StubServer.page(orders, call.qi("page", 0))) {
                JsonObject item = item(content, s(order, "itemid"));
                list.add(o("oid", s(order, "oid"), "cts", s(order, "cts"),
                        "item", o("_id", s(item, "itemid"), "ttl", s(item, "ttl"), "price", s(item, "price"), "thmb", s(item, "icon"))));
            }
            return ok(list);
        });
        server.on("GET", "/api/pingpp/order/detail", call -> {
            JsonObject order = findOrder(call);
            JsonObject full = order(content, order);
            JsonObject receiver = full.getAsJsonObject("receiver");
            return ok(o("oid", s(order, "oid"), "cts", s(order, "cts"), "comment", s(order, "comment"), "total", s(full, "total"),
                    "shipping", s(full, "shipping"), "sum", s(full, "sum"), "item", full.get("item"),
                    "receiver", StubServer.copy(receiver, "name", "tel", "addr")));
        });

        // The order confirmation: the order for an item, then its receiver. It is paid through
        // POST /api/pingpp/wechat/charge like the others, so it stays unpaid.
        server.on("PUT", "/api/pingpp/wechat/order", call -> ok(o("order", order(content, newOrder(content, call, call.b("itemid"))))));
        server.on("POST", "/api/pingpp/wechat/order", call -> {
            JsonObject order = findOrder(call, call.b("oid"));
            order.add("receiver", StubServer.copy(call.body(), "name", "tel", "region", "addr"));
            return ok(null);
        });
        // Shipping: an order is shipped only once it is paid, which never happens here.
        server.on("GET", "/api/pingpp/order/logistics", call -> {
            JsonObject order = findOrder(call);
            boolean paid = "paid".equals(s(order, "status"));
            return ok(o("shipper", "", "shippercode", "", "logisticscode", "", "hint", paid ? "订单已付款，等待发货" : "订单尚未付款，未发货",
                    "cts", s(order, "cts"), "traces", new JsonArray()));
        });

        server.on("GET", "/api/storylesson/entry", call -> {
            Store.User user = call.optionalUser();
            Set<String> paid = user == null ? new HashSet<String>() : paidItems(user);
            JsonArray lessons = new JsonArray();
            List<JsonObject> all = content.list("storylessons");
            for (int n = 0; n < all.size(); n++) {
                lessons.add(storyLesson(content, all.get(n), paid, scans(server, user), n));
            }
            JsonObject cat = o("cat", "story", "ttl", "绘本故事课", "thmb", content.img("cat-story"), "desc", "Picture book lessons",
                    "icon", content.img("cat-story-icon"), "bicon", content.img("cat-story-bicon"), "target", base + "/story-pretail.html",
                    "courseid", s(all.get(0), "_id"), "age", new JsonArray());
            return ok(o("cat", cat, "lessons", lessons));
        });
        server.on("POST", "/api/storylesson/scan", call -> {
            Store.Kid kid = call.kid();
            JsonObject lesson = content.byId("storylessons", call.b("lid"));
            if (lesson == null || !s(lesson, "isbn").equals(call.b("isbn"))) {
                return o("code", 1, "msg", "这不是这节课的绘本");
            }
            kid.unlocked.add("scan-" + s(lesson, "_id"));
            return o("code", 0, "msg", "扫描成功");
        });

        // The story server.
        server.on("POST", "/api/stories/signin", call -> {
            String device = call.b("device_id");
            if (device == null) {
                throw new Fail(400, "device_id missing");
            }
            if (call.b("email") != null) {
                throw new Fail(401, "邮箱或密码错误");
            }
            String user = "device-" + device;
            return o("token", StubServer.token(), "user_id", user);
        });
        server.on("GET", "/api/stories", call -> {
            JsonObject story = content.byId("stories", call.q("_id"));
            if (story == null) {
                throw new Fail(404, "没有这本绘本");
            }
            String id = s(story, "_id");
            JsonArray pages = new JsonArray();
            List<JsonObject> list = objects(story.get("pages"));
            for (int n = 0; n < list.size(); n++) {
                JsonObject page = list.get(n);
                String pageId = id + "-p" + (n + 1);
                pages.add(o("_id", pageId, "text", s(page, "text"), "chinese", s(page, "chinese"), "background", content.img("story-" + pageId),
                        "voice", base + "/media/audio/story-" + pageId + ".wav", "timestamp", Media.timestamps(s(page, "text"))));
            }
            return ok(o("_id", id, "title", s(story, "title"), "author", s(story, "author"), "illustrator", s(story, "illustrator"),
                    "length", s(story, "length"), "level", s(story, "level"), "published", true, "spread_layout", false,
                    "cover", o("image", content.img("story-" + id), "voice", base + "/media/audio/story-" + id + "-cover.wav"), "pages", pages));
        });
        server.on("GET", "/api/stories/list", call -> {
            if (call.q("bid") != null) {
                call.kid(call.q("bid"));
            }
            JsonArray shelf = new JsonArray();
            for (JsonObject story : StubServer.page(content.list("stories"), call.qi("page", 0))) {
                shelf.add(o("_id", s(story, "_id"), "img", content.img("story-" + s(story, "_id")), "title", s(story, "title"),
                        "ctitle", s(story, "ctitle"), "level", s(story, "level")));
            }
            return ok(shelf);
        });

        server.on("GET", "/api/youzan/accesstoken", call -> {
            Store.User user = call.user();
            return ok(o("access_token", StubServer.token(), "cookie_key", "shop_user", "cookie_value", user.id()));
        });
        server.on("GET", "/api/es/url", call -> ok(o("url", base + "/shop.html?a=" + java.net.URLEncoder.encode(
                call.q("a") == null ? "" : call.q("a"), "UTF-8"))));
        server.on("GET", "/api/lottery", call -> ok(o("target", base + "/lottery.html?uid=" + call.user().id())));
    }

    // ---- catalogue ----

    static JsonObject item(Content content, String itemId) {
        JsonObject item = content.find("items", "itemid", itemId);
        if (item == null) {
            throw new Fail(404, "没有这个商品");
        }
        return item;
    }

    private static JsonArray pairs(JsonObject item, String key) {
        JsonArray pairs = new JsonArray();
        for (String line : strings(item.get(key))) {
            pairs.add(o("en", line, "cn", ""));
        }
        return pairs;
    }

    private static JsonObject catOf(Content content, String cat) {
        JsonObject found = cat == null ? content.list("cats").get(0) : content.find("cats", "cat", cat);
        if (found == null) {
            throw new Fail(404, "没有这个分类");
        }
        return found;
    }

    private static List<JsonObject> catCourses(Content content, JsonObject cat, String channel) {
        List<JsonObject> courses = new ArrayList<>();
        if (channel == null || strings(cat.get("channels")).contains(channel)) {
            for (String id : strings(cat.get("courses"))) {
                courses.add(content.byId("courses", id));
            }
        }
        return courses;
    }

    /** A CourseCat of the catalogue, with its age channels. */
    private static JsonObject cat(Content content, JsonObject cat, String channel) {
        JsonArray ages = new JsonArray();
        for (String id : strings(cat.get("channels"))) {
            JsonObject age = content.find("ages", "channel", id);
            ages.add(o("channel", id, "ttl", s(age, "ttl"), "minage", i(age, "minage"), "maxage", i(age, "maxage"),
                    "thmb", content.img("age-" + id), "sel", id.equals(channel)));
        }
        String id = s(cat, "cat");
        return o("cat", id, "ttl", s(cat, "ttl"), "desc", s(cat, "desc"), "thmb", content.img("cat-" + id), "icon", content.img("cat-" + id + "-icon"),
                "bicon", content.img("cat-" + id + "-bicon"), "courseid", strings(cat.get("courses")).get(0),
                "target", "JLGL://lessons?type=" + id, "age", ages);
    }

    private static JsonArray middle(Content content, Store.Kid kid) {
        JsonArray middle = new JsonArray();
        for (JsonObject cat : content.list("cats")) {
            JsonArray courses = new JsonArray();
            for (JsonObject course : catCourses(content, cat, null)) {
                JsonObject item = brief(content, kid, course);
                item.addProperty("new", false);
                courses.add(item);
            }
            middle.add(o("ttl", s(cat, "ttl"), "cat", s(cat, "cat"), "target", "JLGL://lessons?type=" + s(cat, "cat"), "courses", courses));
        }
        return middle;
    }

    private static JsonObject brief(Content content, Store.Kid kid, JsonObject course) {
        boolean done = kid != null && LessonApi.done(kid, course);
        return o("_id", s(course, "_id"), "ttl", s(course, "ttl"), "cttl", s(course, "cttl"), "cat", s(course, "cat"),
                "thmb", content.img("lesson-" + s(course, "_id")), "status", done ? "done" : bool(course, "pay") ? "rmb" : "play",
                "done", done ? "1" : "0");
    }

    /** A CourseTemplate. */
    private static JsonObject full(Content content, Store store, Store.Kid kid, JsonObject course) {
        JsonArray subs = new JsonArray();
        int cur = 0;
        for (JsonObject sub : objects(course.get("subs"))) {
            boolean done = kid != null && kid.done.containsKey(s(sub, "_id"));
            cur += done ? 1 : 0;
            subs.add(o("_id", s(sub, "_id"), "courseid", s(course, "_id"), "typ", s(sub, "typ"), "desc", s(sub, "desc"), "done", done ? 1 : 0,
                    "pic", content.img("task-" + s(sub, "typ")), "resource", StubServer.copy(sub.getAsJsonObject("resource"), "_id", "typ")));
        }
        String id = s(course, "_id");
        return o("_id", id, "ttl", s(course, "ttl"), "cttl", s(course, "cttl"), "desc", s(course, "desc"), "cat", s(course, "cat"),
                "thmb", content.img("lesson-" + id), "bg", content.img("lesson-bg-" + id), "bgcolor", "#fff4d6", "link", "jlgl://lesson?id=" + id,
                "tot", subs.size(), "cur", cur, "alldone", LessonApi.doneUsers(store, course), "donebaby", LessonApi.doneUsers(store, course),
                "ts", "", "cd", 0, "minage", 0, "maxage", 6, "subs", subs);
    }

    /** What the babies of the account have unlocked, e.g. a story lesson by a scan of its book ("scan-<lesson id>"). */
    private static Set<String> scans(StubServer server, Store.User user) {
        Set<String> scans = new HashSet<>();
        for (String bid : user == null ? new ArrayList<String>() : user.babies) {
            scans.addAll(server.store.kids.get(bid).unlocked);
        }
        return scans;
    }

    /** A story lesson: "rmb" until bought, then "lock" until its book is scanned, then "done". */
    private static JsonObject storyLesson(Content content, JsonObject lesson, Set<String> paid, Set<String> scans, int index) {
        String id = s(lesson, "_id");
        return o("_id", id, "ttl", s(lesson, "ttl"), "cttl", s(lesson, "cttl"), "pic", content.img("storylesson-" + id),
                "burl", content.img("storylesson-" + id + "-big"), "surl", content.img("storylesson-" + id + "-small"),
                "status", !paid.contains(s(lesson, "itemid")) ? "rmb" : scans.contains("scan-" + id) ? "done" : "lock", "index", String.valueOf(index + 1),
                "tgt", "jlgl://story?id=" + s(lesson, "story"));
    }

    // ---- orders ----

    /** Items of paid orders: none, since no payment reaches this server. */
    static Set<String> paidItems(Store.User user) {
        Set<String> items = new HashSet<>();
        for (JsonObject order : user.orders) {
            if ("paid".equals(s(order, "status"))) {
                items.add(s(order, "itemid"));
            }
        }
        return items;
    }

    private static int buyers(Store store, String itemId) {
        int count = 0;
        for (Store.User user : store.users.values()) {
            count += paidItems(user).contains(itemId) ? 1 : 0;
        }
        return count;
    }

    private static JsonObject newOrder(Content content, Call call, String itemId) {
        Store.User user = call.user();
        JsonObject item = item(content, itemId);
        JsonObject order = o("oid", call.server.store.id("o"), "itemid", s(item, "itemid"), "status", "unpaid", "sum", s(item, "price"),
                "cts", iso(System.currentTimeMillis()), "comment", "", "bid", call.q("bid"), "receiver", user.address.deepCopy());
        user.orders.add(order);
        return order;
    }

    private static JsonObject findOrder(Call call) {
        return findOrder(call, call.q("oid"));
    }

    private static JsonObject findOrder(Call call, String oid) {
        for (JsonObject order : call.user().orders) {
            if (s(order, "oid").equals(oid)) {
                return order;
            }
        }
        throw new Fail(404, "订单不存在");
    }

    /** StoryOrder: the order with its item and receiver. */
    private static JsonObject order(Content content, JsonObject order) {
        JsonObject item = item(content, s(order, "itemid"));
        String shipping = "0.00";
        return o("oid", s(order, "oid"), "total", s(item, "price"), "shipping", shipping, "sum", s(item, "price"),
                "receiver", order.get("receiver"),
                "item", o("ttl", s(item, "ttl"), "desc", s(item, "desc"), "price", s(item, "price"), "quantity", 1, "thmb", s(item, "icon")));
    }

    /** A Ping++ charge object for the order; nothing will ever pay it. */
    private static JsonObject charge(Call call, JsonObject order, String channel) {
        if (channel == null) {
            throw new Fail(400, "channel missing");
        }
        long now = System.currentTimeMillis() / 1000;
        long amount = Math.round(Double.parseDouble(s(order, "sum")) * 100);
        // The credential here is an empty object, unlike a Ping++ charge, whose credential holds
        // the channel's payment parameters that the client SDK needs to start a payment; created,
        // amount, amount_settle, paid and refunded are also strings in this stub, where Ping++
        // gives numbers and booleans.
        JsonObject charge = o("id", "ch_" + StubServer.token().substring(0, 24), "object", "charge", "created", String.valueOf(now),
                "livemode", false, "paid", "false", "refunded", "false", "channel", channel, "order_no", s(order, "oid"),
                "client_ip", "127.0.0.1", "app", "app_stub", "amount", String.valueOf(amount), "amount_settle", String.valueOf(amount),
                "currency", "cny", "subject", s(order, "itemid"), "body", s(order, "itemid"), "time_paid", null,
                "time_expire", String.valueOf(now + 7200), "transaction_no", null, "amount_refunded", "0",
                "failure_code", null, "failure_msg", null, "description", s(order, "comment"),
                "refunds", o("object", "list", "url", "/v1/charges/refunds", "has_more", false, "data", new JsonArray()),
                "credential", o("object", "credential"), "metadata", new JsonObject(), "extra", new JsonObject());
        order.addProperty("channel", channel);
        return ok(charge);
    }
}
