/*
 * Shows an editable preview of a share message and posts it through ShareFacade when the user taps
 * post. onCreate reads the thumbnail, title, abstract, ids, type and platform from the launching
 * Intent, sets a custom action bar whose title depends on the platform id, and fills the text box
 * with a draft. The click listener routes back and post taps to onBackPressed and doShare. The
 * PlatformActionListener callbacks then report a completed share to ShareTracker and close the
 * screen with a slide animation.
 */
package com.alvetro.niuwa.module.share;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.BitmapLoader;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareTextBuilder;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.logic.share.tracking.ShareTracker;

import java.util.HashMap;

public class SinaWeiboShareActivity extends Activity implements PlatformActionListener {
    public static final String TAG = SinaWeiboShareActivity.class.getSimpleName();

    public final static String key_SHARE_URL_THMB = "share_url_thmb";
    public final static String key_SHARE_URL = "share_url";
    public final static String KEY_THMB_URL = "key_thmb_url";
    public final static String KEY_TITLE = "key_title";
    public final static String KEY_ABST = "key_abst";//分享出去的文案
    public final static String KEY_TYPE = "key_type";
    public final static String KEY_PLAT = "key_plat";
    public final static String KEY_PID = "key_pid";
    public final static String KEY_AGE = "key_age";
    public final static String KEY_CLASS_CAT = "key_cat";
    public final static String key_SHARE_SOURCE = "share_source";//分享页面来源
    public static final String HTTP_REQUEST_DEV_ADDRESS = "dev.kidsenglish.example";
    public static final String HTTP_REQEUST_PROD_ADDRESS = "kidsenglish.example";
    /**
     * Chosen once, at class initialisation, from SdkConfig.TEST_MODE.
     */
    public static String HTTP_REQUEST_ADDRESS = SdkConfig.TEST_MODE ? HTTP_REQUEST_DEV_ADDRESS : HTTP_REQEUST_PROD_ADDRESS;
    /**
     * Built from HTTP_REQUEST_ADDRESS when the class initialises, so assigning
     * HTTP_REQUEST_ADDRESS later (it is not final) leaves this prefix unchanged.
     */
    public static final String SHARE_URL_PRE = "https://" + HTTP_REQUEST_ADDRESS + "/";
    public static final String SHARE_URL_MID = "/preview.html?";
    static String WATCH_FORMAT = "我和我宝贝正在看《%s》！%s（来自@萌宝乐园APP官博 专注0-6宝宝英语启蒙）";
    static String LISTEN_FORMAT = "我和我宝贝正在听%s的单曲《%s》来磨耳朵！%s（来自@萌宝乐园APP官博 专注0-6宝宝英语启蒙）";
    static String SETTING_FORMAT = "我正在用@萌宝乐园APP官博，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟：%s";
    private EditText et;
    private ImageView thmb;
    private BitmapLoader mUtils;
    private String mThmbUrl;
    private int mType;
    private String mTitle;
    private String mAbst;
    private String mPid;
    private int mPlatform;
    private String mAge;
    private String mShareUrl;
    private String mShareThmbUrl;
    private String mCat;
    private String shareSource;
    private TextView mTitleTv;

    /**
     * Shared by the two buttons in the custom action bar view, which are wired up in onCreate.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                case R.id.action_post:
                    doShare();
                    break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // With no Intent nothing is inflated and no field is set, so the screen stays blank and et
        // stays null.
        if( i != null ) {
            // The action bar layout is inflated with no parent and set as the custom view,
            // replacing the home icon and the title.
            View v = LayoutInflater.from(this).inflate(R.layout.action_bar_share_layout, null);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(v);

            v.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
            v.findViewById(R.id.action_post).setOnClickListener(mOnClickListener);

            mTitleTv = (TextView) v.findViewById(R.id.share_to_title);

            setContentView(R.layout.activity_share_layout);
            et = (EditText) findViewById(R.id.share_content);
            thmb = (ImageView) findViewById(R.id.share_thmb);
            thmb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mThmbUrl = i.getStringExtra(KEY_THMB_URL);
            // An empty or missing URL shows the bundled logo; only in the other branch is a
            // BitmapLoader created, which is why onDestroy checks mUtils for null.
            if(TextUtils.isEmpty(mThmbUrl)) {
                thmb.setImageResource(R.drawable.shared_logo);
            } else {
                mUtils = new BitmapLoader(this);
                mUtils.display(thmb, mThmbUrl);
            }

            mTitle = i.getStringExtra(KEY_TITLE);
            mAbst = i.getStringExtra(KEY_ABST);
            mPid = i.getStringExtra(KEY_PID);
            // A missing type becomes -1 and a missing platform 0; a platform of 0 matches no case
            // in the switch below, so the bar title stays empty.
            mType = i.getIntExtra(KEY_TYPE, -1);
            mPlatform = i.getIntExtra(KEY_PLAT, 0);
            mAge = i.getStringExtra(KEY_AGE);
            mCat = i.getStringExtra(KEY_CLASS_CAT);

            mShareThmbUrl = i.getStringExtra(key_SHARE_URL);
            mShareUrl = i.getStringExtra(key_SHARE_URL_THMB);
            shareSource = i.getStringExtra(key_SHARE_SOURCE);
            String title = "";
            // The platform extra is expected to be one of the share button view ids, and it
            // selects the action bar caption.
            switch (mPlatform) {
                case R.id.share_to_weibo:
                    title = "分享到新浪微博";
                    break;

                case R.id.share_to_pengyouquan:
                    title = "分享到朋友圈";
                    break;

                case R.id.share_to_wechat:
                    title = "分享给微信朋友";
                    break;

                case R.id.share_to_qq:
                    title = "分享给QQ好友";
                    break;

                case R.id.share_to_qzone:
                    title = "分享到QQ空间";
                    break;
                default:
                    break;
            }
            mTitleTv.setText(title);

            // When a ready-made share URL arrives, the draft is the abstract, a space, the URL and
            // a fixed suffix, and the thumbnail URL becomes the share thumbnail. Otherwise the URL
            // is derived from the type and pid and the whole text comes from ShareTextBuilder.
            if(!TextUtils.isEmpty(mShareUrl)) {
                mShareThmbUrl = mThmbUrl;
                String text = mAbst + " " + mShareUrl + "（来自@萌宝乐园APP官博 专注0-6宝宝英语启蒙）";
                et.setText(text);
            } else {
                String share_url = ShareUrls.buildShareUrl(mType, mPid, "");
                String text = ShareTextBuilder.buildShareText(mTitle, mAbst, share_url, mType, mPlatform);
                et.setText(text);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doShare() {
        // The possibly edited text in the box is sent, not the original draft.
        String text = et.getText().toString();
        // Only the Weibo platform id posts and finishes; for any other platform value a tap on
        // post does nothing.
        switch(mPlatform) {
            case R.id.share_to_weibo:
                ShareFacade.shareToPlatform(mPlatform, mTitle, text, mThmbUrl, mPid, mType, mCat, mAge, SinaWeiboShareActivity.this, mShareThmbUrl, mShareUrl,shareSource);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after the base call, which finishes the activity here.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // The tracking report uses the values read in onCreate, then the screen closes the same
        // way as a back press.
        ShareTracker.reportShare(mPid, mType, mPlatform, mCat, mAge, mTitle, shareSource);
        onBackPressed();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUtils exists only when a thumbnail URL was given.
        if(mUtils != null) {
            mUtils.release();
        }
    }
}
