/*
 * Converts between JSON text and Java objects with Gson, building a fresh Gson through createGson
 * on every call so every conversion uses the same field-name mapping. fromJson goes through
 * fromJsonReader, which reports any failure to CrashReporter and returns null. toJson,
 * fromJsonToMap and fromJsonWithType catch nothing, so their Gson exceptions reach the caller.
 */
package com.alvetro.niuwa.logic.network;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonHelper <T> {
    private static final String TAG = JsonHelper.class.getSimpleName();

    /**
     * Any exception from Gson, such as malformed JSON or a type mismatch, is reported and becomes
     * a null result, so callers must check for null.
     */
    private static <T> T fromJsonReader(JsonReader reader, Class<T> classOfT) {
        Gson gson = createGson();
        T result;
        try {
            result = gson.fromJson(reader, classOfT);
        } catch (Exception e) {
            result = null;
            CrashReporter.logException(e);
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        JsonReader reader = new JsonReader(new StringReader(json));
        return fromJsonReader(reader, classOfT);
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .setFieldNamingStrategy(new JsonHelper.FieldNameTranslator())
                .create();
    }

    public static String toJson(Object obj) {
        Gson gson = createGson();
        return gson.toJson(obj);
    }

    /**
     * Under Gson's default handling of Object values, JSON numbers come back as Double, so {"n":1}
     * yields the value 1.0.
     */
    public static Map<String, Object> fromJsonToMap(String json) {
        Gson gson = createGson();
        Type stringObjectMap = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.fromJson(json, stringObjectMap);
    }

    public static <T> T fromJsonWithType(String json, Type rspType) {
        Gson gson = createGson();
        return gson.fromJson(json, rspType);
    }


    /**
     * Stores the raw JSON under the key JSON_STR before logging, so the crash report carries the
     * text that failed to parse.
     */
    private static void logJsonError(String jsonStr, Exception e) {
        CrashReporter.setString("JSON_STR", jsonStr);
        CrashReporter.logException(e);
    }

    /**
     * Gson applies this when reading and when writing, so a field named isNew is written to and
     * read from the key new; any other name passes through unchanged.
     */
    private static class FieldNameTranslator implements FieldNamingStrategy {
        @Override
        public String translateName(Field field) {
            String name = field.getName();
            // map field names that cannot be JSON keys in Java to their JSON keys
            if ("isNew".equals(name)){
                name = "new";
            } else if ("audios_target".equals(name)){
                name = "audios-target";
            } else if ("videos_target".equals(name)) {
                name = "videos-target";
            } else if ("default_board".equals(name)){
                name = "default";
            }
            return name;
        }
    }


}
