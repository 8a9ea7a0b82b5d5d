/*
 * Forwards app analytics to the Amplitude client. init picks an app key from SdkConfig and
 * initializes the shared Amplitude instance, with the stored user id if there is one. Every later
 * call logs events, revenue and user properties through that same instance. getInstance creates
 * one AnalyticsTracker lazily, and that object keeps only the Context given to init. Property maps
 * become JSONObjects through toJson, which both trackEvent with properties and trackRevenue use.
 */
package com.alvetro.niuwa.logic.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.login.UserInfoManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper that forwards app calls to Amplitude. Each property call builds a fresh Identify and hands it over
 * immediately, so nothing is batched or buffered in this class.
 */
public class AnalyticsTracker {

    private Context context;

    private final static String TAG = AnalyticsTracker.class.getSimpleName();

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AnalyticsTracker getInstance() {
        if(instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * init is the only method here that initializes the Amplitude client, so it must run before
     * the tracking calls. The app key it uses depends on SdkConfig.STAT_ENABLED.
     */
    public void init(Context context) {
        this.context = context;
        String appkey = null;
        if(SdkConfig.STAT_ENABLED) {
            appkey = "YOUR_APP_KEY";
        }else {
            appkey = "YOUR_ALTERNATE_APP_KEY";
        }
        String uid = UserInfoManager.getInstance().getUserId();
        // A null or empty stored id starts the client without a user id; setUserId can attach one
        // later.
        if(TextUtils.isEmpty(uid)) {
            Amplitude.getInstance().initialize(context, appkey);
        }else {
            Amplitude.getInstance().initialize(context, appkey, uid);
        }

        Amplitude.getInstance().enableLogging(SdkConfig.TEST_MODE);
        // Queued events are not flushed when the client closes.
        Amplitude.getInstance().setFlushEventsOnClose(false);

    }

    public void setUserId(String userId) {
        // Null or empty ids are ignored, so any earlier user id stays in place.
        if(!TextUtils.isEmpty(userId)) {
            Amplitude.getInstance().setUserId(userId);
        }
    }

    // 自定义事件，事件名
    public void trackEvent(String event) {
        Amplitude.getInstance().logEvent(event);
    }

    // 自定义事件，事件扩展属性
    public void trackEvent(String event, Map<String, Object> properties) {
        sendEvent(event, properties);
    }

    private void sendEvent(String event, Map<String, Object> properties) {
        JSONObject json = toJson(properties);
        // The true argument marks the event as out of session, unlike the one-argument trackEvent.
        Amplitude.getInstance().logEvent(event, json, true);
    }

    /**
     * A null map gives an empty object. A JSONException, for example from a NaN or infinite
     * double, ends the loop, so entries not yet reached are dropped and the partly filled object
     * is still returned. A null value removes its key instead of adding it.
     */
    private JSONObject toJson(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        if(properties != null) {
            try {
                Set<Map.Entry<String, Object>> set = properties.entrySet();
                for(Map.Entry<String, Object> entry : set) {
                    String key = entry.getKey();
                    Object val = entry.getValue();
                    json.put(key, val);
                }
            } catch (JSONException e) {
                CrashReporter.logException(e);
            }
        }
        return json;
    }

    //用户属性设置
    public void setProperty(String key, String value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, Object value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, boolean value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, int value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, long value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, float value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    public void setProperty(String key, double value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
    }

    //数值型用户属性累增计算
    public void increment(String key) {
        Identify identify = new Identify();
        // Adds 1 to the numeric user property named by key.
        identify.add(key, 1);
        Amplitude.getInstance().identify(identify);
    }

    //多条用户属性设置
    public void setProperties(Map<String, String> properties) {
        // A null map still sends one empty Identify. Otherwise all entries go out in a single call,
        // unlike setProperty, which sends one call per key.
        Identify identify = new Identify();
        if(properties != null) {
            Set<Map.Entry<String, String>> set = properties.entrySet();
            for(Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String val = entry.getValue();
                // Each entry is recorded with add, not with set as setProperty uses.
                identify.add(key, val);
            }
        }
        Amplitude.getInstance().identify(identify);
    }

    /**
     * amount is the price per unit, and Amplitude multiplies it by quantity, so a quantity of 2 at
     * 9.9 records 19.8. currencyType becomes the revenue type, and a null properties map becomes
     * an empty object.
     */
    public void trackRevenue(String productId, int quantity, double amount, String currencyType, Map<String, Object> properties) {
        Revenue revenue = new Revenue();
        revenue.setProductId(productId).setQuantity(quantity).setPrice(amount).setRevenueType(currencyType).setEventProperties(toJson(properties));
        Amplitude.getInstance().logRevenueV2(revenue);
    }


}
