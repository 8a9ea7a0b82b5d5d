/*
 * Stands in for the app's server: the lessons. Road maps of levels and the age road map of
 * units, lesson and unit details with each baby's progress, the tasks of a lesson (interactive
 * lessons with their packages, speaking, speaking cards, match games, writing, games), progress
 * reports, reviews, reports, the monthly record and check-ins. Unpaid lessons stay unpaid.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.bool;
import static com.alvetro.stubserver.StubServer.i;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.ok;
import static com.alvetro.stubserver.StubServer.s;
import static com.alvetro.stubserver.StubServer.strings;

final class LessonApi {

    private LessonApi() {
    }

    static void register(StubServer server) {
        final Content content = server.content;
        final Store store = server.store;
        final String base = server.url;

        server.on("GET", "/api/lesson/roadmap", call -> {
            Store.Kid kid = call.kid();
            JsonObject level = level(content, kid, call.q("typ"), call.q("id"));
            return ok(roadmap(content, kid, level));
        });
        server.on("POST", "/api/lesson/roadmap/switch", call -> {
            Store.Kid kid = call.kid();
            JsonObject level = content.find("levels", "lv", call.b("lv"));
            if (level == null) {
                throw new Fail(404, "没有这个级别");
            }
            kid.levels.put(s(level, "typ"), s(level, "lv"));
            return ok(o("lv", s(level, "lv")));
        });

        server.on("GET", "/api/lessons", call -> {
            Store.Kid kid = call.kid();
            JsonObject course = course(content, call.q("lid"));
            List<JsonObject> subs = subs(kid, course);
            boolean pay = bool(course, "pay");
            for (JsonObject sub : subs) {
                if (pay) {
                    sub.addProperty("status", "locked");
                }
                JsonObject resource = sub.getAsJsonObject("resource");
                if ("interaction".equals(s(resource, "typ"))) {
                    JsonArray packages = new JsonArray();
                    packages.add(base + "/media/zip/interaction-" + s(resource, "_id") + ".zip");
                    resource.add("packages", packages);
                }
            }
            return ok(o("_id", s(course, "_id"), "ttl", s(course, "ttl"), "desc", s(course, "desc"), "thmb", content.img("lesson-" + s(course, "_id")),
                    "audio", "", "doneusers", doneUsers(store, course), "buy", pay ? "buyroadmap" : "", "pay", pay,
                    "status", done(kid, course) ? "completed" : "current", "score", score(kid, course), "subs", subs));
        });

        // Reviews: each finished lesson of the level is reviewed once, through its task "<lesson>-review",
        // a game of the lesson (GET /api/game).
        server.on("GET", "/api/lesson/reviews", call -> {
            Store.Kid kid = call.kid();
            int finished = 0, reviewed = 0;
            JsonObject next = null;
            for (JsonObject course : courses(content, level(content, kid, "MC", call.q("lv")))) {
                if (done(kid, course)) {
                    finished++;
                    if (kid.done.containsKey(s(course, "_id") + "-review")) {
                        reviewed++;
                    } else if (next == null) {
                        next = course;
                    }
                }
            }
            JsonObject lesson = null;
            if (next != null) {
                String review = s(next, "_id") + "-review";
                lesson = o("_id", s(next, "_id"), "ttl", s(next, "ttl"), "thmb", content.img("lesson-" + s(next, "_id")), "status", "current",
                        "review", o("_id", review, "typ", "tap", "desc", "复习", "resource", o("_id", review, "typ", "tap")));
            }
            return ok(o("cur", reviewed, "total", finished, "lesson", lesson));
        });

        server.on("GET", "/api/lessonreport", call -> {
            Store.Kid kid = call.kid();
            Store.User user = call.user();
            JsonObject data = new JsonObject();
            int words = 0, sentences = 0, songs = 0, phonics = 0;
            for (JsonObject course : content.list("courses")) {
                if (done(kid, course)) {
                    words += strings(course.get("words")).size();
                    sentences += strings(course.get("sentences")).size();
                    songs += strings(course.get("songs")).size();
                    phonics += strings(course.get("phonics")).size();
                }
            }
            for (String typ : new String[]{"mc", "ph"}) {
                JsonObject level = level(content, kid, typ.toUpperCase(), call.q(typ));
                List<JsonObject> courses = courses(content, level);
                int cur = 0;
                JsonObject learned = o("words", 0, "sentences", 0, "songs", 0, "phonics", 0);
                for (JsonObject course : courses) {
                    if (done(kid, course)) {
                        cur++;
                        for (String kind : new String[]{"words", "sentences", "songs", "phonics"}) {
                            learned.addProperty(kind, i(learned, kind) + strings(course.get(kind)).size());
                        }
                    }
                }
                JsonObject part = o("lv", s(level, "lv"), "target", "jlgl://report?bid=" + kid.id() + "&typ=" + typ.toUpperCase() + "&lv=" + s(level, "lv"),
                        "cur", cur, "total", courses.size());
                if (typ.equals("mc")) {
                    for (String kind : new String[]{"words", "sentences", "songs"}) {
                        part.addProperty(kind, i(learned, kind));
                        part.addProperty("all" + kind, i(level, kind));
                    }
                } else {
                    part.addProperty("phonics", i(learned, "phonics"));
                    part.addProperty("allphonics", i(level, "phonics"));
                }
                data.add(typ, part);
            }
            long today = today();
            data.add("clockin", o("status", user.clockins.contains(today) ? "done" : "undone", "continuousprogress", streak(user),
                    "totalprogress", user.clockins.size(), "notif", !user.clockins.contains(today)));
            data.add("metric", o("words", words, "sentences", sentences, "songs", songs, "phonics", phonics));
            data.add("record", o("listen", played(kid, "audios", 0, Long.MAX_VALUE), "watch", played(kid, "videos", 0, Long.MAX_VALUE),
                    "flashcard", played(kid, "flashcards", 0, Long.MAX_VALUE), "story", played(kid, "stories", 0, Long.MAX_VALUE)));
            return ok(data);
        });

        server.on("GET", "/api/lessonreport/detail", call -> {
            Store.Kid kid = call.kid();
            String typ = call.q("typ") == null ? "MC" : call.q("typ").toUpperCase();
            List<JsonObject> courses = courses(content, level(content, kid, typ, call.q("lv")));
            JsonArray list = new JsonArray();
            for (int n = 0; n < courses.size(); n++) {
                JsonObject course = courses.get(n);
                JsonObject ext = o("typ", typ.toLowerCase(), "word", course.get("words"), "sentence", course.get("sentences"),
                        "song", course.get("songs"), "alphabet", course.get("phonics"));
                list.add(o("_id", s(course, "_id"), "ttl", s(course, "ttl"), "thmb", content.img("lesson-" + s(course, "_id")),
                        "score", Math.round(score(kid, course)), "status", status(kid, courses, n), "ext", ext));
            }
            return ok(list);
        });

        server.on("GET", "/api/progress", call -> {
            Store.Kid kid = call.kid();
            long start = call.ql("start", 0);
            long end = call.ql("end", start);
            int days = (int) Math.max(0, (end - start + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1));
            JsonArray month = new JsonArray();
            int totaudio = 0, totvideo = 0, totcourse = 0, totword = 0;
            for (int day = 0; day < days; day++) {
                long from = start + TimeUnit.DAYS.toMillis(day);
                long to = Math.min(end, from + TimeUnit.DAYS.toMillis(1));
                JsonArray detail = new JsonArray();
                for (JsonObject play : kid.plays) {
                    long ts = play.get("ts").getAsLong();
                    String typ = s(play, "typ");
                    if (ts >= from && ts < to && ("audios".equals(typ) || "videos".equals(typ))) {
                        JsonObject item = content.byId(typ, s(play, "rid"));
                        detail.add(o("typ", typ.substring(0, 5), "ttl", item == null ? s(play, "rid") : s(item, "ttl"), "_id", s(play, "rid")));
                    }
                }
                int course = 0;
                for (JsonObject entry : kid.done.values()) {
                    long ts = entry.get("ts").getAsLong();
                    if (ts >= from && ts < to) {
                        course++;
                        JsonObject done = content.byId("courses", s(entry, "course"));
                        detail.add(o("typ", "done", "ttl", done == null ? "" : s(done, "ttl"), "_id", s(entry, "course")));
                        totword += done == null ? 0 : strings(done.get("words")).size();
                    }
                }
                int audio = played(kid, "audios", from, to);
                int video = played(kid, "videos", from, to);
                totaudio += audio;
                totvideo += video;
                totcourse += course;
                month.add(o("day", day + 1, "audio", audio, "video", video, "course", course, "detail", detail));
            }
            JsonObject targets = content.obj("targets");
            return ok(o("start", start, "end", end, "month", month, "totaudio", totaudio, "totvideo", totvideo, "totcourse", totcourse,
                    "totword", totword, "audios-target", i(targets, "audios"), "videos-target", i(targets, "videos")));
        });

        server.on("POST", "/api/clockin/record", call -> {
            Store.User user = call.user();
            boolean first = user.clockins.add(today());
            int streak = streak(user);
            JsonArray record = new JsonArray();
            int inCycle = (streak - 1) % 7;
            JsonObject gifts = content.obj("gifts");
            for (int day = 0; day < 7; day++) {
                JsonObject entry = o("status", day <= inCycle ? "done" : "undone");
                if (gifts.has(String.valueOf(day + 1))) {
                    entry.add("gift", gifts.get(String.valueOf(day + 1)));
                }
                record.add(entry);
            }
            return ok(o("top", o("status", "每日打卡", "rawstatus", first ? "success" : "repeat", "hint", first ? "打卡成功" : "今天已经打过卡了",
                    "text", "已连续打卡" + streak + "天", "img", content.img("clockin")),
                    "divider", o("slogan", s(content.root, "clockinSlogan"), "progress", streak + "天"),
                    "share", o("totalprogress", user.clockins.size()), "record", record));
        });

        // Progress of a task: {lid|courseid, bid, subtaskid, detail|speakurl|interaction|screenshot}.
        server.on("POST", "/api/lesson/progress", call -> {
            JsonObject answer = new JsonObject();
            progress(call, content, call.b("lid") != null ? call.b("lid") : call.b("courseid"), answer);
            return ok(answer);
        });
        // The unit, with the guavatar's gift as the lesson's progress has it.
        server.on("POST", "/api/roadmap/unit/progress", call -> {
            JsonObject answer = new JsonObject();
            JsonObject course = progress(call, content, call.b("courseid"), answer);
            JsonObject unit = unit(content, store, call.kid(), s(course, "unit"), s(course, "_id"));
            unit.add("guavatar", answer.get("guavatar"));
            return ok(unit);
        });

        server.on("GET", "/api/roadmap", call -> {
            Store.Kid kid = call.kid();
            List<JsonObject> ages = new ArrayList<>();
            for (JsonObject level : content.list("levels")) {
                if (level.has("age")) {
                    ages.add(level);
                }
            }
            int at = 0;
            for (int n = 0; n < ages.size(); n++) {
                if (s(ages.get(n), "age").equals(kid.age)) {
                    at = n;
                }
            }
            JsonObject level = ages.get(at);
            JsonArray units = new JsonArray();
            boolean current = false;
            for (JsonObject unit : content.where("units", "lv", s(level, "lv"))) {
                List<JsonObject> courses = content.where("courses", "unit", s(unit, "_id"));
                JsonObject row = StubServer.copy(unit, "_id", "unit", "title", "ctitle", "intro", "typ", "discuss");
                row.addProperty("icon", content.img("unit-" + s(unit, "_id")));
                row.addProperty("coursecount", courses.size());
                row.add("courses", new JsonArray());
                String status = "completed";
                for (int n = 0; n < courses.size(); n++) {
                    if (!done(kid, courses.get(n))) {
                        status = current && !kid.unlocked.contains(s(unit, "_id")) ? "locked" : "current";
                        if (!current) {
                            row.add("curcourse", o("index", n, "_id", s(courses.get(n), "_id"), "status", "available"));
                        }
                        current = true;
                        break;
                    }
                }
                row.addProperty("status", status);
                units.add(row);
            }
            return ok(o("_id", s(level, "age"), "header", at > 0 ? s(ages.get(at - 1), "age") : "",
                    "footer", at + 1 < ages.size() ? s(ages.get(at + 1), "age") : "", "lessons", new JsonArray(), "units", units));
        });
        server.on("POST", "/api/roadmap/switch", call -> {
            Store.Kid kid = call.kid();
            if (content.find("levels", "age", call.b("age")) == null) {
                throw new Fail(404, "没有这个年龄段");
            }
            kid.age = call.b("age");
            return ok(new JsonObject());
        });
        server.on("GET", "/api/roadmap/unit", call -> {
            Store.Kid kid = call.kid();
            String unitId = call.q("unitid");
            if (unitId == null && call.q("courseid") != null) {
                unitId = s(course(content, call.q("courseid")), "unit");
            }
            return ok(unit(content, store, kid, unitId, call.q("courseid")));
        });
        // Sharing unlocks the next locked unit of the baby's age road map.
        server.on("POST", "/api/roadmap/share/status", call -> {
            Store.Kid kid = call.kid();
            for (JsonObject unit : content.list("units")) {
                String id = s(unit, "_id");
                if (!kid.unlocked.contains(id) && !unitDone(content, kid, id)) {
                    kid.unlocked.add(id);
                    return ok(o("unlocked", id));
                }
            }
            return ok(o("unlocked", (String) null));
        });
        server.on("POST", "/api/roadmap/weikestatus", call -> {
            Store.Kid kid = call.kid();
            JsonObject course = course(content, call.b("courseid"));
            kid.unlocked.add("weike-" + s(course, "_id"));
            return ok(unit(content, store, kid, s(course, "unit"), s(course, "_id")));
        });

        server.on("GET", "/api/interaction", call -> {
            JsonObject script = content.byId("interactions", call.q("_id"));
            if (script == null) {
                throw new Fail(404, "没有这节互动课");
            }
            JsonObject data = script.deepCopy();
            JsonArray packages = new JsonArray();
            packages.add(base + "/media/zip/interaction-" + s(script, "_id") + ".zip");
            data.add("packages", packages);
            return ok(data);
        });
        server.on("GET", "/api/speak", call -> {
            JsonObject speak = content.byId("speaks", call.q("rid"));
            if (speak == null) {
                throw new Fail(404, "没有这个跟读");
            }
            Store.Kid kid = call.q("bid") == null ? null : call.kid(call.q("bid"));
            JsonArray sentences = new JsonArray();
            for (JsonObject sentence : objects(speak.get("sentences"))) {
                JsonObject line = sentence.deepCopy();
                line.addProperty("audiourl", base + "/media/audio/speak-" + s(sentence, "_id") + ".wav");
                JsonObject done = kid == null ? null : kid.done.get(s(sentence, "_id"));
                line.addProperty("score", done == null ? "" : s(done, "score"));
                sentences.add(line);
            }
            return ok(o("_id", s(speak, "_id"), "typ", "video", "noscore", false, "videourl", base + "/media/video/speak-" + s(speak, "_id") + ".mp4",
                    "sentences", sentences));
        });
        // Cards with the baby's kept scores, as /api/speak answers its sentences.
        StubServer.Handler cards = call -> {
            JsonObject deck = MediaApi.deck(content, call.q("rid"));
            Store.Kid kid = call.q("bid") == null ? null : call.kid(call.q("bid"));
            JsonArray sentences = new JsonArray();
            for (JsonObject card : objects(deck.get("cards"))) {
                JsonObject done = kid == null ? null : kid.done.get(s(card, "_id"));
                sentences.add(o("_id", s(card, "_id"), "word", s(card, "word"), "cword", s(card, "cword"), "clr", s(card, "clr"),
                        "pic", s(card, "pic"), "audio", s(card, "audio"), "audiourl", s(card, "audio"), "score", done == null ? "" : s(done, "score")));
            }
            return ok(o("_id", call.q("rid"), "typ", "card", "videourl", "", "cts", StubServer.iso(System.currentTimeMillis()), "noscore", false,
                    "sentences", sentences));
        };
        server.on("GET", "/api/speak/card", cards);
        server.on("GET", "/api/pronounce", cards);
        server.on("GET", "/api/exam", call -> {
            JsonObject exam = content.byId("exams", call.q("rid"));
            if (exam == null) {
                throw new Fail(404, "没有这个游戏");
            }
            List<JsonObject> deck = objects(MediaApi.deck(content, s(exam, "deck")).get("cards"));
            JsonArray questions = new JsonArray();
            for (int n = 0; n < deck.size(); n++) {
                JsonObject card = deck.get(n);
                JsonArray answers = new JsonArray();
                for (int k = 0; k < Math.min(3, deck.size()); k++) {
                    answers.add(deck.get((n + k) % deck.size()));
                }
                questions.add(o("correct", card, "answers", answers, "audiourl", s(card, "audio"),
                        "eq", "Which one is the " + s(card, "word") + "?", "cq", "哪个是" + s(card, "cword") + "？"));
            }
            return ok(o("_id", s(exam, "_id"), "typ", s(exam, "typ"), "questions", questions));
        });
        server.on("GET", "/api/write", call -> {
            JsonObject write = content.byId("writes", call.q("rid"));
            if (write == null) {
                throw new Fail(404, "没有这个描红");
            }
            return ok(o("_id", s(write, "_id"), "characters", s(write, "characters"), "target", base + "/write/" + s(write, "_id") + ".html",
                    "screentshots", new JsonArray()));
        });
        server.on("GET", "/api/game", call -> {
            String id = call.q("id");
            boolean review = id != null && id.endsWith("-review") && content.byId("courses", id.substring(0, id.length() - "-review".length())) != null;
            if (content.byId("games", id) == null && !review) {
                throw new Fail(404, "没有这个游戏");
            }
            return ok(game(base, id));
        });
        server.on("GET", "/api/guavatar/package", call -> ok(game(base, "guavatar")));

        server.on("POST", "/api/lesson/redeem", call -> {
            call.user();
            throw new Fail(404, "兑换码无效");
        });
        server.on("POST", "/api/share/result", call -> {
            Store.User user = call.user();
            store.report("share", o("uid", user.id(), "theme", call.b("theme")));
            return o("code", 0, "data", "分享成功");
        });
    }

    static JsonObject game(String base, String id) {
        JsonArray packages = new JsonArray();
        packages.add(base + "/media/zip/game-" + id + ".zip");
        return o("url", base + "/game/" + id + ".html", "key", id, "packages", packages);
    }

    // ---- progress ----

    static JsonObject course(Content content, String id) {
        JsonObject course = content.byId("courses", id);
        if (course == null) {
            throw new Fail(404, "没有这节课");
        }
        return course;
    }

    /**
     * Finishes the task (see finish) and returns its lesson. A task finished for the first time brings the guavatar
     * a gift, added to the answer: has of limit are the lesson's tasks finished so far.
     */
    private static JsonObject progress(Call call, Content content, String courseId, JsonObject answer) {
        Store.Kid kid = call.kid();
        boolean first = call.b("subtaskid") != null && !kid.done.containsKey(call.b("subtaskid"));
        JsonObject course = finish(call, content, courseId);
        if (!first) {
            return course;
        }
        List<JsonObject> subs = objects(course.get("subs"));
        int has = 0;
        for (JsonObject sub : subs) {
            has += kid.done.containsKey(s(sub, "_id")) ? 1 : 0;
        }
        JsonObject gift = content.obj("guavatarGift").deepCopy();
        gift.addProperty("has", has);
        gift.addProperty("limit", subs.size());
        gift.addProperty("canget", subs.size() - has);
        gift.addProperty("taskid", call.b("subtaskid"));
        answer.add("guavatar", o("gift", gift));
        return course;
    }

    /** Marks the task "subtaskid" of a lesson finished for the baby, with the mean of the scores sent. */
    private static JsonObject finish(Call call, Content content, String courseId) {
        Store.Kid kid = call.kid();
        String subId = call.b("subtaskid");
        JsonObject course = courseId == null ? null : content.byId("courses", courseId);
        for (JsonObject each : content.list("courses")) {
            for (JsonObject sub : objects(each.get("subs"))) {
                if (course == null && (s(sub, "_id").equals(subId) || (s(each, "_id") + "-review").equals(subId))) {
                    course = each;
                }
            }
        }
        if (course == null) {
            throw new Fail(404, "没有这节课");
        }
        boolean known = (s(course, "_id") + "-review").equals(subId) && done(kid, course);
        for (JsonObject sub : objects(course.get("subs"))) {
            known |= s(sub, "_id").equals(subId);
        }
        if (!known) {
            throw new Fail(404, "没有这个任务");
        }
        double sum = 0;
        int count = 0;
        for (String key : new String[]{"detail", "speakurl", "interaction"}) {
            for (JsonObject part : objects(call.body().get(key))) {
                if (s(part, "score") != null && !s(part, "score").isEmpty()) {
                    sum += Double.parseDouble(s(part, "score"));
                    count++;
                }
                String partId = s(part, "_id") != null ? s(part, "_id") : s(part, "sectionid");
                if (partId != null && s(part, "score") != null) {
                    kid.done.put(partId, o("course", s(course, "_id"), "score", s(part, "score"), "ts", System.currentTimeMillis()));
                }
            }
        }
        kid.done.put(subId, o("course", s(course, "_id"), "score", count == 0 ? 100 : Math.round(sum / count), "ts", System.currentTimeMillis()));
        return course;
    }

    /** The level asked for, else the baby's level of the type, else the first level of the type. */
    static JsonObject level(Content content, Store.Kid kid, String typ, String lv) {
        JsonObject level = lv == null ? null : content.find("levels", "lv", lv);
        if (level == null && typ != null && kid.levels.containsKey(typ)) {
            level = content.find("levels", "lv", kid.levels.get(typ));
        }
        if (level == null) {
            List<JsonObject> levels = typ == null ? content.list("levels") : content.where("levels", "typ", typ);
            if (levels.isEmpty()) {
                throw new Fail(404, "没有这个级别");
            }
            level = levels.get(0);
        }
        return level;
    }

    /** The lessons of a level, unit by unit. */
    static List<JsonObject> courses(Content content, JsonObject level) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject unit : content.where("units", "lv", s(level, "lv"))) {
            courses.addAll(content.where("courses", "unit", s(unit, "_id")));
        }
        return courses;
    }

    static boolean done(Store.Kid kid, JsonObject course) {
        for (JsonObject sub : objects(course.get("subs"))) {
            if (!kid.done.containsKey(s(sub, "_id"))) {
                return false;
            }
        }
        return true;
    }

    static boolean unitDone(Content content, Store.Kid kid, String unitId) {
        for (JsonObject course : content.where("courses", "unit", unitId)) {
            if (!done(kid, course)) {
                return false;
            }
        }
        return true;
    }

    /** completed, current (the first lesson not finished) or locked. */
    static String status(Store.Kid kid, List<JsonObject> courses, int index) {
        if (done(kid, courses.get(index))) {
            return "completed";
        }
        for (int n = 0; n < index; n++) {
            if (!done(kid, courses.get(n))) {
                return "locked";
            }
        }
        return "current";
    }

    static double score(Store.Kid kid, JsonObject course) {
        double sum = 0;
        int count = 0;
        for (JsonObject sub : objects(course.get("subs"))) {
            JsonObject done = kid.done.get(s(sub, "_id"));
            if (done != null) {
                sum += done.get("score").getAsDouble();
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /** The tasks of a lesson with the baby's statuses and ratings. */
    static List<JsonObject> subs(Store.Kid kid, JsonObject course) {
        List<JsonObject> subs = new ArrayList<>();
        boolean current = false;
        for (JsonObject sub : objects(course.get("subs"))) {
            JsonObject copy = sub.deepCopy();
            JsonObject done = kid.done.get(s(sub, "_id"));
            copy.addProperty("status", done != null ? "completed" : current ? "locked" : "current");
            copy.addProperty("rating", done == null ? -1 : Math.round(done.get("score").getAsDouble()));
            copy.addProperty("tgt", "");
            current |= done == null;
            subs.add(copy);
        }
        return subs;
    }

    static int doneUsers(Store store, JsonObject course) {
        int count = 0;
        for (Store.Kid kid : store.kids.values()) {
            count += done(kid, course) ? 1 : 0;
        }
        return count;
    }

    /** McTemplete data: the lessons of a level and its units, with the baby's statuses. */
    static JsonObject roadmap(Content content, Store.Kid kid, JsonObject level) {
        List<JsonObject> courses = courses(content, level);
        JsonArray roadmap = new JsonArray();
        JsonArray unitRoadmap = new JsonArray();
        int completed = 0;
        boolean anyPay = false;
        String lastUnit = null;
        for (int n = 0; n < courses.size(); n++) {
            JsonObject course = courses.get(n);
            String status = status(kid, courses, n);
            completed += status.equals("completed") ? 1 : 0;
            anyPay |= bool(course, "pay");
            roadmap.add(o("_id", s(course, "_id"), "prt", s(course, "unit"), "ttl", s(course, "ttl"), "thmb", content.img("lesson-" + s(course, "_id")),
                    "status", status, "progress", score(kid, course) >= 90 ? "perfect" : "normal", "pay", bool(course, "pay"), "tag", ""));
            if (!s(course, "unit").equals(lastUnit)) {
                lastUnit = s(course, "unit");
                JsonObject unit = content.byId("units", lastUnit);
                unitRoadmap.add(o("_id", lastUnit, "prt", lastUnit, "ttl", s(unit, "title"), "thmb", content.img("unit-" + lastUnit),
                        "status", unitDone(content, kid, lastUnit) ? "completed" : status, "progress", "normal", "pay", bool(course, "pay"), "tag", ""));
            }
        }
        JsonObject learned = o("words", 0, "sentences", 0, "phonics", 0);
        for (JsonObject course : courses) {
            if (done(kid, course)) {
                for (String kind : new String[]{"words", "sentences", "phonics"}) {
                    learned.addProperty(kind, i(learned, kind) + strings(course.get(kind)).size());
                }
            }
        }
        JsonObject metric = o("words", s(learned, "words"), "sentences", s(learned, "sentences"), "phonics", s(learned, "phonics"));
        return o("lv", s(level, "lv"), "plan", s(level, "plan"), "buy", anyPay ? "buyroadmap" : "", "buywechatclass", "",
                "roadsign", content.img("roadsign-" + s(level, "lv")), "practice", true, "show", true, "autopay", false,
                "audiochannel", "jlgl://audio?channel=" + s(content.list("audioChannels").get(0), "channel"), "videointro", "",
                "meta", o("metric", metric, "status", o("cur", completed, "total", courses.size())),
                "roadmap", roadmap, "unitroadmap", unitRoadmap);
    }

    /** UnitDataTemplate data of a unit; courseindex points at courseId, else at the current lesson. */
    static JsonObject unit(Content content, Store store, Store.Kid kid, String unitId, String courseId) {
        JsonObject unit = content.byId("units", unitId);
        if (unit == null) {
            throw new Fail(404, "没有这个单元");
        }
        List<JsonObject> courses = content.where("courses", "unit", unitId);
        JsonArray list = new JsonArray();
        int index = -1;
        boolean open = true;
        for (int n = 0; n < courses.size(); n++) {
            JsonObject course = courses.get(n);
            boolean finished = done(kid, course);
            String status = finished ? "completed" : open && !bool(course, "pay") ? "available" : "locked";
            open &= finished;
            if (s(course, "_id").equals(courseId) || index < 0 && status.equals("available")) {
                index = n;
            }
            JsonArray subs = new JsonArray();
            JsonArray packages = new JsonArray();
            int tasksDone = 0;
            for (JsonObject sub : subs(kid, course)) {
                tasksDone += "completed".equals(s(sub, "status")) ? 1 : 0;
                JsonObject resource = sub.getAsJsonObject("resource");
                if ("interaction".equals(s(resource, "typ"))) {
                    packages.add(content.base + "/media/zip/interaction-" + s(resource, "_id") + ".zip");
                }
                subs.add(o("_id", s(sub, "_id"), "typ", s(sub, "typ"), "status", status.equals("locked") ? "locked" : s(sub, "status"),
                        "pic", content.img("task-" + s(sub, "typ")), "resource", StubServer.copy(resource, "_id", "typ")));
            }
            String id = s(course, "_id");
            list.add(o("_id", id, "status", status, "ttl", s(course, "ttl"), "cttl", s(course, "cttl"), "desc", s(course, "desc"),
                    "cat", s(course, "cat"), "itemid", s(course, "itemid"), "thmb", content.img("lesson-" + id), "subs", subs,
                    "hint", bool(course, "pay") ? "购买后解锁" : "", "preview", bool(course, "pay"), "progress", "已完成 " + tasksDone + "/" + subs.size(),
                    "doneusers", doneUsers(store, course), "shareable", status.equals("locked") && !bool(course, "pay"), "wechatget", false, "wechatcode", "",
                    "weike", o("status", packages.size() > 0 ? (bool(course, "pay") ? "interactionunavailable" : "interactionavailable")
                            : kid.unlocked.contains("weike-" + id) ? "shared" : "unshared", "ttl", s(course, "ttl"),
                            "icon", content.img("weike-" + id), "url", content.base + "/weike/" + id + ".html", "packages", packages)));
        }
        JsonObject data = StubServer.copy(unit, "_id", "unit", "title", "ctitle", "intro", "typ", "discuss");
        data.addProperty("icon", content.img("unit-" + unitId));
        data.addProperty("coursecount", courses.size());
        data.addProperty("courseindex", Math.max(0, index));
        data.addProperty("status", unitDone(content, kid, unitId) ? "completed" : "current");
        data.add("courses", list);
        return data;
    }

    // ---- records ----

    static int played(Store.Kid kid, String typ, long from, long to) {
        long total = 0;
        for (JsonObject play : kid.plays) {
            long ts = play.get("ts").getAsLong();
            if (typ.equals(s(play, "typ")) && ts >= from && ts < to) {
                total += play.get("dur").getAsLong();
            }
        }
        return (int) total;
    }

    static long today() {
        return day(System.currentTimeMillis());
    }

    /** The local day of a time, counted from 1970. */
    static long day(long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        return TimeUnit.MILLISECONDS.toDays(millis + at.get(Calendar.ZONE_OFFSET) + at.get(Calendar.DST_OFFSET));
    }

    /** The home's guavatar: fed ("satisfy") the day the baby finishes a task, hungry ("need") the day after or before any, then very hungry ("necessary"). */
    static String guavatarStatus(Store.Kid kid) {
        long last = -1;
        for (JsonObject entry : kid.done.values()) {
            last = Math.max(last, entry.get("ts").getAsLong());
        }
        long days = last < 0 ? 1 : today() - day(last);
        return days == 0 ? "satisfy" : days == 1 ? "need" : "necessary";
    }

    /** Days checked in one after the other, up to today or yesterday. */
    static int streak(Store.User user) {
        long day = user.clockins.contains(today()) ? today() : today() - 1;
        int streak = 0;
        while (user.clockins.contains(day - streak)) {
            streak++;
        }
        return streak;
    }
}
