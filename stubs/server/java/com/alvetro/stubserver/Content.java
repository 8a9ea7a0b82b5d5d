/*
 * Stands in for the app's server: its content (channels, audios, videos, flash cards, stories,
 * levels, units, lessons, items, forum boards, home and discovery entries), read from
 * stubs/server/content.json. Strings that begin with "/" are paths on this server and are made
 * absolute when the file is read.
 */
package com.alvetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.alvetro.stubserver.StubServer.objects;
import static com.alvetro.stubserver.StubServer.s;

final class Content {

    static final String PATH = "stubs/server/content.json";

    final JsonObject root;
    final String base;

    Content(File file, String base) throws IOException {
        this.base = base;
        root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        absolutize(root);
    }

    /** The data file: -Dstubserver.content, else stubs/server/content.json in the working folder or above it. */
    static File locate() throws IOException {
        String set = System.getProperty("stubserver.content");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, PATH);
            if (file.isFile()) {
                return file;
            }
        }
        throw new IOException(PATH + " not found; set -Dstubserver.content");
    }

    private JsonElement absolutize(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolutize(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolutize(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if (text.startsWith("/") && !text.startsWith("//")) {
                return new JsonPrimitive(base + text);
            }
        }
        return element;
    }

    JsonObject obj(String key) {
        return root.getAsJsonObject(key);
    }

    List<JsonObject> list(String key) {
        return objects(root.get(key));
    }

    /** The entry of a list whose idKey field equals id, or null. */
    JsonObject find(String key, String idKey, String id) {
        for (JsonObject item : list(key)) {
            if (id != null && id.equals(s(item, idKey))) {
                return item;
            }
        }
        return null;
    }

    JsonObject byId(String key, String id) {
        return find(key, "_id", id);
    }

    /** Entries of a list whose field equals value. */
    List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : list(key)) {
            if (value != null && value.equals(s(item, field))) {
                result.add(item);
            }
        }
        return result;
    }

    /** A picture on this server, made on request. */
    String img(String name) {
        return base + "/media/img/" + name + ".png";
    }
}
