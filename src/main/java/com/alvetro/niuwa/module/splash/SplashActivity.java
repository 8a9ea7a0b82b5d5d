/*
 * Runs the launch screen: it waits for two gates, a minimum display time and a refresh of the
 * logged-in user's profile, and opens MainActivity once both are open, or at once when the user
 * taps the progress area or the splash image. The first layout pass of the image view triggers
 * goNext, which starts the profile request and schedules either a plain delay or a cached splash
 * image followed by a countdown. Every timed step is a SplashHandler message that calls back into
 * tryToStartMain, countDown or showSplashExtra on the main thread. startMain clears pending
 * messages and sets alreadyStartMain, so the gate path does not open the next screen a second
 * time.
 */
package com.alvetro.niuwa.module.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.splash.SplashCache;
import com.alvetro.niuwa.module.babyintiation.helper.PreloadHelper;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@SuppressWarnings("ALL")
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Keys passed to tryToStartMain; each sets one of the two flags that must both be true before
     * the main screen starts.
     */
    static final String CONDITION_SPLASH_DELAY_OK = "CONDITION_SPLASH_DELAY_OK";
    static final String CONDITION_REFRESH_USER_INFO_OK = "CONDITION_REFRESH_USER_INFO_OK";

    private static final int COUNT_TIMES = 5; //秒
    /**
     * Wait used when no cached splash image is shown; it is the only delay gate for logged-out
     * users and for logged-in users without an existing splash file.
     */
    private static final int DELAY_TIME = 3000; //ms
    /**
     * Pause before the cached splash image appears; with five one-second countdown ticks after it,
     * the delay gate opens about 800 + 5 × 1000 = 5800 ms after goNext.
     */
    private static final int DELAY_SHOW_SPLASH = 800; //ms
    private static final int DELAY_COUNT_DOWN = 1000;

    /**
     * Message codes handled by SplashHandler.dispatchMessage; startMain and onDestroy remove all
     * of them together.
     */
    private static final int MSG_FINISH_SHOW_MAIN = 0x1000;
    private static final int MSG_COUNT_DOWN = 0x1001;
    private static final int MSG_SHOW_SPLASH_EXTRA = 0x1002;

    private ImageView extraImg;
    private TextView skipText;
    private RelativeLayout splashContainer;
    private RelativeLayout mProgressConainer;
    /**
     * Gate flags set by tryToStartMain; alreadyStartMain stops a second launch when a late message
     * or response arrives after the main screen was started.
     */
    private boolean mRefreshUserInfoOk = false;
    private boolean mSplashDelayOk = false;
    private boolean alreadyStartMain = false;
    /**
     * Seconds left on the skip countdown, decremented by countDown and shown through setCdText.
     */
    private int countTimes = 5;

    /**
     * Created in onCreate only after the task-root check, so it stays null if the activity
     * finishes there; onDestroy checks for that.
     */
    Handler mHandler;

    private ClickManager mClickManager = new ClickManager();

    /**
     * Cached splash entry picked in goNext for logged-in users only; its path is the image file
     * and its url becomes the click target.
     */
    private HomeTemplate.DataBean.Splash splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app already has a task and the launcher fires MAIN again, finishing at once
        // lets the existing task show instead of replaying the launch flow.
        if ((!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN))) {
            finish();
            return;
        }

        PreloadHelper.getInstance().startPreLoad();

        mHandler = new SplashHandler(this);

        setContentView(R.layout.activity_splash);

        splashContainer = (RelativeLayout) findViewById(R.id.splash_container);
        mProgressConainer = (RelativeLayout) findViewById(R.id.progress_container);
        mProgressConainer.setOnClickListener(this);
        extraImg = (ImageView) findViewById(R.id.splash_img_extra);
        extraImg.setOnClickListener(this);
        skipText = (TextView) findViewById(R.id.skip);

        // goNext waits for the first layout so the image view has a real width and height;
        // SplashCache receives them and showSplashExtra can size the Glide request to them.
        extraImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not run goNext again.
                extraImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SplashCache.setScreenSize(extraImg.getWidth(), extraImg.getHeight());
                goNext();
            }
        });


    }

    private void goNext() {
        // Logged-in users get two paths in parallel: the profile refresh below and the delay or
        // splash timer after it.
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String uid = UserInfoManager.getInstance().getUserId();
            // The 3-second timeout turns a slow response into onError, which still opens the
            // user-info gate, so a failed refresh does not hold the screen.
            getSubscriptions().add(ApiClient.getInstance().apiService()
                    .getUserInfo(uid)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .timeout(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            tryToStartMain(CONDITION_REFRESH_USER_INFO_OK);
                        }

                        @Override
                        public void onNext(UserInfoTemplate json) {
                            handleUserInfo(json);
                        }

                        public void handleUserInfo(UserInfoTemplate json) {
                            try {
                                UserInfoManager accountCenter = UserInfoManager.getInstance();
                                // The update notice appears only when the returned profile differs
                                // from the stored one; any exception here is swallowed and the
                                // finally block still opens the gate.
                                if (json != null && !accountCenter.isSameUser(json.data)) {
                                    SystemMsgService.showResource(R.string.user_info_update_ok);
                                }
                            } catch (Throwable e) {
                                //ignore
                            } finally {
                                tryToStartMain(CONDITION_REFRESH_USER_INFO_OK);
                            }
                        }
                    }));

            // Only an existing image file is shown; an empty path or a missing file falls back to
            // the 3000 ms delay. In the splash case no MSG_FINISH_SHOW_MAIN is sent, so the delay
            // gate opens only when the countdown reaches zero.
            splash = SplashCache.getActiveSplash(SplashActivity.this);
            if (splash != null && !TextUtils.isEmpty(splash.path)) {
                File file = new File(splash.path);
                if (file.exists()) {
                    delaySplash(DELAY_SHOW_SPLASH);
                } else {
                    delay(DELAY_TIME);
                }
            } else {
                delay(DELAY_TIME);
            }
        } else {
            // Logged-out users have nothing to refresh, so that gate opens immediately and only
            // the 3000 ms delay remains.
            delay(DELAY_TIME);
            tryToStartMain(CONDITION_REFRESH_USER_INFO_OK);
        }
    }

    private void showSplashExtra() {
        if (splash != null) {
            splashContainer.setVisibility(View.VISIBLE);
            // skipMemoryCache keeps the splash bitmap out of Glide's memory cache while disk
            // caching stays on; override is applied only once the view is measured, since a zero
            // size is not a usable target.
            com.bumptech.glide.DrawableRequestBuilder<File> builder = com.bumptech.glide.Glide.with(this)
                    .load(new File(splash.path))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (extraImg.getWidth() != 0 && extraImg.getHeight() != 0) {
                builder.override(extraImg.getWidth(), extraImg.getHeight());
            }
            builder.into(extraImg);
            // The tag carries the click URL to onClick; the countdown text is set before the first
            // tick so it starts at the full count.
            extraImg.setTag(splash.url);
            setCdText(countTimes);
            postCountDown();

            // Recorded as soon as display starts, whether or not the user waits for the countdown.
            SplashCache.recordShown(splash);
        }
    }

    private void delaySplash(long delay) {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SPLASH_EXTRA);
        mHandler.sendMessageDelayed(msg, delay);
    }


    private void delay(long delay) {
        Message msg = mHandler.obtainMessage(MSG_FINISH_SHOW_MAIN);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs once per second; starting from 5 the text shows 4, 3, 2, 1, 0, and the tick that
     * reaches 0 opens the delay gate instead of posting another.
     */
    private void countDown() {
        countTimes--;
        setCdText(countTimes);
        if (countTimes <= 0) {
            tryToStartMain(CONDITION_SPLASH_DELAY_OK);
        } else {
            postCountDown();
        }
    }

    private void postCountDown() {
        Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN);
        mHandler.sendMessageDelayed(msg, DELAY_COUNT_DOWN);
    }

    /**
     * Network callbacks and handler messages both arrive on the main thread, so the flags need no
     * locking; an unknown condition string only re-checks the gates.
     */
    public void tryToStartMain(String condition) {
        if (CONDITION_REFRESH_USER_INFO_OK.equals(condition)) {
            mRefreshUserInfoOk = true;
        } else if (CONDITION_SPLASH_DELAY_OK.equals(condition)) {
            mSplashDelayOk = true;
        }
        if (mSplashDelayOk && mRefreshUserInfoOk && !alreadyStartMain) {
            startMain();
        }
    }

    @Override
    public void onClick(View v) {
        // The progress area goes straight to the main screen without waiting for either gate; the
        // image opens it with the splash URL only when a URL tag exists. isFastDoubleClick filters
        // repeated taps.
        switch (v.getId()) {
            case R.id.progress_container:
                if (!mClickManager.isFastDoubleClick()) {
                    startMain();
                }
                break;
            case R.id.splash_img_extra: {
                if (!mClickManager.isFastDoubleClick()) {
                    String url = (String) v.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        reportSplashViewClick(url);
                        startMain(url);
                        SplashCache.recordClicked(splash);
                    }
                }
                break;
            }
        }
    }

    private void reportSplashViewClick(String url) {
        Map<String, Object> props = new HashMap<>();
        props.put("URL", url);
        AnalyticsTracker.getInstance().trackEvent("Splash View Click", props);
    }

    private void startMain() {
        startMain(null);
    }

    private void startMain(String url) {
        alreadyStartMain = true;
        // Clearing all messages stops the countdown and delay timers from calling back after this
        // point.
        mHandler.removeCallbacksAndMessages(null);
        Intent intent =  new Intent(SplashActivity.this, MainActivity.class);
        // With a URL the main screen receives a VIEW intent carrying that URL as data; without one
        // it gets a plain launch intent.
        if (url != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fast_fade_out);
        startActivity(intent);
        finish();
    }

    private void setCdText(int count) {
        skipText.setText(String.format(getString(R.string.skip_time), count));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Back presses are swallowed; the screen leaves only through startMain.
     */
    @Override
    public void onBackPressed() {
        //do nothing;
    }

    /**
     * Holds the activity weakly so messages delayed by up to several seconds do not keep a
     * destroyed activity alive; messages arriving after it is collected are dropped.
     */
    private static class SplashHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_FINISH_SHOW_MAIN: {
                        activity.tryToStartMain(CONDITION_SPLASH_DELAY_OK);
                        break;
                    }
                    case MSG_COUNT_DOWN: {
                        activity.countDown();
                        break;
                    }
                    case MSG_SHOW_SPLASH_EXTRA: {
                        activity.showSplashExtra();
                        break;
                    }
                }
            }
        }
    }
}
