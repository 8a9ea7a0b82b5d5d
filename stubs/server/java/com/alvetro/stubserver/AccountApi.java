/*
 * Stands in for the app's server: accounts. SMS codes (issued, printed and kept until the next
 * one for the number), sign-up and sign-in by code or password, guests, tokens, the profile,
 * babies, the address, messages, the settings of the start (globe), uploads and their tokens,
 * and the TV sign-in. WeChat, QQ, Weibo and e-mail sign-in can't be had here and are refused.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.alvetro.stubserver.StubServer.Call;
import static com.alvetro.stubserver.StubServer.Fail;
import static com.alvetro.stubserver.StubServer.iso;
import static com.alvetro.stubserver.StubServer.o;
import static com.alvetro.stubserver.StubServer.ok;
import static com.alvetro.stubserver.StubServer.s;

/**
 * Registers the account routes on a StubServer. Every handler reads and changes the server's one
 * Store and reads its Content. A handler either returns an answer, usually wrapped by ok, or
 * throws Fail with a status and message. Some routes depend on calls made earlier: a code from GET
 * /api/sms must be sent back to a POST route or a mobilecode sign-in, and a token from
 * /api/users/qiniutokens must be sent with the upload to POST /, which uses it up.
 */
final class AccountApi {

    private AccountApi() {
    }

    /**
     * The handlers capture store and content once, so every route works on the same shared state.
     */
    static void register(StubServer server) {
        final Store store = server.store;
        final Content content = server.content;

        // The voice and text paths issue the same code. The reset variant also refuses numbers
        // that no account owns.
        StubServer.Handler sms = call -> issueSms(store, call, false);
        StubServer.Handler smsReset = call -> issueSms(store, call, true);
        server.on("GET", "/api/sms", sms);
        server.on("GET", "/api/voice/sms", sms);
        server.on("GET", "/api/sms/password", smsReset);
        server.on("GET", "/api/voice/sms/password", smsReset);

        // Checks a code: binds the number to the signed-in account, else signs up (with the
        // password "p") or signs in the owner of the number.
        server.on("POST", "/api/sms", call -> {
            String phone = call.b("target");
            checkCode(store, phone, call.b("code"));
            // This may be null, which is taken to mean that nobody is signed in.
            Store.User user = call.optionalUser();
            Store.User owner = store.userByMobile(phone);
            boolean isNew = false;
            if (user != null) {
                // Accounts are compared by identity, so binding a number the account already holds
                // again is allowed.
                if (owner != null && owner != user) {
                    throw new Fail(409, "该手机号已绑定其他账号");
                }
                // A bound account is a mobile account, signed in by its number from then on.
                user.info.addProperty("mobile", phone);
                user.info.addProperty("typ", "mobile");
                user.info.addProperty("u", phone);
            } else if (owner != null) {
                // Sending "p" means the call is a sign-up, which fails for a number that already
                // has an account. Leaving "p" out signs the owner in.
                if (call.b("p") != null) {
                    throw new Fail(409, "该手机号已注册，请直接登录");
                }
                user = owner;
            } else {
                user = newMobileUser(store, content, phone);
                isNew = true;
            }
            // This applies in all three branches. For example, a new number sent with p=abc gets a
            // new account with isNew true and the password abc.
            if (call.b("p") != null) {
                user.password = call.b("p");
            }
            return ok(store.userData(user, true, isNew));
        });

        // Unlike POST /api/sms, this never creates an account. The code must be valid and the
        // number already registered.
        server.on("POST", "/api/sms/password", call -> {
            String phone = call.b("target");
            checkCode(store, phone, call.b("code"));
            Store.User user = store.userByMobile(phone);
            if (user == null) {
                throw new Fail(404, "该手机号未注册");
            }
            if (call.b("p") != null) {
                user.password = call.b("p");
            }
            return ok(store.userData(user, true, false));
        });

        server.on("GET", "/api/users/tokens", call -> {
            String u = call.q("u");
            String p = call.q("p");
            // A missing typ becomes "", which falls to the default branch and is refused.
            String typ = call.q("typ") == null ? "" : call.q("typ");
            Store.User user;
            boolean isNew = false;
            switch (typ) {
                case "mobile":
                    user = store.userByMobile(u);
                    // An account that has no password, such as one signed up by code without "p",
                    // can't sign in this way.
                    if (user == null || user.password == null || !user.password.equals(p)) {
                        throw new Fail(401, "手机号或密码错误");
                    }
                    break;
                case "mobilecode":
                    // For this type, p carries the SMS code, not a password. An unknown number is
                    // signed up.
                    checkCode(store, u, p);
                    user = store.userByMobile(u);
                    if (user == null) {
                        user = newMobileUser(store, content, u);
                        isNew = true;
                    }
                    break;
                default:
                    throw new Fail(401, "该登录方式不可用");
            }
            return ok(store.userData(user, true, isNew));
        });

        server.on("PUT", "/api/users/guest", call -> {
            Store.User user = store.newUser("guest", null);
            // The name is set after newUser because it is built from the id, which exists only
            // once the account does.
            user.info.addProperty("u", "guest-" + user.id());
            welcome(content, user);
            return ok(store.userData(user, true, true));
        });

        StubServer.Handler wechat = call -> {
            throw new Fail(400, "微信不可用");
        };
        server.on("POST", "/api/users/guest/upgrade", wechat);
        server.on("POST", "/api/wechat/bind", wechat);
        server.on("POST", "/api/wechat/unbind", call -> {
            // Gson's add replaces the member, so "bind" becomes an object holding only
            // wechat=false.
            call.user().info.add("bind", o("wechat", false));
            return ok(null);
        });

        server.on("PATCH", "/api/users", call -> {
            Store.User user = call.user();
            JsonObject body = call.body();
            // Only these keys are copied. A key for which s gives null leaves the stored value as
            // it was.
            for (String key : new String[]{"nick", "ava", "city", "bg", "desc"}) {
                if (s(body, key) != null) {
                    user.info.addProperty(key, s(body, key));
                }
            }
            if (s(body, "p") != null) {
                user.password = s(body, "p");
            }
            return ok(store.userData(user, false, false));
        });

        // One answer for the profile (UserInfoTemplate) and the address (AddressTemplete).
        server.on("GET", "/api/users", call -> {
            Store.User me = call.optionalUser();
            // The "_id" query wins over the caller's own id. With neither, uid is null and the
            // answer is 404.
            String uid = call.q("_id") != null ? call.q("_id") : me == null ? null : me.id();
            // Only the caller's own answer gets the address fields. An address key with the same
            // name as a user field overwrites it.
            if (me != null && me.id().equals(uid)) {
                JsonObject data = store.userData(me, false, false);
                for (Map.Entry<String, com.google.gson.JsonElement> field : me.address.entrySet()) {
                    data.add(field.getKey(), field.getValue());
                }
                return ok(data);
            }
            JsonObject profile = uid == null ? null : store.profile(uid);
            if (profile == null) {
                throw new Fail(404, "用户不存在");
            }
            return ok(profile);
        });

        // Password mails: accounts here have no e-mail address, so no address is known.
        server.on("PATCH", "/api/users/password", call -> {
            throw new Fail(404, "该邮箱未注册");
        });

        server.on("POST", "/api/users/address", call -> {
            Store.User user = call.user();
            // copy keeps only these seven keys. Name, tel and addr are required.
            user.address = StubServer.copy(call.body(), "name", "tel", "region", "addr", "zip", "wechatid", "city");
            if (s(user.address, "name") == null || s(user.address, "tel") == null || s(user.address, "addr") == null) {
                throw new Fail(400, "请填写收货人、电话和地址");
            }
            return ok(null);
        });

        server.on("PUT", "/api/babies", call -> {
            Store.User user = call.user();
            // newKid ties the baby to the user, and editBaby then fills it in and rejects it if it
            // has no nick.
            Store.Kid kid = store.newKid(user);
            editBaby(kid, call.body());
            return ok(kid.info);
        });
        server.on("PATCH", "/api/babies", call -> {
            Store.Kid kid = call.kid(call.b("_id"));
            editBaby(kid, call.body());
            return ok(kid.info);
        });
        server.on("DELETE", "/api/babies", call -> {
            Store.Kid kid = call.kid(call.q("_id"));
            Store.User user = call.user();
            // The baby is removed both from the user's list and from the store. The answer shows
            // the babies that are left.
            user.babies.remove(kid.id());
            store.kids.remove(kid.id());
            return ok(store.userData(user, false, false));
        });

        server.on("POST", "/api/devices", call -> {
            Store.User user = call.optionalUser();
            JsonObject device = call.body();
            // Anonymous reports are kept with a null uid.
            device.addProperty("uid", user == null ? null : user.id());
            store.report("device", device);
            return ok(null);
        });

        // Messages, newest first; "_id" is the last one the app holds.
        server.on("GET", "/api/notifications", call -> {
            List<JsonObject> messages = new ArrayList<>(call.user().messages);
            // The list is reversed on a copy, so the stored messages keep their order.
            java.util.Collections.reverse(messages);
            int from = 0;
            // For example, with m1..m5 stored, the reversed list is m5..m1. With _id=m4 at index
            // 1, from is 2, and the page holds m3, m2, m1, up to PAGE_SIZE entries. With no match,
            // from stays 0.
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).get("_id").getAsString().equals(call.q("_id"))) {
                    from = i + 1;
                }
            }
            // The upper bound is clamped so that the last page can be shorter than PAGE_SIZE.
            return ok(messages.subList(from, Math.min(messages.size(), from + StubServer.PAGE_SIZE)));
        });

        server.on("GET", "/api/users/homeannounce", call -> ok(content.obj("announce")));

        server.on("GET", "/api/users/qiniutokens", call -> {
            call.user();
            String key = call.q("key");
            if (key == null) {
                throw new Fail(400, "key missing");
            }
            String token = StubServer.token();
            // Each token is tied to one key, and upload removes it once it is used.
            store.uploadTokens.put(token, key);
            return ok(o("tok", token));
        });
        server.on("POST", "/", AccountApi::upload);

        server.on("GET", "/api/tvlogin/mobile", call -> {
            Store.User user = call.user();
            String code = call.q("code");
            if (code == null) {
                throw new Fail(400, "二维码无效");
            }
            store.report("tvlogin", o("uid", user.id(), "code", code));
            String nick = s(user.info, "nick");
            // This answer is built by hand rather than through ok, with code as the string "0".
            // When the user has no nick, the id takes its place.
            return o("code", "0", "data", o("firstText", "电视已登录", "secondText", nick == null || nick.isEmpty() ? user.id() : nick,
                    "thirdText", "请在电视上继续学习", "fourthText", code));
        });

        StubServer.Handler globe = call -> {
            // The copy keeps the per-user fields below from being written into the shared content.
            JsonObject data = content.obj("globe").deepCopy();
            Store.User user = call.optionalUser();
            // This is true whenever the user has any messages at all.
            data.addProperty("notif", user != null && !user.messages.isEmpty());
            data.addProperty("recommendnotif", false);
            if (user != null) {
                data.add("user", store.userData(user, false, false));
            }
            return ok(data);
        };
        server.on("GET", "/api/globe", globe);
        server.on("GET", "/api/globe/anonymous", globe);

        server.on("POST", "/api/global/log", call -> {
            store.report("log", call.body());
            return ok(null);
        });
        server.on("POST", "/api/wechat/subscribe/msg", call -> {
            JsonObject subscription = StubServer.copy(call.body(), "openid", "sceneid");
            store.report("wechat-subscribe", subscription.deepCopy());
            // The subscription is returned bare, not wrapped by ok. The report gets its own copy.
            return subscription;
        });
    }

    private static Object issueSms(Store store, Call call, boolean reset) {
        String phone = call.q("target");
        // The number must be an optional "+" followed by 6 to 15 digits. For example,
        // "+8613800000000" passes with 13 digits, while "12345" fails.
        if (phone == null || !phone.matches("\\+?\\d{6,15}")) {
            throw new Fail(400, "手机号格式不正确");
        }
        if (reset && store.userByMobile(phone) == null) {
            throw new Fail(404, "该手机号未注册");
        }
        store.issueSms(phone);
        return ok(null);
    }

    private static void checkCode(Store store, String phone, String code) {
        // Every route that takes a code goes through this check, and a false result from checkSms
        // becomes a 400.
        if (!store.checkSms(phone, code)) {
            throw new Fail(400, "验证码错误");
        }
    }

    private static Store.User newMobileUser(Store store, Content content, String phone) {
        // The number is both the login passed to newUser and the "mobile" field in info.
        Store.User user = store.newUser("mobile", phone);
        user.info.addProperty("mobile", phone);
        welcome(content, user);
        return user;
    }

    /** The content's notifications are a new account's first messages. */
    private static void welcome(Content content, Store.User user) {
        // Each notification in the content becomes one message from the same team sender, taking
        // its ttl, tgt and text fields.
        for (JsonObject note : content.list("notifications")) {
            message(user, o("nick", "牛蛙", "_id", "team", "ava", content.img("ava-team"), "tag", new JsonArray()),
                    s(note, "ttl"), s(note, "tgt"), "text", s(note, "text"));
        }
    }

    static void message(Store.User user, JsonObject from, String ttl, String tgt, String typ, String data) {
        // Ids are numbered from 1 in the order they were added, so the third message of user u has
        // the id "u-m3". The notifications route pages by these ids.
        int idx = user.messages.size() + 1;
        // Each message is stamped with the current time, marked as new and not highlighted.
        user.messages.add(o("_id", user.id() + "-m" + idx, "from", from,
                "res", o("cts", iso(System.currentTimeMillis()), "tgt", tgt, "ttl", ttl, "ctx", o("typ", typ, "data", data)),
                "meta", o("idx", idx, "hl", false, "isNew", true)));
    }

    private static void editBaby(Store.Kid kid, JsonObject body) {
        for (String key : new String[]{"nick", "gender", "ava"}) {
            if (s(body, key) != null) {
                kid.info.addProperty(key, s(body, key));
            }
        }
        // A bd that is absent or 0 keeps the stored birthday. Any other value is passed to iso,
        // which message also uses with milliseconds.
        if (body.has("bd") && body.get("bd").getAsLong() != 0) {
            kid.info.addProperty("bd", iso(body.get("bd").getAsLong()));
        }
        // The check runs after the fields are merged, so a PATCH without nick passes as long as
        // the baby already has one.
        if (s(kid.info, "nick") == null || s(kid.info, "nick").trim().isEmpty()) {
            throw new Fail(400, "请填写宝贝昵称");
        }
    }

    /** The upload host: a multipart form with token, key and file; the file is then served at /<key>. */
    private static Object upload(Call call) {
        String type = call.headers().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Fail(400, "multipart form expected");
        }
        // The text after "boundary=" (9 characters) has its quotes removed and gets "--" in front.
        // For example, boundary="abc" becomes the delimiter "--abc".
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 maps every byte to exactly one character, so the file's bytes come back
        // unchanged through getBytes.
        String form = new String(call.raw, StandardCharsets.ISO_8859_1);
        String token = null;
        String key = null;
        byte[] file = null;
        for (int start = form.indexOf(boundary); start >= 0; ) {
            // A part ends at the CRLF in front of the next delimiter. The closing "--abc--" has no
            // delimiter after it, so the loop stops there.
            int next = form.indexOf("\r\n" + boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            // The +2 skips the CRLF that follows the delimiter. The part's headers end at the
            // first blank line, and its value runs up to the next delimiter.
            String part = form.substring(start + boundary.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (head.contains("name=\"token\"")) {
                    token = value;
                } else if (head.contains("name=\"key\"")) {
                    // The key was read byte by byte, so it is decoded again as UTF-8 to keep
                    // non-ASCII names intact.
                    key = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                } else if (head.contains("name=\"file\"")) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            // This moves past the CRLF so that start points at the next delimiter.
            start = next + 2;
        }
        Store store = call.server.store;
        // remove uses up the token even when the key does not match. The upload succeeds only if
        // the token was issued for this same key.
        if (token == null || key == null || !key.equals(store.uploadTokens.remove(token))) {
            throw new Fail(401, "bad upload token");
        }
        if (file == null) {
            throw new Fail(400, "file missing");
        }
        // Uploading to the same key again replaces the earlier file.
        store.uploads.put(key, file);
        return o("key", key, "hash", StubServer.md5(file));
    }
}
