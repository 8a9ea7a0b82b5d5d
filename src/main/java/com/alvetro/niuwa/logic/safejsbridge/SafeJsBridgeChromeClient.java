/*
 * The constructor scans the class once and builds both the name-to-method map and the script.
 * onProgressChanged loads the script into each page as it passes the threshold. onJsPrompt routes
 * matching prompts to invoke, which converts the JSON arguments and wraps the return value.
 * Methods are keyed by name alone, so for overloads the map keeps whichever one getDeclaredMethods
 * lists last.
 */
package com.alvetro.niuwa.logic.safejsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets a page call the public static methods of a Java class whose first parameter is the
 * WebView, without addJavascriptInterface. Each page gets a script that defines window[name]
 * with one function per method; a call goes through prompt() as JSON {"method", "args"} and
 * onJsPrompt runs the method and answers {"code": 200, "result": ...} (500 on failure), which
 * the function returns.
 */
public class SafeJsBridgeChromeClient extends WebChromeClient {

    private static final int INJECT_PROGRESS = 25;

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<>();
    private final String script;
    private boolean injected;

    public SafeJsBridgeChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        StringBuilder js = new StringBuilder("javascript:(function(){window.").append(injectedName)
                .append("={};");
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Only public static methods whose first parameter is a WebView qualify, because
            // invoke always passes the view as argument 0 with a null receiver.
            if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                    && types.length > 0 && types[0] == WebView.class) {
                methods.put(method.getName(), method);
                // Each stub sends bridge, method and args as JSON through prompt, parses the
                // answer and returns only its result field. A 500 answer therefore returns the
                // error text to the page as if it were a result.
                js.append("window.").append(injectedName).append('.').append(method.getName())
                        .append("=function(){var r=JSON.parse(prompt(JSON.stringify({bridge:'")
                        .append(injectedName).append("',method:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)})));return r.result;};");
            }
        }
        // The javascript: prefix lets loadUrl run the script in the page currently loaded.
        script = js.append("})()").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress below 25 marks a new load and clears injected. The first report at or above 25
        // injects, so each load gets the script once, e.g. 10, 30, 80, 100 injects only at 30.
        if (newProgress < INJECT_PROGRESS) {
            injected = false;
        } else if (!injected) {
            view.loadUrl(script);
            injected = true;
        }
        // super is called on every progress report, after any injection.
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // A JSON prompt naming another bridge, or no bridge, is also left to the default handling.
        if (!injectedName.equals(call.optString("bridge"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // confirm hands the answer string back as the return value of prompt() in the page.
        // Returning true keeps the default dialog from showing.
        result.confirm(invoke(view, call.optString("method"), call.optJSONArray("args")));
        return true;
    }

    /**
     * Runs one bridge call and returns the JSON answer for the page.
     */
    String invoke(WebView view, String name, JSONArray args) {
        JSONObject answer = new JSONObject();
        try {
            Method method = methods.get(name);
            if (method == null) {
                throw new NoSuchMethodException(name);
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // The constructor's filter guarantees at least one parameter of type WebView, so slot
            // 0 always exists and takes the view.
            values[0] = view;
            for (int i = 1; i < types.length; i++) {
                // JSON args are shifted by one against the parameters; opt returns null past the
                // end. For example, (WebView, int, String) called with [5] gets view, 5 and null.
                values[i] = convert(args == null ? null : args.opt(i - 1), types[i]);
            }
            Object value = method.invoke(null, values);
            answer.put("code", 200);
            // A null return leaves result out, so the page stub returns undefined.
            if (value != null) {
                // Strings, numbers and booleans go in as JSON values; any other object is
                // converted through Gson and nested as a JSON object.
                answer.put("result", value instanceof String || value instanceof Number || value instanceof Boolean
                        ? value : new JSONObject(new Gson().toJson(value)));
            }
        } catch (Exception e) {
            try {
                // Every failure becomes code 500 with the exception's toString: an unknown method,
                // a failed argument cast, or an exception thrown inside the method, which
                // reflection wraps.
                answer.put("code", 500).put("result", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        return answer.toString();
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg == null || arg == JSONObject.NULL) {
            // Missing or JSON-null args become false for boolean, 0 for other primitives and null
            // for object types.
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? 0 : null;
        }
        if (type == String.class) {
            return String.valueOf(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Booleans are parsed from their text, so true or "true" give true and anything else,
            // including 1, gives false.
            return Boolean.valueOf(String.valueOf(arg));
        }
        if (type == int.class || type == Integer.class) {
            // Numeric parameters need a JSON number: a string such as "5" throws
            // ClassCastException here, and the call answers 500.
            return ((Number) arg).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) arg).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) arg).doubleValue();
        }
        // Any other parameter type gets the raw JSON value, such as a JSONObject or JSONArray,
        // unchanged.
        return arg;
    }
}
