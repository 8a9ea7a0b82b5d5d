/*
 * onCreate reads the intent into fields before the layout is set, then fills the lesson image, the
 * grade star and the message. Subclasses can swap the layout and the message through setLayout and
 * setShareTxt. goShare builds the report URL from the lesson id and the chosen baby and passes it,
 * with the message on screen, to ShareFacade. Back posts the optional event and closes with
 * RESULT_OK.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Shown when a lesson is completed (or its score is raised): the lesson with its grade, and
 * buttons that share the lesson report to WeChat or to Moments. Leaving it returns RESULT_OK, which
 * closes the lesson page that opened it; with "flag" set it also posts event 4148.
 */
public class NewMcPcLessonSharePageActivity extends BaseActivity {

    /** The grade shows the golden star from this score on. */
    private static final float GOOD_SCORE = 80f;

    ImageView mBackIcon;
    RoundedImageView mLessonIcon;
    TextView mShareTxt;
    ImageView mGradeIcon;

    /**
     * The lesson id, used both as the share id and to build the report URL.
     */
    protected String mId;
    protected String mTitle;
    protected String mThumb;
    protected boolean mIsRefreshScore;
    /**
     * Defaults to 0 when the extra is missing, which shows the empty star.
     */
    protected float mScore;
    /**
     * Set from the "flag" extra; only onBackPressed reads it.
     */
    private boolean mEnablePostPurchaseEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        setLayout();
        ButterKnife.bind(this);
        if (!TextUtils.isEmpty(mThumb)) {
            Glide.with(this).load(mThumb).centerCrop().into(mLessonIcon);
        }
        // A score of 80 or more shows the golden star; 79.9 shows the empty one.
        mGradeIcon.setImageResource(mScore >= GOOD_SCORE ? R.drawable.sicon_star_gloden : R.drawable.sicon_star_empty);
        setShareTxt();
    }

    private void handleIntent() {
        mId = getIntent().getStringExtra("id");
        mTitle = getIntent().getStringExtra("title");
        mThumb = getIntent().getStringExtra("thumb");
        mIsRefreshScore = getIntent().getBooleanExtra("isRefreshScore", false);
        mScore = getIntent().getFloatExtra("score", 0f);
        mEnablePostPurchaseEvent = getIntent().getBooleanExtra("flag", false);
    }

    protected void setLayout() {
        setContentView(R.layout.activity_new_mcpc_share_page);
    }

    protected void setShareTxt() {
        // mIsRefreshScore picks one of the two messages, and the text shown here is also what
        // goShare sends as the share description.
        mShareTxt.setText(mIsRefreshScore ? "恭喜你刷新了成绩，快分享给朋友吧" : "恭喜你完成了，快分享给朋友吧");
    }

    void onBack() {
        // Goes through onBackPressed, so leaving takes the same path as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mEnablePostPurchaseEvent) {
            RxBus.getInstance().post(new SourceEvent(4148));
        }
        // Every way out sets RESULT_OK, whether or not anything was shared.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The WeChat icon and label share to a chat, the friends icon and label to Moments. Without
     * WeChat only a message is shown.
     */
    void goShare(View view) {
        // Checked first, so without WeChat no URL is built and nothing is shared.
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
            return;
        }
        int viewId = view.getId();
        // Any other view, the WeChat icon or label, shares to a chat; the platform is passed as
        // one of the view id constants share_to_pengyouquan or share_to_wechat.
        int platform = (viewId == R.id.friend_icon || viewId == R.id.share_to_friend)
                ? R.id.share_to_pengyouquan : R.id.share_to_wechat;
        String url = ShareUrls.buildLessonReportUrl(mId, UserInfoManager.getInstance().getChosenBabyId());
        // The description is read back from the text view, so it always matches the message
        // setShareTxt chose.
        ShareFacade.shareToPlatform(platform, mTitle, mShareTxt.getText().toString(), mThumb, mId, -1,
                "", "", this, mThumb, url, "Lesson Complete");
    }
}
