package com.alvetro.niuwa.logic.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.a_2;
import com.a.a.h;
import com.a.a.j;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.login.UserInfoManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper that forwards app calls to a_2. Each property call builds a fresh h and hands it over
 * immediately, so nothing is batched or buffered in this class.
 */
public class AnalyticsTracker {

    private Context context;

    private final static String TAG = AnalyticsTracker.class.getSimpleName();

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Created on first use. The constructor sets nothing, so init supplies the context and the
     * key.
     */
    public static AnalyticsTracker getInstance() {
        if(instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * SdkConfig.STAT_ENABLED chooses the key. TextUtils.isEmpty is true for both null and "", so a
     * user with no id takes the two-argument form.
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
        if(TextUtils.isEmpty(uid)) {
            a_2.a().b(context, appkey);
        }else {
            a_2.a().b(context, appkey, uid);
        }

        a_2.a().c(SdkConfig.TEST_MODE);
        a_2.a().e(false);

    }

    /**
     * A null or empty id is ignored, so this method cannot clear an id that is already set.
     */
    public void setUserId(String userId) {
        if(!TextUtils.isEmpty(userId)) {
            a_2.a().e(userId);
        }
    }

    // 自定义事件，事件名
    public void trackEvent(String event) {
        a_2.a().a(event);
    }

    // 自定义事件，事件扩展属性
    public void trackEvent(String event, Map<String, Object> properties) {
        sendEvent(event, properties);
    }

    private void sendEvent(String event, Map<String, Object> properties) {
        JSONObject json = toJson(properties);
        a_2.a().a(event, json, true);
    }

    /**
     * A null map gives an empty JSONObject, never null. The try surrounds the whole loop, so the
     * first JSONException (null key, or a NaN or infinite number) ends it and keeps only the
     * entries already put. On Android a null value removes the key rather than storing JSON null.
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
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, Object value) {
        h identify = new h();
        identify.c(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, boolean value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, int value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, long value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, float value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    public void setProperty(String key, double value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
    }

    //数值型用户属性累增计算
    public void increment(String key) {
        h identify = new h();
        identify.c(key, 1);
        a_2.a().a(identify);
    }

    //多条用户属性设置
    public void setProperties(Map<String, String> properties) {
        // A null map still sends one empty h. Otherwise all entries go out in a single call,
        // unlike setProperty, which sends one call per key.
        h identify = new h();
        if(properties != null) {
            Set<Map.Entry<String, String>> set = properties.entrySet();
            for(Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String val = entry.getValue();
                identify.c(key, val);
            }
        }
        a_2.a().a(identify);
    }

    /**
     * The properties go through toJson, so null becomes an empty object, and a bad entry cuts the
     * object short as described there.
     */
    public void trackRevenue(String productId, int quantity, double amount, String currencyType, Map<String, Object> properties) {
        j revenue = new j();
        revenue.a(productId).a(quantity).a(amount).b(currencyType).b(toJson(properties));
        a_2.a().a(revenue);
    }


}
