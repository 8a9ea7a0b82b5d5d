/*
 * Gathers SDK settings through the fluent Builder and copies them into an AdhocConfig. build()
 * rejects a missing context or app key. The static init then pushes each setting into shared SDK
 * state: the tracker's static context and app key, the network and crash reporters, the client id
 * and custom-field stores, and the session manager. Call init with a built config before any code
 * that reads AdhocTracker.sAdhocContext or AdhocTracker.APPKEY.
 */
package com.fentenor.config;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ClientIdProvider;
import com.fentenor.CustomFieldStore;
import com.fentenor.CrashReporter;
import com.fentenor.SessionManager2;
import com.fentenor.DebugMode;
import com.fentenor.NetworkReporter;

import java.util.HashMap;

@SuppressWarnings("unused")
public class AdhocConfig {

    private boolean mDebug;
    private String mClientId;
    private boolean mSessionReport;
    private boolean mDurationReport;
    private long mSesionIntervalTime;
    private boolean mCrashReport;
    private boolean mWifiReport;
    private HashMap<String, String> customProperties;
    private Context context;
    private String appKey;

    /**
     * Keeps the application context instead of the caller's, which may be an Activity. The custom
     * map is the Builder's own instance, not a copy, so later addCustom calls on the same Builder
     * also change this config.
     */
    private AdhocConfig(Builder builder) {
        context = builder.mContext.getApplicationContext();
        appKey = builder.mAppKey;
        customProperties = builder.mCustom;
        mClientId = builder.mClientId;
        mCrashReport = builder.mCrashReport;
        mDurationReport = builder.mDurationReport;
        mSesionIntervalTime = builder.mSesionIntervalTime;
        mSessionReport = builder.mSessionReport;
        mWifiReport = builder.mWifiReport;
        mDebug = builder.mDebug;
    }

    /**
     * A null config fails fast, before any shared state is touched.
     */
    public static void init(AdhocConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }
        // These two assignments must come first: the client id and custom-field stores below are
        // given AdhocTracker.sAdhocContext, so they receive this config's application context.
        AdhocTracker.sAdhocContext = config.getContext();
        AdhocTracker.APPKEY = config.getAppKey();

        // 初始化网络information
        NetworkReporter.a(config.isWifiReport());
        // 初始化crash information
        CrashReporter.a().a(config.isCrashReport());
        // 初始化clientId information
        ClientIdProvider.a(AdhocTracker.sAdhocContext).a(config.getClientId());
        // Never null when the config comes from the Builder; it is an empty map if addCustom was
        // never called.
        CustomFieldStore.a(AdhocTracker.sAdhocContext).a(config.getCustomProperties());
        // 初始化duration information
        SessionManager2.a().a(config.isDurationReport());
        // 初始化session information
        SessionManager2.a().b(config.isSessionReport());
        // The interval is passed even when it is 0, the Builder default, and it is set before d()
        // is called on the same session manager.
        SessionManager2.a().a(config.getSessionIntervalTime());
        SessionManager2.a().d();

        // Debug mode is applied last, after every reporter has been configured.
        DebugMode.a(config.isDebug());

    }

    public Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getClientId() {
        return mClientId;
    }

    private HashMap<String, String> getCustomProperties() {
        return customProperties;
    }

    private boolean isCrashReport() {
        return mCrashReport;
    }

    private boolean isWifiReport() {
        return mWifiReport;
    }

    private boolean isSessionReport() {
        return mSessionReport;
    }

    private boolean isDurationReport() {
        return mDurationReport;
    }

    private boolean isDebug() {
        return mDebug;
    }

    private long getSessionIntervalTime() {
        return mSesionIntervalTime;
    }

    /**
     * The builder.
     */
    public static class Builder {

        /**
         * Every report flag below starts false and can only be switched on, through its matching
         * report method; none of them can be switched back off.
         */
        private Context mContext;

        private String mAppKey;

        private String mClientId;

        private boolean mCrashReport;

        private boolean mWifiReport;

        private boolean mSessionReport;

        private boolean mDurationReport;

        /**
         * Stays 0 unless intervalSessionDuration receives a positive value.
         */
        private long mSesionIntervalTime;

        private boolean mDebug;

        /**
         * Starts empty; with a duplicate key, the later addCustom value replaces the earlier one.
         */
        private HashMap<String, String> mCustom = new HashMap<>();


        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public Builder addCustom(String key, String val) {
            mCustom.put(key, val);
            return this;
        }

        public Builder clientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        public Builder reportCrash() {
            mCrashReport = true;
            return this;
        }

        public Builder reportWifi() {
            mWifiReport = true;
            return this;
        }

        public Builder reportSession() {
            mSessionReport = true;
            return this;
        }

        public Builder reportDuration() {
            mDurationReport = true;
            return this;
        }

        /**
         * Unlike the report methods, this one can set the flag either way.
         */
        public Builder enableDebugAssist(boolean debug) {

            mDebug = debug;
            return this;
        }

        /**
         * Non-positive values are ignored: intervalSessionDuration(30000) followed by
         * intervalSessionDuration(0) keeps 30000.
         */
        public Builder intervalSessionDuration(long sessionInterval) {
            if (sessionInterval > 0) {
                mSesionIntervalTime = sessionInterval;
            }

            return this;
        }

        /**
         * TextUtils.isEmpty rejects a null app key as well as a blank one; each build creates a
         * new config, but every config built from this Builder shares the same custom map.
         */
        public AdhocConfig build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Context must be not empty!");
            }
            if (TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Appkey must be not empty.");
            }

            return new AdhocConfig(this);
        }
    }
}
