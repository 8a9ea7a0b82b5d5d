package com.youzan.androidsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Youzan SDK's JSON helper (see YouzanSDK).
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Reads the array under key: strings as they are, objects through clazz's JSONObject
     * constructor. Null when the key holds no array.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(JSONObject object, String key, Class<T> clazz) throws JSONException {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            if (clazz == String.class) {
                list.add((T) array.optString(i));
            } else {
                try {
                    list.add(clazz.getConstructor(JSONObject.class).newInstance(array.optJSONObject(i)));
                } catch (ReflectiveOperationException e) {
                    throw new JSONException("cannot read " + clazz.getName() + ": " + e);
                }
            }
        }
        return list;
    }
}
