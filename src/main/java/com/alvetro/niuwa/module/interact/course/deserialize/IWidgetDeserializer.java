/*
 * Builds an InteractLessonTemplate by walking the Gson tree under the top-level "data" object
 * instead of binding it by reflection. deserialize fills the id, the entry widget id and the
 * package list. It then hands the same data object to parseJumpDict and parseWidgetDict, and each
 * of them fills its own map. The collections must exist before either helper runs, because both
 * only put into them.
 */
package com.alvetro.niuwa.module.interact.course.deserialize;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IWidgetDeserializer implements JsonDeserializer<InteractLessonTemplate> {
    private static final String TAG = IWidgetDeserializer.class.getSimpleName();

    @Override
    public InteractLessonTemplate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final InteractLessonTemplate template = new InteractLessonTemplate();
        template.data = new InteractLessonTemplate.InteractData();

        // The input must be an object with a "data" object holding _id, entry, packages, jump_dict
        // and widget_dict. Gson's get returns null for an absent key, so the chained call then
        // throws NullPointerException, not JsonParseException.
        final JsonObject obj = json.getAsJsonObject().get("data").getAsJsonObject();
        template.data._id = obj.get("_id").getAsString();
        template.data.widgetEntryId = obj.get("entry").getAsString();

        template.data.widgetDict = new HashMap();
        template.data.jumpDict = new HashMap();
        template.data.zipUrls = new ArrayList();

        JsonArray packages = obj.get("packages").getAsJsonArray();
        // Package entries are copied in array order, and each must be a JSON string.
        for (int index = 0; index < packages.size(); index++) {
            template.data.zipUrls.add(packages.get(index).getAsString());
        }

        parseJumpDict(obj, template);
        parseWidgetDict(obj, template);

        return template;
    }

    private void parseWidgetDict(JsonObject obj, InteractLessonTemplate template) {
        final JsonObject widgetDictObj = obj.get("widget_dict").getAsJsonObject();
        final Set<Map.Entry<String, JsonElement>> widgetSet = widgetDictObj.entrySet();

        // The map key of each widget_dict entry becomes the widgetDict key, unchanged.
        for (Map.Entry<String, JsonElement> entry : widgetSet) {
            final String key = entry.getKey();
            JsonElement jsonElement = entry.getValue();
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The "type" field picks the concrete class, and a type other than tap, drag or speak
            // is skipped with no entry. For example, {"w1": {"type": "drag", ...}} turns the whole
            // "w1" object back into a string and parses it as a DragWidget stored under "w1".
            final String widgetType = jsonObject.get("type").getAsString();
            switch (widgetType) {
                case "tap":
                    TapWidget tap = JsonHelper.fromJson(jsonObject.toString(), TapWidget.class);
                    template.data.widgetDict.put(key, tap);
                    break;
                case "drag":
                    DragWidget drag = JsonHelper.fromJson(jsonObject.toString(), DragWidget.class);
                    template.data.widgetDict.put(key, drag);
                    break;
                case "speak":
                    SpeakWidget speak = JsonHelper.fromJson(jsonObject.toString(), SpeakWidget.class);
                    template.data.widgetDict.put(key, speak);
                    break;
            }
        }
    }

    private void parseJumpDict(JsonObject obj, InteractLessonTemplate template) {
        JsonObject jumpDictObj = obj.get("jump_dict").getAsJsonObject();
        final Set<Map.Entry<String, JsonElement>> jumpSets = jumpDictObj.entrySet();
        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type, which a
        // plain class literal cannot express.
        final Type type = new TypeToken<HashMap<String, String>>() {}.getType();

        for (Map.Entry<String, JsonElement> entry : jumpSets) {
            final String key = entry.getKey();
            JsonElement jsonElement = entry.getValue();
            // Each jump_dict value must itself be a JSON object. It is parsed into a
            // string-to-string map and stored under the outer key, so entries nest two levels,
            // such as jumpDict["a"]["b"].
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            HashMap<String, String> map = (HashMap<String, String>) JsonHelper.fromJsonWithType(jsonObject.toString(), type);
            template.data.jumpDict.put(key, map);
        }
    }
}
