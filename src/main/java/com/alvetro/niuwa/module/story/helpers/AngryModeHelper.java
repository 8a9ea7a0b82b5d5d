/*
 * Watches the accelerometer and proximity sensor for the main activity and opens a debug dialog on
 * any of three triggers: a sustained shake, the phone lying face down for over a second, or a
 * covered proximity sensor. The dialog is an expandable list built by AngryModeListAdapter from
 * ANGRY_MODE_TABS, and for each inflated section the adapter calls configureAngryModeTab. That
 * call walks the view tree, fills text views from a view-ID-to-string map built by
 * updateDictionary, routes button clicks to onClick and binds checkboxes to stored preferences.
 * Sensor monitoring stops while the dialog is open and restarts, re-reading which triggers are
 * enabled, when it is continued or cancelled. Buttons refresh the figures, change the publishing
 * filters, clear the asset cache, kill the process, or flip the stored PROD/DEV mode and restart
 * the app.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Process;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DialogUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;
import com.alvetro.niuwa.module.story.data.DeviceIdentityManager;
import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.SessionManager;
import com.alvetro.niuwa.module.story.data.cache.CacheStatistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/*
 * Angry mode helper.
 */
public class AngryModeHelper implements SensorEventListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * How long the phone must stay face down before the dialog opens. onSensorChanged converts it
     * to nanoseconds to match sensor timestamps.
     */
    private static final int ORIENTATION_DELAY_SECONDS = 1;
    /**
     * Size of the ring buffer of squared accelerations that the shake test averages over.
     */
    private static final int RECENT_FORCES_COUNT = 10;

    private static final boolean DEFAULT_ORIENTATION_ENABLED = true;
    private static final boolean DEFAULT_SHAKE_ENABLED = true;
    private static final boolean DEFAULT_PROXIMITY_ENABLED = false;
    private static final boolean DEFAULT_MENU_ENABLED = true;

    // Resource IDs -> preference
    static SparseArray<Pair<String, Boolean>> CHECKBOXES = new SparseArray<Pair<String, Boolean>>();

    static {
        // Short preference keys
        CHECKBOXES.put(R.id.checkbox_orientation, new Pair<String, Boolean>("Xn", DEFAULT_ORIENTATION_ENABLED));
        CHECKBOXES.put(R.id.checkbox_shake, new Pair<String, Boolean>("lO", DEFAULT_SHAKE_ENABLED));
        CHECKBOXES.put(R.id.checkbox_proximity, new Pair<String, Boolean>("PP", DEFAULT_PROXIMITY_ENABLED));
        CHECKBOXES.put(R.id.checkbox_touch_menu, new Pair<String, Boolean>("aD", DEFAULT_MENU_ENABLED));
    }

    // Reference to the activity to listen for
    private final MainActivity mActivity;

    // The shared sensor manager, accelerometer and proximity sensor (if available)
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mProximitySensor;

    // Timestamp to monitor the delayed orientation change
    private long mLastNotFacingDown;

    // Squared magnitudes of the most recent accelerations
    private float[] mRecentForces = new float[RECENT_FORCES_COUNT];
    private int mRecentForcesPtr = 0;
    private boolean mOrientationEnabled,
            mShakeEnabled,
            mSwitchEvnShow;//是否显示dialog，

    // Is angry mode enabled
    private boolean mAngryMode = false;

    // List view to render in angry mode
    private ExpandableListView mListView;

    // Debug values keyed by view ID
    private SparseArray<String> mDictionary;

    // Status titles
    private String[] PROXIMITY_TITLES = new String[]{
            "Did it get dark?",
            "Your hand is on my face",
            "These are not the droids you are looking for",
    };

    private String[] ACCELEROMETER_TITLES = new String[]{
            "Hold on tight now",
            "Shaken, not stirred",
            "Like a polaroid picture",
    };

    private String[] ORIENTATION_TITLES = new String[]{
            "That's a nice floor",
            "Is there something on my back?",
            "FYI, not a coaster",
    };

    private Dialog switchEnvDialog;//用于PROD和DEV切换的dialog

    /**
     * Constructor.
     *
     * @param activity Reference to the triggering activity.
     */
    public AngryModeHelper(MainActivity activity) {
        // getDefaultSensor returns null when the device lacks that sensor type, so either sensor
        // field may be null.
        this.mActivity = activity;
        this.mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Starts monitoring shake, proximity and orientation changes.
     */
    public void startMonitoring() {
        // The keys read here must match the keys in CHECKBOXES. onCheckedChanged writes through
        // that table, and this method reads the literals, so the two must be renamed together.
        SharedPreferences prefs = getSharedPreferences();
        boolean proximity_enabled = prefs.getBoolean("PP", DEFAULT_PROXIMITY_ENABLED);
        this.mShakeEnabled = prefs.getBoolean("lO", DEFAULT_SHAKE_ENABLED);
        this.mOrientationEnabled = prefs.getBoolean("Xn", DEFAULT_ORIENTATION_ENABLED);

        // Initialise and install listeners
        if (mShakeEnabled || mOrientationEnabled) {
            // 100000 is the sampling period in microseconds, which asks for about ten readings a
            // second. At that rate the ten-slot force buffer covers roughly one second.
            mSensorManager.registerListener(this, mAccelerometer, 100000);
            // Clearing old forces means a shake recorded before the dialog opened cannot trigger
            // the dialog again as soon as monitoring resumes.
            Arrays.fill(mRecentForces, 0);
            // With MAX_VALUE, timestamp minus this value is negative, so a face-down reading
            // cannot trigger until at least one not-face-down reading has set a real timestamp.
            mLastNotFacingDown = Long.MAX_VALUE;
        }
        if (proximity_enabled) {
            mSensorManager.registerListener(this, mProximitySensor, 100000);
        }
    }

    /**
     * Stops all monitoring.
     */
    public void stopMonitoring() {
        // Unregisters this listener from every sensor at once, both the accelerometer and the
        // proximity sensor.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Handles sensor changes.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events that arrive while the dialog is open are ignored. This covers the gap between
        // enterAngryMode setting the flag and stopMonitoring unregistering the listener.
        if (!mAngryMode) {
            if (sensorEvent.sensor == mAccelerometer) {
                float[] values = sensorEvent.values;

                // Test for shakes
                if (mShakeEnabled) {
                    // Squared magnitude, with no square root. At rest this is about 9.81² ≈ 96,
                    // from gravity alone.
                    float force = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
                    mRecentForcesPtr++;
                    // The pointer advances before the write, so after a reset the first sample
                    // lands in slot 1. The modulo wraps it back from 10 to 0.
                    mRecentForcesPtr %= RECENT_FORCES_COUNT;
                    mRecentForces[mRecentForcesPtr] = force;
                    float total_force = 0f;
                    for (int i = 0; i < RECENT_FORCES_COUNT; i++) {
                        total_force += mRecentForces[i];
                    }
                    // The average always divides by all ten slots, including zeroed ones. For
                    // example, right after a reset, three samples of 900 give 2700 / 10 = 270,
                    // which exceeds 250 and triggers.
                    float av_force = total_force / RECENT_FORCES_COUNT;

                    // A threshold of 250 on squared force is an average magnitude above about 15.8
                    // m/s², well beyond gravity's 96.
                    if (av_force > 250) {
                        enterAngryMode(chooseRandom(ACCELEROMETER_TITLES));
                        // Returns so the orientation test cannot call enterAngryMode a second time
                        // for the same event.
                        return;
                    }
                }

                // Test for orientation
                if (mOrientationEnabled) {
                    // Face down means x and y are both within ±2 and z is below -8. Gravity then
                    // points out of the screen side, whereas lying face up gives z ≈ +9.8.
                    boolean face_down = Math.abs(values[0]) < 2 && Math.abs(values[1]) < 2 && values[2] < -8;
                    if (!face_down) {
                        // Only readings that are not face down move this timestamp, so it marks
                        // the last moment the phone was not face down.
                        mLastNotFacingDown = sensorEvent.timestamp;
                    } else {
                        // Timestamps are in nanoseconds. For example, a last non-face-down reading
                        // at 5.0e9 and a face-down reading at 6.2e9 differ by 1.2e9, which exceeds
                        // 1e9, so the dialog opens.
                        boolean face_down_for_long_enough = sensorEvent.timestamp - mLastNotFacingDown > 1000000000L * ORIENTATION_DELAY_SECONDS;
                        if (face_down_for_long_enough) {
                            enterAngryMode(chooseRandom(ORIENTATION_TITLES));
                        }
                    }
                }
            } else if (sensorEvent.sensor == mProximitySensor) {
                // The dialog opens when the reported distance is 0 or less, meaning something is
                // at the sensor.
                if (sensorEvent.values[0] <= 0) {
                    enterAngryMode(chooseRandom(PROXIMITY_TITLES));
                }
            }
        }
    }

    /**
     * Chooses a random string from the supplied array.
     *
     * @param titles The array to choose a random string from.
     * @return The randomly selected string.
     */
    private String chooseRandom(String[] titles) {
        // nextInt throws IllegalArgumentException for an empty array, so every title array must
        // hold at least one entry.
        int idx = new Random().nextInt(titles.length);
        return titles[idx];
    }

    /**
     * Handles accuracy changes in the accelerometer or proximity sensor. Not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Updates the map of debug values.
     */
    private void updateDictionary() {
        // Start a fresh dictionary
        SparseArray<String> d = new SparseArray<String>();

        // Every figure below comes from application-wide managers reached through MyApplication,
        // so the activity's application must be that class.
        MyApplication app = (MyApplication) mActivity.getApplication();
        SupportHelper supportHelper = app.getSupportHelper();
        // Environment mode
        int current_mode = PrefsUtils.getInt("D_M", 0);
        // Stays empty for any stored mode other than 0 or 1.
        String tips = "";
        switch (current_mode) {
            case 0:
                tips = "PROD";
                break;
            case 1:
                tips = "DEV";
                break;
        }
        d.put(R.id.debug_mode_tv, tips);

        // Memory statistics
        long max_heap = Runtime.getRuntime().maxMemory();
        long current_heap = Runtime.getRuntime().totalMemory();
        long free_heap = Runtime.getRuntime().freeMemory();
        // Used heap is the allocated heap minus its free part. Other allocations is then that used
        // total minus the image cache's in-memory size.
        long actual_used = current_heap - free_heap;
        long image_cache_size = app.getVolleyManager().getInMemoryImageCacheSize();
        long other_allocations = actual_used - image_cache_size;
        // Every percentage is taken against the maximum heap, not the current heap. For example,
        // with a 256 MB max, 128 MB current and 32 MB free, used is 96 MB, giving 0.375.
        double current_heap_percent = (double) current_heap / (double) max_heap;
        double free_heap_percent = (double) free_heap / (double) max_heap;
        double actual_used_percent = (double) actual_used / (double) max_heap;
        double image_cache_size_percent = (double) image_cache_size / (double) max_heap;
        double other_allocations_percent = (double) other_allocations / (double) max_heap;
        d.put(R.id.memory_max_heap, FormattingHelper.formatBytesAsMegabytes(max_heap));
        d.put(R.id.memory_current_heap, FormattingHelper.formatBytesAsMegabytes(current_heap));
        d.put(R.id.memory_free_heap, FormattingHelper.formatBytesAsMegabytes(free_heap));
        d.put(R.id.memory_actual_used, FormattingHelper.formatBytesAsMegabytes(actual_used));
        d.put(R.id.memory_image_cache, FormattingHelper.formatBytesAsMegabytes(image_cache_size));
        d.put(R.id.memory_other_allocations, FormattingHelper.formatBytesAsMegabytes(other_allocations));
        d.put(R.id.memory_current_heap_percent, FormattingHelper.formatPercentageInBrackets(current_heap_percent));
        d.put(R.id.memory_free_heap_percent, FormattingHelper.formatPercentageInBrackets(free_heap_percent));
        d.put(R.id.memory_actual_used_percent, FormattingHelper.formatPercentageInBrackets(actual_used_percent));
        d.put(R.id.memory_image_cache_percent, FormattingHelper.formatPercentageInBrackets(image_cache_size_percent));
        d.put(R.id.memory_other_allocations_percent, FormattingHelper.formatPercentageInBrackets(other_allocations_percent));

        // Usage statistics
        d.put(R.id.session_sessions, String.format("%d (%d today)", 0, 0));
        // The sessions, books-opened and midpoints rows are always formatted from zeros, so they
        // show "0 (0 today)".
        d.put(R.id.session_books_opened, String.format("%d (%d today)", 0, 0));
        d.put(R.id.session_midpoints, String.format("%d (%d today)", 0, 0));
        d.put(R.id.session_onces, Integer.toString(app.getOnceManager().countOnces()));
        d.put(R.id.session_app_installed, FormattingHelper.formatDateAsYMDHM(app.getInstallDate()));

        // Support
        d.put(R.id.support_string, supportHelper.getSupportString());

        AuthenticationManager authenticationManager = app.getAuthenticationManager();
        // An unauthenticated user gets placeholder text instead of a token and user ID.
        if (!authenticationManager.isAuthenticated()) {
            d.put(R.id.authentication_token, "-");
            d.put(R.id.authentication_user_id, "NOT AUTHENTICATED");
        } else {
            d.put(R.id.authentication_token, authenticationManager.getAuthToken());
            d.put(R.id.authentication_user_id, authenticationManager.getUserId());
        }
        DeviceIdentityManager deviceIdentityManager = app.getDeviceIdentityManager();
        d.put(R.id.authentication_device_id, DeviceIdentityManager.getDeviceId());
        AuthenticationManager.Credentials userCredentials = authenticationManager.getUserCredentials();
        // Null credentials are shown as "[anonymous]". Otherwise the email from the credentials is
        // shown.
        d.put(R.id.authentication_credentials, userCredentials == null ? "[anonymous]" : userCredentials.email);

        // Publishing
        d.put(R.id.publishing_show_published, PublishingHelper.sShowPublished ? "Yes" : "No");
        // These two static flags are the ones the publishing buttons in onClick set.
        d.put(R.id.publishing_show_unpublished, PublishingHelper.sShowUnpublished ? "Yes" : "No");

        // Live data
        final LiveDataManager.Statistics liveStats = app.getLiveDataManager().getStatistics();
        d.put(R.id.live_data_total, Integer.toString(liveStats.operations));
        d.put(R.id.live_data_expired, Integer.toString(liveStats.operations_expired));
        d.put(R.id.live_data_failed, Integer.toString(liveStats.operations_failed));
        d.put(R.id.live_data_loading, Integer.toString(liveStats.operations_loading));
        // Each live-data count is copied from one statistics snapshot, so all five come from the
        // same moment.
        d.put(R.id.live_data_success, Integer.toString(liveStats.operations_success));

        // Caches
        final CacheStatistics thumbnailCacheStatistics = app.getVolleyManager().getInMemoryImageCacheStatistics();
        final CacheStatistics assetCacheStatistics = app.getAssetCache().getStatistics();
        final CacheStatistics offlineCacheStatistics = app.getAssetStore().getStatistics();
        final CacheStatistics preloadLibraryCacheStatistics = app.getPreloadLibrary().getStatistics();
        // Each cache fills four rows: object count, maximum size, current size, and current size
        // as a fraction of the maximum.
        updateDictionaryWithCacheStatistics(d, R.id.caches_thumbnail_object_count, R.id.caches_thumbnail_max, R.id.caches_thumbnail_current, R.id.caches_thumbnail_current_percent, thumbnailCacheStatistics);
        updateDictionaryWithCacheStatistics(d, R.id.caches_asset_object_count, R.id.caches_asset_max, R.id.caches_asset_current, R.id.caches_asset_current_percent, assetCacheStatistics);
        updateDictionaryWithCacheStatistics(d, R.id.caches_offline_object_count, R.id.caches_offline_max, R.id.caches_offline_current, R.id.caches_offline_current_percent, offlineCacheStatistics);
        updateDictionaryWithCacheStatistics(d, R.id.caches_preload_object_count, R.id.caches_preload_max, R.id.caches_preload_current, R.id.caches_preload_current_percent, preloadLibraryCacheStatistics);

        // Store the dictionary
        mDictionary = d;
    }

    /**
     * Updates cached strings for a set of cache statistics.
     *
     * @param d                   The dictionary to insert the objects to.
     * @param countId             The ID of the object count TextView.
     * @param maxSizeId           The ID of the maximum size TextView.
     * @param sizeId              The ID of the current size TextView.
     * @param sizePercentageId    The ID of the percentage of total TextView.
     * @param cacheStatistics     The cache statistics.
     */
    private void updateDictionaryWithCacheStatistics(SparseArray<String> d, int countId, int maxSizeId, int sizeId, int sizePercentageId, CacheStatistics cacheStatistics) {
        long current_size = cacheStatistics.getSize();
        long max_size = cacheStatistics.getMaxSize();
        d.put(countId, Integer.toString(cacheStatistics.getObjectCount()));
        d.put(maxSizeId, FormattingHelper.formatBytesAsMegabytes(max_size));
        d.put(sizeId, FormattingHelper.formatBytesAsMegabytes(current_size));
        // This uses double division, so a maximum size of 0 yields NaN or Infinity instead of
        // throwing.
        d.put(sizePercentageId, FormattingHelper.formatPercentageInBrackets((double) current_size / (double) max_size));
    }

    /**
     * Enters angry mode, showing a simple dialog with tabs.
     *
     * @param title Title to render.
     */
    public void enterAngryMode(String title) {
        // The flag is set first so sensor events arriving before stopMonitoring below are ignored.
        mAngryMode = true;
        // The dictionary must exist before the adapter inflates any section, because
        // configureViewRecursively reads mDictionary.
        updateDictionary();
        // Init expandable list view
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = new ExpandableListView(mActivity);
        // The adapter inflates one child layout per entry of ANGRY_MODE_TABS and passes each one
        // back to configureAngryModeTab.
        mListView.setAdapter(new AngryModeListAdapter(layoutInflater, this));

        // Shows the dialog
        final AlertDialog d = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(mListView)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Continue and cancel both lead to exitAngryMode, so monitoring resumes
                        // however the dialog is closed, except through Kill App.
                        exitAngryMode();
                    }
                })
                .setNeutralButton("\u21bb", null)
                .setNegativeButton("Kill App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Ends the process at once without resuming monitoring.
                        Process.killProcess(Process.myPid());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        exitAngryMode();
                    }
                })
                .create();
        // Super-gross: Patch in the on-click listener so that it doesn't close the dialog.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons only exist once it is shown, which is why the listener is
                // replaced inside onShow.
                Button b = d.getButton(DialogInterface.BUTTON_NEUTRAL);
                assert b != null;
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refresh();
                    }
                });
            }
        });
        d.show();
        // Unregistering happens after show, and mAngryMode already blocks any events that arrive
        // in between.
        stopMonitoring();
    }

    /**
     * Handles exit of angry mode.
     */
    private void exitAngryMode() {
        mAngryMode = false;
        // startMonitoring re-reads the preferences, so checkbox changes made in the dialog take
        // effect here.
        startMonitoring();
    }

    /**
     * Configures an angry mode tab.
     *
     * @param view The tab to configure.
     */
    public void configureAngryModeTab(View view) {
        // Called by AngryModeListAdapter for each section layout it inflates, and with the whole
        // list again from refresh.
        configureViewRecursively(view);
    }

    /**
     * Configures a view recursively.
     *
     * @param view The view to recurse into and configure.
     */
    private void configureViewRecursively(View view) {
        // If the view is textual, set its text from the dictionary
        if (view instanceof TextView && mDictionary.get(view.getId()) != null) {
            ((TextView) view).setText(mDictionary.get(view.getId()));
        }

        // If the view is a button, route its clicks to this helper
        if (view instanceof Button) {
            // CheckBox is itself a Button, so checkboxes also receive this listener. Any view
            // whose ID matches no case in onClick does nothing there.
            view.setOnClickListener(this);
        }

        // In the case of checkboxes, configure them
        if (view instanceof CheckBox) {
            configureCheckBox((CheckBox) view);
        }

        // Recursively scan child views
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                configureViewRecursively(c);
            }
        }
    }

    /**
     * Configures a checkbox for the appropriate value.
     *
     * @param checkBox The checkbox to configure.
     */
    private void configureCheckBox(CheckBox checkBox) {
        SharedPreferences prefs = getSharedPreferences();
        Pair<String, Boolean> p = CHECKBOXES.get(checkBox.getId());
        if (p != null) {
            String key = p.first;
            boolean value_if_not_found = p.second;
            boolean current_value = prefs.getBoolean(key, value_if_not_found);
            checkBox.setChecked(current_value);
            checkBox.setOnCheckedChangeListener(this);
        } else {
            // Every CheckBox in a section layout must have an entry in CHECKBOXES, or configuring
            // that section throws.
            throw new RuntimeException("Unrecognised checkbox: " + checkBox.getId());
        }
    }

    /**
     * Returns the shared preferences.
     *
     * @return The session store preferences.
     */
    private SharedPreferences getSharedPreferences() {
        // This is the same store that startMonitoring reads and onCheckedChanged writes.
        return SessionManager.getStore(mActivity.getApplication());
    }

    /**
     * Handles clicks received through angry mode buttons.
     *
     * @param view The button that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_session_reset_reads:
                // "Reset reads" only reloads the displayed figures.
                refresh();
                break;
            case R.id.button_session_reset_and_kill:
                Process.killProcess(Process.myPid());
                break;
            case R.id.button_session_reset_sessions_and_onces:
                ((MyApplication) mActivity.getApplication()).getOnceManager().resetOnces();
                // Onces are reset before the process is killed, so the reset is made before the
                // process ends.
                Process.killProcess(Process.myPid());
                refresh();
                break;
            case R.id.button_publishing_all_books:
                // These static flags are shared with PublishingHelper, and refresh shows their new
                // values in the Publishing section.
                PublishingHelper.sShowUnpublished = true;
                PublishingHelper.sShowPublished = true;
                refresh();
                break;
            case R.id.button_publishing_published_only:
                PublishingHelper.sShowUnpublished = false;
                PublishingHelper.sShowPublished = true;
                refresh();
                break;
            case R.id.button_publishing_unpublished_only:
                PublishingHelper.sShowUnpublished = true;
                PublishingHelper.sShowPublished = false;
                refresh();
                break;
            case R.id.button_caches_clear_asset_cache:
                try {
                    ((MyApplication) mActivity.getApplication()).getAssetCache().purge();
                } catch (IOException e) {
                    // A failed purge is only logged, and the figures still refresh.
                    e.printStackTrace();
                }
                refresh();
                break;
            case R.id.switch_app_env://切换环境
                showEnvSwitchDlg();
                break;
        }
    }

    /**
     * 显示环境切换Dlg
     */
    private void showEnvSwitchDlg() {
        // This guard stops a second confirm dialog from opening while one is already up. It is
        // cleared on confirm or cancel and set once the dialog is shown.
        if (!mSwitchEvnShow) {
            int current_mode = PrefsUtils.getInt("D_M", 0);
            // The string resource is a format filled with the target mode's name: a current mode
            // of 0 offers DEV, and 1 offers PROD.
            String tips = mActivity.getResources().getString(R.string.change_environment);
            switch (current_mode) {
                case 0:
                    tips = String.format(tips, "DEV");
                    break;
                case 1:
                    tips = String.format(tips, "PROD");
                    break;
            }
            DialogUtils.ConfirmListener dInterface = new DialogUtils.ConfirmListener() {

                @Override
                public void onConfirm() {
                    mSwitchEvnShow = false;
                    int mode = 0;
                    // Flips 0 to 1 and 1 to 0. Any other stored value falls back to 0.
                    switch (current_mode) {
                        case 0:
                            mode = 1;
                            break;
                        case 1:
                            mode = 0;
                            break;
                    }
                    // The new mode is stored, and a logged-in user logged out, before restartApp
                    // kills the process.
                    PrefsUtils.putIntSync("D_M", mode);
                    if (UserInfoManager.getInstance().isLoggedIn()) {
                        UserInfoManager.getInstance().logout(AppContext.getContext());
                    }
                    AngryModeHelper.this.restartApp();
                }

                @Override
                public void onCancel() {
                    mSwitchEvnShow = false;
                }
            };
            if (switchEnvDialog != null && !switchEnvDialog.isShowing()) {
                if (switchEnvDialog != null) {
                    switchEnvDialog.dismiss();
                }
            }
            Dialog switchEnvDialog = DialogUtils.showConfirmDialogMixed(mActivity, tips, R.string.confirm, R.string.cancel, dInterface);
            switchEnvDialog.show();
            mSwitchEvnShow = true;
        }
    }

    /**
     * 重启应用使得环境设置生效
     */
    private void restartApp() {
        final Intent mStartActivity = new Intent(mActivity, MainActivity.class);

        final int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code and
        // target.
        final PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it fires 100 ms later, after killProcess below, and
        // launches MainActivity in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        Process.killProcess(Process.myPid());
    }

    /**
     * Handles check changes on CheckBox objects.
     *
     * @param button   The checkbox that was toggled.
     * @param newValue The new value of the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean newValue) {
        // Finds the toggled checkbox's preference key by scanning the table. IDs not in the table
        // write nothing.
        for (int i = 0; i < CHECKBOXES.size(); i++) {
            int id = CHECKBOXES.keyAt(i);
            if (id == button.getId()) {
                Pair<String, Boolean> p = CHECKBOXES.get(id);
                // apply writes in the background. Sensor settings change only on the next
                // startMonitoring call, when the dialog is closed.
                getSharedPreferences().edit().putBoolean(p.first, newValue).apply();
            }
        }
    }

    /**
     * Refreshes the dialog data.
     */
    private void refresh() {
        // Requests a garbage collection first, so the memory figures reflect the heap after
        // collection.
        Runtime.getRuntime().gc();
        updateDictionary();
        // Reapplies the new strings to section views currently inside the list. Sections inflated
        // later read the same updated dictionary.
        configureViewRecursively(mListView);
    }

    /**
     * Pairs a section title with the layout inflated under it. The order of ANGRY_MODE_TABS sets
     * the order and number of the dialog's sections.
     */
    static class AngryModeTab {
        // The title of the tab
        final String title;

        // The resource id of the angry mode layout to inflate
        final int resourceId;

        public AngryModeTab(String title, int resourceId) {
            this.title = title;
            this.resourceId = resourceId;
        }

        public String getTitle() {
            return title;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * List of angry mode tabs.
     */
    static AngryModeTab[] ANGRY_MODE_TABS = new AngryModeTab[]{
            new AngryModeTab("DebugMode", R.layout.angry_mode_tab_debug),
            new AngryModeTab("Authentication", R.layout.angry_mode_tab_authentication),
            new AngryModeTab("Session", R.layout.angry_mode_tab_session),
            new AngryModeTab("Publishing", R.layout.angry_mode_tab_publishing),
            new AngryModeTab("Memory", R.layout.angry_mode_tab_memory),
            new AngryModeTab("Caches", R.layout.angry_mode_tab_caches),
            new AngryModeTab("Live Data", R.layout.angry_mode_tab_live_data),
            new AngryModeTab("Support", R.layout.angry_mode_tab_support),
            new AngryModeTab("Angry Mode Activation", R.layout.angry_mode_tab_activation)
    };

}
