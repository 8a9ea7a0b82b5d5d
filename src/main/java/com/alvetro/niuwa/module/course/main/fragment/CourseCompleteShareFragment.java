/*
 * Dialog shown after a lesson or unit is finished, offering WeChat, Moments, Weibo and QQ Zone
 * sharing of the content passed to setData. A caller gets it with findOrCreateFragment, calls
 * setData and any optional setters, then show. onCreateView inflates the layout, wires the clicks
 * and records one analytics event; onViewCreated fills the icon, background and titles; onStart
 * sizes the window. A click checks that the target app is installed, reports the click, hands the
 * share to ShareFacade and closes the dialog. Subclasses change the layout, share text, share URL
 * and Weibo handling through the protected hooks.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.util.StatusIcons;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

public class CourseCompleteShareFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = CourseCompleteShareFragment.class.getSimpleName();


    public static final String FRAGMENT_TAG = CourseCompleteShareFragment.class.getCanonicalName();

    /**
     * A fresh instance carries no data, so setData must be called before show; a found instance
     * keeps whatever it was given earlier.
     */
    public static CourseCompleteShareFragment findOrCreateFragment(FragmentManager fm) {
        CourseCompleteShareFragment courseShareOptionsFragment
                = (CourseCompleteShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (courseShareOptionsFragment == null) {
            courseShareOptionsFragment = new CourseCompleteShareFragment();
        }
        return courseShareOptionsFragment;
    }

    /**
     * Drawable resource id read in onViewCreated. It must name a real drawable, because
     * getDrawable throws Resources.NotFoundException otherwise, including for 0.
     */
    public int mBottomContainerBg;
    private String mThumbUrl, mTitle, mAbstract, mPid, mAge, mCat, mSource;
    public float mRatio;
    private int mType, mUnitIndex;
    private String mTtl, mSubTtl;
    private boolean mIsLastSubCourse;

    public int topIconRes = R.drawable.popimg_daily_compele;

    public void setTopIconRes(int topIconRes) {
        this.topIconRes = topIconRes;
    }

    /**
     * Values are kept in plain fields, not in the arguments Bundle, so a fragment the framework
     * recreates starts without them. unitDataTemplate must hold data when last is true, since the
     * last-sub-course share reads its icon and title. Returns this for chaining.
     */
    public CourseCompleteShareFragment setData(String thumbnailUrl,
                                               String title,
                                               String abstraction,
                                               String pid,
                                               int shareSmallCardType,
                                               String ageTag,
                                               String catTag,
                                               boolean last,
                                               int unitIndex, String unitId, UnitDataTemplate unitDataTemplate,
                                               int bottomContainerBg, String ttl, String subTtl, float ratio) {
        mThumbUrl = thumbnailUrl;
        mTitle = title;
        mAbstract = abstraction;
        mPid = pid;
        mType = shareSmallCardType;
        mAge = ageTag;
        mCat = catTag;
        this.mIsLastSubCourse = last;
        this.mUnitIndex = unitIndex;
        this.mUnitID = unitId;
        this.mUnitDataTemplete = unitDataTemplate;
        this.mBottomContainerBg = bottomContainerBg;
        this.mTtl = ttl;
        this.mSubTtl = subTtl;
        mRatio = ratio;
        return this;
    }

    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        // Only onDismiss calls this listener, not onCancel.
        mOnDismissListener = listener;
    }

    /**
     * Adds only when not yet added. commitAllowingStateLoss lets this run after the host has saved
     * its state, and an IllegalStateException from the transaction is dropped, so the dialog
     * simply does not appear.
     */
    public void show(FragmentManager fm) {
        if (fm != null) {
            try {
                final FragmentTransaction ft = fm.beginTransaction();
                if (!isAdded()) {
                    ft.add(this, FRAGMENT_TAG);
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException ex) {
                //showing failures are ignored
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, which builds the dialog with the theme
        // set here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCourseCompleteIcon.setImageResource(topIconRes);
        mBottomContainer.setBackground(getResources().getDrawable(mBottomContainerBg));
        if (mTitleTxt != null) {
            mTitleTxt.setText(mTtl);
        }

        // Runs after onCreateView, so whenever mSubTitle exists, mSubTtl replaces the text set
        // there.
        if (mSubTitle != null) {
            mSubTitle.setText(mSubTtl);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Neither callback calls super. Both close with state loss allowed; only this one
        // notifies the listener, as a cancel is followed by a dismiss.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Sizing is redone on each start, after the dialog window exists; subclasses override
     * setWidthHeight to replace it.
     */
    @Override
    public void onStart() {
        super.onStart();
        setWidthHeight();
    }

    protected void setWidthHeight() {
        // Nine tenths of the screen width, using integer division: a screen 1080 px wide gives 972
        // px.
        int w = SystemUtils.getScreenWidth() * 9 / 10;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setLayout(w, h);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * These view references stay null until onCreateView runs; several are public or protected so
     * subclasses can resize or hide them.
     */
    private View mRootView;
    protected RatioImageView mCourseCompleteIcon;
    public View mSocialGroup;
    public View mSingleSocialPengyouquan;
    public View mSingleSocialWeiBo;
    private View mBottomContainer;
    public TextView mTitleTxt;
    public TextView mSubTitle;
    public TextView mWeiBoBtn;
    protected RelativeLayout mPengYouQuanContainer;
    protected RelativeLayout mWeiXinContainer;

    private UnitDataTemplate mUnitDataTemplete;
    private String mUnitID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view reports the dialog again.
        reportLessonReportShareDialog();

        mRootView = inflater.inflate(R.layout.layout_course_complete_share, container, false);
        mRootView.findViewById(R.id.share_to_pengyouquan).setOnClickListener(this);
        mBottomContainer = mRootView.findViewById(R.id.bottom_container);
        mRootView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        mPengYouQuanContainer = (RelativeLayout) mRootView.findViewById(R.id.pengyouquan_container);
        mRootView.findViewById(R.id.share_to_weibo).setOnClickListener(this);
        mWeiXinContainer = (RelativeLayout) mRootView.findViewById(R.id.weixin_container);
        mCourseCompleteIcon = (RatioImageView) mRootView.findViewById(R.id.course_complete_icon);


        mSocialGroup = mRootView.findViewById(R.id.social_group);
        mSingleSocialPengyouquan = mRootView.findViewById(R.id.share_to_single_pengyouquan);
        mSingleSocialPengyouquan.setOnClickListener(this);
        // Same id as the Weibo button wired above, so this is the same view and its listener is
        // set twice.
        mSingleSocialWeiBo = mRootView.findViewById(R.id.share_to_weibo);
        mWeiBoBtn = (TextView) mRootView.findViewById(R.id.weibo_btn);
        mSingleSocialWeiBo.setOnClickListener(this);
        mCourseCompleteIcon.setRatio(mRatio);
        // The hook runs before mTitleTxt and mSubTitle are found, so an override must not use
        // them.
        setRoundImageViewHeihtWidth();

        mTitleTxt = (TextView) mRootView.findViewById(R.id.title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.subTitle);
        // One analytics event fires per view creation: this branch sends the unit event with
        // mUnitIndex, and reportLessonReportShareDialog covers the other case.
        if (!this.mIsLastSubCourse) {
            mSubTitle.setText(getShareText());
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("Unit ID", mUnitIndex);
            AnalyticsTracker.getInstance().trackEvent("Unit Share Dialog", map);
            mSubTitle.setText("恭喜您学完了本单元！快去告诉大家！");
        }
        return mRootView;
    }

    protected void setRoundImageViewHeihtWidth() {

    }

    protected String getShareText() {
        return getResources().getString(R.string.share_dialog_title);
    }

    protected void reportLessonReportShareDialog() {
        // Only for the non-last case. The event name is read at call time, so setEventName must
        // come before the view is created.
        if (!mIsLastSubCourse) {
            Map<String, Object> map = new HashMap<>();
            map.put("ID", mPid);
            AnalyticsTracker.getInstance().trackEvent(mEventName, map);
        }
    }

    @Override
    public void onClick(View v) {
        // A missing app shows a message and returns early, which leaves the dialog open. Every
        // other path, including an unmatched id, falls through to the dismiss at the end.
        switch (v.getId()) {
            case R.id.share_to_pengyouquan:
            case R.id.share_to_single_pengyouquan:
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    return;
                }
                // A null mSource falls back to "lesson complete", and a last sub-course reports
                // "Unit Complete" in place of the source.
                String source = mSource == null ? "lesson complete" : mSource;
                ShareDialogFragment.clickReportToAmp(mType, v.getId(), mIsLastSubCourse ? "Unit Complete" : source, mPid);
                doShare(v);
                break;
            case R.id.share_to_qzone:
                if (!AppInstallChecker.getInstance().isQqInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_qq_not_installed);
                    return;
                }
                String source1 = mSource == null ? "lesson complete" : mSource;
                // Passes null for the last two content arguments and sets no success listener,
                // unlike the WeChat and Weibo paths.
                ShareFacade.shareToPlatform(v.getId(),
                        mTitle,
                        mAbstract,
                        mThumbUrl,
                        mPid,
                        mType,
                        mCat,
                        mAge,
                        getActivity(),
                        null,
                        null, source1);
                break;
            case R.id.share_to_wechat:
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    return;
                }
                String source2 = mSource == null ? "lesson complete" : mSource;
                // The WeChat click is reported with card type 0, not mType; the share itself still
                // goes through doShare with mType.
                ShareDialogFragment.clickReportToAmp(0, v.getId(), mIsLastSubCourse ? "Unit Complete" : source2, mPid);
                doShare(v);
                break;
            case R.id.share_to_weibo:
                if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_weibo_not_install);
                    return;
                }
                // The subclass hook runs before the share, and the success listener is registered
                // only after shareToPlatform returns.
                onClickShareWeiBo();
                String source3 = mSource == null ? "lesson complete" : mSource;
                ShareFacade.shareToPlatform(v.getId(),
                        mTitle,
                        mAbstract,
                        mThumbUrl,
                        mPid,
                        mType,
                        mCat,
                        mAge,
                        getActivity(),
                        null,
                        null,
                        source3);
                ShareFacade.setShareSuccessListener(mShareSuccessListener);
                break;
        }

        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    protected void onClickShareWeiBo() {

    }


    private void doShare(View v) {

        // Type 12 goes through the unit share with the thumbnail and getShareUrl; all other types
        // branch on mIsLastSubCourse. Only the non-12 branches register the success listener.
        if (mType == 12) {
            String source4 = mSource == null ? "lesson complete" : mSource;
            ShareFacade.shareToPlatformWithUnit(v.getId(),
                    mTitle,
                    mAbstract,
                    mThumbUrl,
                    mPid,
                    mType,
                    mCat,
                    mAge,
                    getActivity(),
                    mThumbUrl,
                    getShareUrl(),
                    source4,
                    mUnitID);
        } else {
            if (!this.mIsLastSubCourse) {
                String source5 = mSource == null ? "lesson complete" : mSource;
                ShareFacade.shareToPlatform(v.getId(),
                        mTitle,
                        mAbstract,
                        mThumbUrl,
                        mPid,
                        mType,
                        mCat,
                        mAge,
                        getActivity(),
                        mThumbUrl,
                        getShareUrl(),
                        source5);
            } else {
                // Reads mUnitDataTemplete.data, so a null template or data throws
                // NullPointerException here. Card type is fixed at 9 and the source at "unit
                // complete".
                String iconUrl = StatusIcons.buildIconUrl(mUnitDataTemplete.data.icon, "completed");
                UserInfoManager instance = UserInfoManager.getInstance();
                String description = "赶快和宝贝一起来学吧";
                // A null nickname is joined into the title as the text "null".
                String title = "我和" + instance.getChosenBabyNick() + "在「乐学园」完成了「" + mUnitDataTemplete.data.title + "」单元";
                ShareFacade.shareToPlatformWithUnit(v.getId(),
                        title,
                        description,
                        iconUrl,
                        mPid,
                        9,
                        mCat,
                        mAge,
                        getActivity(),
                        null,
                        null,
                        "unit complete",
                        mUnitID);
            }
            ShareFacade.setShareSuccessListener(mShareSuccessListener);
        }
    }

    /**
     * Default is null; subclasses override this to supply a link for the type-12 and non-last
     * shares.
     */
    protected String getShareUrl() {
        return null;
    }

    protected ShareSuccessListener mShareSuccessListener;

    public void setShareSuccessListener(ShareSuccessListener shareSuccessListener) {
        this.mShareSuccessListener = shareSuccessListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * A null source makes every share path fall back to "lesson complete".
     */
    public void setSource(String source) {
        mSource = source;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    private String mEventName = "Lesson Report Share Dialog";
}
