/*
 * Stands in for the app's server: audio and video channels, their items with playable links and
 * lyrics, favourites per baby (channel "1000"), flash cards, search, and the play records the
 * app reports (events, bulk events, video favourite counts).
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.ok;
import static com.alvetro.stubserver.StubServer.s;

final class MediaApi {

    static final String FAVOURITES = "1000";

    private MediaApi() {
    }

    static void register(StubServer server) {
        final Content content = server.content;
        final String base = server.url;

        // The video station: each request for a channel's video without "rid" gets the channel's next one.
        final Map<String, Integer> stations = new ConcurrentHashMap<>();
        server.on("GET", "/api/audios/channel", call -> ok(content.list("audioChannels")));
        server.on("GET", "/api/videos/channel", call -> ok(content.list("videoChannels")));
        for (final String kind : new String[]{"audios", "videos"}) {
            StubServer.Handler items = call -> {
                Store.Kid kid = call.q("bid") == null ? null : call.kid(call.q("bid"));
                if (call.q("rid") != null) {
                    JsonObject item = content.byId(kind, call.q("rid"));
                    if (item == null) {
                        throw new Fail(404, "没有这个资源");
                    }
                    return ok(item(content, base, kind, item, kid));
                }
                List<JsonObject> station = content.where(kind, "channel", String.valueOf(call.q("channel")));
                if (kind.equals("videos") && !call.path.endsWith("/list") && !station.isEmpty()) {
                    int next = stations.merge(call.q("bid") + "/" + call.q("channel"), 1, Integer::sum) - 1;
                    return ok(item(content, base, kind, station.get(next % station.size()), kid));
                }
                return ok(list(content, base, kind, call.q("channel"), kid));
            };
            server.on("GET", "/api/" + kind, items);
            server.on("GET", "/api/" + kind + "/anonymous", items);
            server.on("GET", "/api/" + kind + "/list", items);
            server.on("PUT", "/api/" + kind + "/fav", call -> favourite(call, content, kind, true));
            server.on("PUT", "/api/" + kind + "/unfav", call -> favourite(call, content, kind, false));
        }

        server.on("GET", "/api/flashcards/channel", call -> ok(content.list("flashcardChannels")));
        server.on("GET", "/api/flashcards/anonymous", call -> ok(deck(content, call.q("rid"))));

        // Search of audios, videos, forum posts and groups by "key", after the item "_id".
        server.on("GET", "/api/{type}/search", call -> {
            String kind = call.path.split("/")[2];
            String key = call.q("key") == null ? "" : call.q("key").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            if (kind.equals("audios") || kind.equals("videos")) {
                for (JsonObject item : content.list(kind)) {
                    if ((s(item, "ttl") + " " + s(item, "art") + " " + s(item, "album")).toLowerCase().contains(key)) {
                        found.add(item(content, base, kind, item, null));
                    }
                }
            } else if (kind.equals("forums")) {
                found = Forum.search(call, key);
            }
            int from = 0;
            for (int i = 0; i < found.size(); i++) {
                if (s(found.get(i), "_id").equals(call.q("_id"))) {
                    from = i + 1;
                }
            }
            return ok(found.subList(from, Math.min(found.size(), from + StubServer.PAGE_SIZE)));
        });

        // Play records: {bid, rid, typ, dur}; typ is audios, videos, flashcards or stories.
        server.on("PUT", "/api/events", call -> {
            play(call.kid(call.b("bid")), call.body());
            return ok(null);
        });
        server.on("PUT", "/api/events/bulk", call -> {
            for (JsonObject part : objects(call.body().get("data"))) {
                play(call.kid(s(part, "bid") != null ? s(part, "bid") : call.b("bid")), part);
            }
            return ok(null);
        });
        // Video favourite counts ({fav:[...]}), or a forum post's favourite ({_id}).
        server.on("POST", "/api/fav", call -> {
            if (call.body().has("fav")) {
                for (JsonObject count : objects(call.body().get("fav"))) {
                    call.kid(s(count, "bid"));
                }
                call.server.store.report("videofav", call.body());
                return ok(null);
            }
            return Forum.favourite(call);
        });
    }

    static void play(Store.Kid kid, JsonObject record) {
        String ts = s(record, "ts");
        kid.plays.add(o("rid", s(record, "rid"), "typ", s(record, "typ"), "dur", record.has("dur") ? record.get("dur").getAsLong() : 0,
                "ts", ts == null ? System.currentTimeMillis() : Long.parseLong(ts)));
    }

    private static Object favourite(Call call, Content content, String kind, boolean add) {
        Store.Kid kid = call.kid(call.b("bid"));
        String id = call.b("_id");
        if (content.byId(kind, id) == null) {
            throw new Fail(404, "没有这个资源");
        }
        Collection<String> favourites = kind.equals("audios") ? kid.favAudios : kid.favVideos;
        if (add) {
            favourites.add(id);
        } else {
            favourites.remove(id);
        }
        return ok(null);
    }

    /** A channel's items, or the baby's favourites for channel "1000". */
    static JsonArray list(Content content, String base, String kind, String channel, Store.Kid kid) {
        JsonArray list = new JsonArray();
        if (FAVOURITES.equals(channel)) {
            if (kid == null) {
                throw new Fail(401, "请先登录");
            }
            for (String id : kind.equals("audios") ? kid.favAudios : kid.favVideos) {
                list.add(item(content, base, kind, content.byId(kind, id), kid));
            }
        } else {
            for (JsonObject item : channel == null ? content.list(kind) : content.where(kind, "channel", channel)) {
                list.add(item(content, base, kind, item, kid));
            }
        }
        return list;
    }

    /** An audio as SingleAudioData, a video as SingleVideoData. */
    static JsonObject item(Content content, String base, String kind, JsonObject item, Store.Kid kid) {
        String id = s(item, "_id");
        JsonObject channel = content.find(kind.equals("audios") ? "audioChannels" : "videoChannels", "channel", s(item, "channel"));
        JsonObject meta = o("ttl", s(item, "ttl"), "art", s(item, "art"), "img", content.img(kind + "-" + id), "cat", s(item, "cat"));
        JsonObject res;
        if (kind.equals("audios")) {
            meta.addProperty("album", s(item, "album"));
            meta.addProperty("clr", s(item, "clr"));
            String link = base + "/media/audio/" + id + ".wav";
            res = o("url", link, "link", link, "lrc", base + "/media/lrc/" + id + ".lrc", "mod", "wav");
        } else {
            meta.addProperty("fav", kid != null && kid.favVideos.contains(id));
            String link = base + "/media/video/" + id + ".mp4";
            JsonArray links = new JsonArray();
            links.add(link);
            res = o("url", link, "links", links, "mod", "mp4", "cookie", "");
        }
        JsonArray resources = new JsonArray();
        resources.add(res);
        return o("_id", id, "channel", s(item, "channel"), "channel_name", channel == null ? "" : s(channel, "ttl"), "meta", meta,
                "res", resources);
    }

    /** A deck (by id) or all decks of a channel, as FlashCardTemplate data. */
    static JsonObject deck(Content content, String rid) {
        List<JsonObject> decks = new ArrayList<>();
        if (rid == null || rid.isEmpty()) {
            decks.addAll(content.list("decks")); // no rid: the "all cards" deck of the home screen
        } else if (content.byId("decks", rid) != null) {
            decks.add(content.byId("decks", rid));
        } else {
            decks.addAll(content.where("decks", "channel", rid));
        }
        if (decks.isEmpty()) {
            throw new Fail(404, "没有这组闪卡");
        }
        JsonArray cards = new JsonArray();
        JsonArray audios = new JsonArray();
        JsonArray pictures = new JsonArray();
        for (JsonObject deck : decks) {
            for (JsonObject card : objects(deck.get("cards"))) {
                JsonObject full = card(content, card);
                cards.add(full);
                audios.add(full.get("audio"));
                pictures.add(full.get("pic"));
            }
        }
        return o("_id", rid, "cards", cards, "dlaudio", audios, "dlpic", pictures);
    }

    static JsonObject card(Content content, JsonObject card) {
        String word = s(card, "word");
        return o("_id", s(card, "_id"), "typ", "word", "cts", "", "word", word, "cword", s(card, "cword"), "clr", s(card, "clr"),
                "pic", content.img("card-" + word), "audio", content.base + "/media/audio/card-" + word + ".wav");
    }
}
