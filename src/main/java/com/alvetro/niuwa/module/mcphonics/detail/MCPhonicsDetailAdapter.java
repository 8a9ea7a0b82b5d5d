/*
 * Turns a Lessons object into rows of a RecyclerView. update() copies the lesson's sub-tasks,
 * wrapped by a synthetic header and footer, into mDataList. getItemViewType() picks one of six row
 * kinds from each bean's state, and onCreateViewHolder/onBindViewHolder inflate and fill the
 * matching holder with label, colours, icon, lock, rating and a repeating background tile. A click
 * on an unlocked row's cover goes to startCourse, which logs an analytics event, builds a
 * McPcSubTaskTicket and then opens the video or game activity, or, for interaction tasks, starts a
 * resource download through the row's PrepareInteractResView once record-audio permission is
 * settled. mLesson, mDataList and mBgs are shared by all of these paths, so update() must run
 * before rows are bound or clicked.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.PermissionChecker;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.game.GameLandscapeActivity;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.video.VideoLandscapeActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter with six row kinds: a current task with or without an interactive download view, an
 * ordinary task with or without one, and the header and footer rows that frame the list.
 */
public class MCPhonicsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String gamePackageUrl = "http://games.example/gamedev/res/web-mobile.zip";

    private Context mContext;
    /**
     * Holds the pulse animation started by doBgAnim, so that the next call can cancel it before
     * starting another.
     */
    private AnimatorSet mAnimationSet;
    /**
     * Eleven background drawables chosen once in the constructor by mIsMc: index 0 is the left
     * edge, 1 to 9 are centre tiles that repeat along the task rows, and index 10 is the right
     * edge.
     */
    private List<Integer> mBgs;
    /**
     * Consulted in startCourse so that a quick second tap does not launch the same task twice.
     */
    private ClickManager mClickManager = new ClickManager();
    private Lessons mLesson;
    /**
     * Rows in display order, with the header at index 0 and the footer last; update() rebuilds it
     * each time.
     */
    private List<Lessons.SubsBean> mDataList = new ArrayList<>();
    private MCPhonicsDetailFragment mFragment;
    /**
     * Read once when the adapter is built and used as the base for each cover container's top
     * margin.
     */
    private int mRealScreenHeight = SystemUtils.getRealScreenHeight();
    /**
     * Selects between the MC and PH drawable sets for the tiles, header and footer.
     */
    public boolean mIsMc;

    /**
     * Position of the first real sub-task, one past the header that update() inserts at 0; the
     * label, icon, background index and left margin all treat this row differently.
     */
    public static final int FIRST_ITEM_POS = 1;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ITEM_MCPHONICS_DETAIL_CURRENT = 0;
    public static final int ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT = 1;
    public static final int ITEM_MCPHONICS_DETAIL = 2;
    public static final int ITEM_MCPHONICS_DETAIL_WITH_INTERACT = 3;
    public static final int ITEM_HEADER = 4;
    public static final int ITEM_FOOTER = 5;
    /**
     * Fraction of the real screen height at which the centre of a row's cover should sit;
     * subtracting a HALF_ height in dp turns that centre into a top margin.
     */
    public static final float RATIO = 0.4f;
    public static final int HALF_ITEM_HEIGHT = 100;
    public static final int HALF_CURRENT_ITEM_HEIGHT = 110;

    /**
     * Fills mBgs before any row can be bound, because onBindViewHolder indexes into it for every
     * task row.
     */
    public MCPhonicsDetailAdapter(Context mContext, MCPhonicsDetailFragment fragment, boolean isMc) {
        this.mContext = mContext;
        this.mFragment = fragment;
        this.mIsMc = isMc;
        if (mIsMc) {
            initMCRoadmapBgData();
        } else {
            initPHRoadmapBgData();
        }
    }

    /**
     * Same layout as the MC set: the left edge, nine centre tiles, then the right edge.
     */
    private void initPHRoadmapBgData() {
        mBgs = new ArrayList<>();
        mBgs.add(R.drawable.cite_classroom_left_ph);
        mBgs.add(R.drawable.cite_classroom_center_ph_1);
        mBgs.add(R.drawable.cite_classroom_center_ph_2);
        mBgs.add(R.drawable.cite_classroom_center_ph_3);
        mBgs.add(R.drawable.cite_classroom_center_ph_4);
        mBgs.add(R.drawable.cite_classroom_center_ph_5);
        mBgs.add(R.drawable.cite_classroom_center_ph_6);
        mBgs.add(R.drawable.cite_classroom_center_ph_7);
        mBgs.add(R.drawable.cite_classroom_center_ph_8);
        mBgs.add(R.drawable.cite_classroom_center_ph_9);
        mBgs.add(R.drawable.cite_classroom_right_ph);
    }

    /**
     * Swaps in a new lesson and redraws every row. lessons must not be null. When subs is null the
     * list is left empty, so only getItemCount of 0 is reported.
     */
    public void update(Lessons lessons) {
        this.mLesson = lessons;
        this.mDataList.clear();
        if (lessons.subs != null) {
            // The header and footer are inserted into lessons.subs itself, before it is copied, so
            // the caller's list grows by two entries.
            addHeaderAndFooter(lessons.subs);
            this.mDataList.addAll(lessons.subs);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the two framing rows as plain SubsBeans with status "special" and resource typ
     * "header" or "footer"; these fields are all they carry, so they have no id, type or rating.
     */
    private void addHeaderAndFooter(List<Lessons.SubsBean> subs) {
        // add Header
        Lessons.SubsBean headerSubBean = new Lessons.SubsBean();
        headerSubBean.status = "special";
        Lessons.SubsBean.ResourceBean headerRes = new Lessons.SubsBean.ResourceBean();
        headerRes.typ = "header";
        headerSubBean.resource = headerRes;
        // Inserting at 0 shifts every real task up by one, which is why FIRST_ITEM_POS is 1.
        subs.add(0, headerSubBean);

        // add footer
        Lessons.SubsBean footerSubBean = new Lessons.SubsBean();
        footerSubBean.status = "special";
        Lessons.SubsBean.ResourceBean footerRes = new Lessons.SubsBean.ResourceBean();
        footerRes.typ = "footer";
        footerSubBean.resource = footerRes;
        // subs.size() is read after the header was added, so the footer lands after the last task.
        subs.add(subs.size(), footerSubBean);
    }

    /**
     * Decides the row kind. The current task is tested first, so it gets a current layout whatever
     * else is true of it. Special beans are split into header or footer. All other beans become
     * ordinary rows, with or without the interactive download view.
     */
    @Override
    public int getItemViewType(int position) {
        Lessons.SubsBean subsBean = mDataList.get(position);
        if (subsBean.isCurrent()) {
            if (!subsBean.isInteractionGame()) {
                return ITEM_MCPHONICS_DETAIL_CURRENT;
            } else {
                return ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT;
            }
        } else if (subsBean.isSpecial()) {
            if (subsBean.isHeader()) {
                return ITEM_HEADER;
            } else {
                return ITEM_FOOTER;
            }
        } else {
            if (!subsBean.isInteractionGame()) {
                return ITEM_MCPHONICS_DETAIL;
            } else {
                return ITEM_MCPHONICS_DETAIL_WITH_INTERACT;
            }
        }
    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder; every interactive
     * holder subclasses its plain counterpart, so later code can treat both alike.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == ITEM_MCPHONICS_DETAIL_CURRENT) {
            // Inflating with a null parent means the layout attributes on the item root are not
            // applied by the RecyclerView parent.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_current, null);
            viewHolder = new CurrentViewHolder(view);
        } else if (viewType == ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_current_with_interact, null);
            viewHolder = new CurrentInteractViewHolder(view);
        } else if (viewType == ITEM_MCPHONICS_DETAIL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail, null);
            viewHolder = new DetailViewHolder(view);
        } else if (viewType == ITEM_MCPHONICS_DETAIL_WITH_INTERACT) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_with_interact, null);
            viewHolder = new DetailInteractViewHolder(view);
        } else if (viewType == ITEM_HEADER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_header, null);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == ITEM_FOOTER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_footer, null);
            viewHolder = new FooterViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail, null);
            viewHolder = new DetailViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Fills a holder for one position. Task rows take their tile from mBgs at 1 + (position - 1) %
     * 9, so position 1 gets tile 1, position 9 gets tile 9, and position 10 wraps back to tile 1.
     * The edge drawables are applied to the header and footer directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so that the click listener created below can capture it.
        final Lessons.SubsBean subsBean = mDataList.get(position);
        if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_CURRENT) {
            CurrentViewHolder currentHolder = (CurrentViewHolder) holder;
            currentHolder.descText.setTextColor(mContext.getResources().getColor(R.color.white));
            currentHolder.descText.setText(getDesc(subsBean, position));
            showOnType(subsBean.typ, currentHolder.outerBackground, currentHolder.iconView, position);
            // No download view is passed for this row kind; startCourse only needs one for
            // interaction tasks.
            setHolderClickListener(null, position, subsBean, currentHolder, currentHolder.outerBackground);

            // load current background
            currentHolder.contentRoot.setBackground(mContext.getResources().getDrawable(mBgs.get(1 + (position - FIRST_ITEM_POS) % (mBgs.size() - 2))));
            // Runs after the background is set so the cover container is placed for this position.
            relayoutCurrentItemHeight(currentHolder, position);

        } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT) {

            CurrentInteractViewHolder currentHolder = (CurrentInteractViewHolder) holder;
            currentHolder.descText.setTextColor(mContext.getResources().getColor(R.color.white));
            currentHolder.descText.setText(getDesc(subsBean, position));
            showOnType(subsBean.typ, currentHolder.outerBackground, currentHolder.iconView, position);

            // init download view
            PrepareInteractResView prepareInteractResView = currentHolder.interactView;
            // Raised above its siblings so the download progress draws over the cover.
            prepareInteractResView.bringToFront();
            initPrepareInteractResView(subsBean, prepareInteractResView);
            // Passes the download view so that a click on an interaction task can start its
            // download.
            setHolderClickListener(prepareInteractResView, position, subsBean, currentHolder, currentHolder.outerBackground);

            // load current background
            currentHolder.contentRoot.setBackground(mContext.getResources().getDrawable(mBgs.get(1 + (position - FIRST_ITEM_POS) % (mBgs.size() - 2))));
            relayoutCurrentItemHeight(currentHolder, position);

        } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL) {
            DetailViewHolder detailHolder = (DetailViewHolder) holder;
            refreshDetailHolderUI(subsBean, detailHolder, position);
            setHolderClickListener(null, position, subsBean, detailHolder, detailHolder.outerBackground);

            // load background
            detailHolder.contentRoot.setBackground(mContext.getResources().getDrawable(mBgs.get(1 + (position - FIRST_ITEM_POS) % (mBgs.size() - 2))));
            relayoutDetailItem(detailHolder, position);

        } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_WITH_INTERACT) {
            DetailInteractViewHolder detailHolder = (DetailInteractViewHolder) holder;
            // Colours, label, lock and rating are shared with the plain detail row, since
            // DetailInteractViewHolder extends DetailViewHolder.
            refreshDetailHolderUI(subsBean, detailHolder, position);

            // init download view
            PrepareInteractResView prepareInteractResView = detailHolder.interactView;
            prepareInteractResView.bringToFront();
            initPrepareInteractResView(subsBean, prepareInteractResView);
            setHolderClickListener(prepareInteractResView, position, subsBean, detailHolder, detailHolder.outerBackground);

            // load background
            detailHolder.contentRoot.setBackground(mContext.getResources().getDrawable(mBgs.get(1 + (position - FIRST_ITEM_POS) % (mBgs.size() - 2))));
            relayoutDetailItem(detailHolder, position);

        } else if (holder.getItemViewType() == ITEM_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header and footer always use the left and right edge drawables of the chosen
            // set.
            headerHolder.rootView.setBackground(mContext.getResources().getDrawable(mIsMc ? R.drawable.cite_classroom_left_mc : R.drawable.cite_classroom_left_ph));
        } else if (holder.getItemViewType() == ITEM_FOOTER) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.rootView.setBackground(mContext.getResources().getDrawable(mIsMc ? R.drawable.cite_classroom_right_mc : R.drawable.cite_classroom_right_ph));
        }
    }

    /**
     * Places the current row's cover vertically and indents the first task. For example, with a
     * real screen height of 1080 px and dpToPx(110) giving 330 px, the top margin is (int)(432 -
     * 330) = 102 px. CurrentInteractViewHolder rows pass through here too, since that class
     * extends CurrentViewHolder.
     */
    private void relayoutCurrentItemHeight(CurrentViewHolder currentHolder, int position) {
        int marginTop = (int) (mRealScreenHeight * RATIO - DensityUtil.dpToPx(HALF_CURRENT_ITEM_HEIGHT));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentHolder.coverContainer.getLayoutParams();
        if (params != null) {
            params.topMargin = marginTop;
        }
        // Only the first task is pushed 45 dp from the left edge; every other row gets 0, so a
        // recycled view does not keep an old indent.
        if (position == FIRST_ITEM_POS) {
            params.leftMargin = DensityUtil.dpToPx(45);
        } else {
            params.leftMargin = DensityUtil.dpToPx(0);
        }
    }

    /**
     * Same placement as the current row, but subtracts HALF_ITEM_HEIGHT (100 dp) instead of 110
     * dp, so the smaller ordinary cover is centred on the same line.
     */
    private void relayoutDetailItem(DetailViewHolder detailHolder, int position) {
        int marginTop = (int) (mRealScreenHeight * RATIO - DensityUtil.dpToPx(HALF_ITEM_HEIGHT));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailHolder.coverContainer.getLayoutParams();
        if (params != null) {
            params.topMargin = marginTop;
        }
        if (position == FIRST_ITEM_POS) {
            params.leftMargin = DensityUtil.dpToPx(45);
        } else {
            params.leftMargin = DensityUtil.dpToPx(0);
        }
    }


    /**
     * 设置当前条目的背景动画
     */
    private void doBgAnim(View animBg, Lessons.SubsBean subsBean) {
        // when play current item prepare anim
        if (subsBean.isCurrent()) {
            // Cancelling the previous set first ensures that only one pulse runs at a time. Only
            // the current task starts one.
            if (mAnimationSet != null) {
                mAnimationSet.cancel();
            }
            // The new set is already running when it is returned, and it is kept here for the next
            // cancel.
            mAnimationSet = objectScaleAnimation(animBg);
        }
    }

    /**
     * Starts an endless pulse on the view and returns the running set so the caller can cancel it.
     */
    public static AnimatorSet objectScaleAnimation(View view) {

        AnimatorSet animatorSet = new AnimatorSet();

        // Each cycle scales from 1 up to 1.12 and back to 1, so the view never ends up enlarged
        // between cycles.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.12f, 1f);
        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.12f, 1f);

        xAnimation.setDuration(2000L);
        yAnimation.setDuration(2000L);

        // repeat forever
        xAnimation.setRepeatCount(-1);
        // A repeat count of -1 means the animator repeats without end until it is cancelled.
        yAnimation.setRepeatCount(-1);

        // An interpolator set on the AnimatorSet is applied to both child animators.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // with() makes the X and Y animators start together, so the scale stays uniform.
        animatorSet.play(xAnimation).with(yAnimation);
        animatorSet.start();

        return animatorSet;
    }


    /**
     * Get the description of a learning task;
     * at first position it shows the lesson title
     */
    private String getDesc(Lessons.SubsBean subsBean, int position) {
        // The first task shows the lesson title when one is present; otherwise it falls through to
        // the label for its kind, like any other row.
        if (position == FIRST_ITEM_POS && mLesson != null && !TextUtils.isEmpty(mLesson.ttl)) {
            return mLesson.ttl;
        }
        // Checks run in this order: watch, then interaction, then the game and song kinds. The
        // first match decides the label.
        if (subsBean.isMcWatch()) {
            return "看一看";
        } else if (subsBean.isInteractionGame()) {
            return "动一动";
        } else {
            if (subsBean.isTapGame() || subsBean.isDragGame()) {
                return "玩一玩";
            } else if (subsBean.isTalkGame()) {
                return "说一说";
            } else if (subsBean.isAlphabetGame()) {
                return "写一写";
            } else if (subsBean.isHitGame()) {
                return "打一打";
            } else if (subsBean.isSongWatch()) {
                return "唱一唱";
            } else if (subsBean.isFunWatch()) {
                return "乐一乐";
            } else {
                // No recognised kind gives an empty label.
                return "";
            }
        }
    }

    /**
     * if is interact type should init prepareInteractResView
     */
    private void initPrepareInteractResView(final Lessons.SubsBean subsBean, PrepareInteractResView prepareInteractResView) {
        // Configures the view to show progress only, with no play button, and binds it to this
        // lesson's sub-task.
        prepareInteractResView.setType(InteractLessonTypeEnum.MC_PHONICS.code);
        prepareInteractResView.updateUIOnlyShowProgress();
        prepareInteractResView.hidePlayBtn();
        // The key is the lesson id followed by the sub-task id, so mLesson must already be set by
        // update().
        String uniqueName = mLesson._id + subsBean._id;
        prepareInteractResView.initData(mLesson._id, subsBean._id, uniqueName);
        prepareInteractResView.setActionScriptId(subsBean._id);
        // Hands over the resource's package list for the download.
        prepareInteractResView.setData(subsBean.resource.packages);
        // The fragment receives the view's callbacks, including the outcome of the download.
        prepareInteractResView.setCallBack(mFragment);
    }

    /**
     * Each view is setOnClick call back
     */
    private void setHolderClickListener(final PrepareInteractResView prepareInteractResView, final int position, final Lessons.SubsBean subsBean, final RecyclerView.ViewHolder currentHolder, ImageView bg) {
        // Binding again replaces the listener, so it always captures the latest bean and position.
        // Locked tasks only show a toast.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subsBean.isLocked()) {
                    startCourse(prepareInteractResView, subsBean, position);
                } else {
                    SystemMsgService.show(mContext.getString(R.string.lock_click_toast));
                }
            }
        });
    }

    /**
     * refresh Detail Holder UI
     */
    private void refreshDetailHolderUI(Lessons.SubsBean subsBean, DetailViewHolder detailHolder, int position) {
        // Ordinary rows use dark text on their tile, while current rows use white.
        detailHolder.descText.setTextColor(mContext.getResources().getColor(R.color.transparent_black));
        detailHolder.descText.setText(getDesc(subsBean, position));
        // Locked tasks show the lock icon and the disabled icon and colour; unlocked tasks get
        // their type colours instead.
        if (subsBean.isLocked()) {
            detailHolder.lockIcon.setVisibility(View.VISIBLE);
            showOnTypeLocked(subsBean.typ, detailHolder.outerBackground, detailHolder.iconView);
        } else {
            detailHolder.lockIcon.setVisibility(View.GONE);
            showOnType(subsBean.typ, detailHolder.outerBackground, detailHolder.iconView, position);
        }

        // Stars appear only for completed tasks that have a rating; otherwise the bar is hidden so
        // a recycled row shows none.
        if (subsBean.isCompleted() && subsBean.hasRating()) {
            detailHolder.ratingBar.setVisibility(View.VISIBLE);
            setStarRating(subsBean.rating, detailHolder.ratingBar);
        } else {
            detailHolder.ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * To start learning Course.
     */
    public void startCourse(PrepareInteractResView prepareInteractResView, final Lessons.SubsBean subsBean, final int position) {

        // Does nothing for a null bean or one without a resource id, and does nothing on a fast
        // double tap.
        if (subsBean != null && subsBean.hasResId()) {
            if (!mClickManager.isFastDoubleClick()) {

                // The analytics event is sent before navigation, whichever path is taken.
                reportSubLessonView(position, subsBean);

                // The ticket carries the lesson, position, resource id and the fragment's type to
                // whichever screen handles the task.
                McPcSubTaskTicket taskTicket = new McPcSubTaskTicket.Builder()
                        .setLessons(mLesson)
                        .setPosition(position)
                        .setRedId(subsBean.resource._id)
                        .setType(mFragment.mType).build();

                // Video is tested before interaction, so a bean that is both opens the video
                // screen.
                if (subsBean.isVideo()) {
                    goToWatch(subsBean, taskTicket);
                } else {
                    if (subsBean.isInteractionGame()) {
                        goToInteract(prepareInteractResView, taskTicket);
                    } else {
                        goToGame(subsBean, taskTicket);
                    }
                }
            }
        }
    }

    /**
     * if is interact type game
     */
    private void goToInteract(final PrepareInteractResView prepareInteractResView, final McPcSubTaskTicket taskTicket) {
        // A stored flag skips the permission check once record permission has been granted.
        boolean hasOpenPermission = PrefsUtils.getBoolean("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
        if (hasOpenPermission) {
            // Rows built without a download view pass null here, and then a click does nothing.
            if (prepareInteractResView != null) {
                prepareInteractResView.setMcPcSubTaskTicket(taskTicket);
                prepareInteractResView.startDownload();
            }
        } else {
            PermissionChecker checker = new PermissionChecker();
            // The listener is called asynchronously, so the download starts only after the user
            // responds.
            checker.checkAudioPermission(new PermissionChecker.PermissionCheckListener() {
                @Override
                public void onGranted() {
                    // Saved before the download starts, so the next click takes the direct path.
                    PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", true);
                    if (prepareInteractResView != null) {
                        // Progress is shown explicitly here, because the flag path relies on the
                        // state that initPrepareInteractResView already set.
                        prepareInteractResView.showDownloadProgress();
                        prepareInteractResView.setMcPcSubTaskTicket(taskTicket);
                        prepareInteractResView.startDownload();
                    }
                }

                @Override
                public void onDenied() {
                    // A denial stores false, so the next click asks for permission again.
                    PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
                    Toast.makeText(AppContext.getContext(), R.string.record_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Opens the landscape video screen for the resource. The ticket is attached only when a lesson
     * is loaded.
     */
    private void goToWatch(final Lessons.SubsBean subsBean, McPcSubTaskTicket taskTicket) {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoLandscapeActivity.class);
        if (mLesson != null) {
            intent.putExtra("mc_pc_sub_task_ticket", taskTicket);
        }
        intent.putExtra("rid", subsBean.resource._id);
        // Marks the launch as coming from practice and not as an extra.
        intent.putExtra("from_practise", true);
        intent.putExtra("extra", false);
        mContext.startActivity(intent);
    }


    /**
     * if is game type
     */
    private void goToGame(final Lessons.SubsBean subsBean, McPcSubTaskTicket taskTicket) {
        Intent intent = new Intent();
        // The lesson id is sent only when the lesson reports one; the ticket, resource id and task
        // type are always sent.
        if (mLesson.hasLessonID()) {
            intent.putExtra("id", mLesson._id);
        }
        intent.putExtra("mc_pc_sub_task_ticket", taskTicket);
        intent.putExtra("rid", subsBean.resource._id);
        intent.putExtra("typ", subsBean.typ);
        intent.setClass(mContext, GameLandscapeActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * report Sub Lesson View data
     */
    private void reportSubLessonView(int position, Lessons.SubsBean sub) {
        // Sends a "Sub Lesson View" event with the sub-task id and its type.
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", sub._id);
        if (sub.isMcWatch()) {
            // Watch tasks are reported as "MC-video" and not under their raw type string.
            mapAmp.put("Type", "MC-video");
        } else {
            mapAmp.put("Type", sub.typ);
        }

        mapAmp.put("Lesson Type", false);

        AnalyticsTracker.getInstance().trackEvent("Sub Lesson View", mapAmp);
    }

    /**
     * The MC counterpart of initPHRoadmapBgData, in the same eleven-slot order.
     */
    private void initMCRoadmapBgData() {
        mBgs = new ArrayList<>();
        mBgs.add(R.drawable.cite_classroom_left_mc);
        mBgs.add(R.drawable.cite_classroom_center_mc_1);
        mBgs.add(R.drawable.cite_classroom_center_mc_2);
        mBgs.add(R.drawable.cite_classroom_center_mc_3);
        mBgs.add(R.drawable.cite_classroom_center_mc_4);
        mBgs.add(R.drawable.cite_classroom_center_mc_5);
        mBgs.add(R.drawable.cite_classroom_center_mc_6);
        mBgs.add(R.drawable.cite_classroom_center_mc_7);
        mBgs.add(R.drawable.cite_classroom_center_mc_8);
        mBgs.add(R.drawable.cite_classroom_center_mc_9);
        mBgs.add(R.drawable.cite_classroom_right_mc);
    }

    /**
     * Maps a 0–100 score to stars: 81–100 gives 3, 46–80 gives 2 and 0–45 gives 1. For example, a
     * score of 80 gives 2 stars and 81 gives 3.
     */
    private void setStarRating(int actionScore, RatingBar ratingBar) {
        if (actionScore >= 81 && actionScore <= 100) {
            ratingBar.setRating(3);
        } else if (actionScore >= 46 && actionScore <= 80) {
            ratingBar.setRating(2);
        } else if (actionScore >= 0 && actionScore <= 45) {
            ratingBar.setRating(1);
        } else {
            // A negative score or one above 100 shows zero stars.
            ratingBar.setRating(0);
        }
    }


    /**
     * At first item it shouldn't show common preview icon
     */
    private void showOnType(String type, ImageView bg, ImageView icon, int position) {
        // The first task shows the lesson thumbnail on white in place of a type icon. If there is
        // no thumbnail, the icon is left as it was.
        if (position == FIRST_ITEM_POS) {
            bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.white)));
            if (mLesson != null && !TextUtils.isEmpty(mLesson.thmb)) {
                // Glide loads the image asynchronously and crops it to fill the icon view.
                com.bumptech.glide.Glide.with(mContext).load(mLesson.thmb)
                        .centerCrop().into(icon);
            }
        } else {
            // type must not be null, because a switch on a null String throws. An unmatched type
            // leaves both views as they were.
            switch (type) {
                case "watch":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.watchLessonColor)));
                    icon.setImageResource(R.drawable.tool_icon_watch);
                    break;
                case "interaction":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.interactionLessonColor)));
                    icon.setImageResource(R.drawable.tool_icon_game);
                    break;
                case "tap":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.tapGameColor)));
                    icon.setImageResource(R.drawable.tool_icon_tap);
                    break;
                case "drag":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.dragGameColor)));
                    icon.setImageResource(R.drawable.tool_icon_drag);
                    break;
                case "talk":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.speakGameColor)));
                    icon.setImageResource(R.drawable.tool_icon_speak);
                    break;
                case "alphabet":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.writeGameColor)));
                    icon.setImageResource(R.drawable.tool_icon_write);
                    break;
                case "hit":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.hitGameColor)));
                    icon.setImageResource(R.drawable.tool_icon_hit);
                    break;
                case "songwatch":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.singLessonColor)));
                    icon.setImageResource(R.drawable.tool_icon_sing);
                    break;
                case "funwatch":
                    bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.douLessonColor)));
                    icon.setImageResource(R.drawable.tool_icon_dou);
                    break;
            }
        }
    }


    /**
     * Locked rows share one disabled colour and use a greyed icon for each type.
     */
    private void showOnTypeLocked(String type, ImageView bg, ImageView icon) {
        switch (type) {
            case "watch":
                icon.setImageResource(R.drawable.tool_icon_watch_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "interaction":
                icon.setImageResource(R.drawable.tool_icon_game_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "tap":
                icon.setImageResource(R.drawable.tool_icon_tap_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "drag":
                icon.setImageResource(R.drawable.tool_icon_drag_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "talk":
                icon.setImageResource(R.drawable.tool_icon_speak_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "alphabet":
                icon.setImageResource(R.drawable.tool_icon_write_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "hit":
                icon.setImageResource(R.drawable.tool_icon_hit_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "songwatch":
                icon.setImageResource(R.drawable.tool_icon_sing_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            case "funwatch":
                icon.setImageResource(R.drawable.tool_icon_dou_disable);
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
            // An unknown type still gets the disabled colour, but its icon is left as it was.
            default:
                bg.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.card_disable_color)));
                break;
        }
    }

    /**
     * The count includes the header and footer once a lesson with sub-tasks has been loaded.
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds views for the current-task row. itemView is also kept in its own field.
     */
    static class CurrentViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descText;
        public ImageView outerBackground;
        public View currentBorder;
        public View contentRoot;
        public View itemView;
        public View coverContainer;

        public CurrentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            descText = (TextView) itemView.findViewById(R.id.desc);
            outerBackground = (ImageView) itemView.findViewById(R.id.outer_back_ground);
            currentBorder = itemView.findViewById(R.id.current_border_iv);
            contentRoot = itemView.findViewById(R.id.root);
            coverContainer = itemView.findViewById(R.id.vg_cover_container);
        }
    }

    /**
     * Adds the download view found in the interactive current layout.
     */
    static class CurrentInteractViewHolder extends CurrentViewHolder {
        PrepareInteractResView interactView;

        public CurrentInteractViewHolder(View itemView) {
            super(itemView);
            interactView = (PrepareInteractResView) itemView.findViewById(R.id.prepareInteractView);
        }
    }

    /**
     * Holds views for an ordinary task row, including the lock icon and rating bar that current
     * rows do not have.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descText;
        public ImageView outerBackground;
        public RatingBar ratingBar;
        public View itemView;
        public ImageView lockIcon;
        public View contentRoot;
        public View coverContainer;

        public DetailViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            descText = (TextView) itemView.findViewById(R.id.desc);
            outerBackground = (ImageView) itemView.findViewById(R.id.outer_back_ground);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            lockIcon = (ImageView) itemView.findViewById(R.id.lock);
            contentRoot = itemView.findViewById(R.id.root);
            coverContainer = itemView.findViewById(R.id.vg_cover_container);
        }
    }

    /**
     * Adds the download view found in the interactive ordinary layout.
     */
    static class DetailInteractViewHolder extends DetailViewHolder {

        PrepareInteractResView interactView;

        public DetailInteractViewHolder(View itemView) {
            super(itemView);
            interactView = (PrepareInteractResView) itemView.findViewById(R.id.prepareInteractView);
        }
    }


    /**
     * Holds only the root, whose background onBindViewHolder sets to the left edge drawable.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
        }
    }

    /**
     * Holds only the root, whose background onBindViewHolder sets to the right edge drawable.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
        }
    }
}
