/*
 * Converts between JSON and Java objects with Gson. Each call builds a fresh Gson whose naming
 * strategy maps four Java field names to JSON keys that are not valid Java identifiers. The
 * Class-based parseJson returns null on a parse failure, while the map conversions and
 * generateJsonFromObj let Gson's exceptions reach the caller.
 */
package com.yanzhenjie.andserver.util;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.alvetro.logging.AppLog;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonParseEngine<T> {
	private static final String TAG = JsonParseEngine.class.getSimpleName();


	public static <T> T parseJson(String jsonStr, Class<T> type) {
		JsonReader reader = new JsonReader(new StringReader(jsonStr));
		return parseJson(reader, type);
	}

	/**
	 * deserialize from json to customized object
	 *
	 * @param type   the target class, passed to avoid the type erasure problem
	 * @return resultInfo if success, null if failed
	 */
	private static <T> T parseJson(JsonReader reader, Class<T> type) {
		Gson gson = getGsonInstance();
		T resultInfo = null;
		try {
			// Any exception, including malformed JSON or a type mismatch, leaves resultInfo null,
			// so the caller cannot tell a failure from a JSON null.
			resultInfo = gson.fromJson(reader, type);
		} catch (Exception e) {
		}

		return resultInfo;
	}

	/**
	 * A new instance per call means no Gson state is shared between calls or threads.
	 */
	private static Gson getGsonInstance() {
		Gson gson = new GsonBuilder()
				.setFieldNamingStrategy(new SpecifyFieldReplaceStrategy())
				.create();
		return gson;
	}

	public static String generateJsonFromObj(Object object) {
		Gson gson = getGsonInstance();
		String json = gson.toJson(object);
		return json;
	}

	/**
	 * 将json 转成Map 对象
	 */
	public static Map<String, Object> convertJsonToMap(String json) {
		Gson gson = getGsonInstance();
		java.lang.reflect.Type type = new TypeToken<Map<String, Object>>(){}.getType();
		// With Object as the value type, Gson yields nested maps and lists for objects and arrays,
		// and Double for every JSON number, so 3 comes back as 3.0.
		Map<String, Object> retMap = gson.fromJson(json, type);
		return retMap;
	}

	/**
	 * 将json字符串转成其他map对象类型
	 */
	public static <T> T converJsonToMaps(String json, java.lang.reflect.Type type) {
		Gson gson = getGsonInstance();
		return gson.fromJson(json, type);
	}

	private static void logError(String jsonStr, Exception e) {
		AppLog.errorWithThrowable(TAG, "Error ... ", e);
	}

    private static class SpecifyFieldReplaceStrategy implements FieldNamingStrategy {

        @Override
        public String translateName(Field f) {
            // Applies in both directions: field isNew reads and writes key "new", audios_target
            // "audios-target", videos_target "videos-target", default_board "default"; every other
            // field keeps its Java name.
            return "isNew".equals(f.getName()) ? "new" : ("audios_target".equals(f.getName()) ? "audios-target" :
                    ("videos_target".equals(f.getName()) ? "videos-target" : ("default_board".equals(f.getName()) ?
                            "default" : f.getName()
                    )));
        }
    }
}
