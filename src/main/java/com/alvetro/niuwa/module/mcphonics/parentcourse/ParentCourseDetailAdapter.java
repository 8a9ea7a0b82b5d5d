/*
 * Lists a lesson's sub-tasks, one row each, showing an icon, a label and whether the task is
 * completed, and opens the right screen when a row is tapped. update() copies Lessons.subs into
 * the adapter's own list and keeps the lesson, whose _id the click paths read, so it must run
 * before any row is clicked. A tap first passes the shared ClickManager debounce, then sends an
 * analytics event, then goes to onItemClick. Pronounce items go through a cached record-permission
 * check to ParentSpeakActivity, video items go to VideoLandscapeActivity, and items with a target
 * URL go to ParentSubCourseActivity.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.PermissionChecker;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.video.VideoLandscapeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长课程列表 adapter
 */

public class ParentCourseDetailAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, start activities and show or hide the host activity's progress bar
     * when the context is a ParentCourseDetailActivity.
     */
    private Context mContext;
    /**
     * The adapter's own list; update() refills it, so changes to the caller's subs list do not
     * show until the next update().
     */
    private List<Lessons.SubsBean> mDataList;
    private LayoutInflater mInflater;
    /**
     * The lesson passed to the last update(); its _id goes into extras, the target URL and both
     * ticket types.
     */
    private Lessons mLesson;
    /**
     * A single instance shared by all rows, so rapid taps on different rows are debounced
     * together.
     */
    private ClickManager mClickManager = new ClickManager();

    public ParentCourseDetailAdapter(Context context) {
        mDataList = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears and then copies the subs, so a lesson with null subs gives an empty list rather than
     * keeping the old rows.
     */
    public void update(Lessons lesson) {
        this.mLesson = lesson;
        mDataList.clear();
        if (lesson.subs != null) {
            mDataList.addAll(lesson.subs);
        }
        notifyDataSetChanged();
    }

    /**
     * Branches are tried in order: pronounce, then video, then a non-empty resource.tgt. An item
     * that matches none of them does nothing when tapped.
     */
    private void onItemClick(final Lessons.SubsBean subsBean, final int position) {
        if (subsBean.isPronounce()) {
            // The flag avoids running the permission check again once it has been granted;
            // onDenied writes it back to false, so the next tap checks again.
            boolean hasOpenPermission = PrefsUtils.getBoolean("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
            if (hasOpenPermission) {
                goPronounce(subsBean, position);
            } else {
                // 显示进度条
                if (mContext instanceof ParentCourseDetailActivity) {
                    ((ParentCourseDetailActivity) mContext).showProgress(true);
                }
                // The progress bar shown above is hidden in both callbacks.
                PermissionChecker permissionChecker = new PermissionChecker();
                permissionChecker.checkAudioPermission(new PermissionChecker.PermissionCheckListener() {
                    @Override
                    public void onGranted() {
                        // Written synchronously so the flag is stored before navigation starts.
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", true);
                        goPronounce(subsBean, position);
                        if (mContext instanceof ParentCourseDetailActivity) {
                            ((ParentCourseDetailActivity) mContext).showProgress(false);
                        }
                    }

                    @Override
                    public void onDenied() {
                        // 隐藏进度条
                        if (mContext instanceof ParentCourseDetailActivity) {
                            ((ParentCourseDetailActivity) mContext).showProgress(false);
                        }
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
                        // Uses the application context, so the toast does not depend on the
                        // adapter's context.
                        Toast.makeText(AppContext.getContext(), R.string.record_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (subsBean.isVideo()) {
            Intent intent = new Intent();
            intent.setClass(mContext, VideoLandscapeActivity.class);
            // The ticket is always built, but it is attached only when a lesson has been set.
            McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder().setLessons(mLesson).setPosition(position).setRedId(subsBean.resource._id).setType("").build();
            if (mLesson != null) {
                intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            }
            // The resource id is also sent on its own under "rid", in addition to the ticket.
            intent.putExtra("rid", subsBean.resource._id);
            intent.putExtra("from_practise", true);
            intent.putExtra("extra", false);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (!TextUtils.isEmpty(subsBean.resource.tgt)) {
            // Query parameters are added with "&", so tgt is expected to already carry a query.
            // Example: tgt "page?x=1", lesson "L1", subtask "S2" give
            // "page?x=1&lid=L1&subtaskid=S2&bid=<user id>&status=<status>".
            String targetUrl = subsBean.resource.tgt + "&lid=" + mLesson._id + "&subtaskid=" + subsBean._id + "&bid=" + UserInfoManager.getInstance().getUserId() + "&status=" + subsBean.status;
            Intent intent = new Intent(mContext, ParentSubCourseActivity.class);
            intent.putExtra("key_url", targetUrl);
            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
            intent.putExtra("HIDE SUSPENSION SHARE", true);
            intent.putExtra("typ", subsBean.typ);
            intent.putExtra("id", subsBean._id);

            McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder().setLessons(mLesson).setPosition(position).setRedId(subsBean.resource._id).setType("").build();
            if (mLesson != null) {
                intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            }
            // NEW_TASK lets startActivity succeed when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // The slide transition is applied only when the context is an Activity.
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }
    }

    /**
     * Sends the subtask, course and resource ids twice: as plain bundle strings and inside a
     * SubCourseTicket. putExtras merges the bundle into the intent's extras.
     */
    private void goPronounce(Lessons.SubsBean subsBean, int position) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(mContext, ParentSpeakActivity.class);
        bundle.putString("subtask_id", subsBean._id);
        bundle.putString("course_id", mLesson._id);
        bundle.putString("rid", subsBean.resource._id);
        SubCourseTicket subCourseTicket = new SubCourseTicket();
        subCourseTicket.setResourceId(subsBean.resource._id);
        subCourseTicket.setCourseId(mLesson._id).setTaskId(subsBean._id).setTaskPostion(position).setTaskType(subsBean.typ);
        intent.putExtra("PARAM_COURSE_TICKET", subCourseTicket);

        McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder().setLessons(mLesson).setPosition(position).setRedId(subsBean.resource._id).setType("").build();
        if (mLesson != null) {
            intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
        }
        bundle.putBoolean("cancel_cd", true);
        bundle.putBoolean("show_score", true);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }


    /**
     * 上报课程／LESSON点击
     */
    private void reportSubLessonView(Lessons.SubsBean sub) {
        // Builds the properties for the "Sub Lesson View" event. Type is "MC-video" when
        // isMcWatch() is true and the raw typ otherwise; "Lesson Type" is always false.
        Map<String, Object> mapAmp = new HashMap<>();

        mapAmp.put("ID", sub._id);
        if (sub.isMcWatch()) {
            mapAmp.put("Type", "MC-video");
        } else {
            mapAmp.put("Type", sub.typ);
        }

        mapAmp.put("Lesson Type", false);

        AnalyticsTracker.getInstance().trackEvent("Sub Lesson View", mapAmp);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the position itself, not the SubsBean; callers use the position to index the data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view stores its ViewHolder as its tag, and a reused view reads
        // it back.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_parent_course_detail, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Lessons.SubsBean subsBean = mDataList.get(position);
        // A typ that none of the branches match keeps the unknown icon and an empty label.
        int res_id = R.drawable.roadmap_icon_unknown;
        String name = "";
        if ("songtouch".equals(subsBean.typ)) {
            name = "儿歌抚触";
            res_id = R.drawable.nicon_parenting_touch;
        } else if ("song".equals(subsBean.typ)) {
            name = "学唱儿歌";
            res_id = R.drawable.nicon_parenting_song;
        } else if ("word".equals(subsBean.typ)) {
            name = "亲子口语";
            res_id = R.drawable.nicon_parenting_word;
        } else if ("pronounce".equals(subsBean.typ)) {
            name = "漂亮发音";
            res_id = R.drawable.nicon_parenting_pronounce;
        } else if ("interaction".equals(subsBean.typ)) {
            name = "亲子游戏";
            res_id = R.drawable.nicon_parenting_interact;
        } else if ("extension".equals(subsBean.typ)) {
            name = "拓展活动";
            res_id = R.drawable.nicon_parenting_extension;

        }
        viewHolder.icon.setImageResource(res_id);
        viewHolder.name.setText(name);
        // Both branches set both the drawable and the text, so a recycled row does not keep the
        // state of the row it showed before.
        if (subsBean.isCompleted()) {
            Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.nicon_done_red);
            viewHolder.status.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
            viewHolder.status.setText("");
        } else {
            viewHolder.status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.status.setText("未完成");
        }

        // The listener is replaced on every bind so that it captures this row's bean and position,
        // not those of the row the view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics report goes out before navigation, and only for taps that pass the
                // debounce.
                if (!mClickManager.isFastClick()) {
                    reportSubLessonView(subsBean);
                    onItemClick(subsBean, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckedTextView finish;
        public TextView status;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.sub_course_icon);
            name = (TextView) view.findViewById(R.id.sub_course_name);
            finish = (CheckedTextView) view.findViewById(R.id.sub_course_finish);
            status = (TextView) view.findViewById(R.id.status_tv);
        }
    }
}
