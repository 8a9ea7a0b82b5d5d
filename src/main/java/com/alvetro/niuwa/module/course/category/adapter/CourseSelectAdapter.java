/*
 * Shows courses two per row and opens a course screen when one is tapped. getView maps row i to
 * courses 2i and 2i+1, binds them into a recycled holder, and tags each half's container with its
 * absolute index in courseList. Clicks are wired through ClickManager subscriptions added to a
 * weakly held CompositeSubscription, so setSubscriptionsRef has to be called before rows are bound
 * for taps to work. A tap posts that index to CourseOpenHandler, which looks the course up again
 * and starts CoursePeekerActivity.
 */
package com.alvetro.niuwa.module.course.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseTemplate;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CourseSelectAdapter extends BaseAdapter {
    private static final String TAG = CourseSelectAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<CourseTemplate> courseList;
    private int mItemSize;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter; it holds the adapter only weakly.
     */
    private CourseOpenHandler mUIHandler;

    /**
     * Weak, so the adapter doesn't keep the owner's subscriptions alive; once it is cleared or
     * never set, getView attaches no click handling.
     */
    protected WeakReference<rx.subscriptions.CompositeSubscription> mSubscriptionsRef;

    public CourseSelectAdapter(Context context) {
        courseList = new ArrayList<>();

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUIHandler = new CourseOpenHandler(CourseSelectAdapter.this);
    }

    public void setSubscriptionsRef(rx.subscriptions.CompositeSubscription subscriptionsRef) {
        mSubscriptionsRef = new WeakReference<>(subscriptionsRef);
    }

    /**
     * With clear the list is replaced, otherwise list is appended after the current courses. list
     * must be non-null because addAll runs on it in both branches. Observers are notified in both
     * cases.
     */
    public void updateData(ArrayList<CourseTemplate> list, boolean clear) {
        if (clear) {
            courseList.clear();
            courseList.addAll(list);
        } else {
            courseList.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each row holds two courses, rounded up: 5 courses give ceil(2.5) = 3 rows, with the last
        // row's right half hidden; an empty list gives 0 rows.
        return (int) Math.ceil(courseList.size() / 2.0);
    }

    @Override
    public CourseTemplate getItem(int i) {
        return courseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CourseItemViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CourseItemViewHolder();
            convertView = mInflater.inflate(R.layout.course_item_layout, viewGroup, false);
            viewHolder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.container_0);
            viewHolder.leftThumb = (RoundedImageView) convertView.findViewById(R.id.course_thumb_iv0);
            viewHolder.leftEnglishTitle = (TextView) convertView.findViewById(R.id.english_ttl_tv0);
            viewHolder.leftChineseTitle = (TextView) convertView.findViewById(R.id.chinese_ttl_tv0);
            viewHolder.leftBabyDone = (TextView) convertView.findViewById(R.id.baby_done_tv0);
            viewHolder.leftAllDone = (TextView) convertView.findViewById(R.id.all_done_tv0);

            viewHolder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.container_1);
            viewHolder.rightThumb = (RoundedImageView) convertView.findViewById(R.id.course_thumb_iv1);
            viewHolder.rightEnglishTitle = (TextView) convertView.findViewById(R.id.english_ttl_tv1);
            viewHolder.rightChineseTitle = (TextView) convertView.findViewById(R.id.chinese_ttl_tv1);
            viewHolder.rightBabyDone = (TextView) convertView.findViewById(R.id.baby_done_tv1);
            viewHolder.rightAllDone = (TextView) convertView.findViewById(R.id.all_done_tv1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseItemViewHolder) convertView.getTag();
        }

        viewHolder.leftContainer.setVisibility(i * 2 < courseList.size() ? View.VISIBLE : View.INVISIBLE);
        if (i * 2 < courseList.size()) {
            CourseTemplate course = courseList.get(i * 2);
            String thumb = course.thmb;
            // The tag stores the plain URL while checked may get a suffix below, so comparing with
            // the plain URL lets a recycled view already showing this course skip the reload.
            String checked = thumb;

            if (viewHolder.leftThumb.getTag() == null || !viewHolder.leftThumb.getTag().equals(checked)) {
                // For URLs from one image host a fixed query suffix is appended before loading;
                // null or empty URLs skip this check and go to ImageLoader unchanged.
                if (!TextUtils.isEmpty(checked) && checked.contains("qiniu.alvetro.com")) {
                    checked += "?imageMogr2/thumbnail/320x";
                }
                ImageLoader.getInstance().displayImage(checked, viewHolder.leftThumb, ImageOptionsProvider.getInstance().getCourseThumbOptions());
                // A null thmb leaves a null tag, so the next bind of this view always reloads.
                viewHolder.leftThumb.setTag(thumb);
            }

            viewHolder.leftEnglishTitle.setText(course.ttl);
            viewHolder.leftChineseTitle.setText(course.cttl);
            // Concatenating with an empty string turns the counts into text; setText given a bare
            // int would treat it as a string resource id.
            viewHolder.leftBabyDone.setText("" + course.donebaby);
            viewHolder.leftAllDone.setText("" + course.alldone);

            Drawable dr = null;
            // A zero count gets the grey icon and a positive count the coloured one. A negative
            // count leaves dr null, which clears any icon a recycled view still showed. Bounds
            // must be set because setCompoundDrawables draws with the drawable's current bounds.
            if(course.alldone == 0 ){
                dr = AppContext.getContext().getResources().getDrawable(R.drawable.s_icon_done_grey);
                dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
            }else if(course.alldone > 0){
                dr = AppContext.getContext().getResources().getDrawable(R.drawable.s_icon_done_color);
                dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
            }
            viewHolder.leftAllDone.setCompoundDrawables(dr, null, null, null);

            // The absolute course index is stored on the container so performItemClick can recover
            // it later, even after the view is recycled.
            viewHolder.leftContainer.setTag(i * 2);
            View viewToClick = viewHolder.leftContainer;
            // A new subscription is added on every bind, including rebinds of recycled views.
            // Without a live subscription container no click handler is attached.
            if (mSubscriptionsRef != null && mSubscriptionsRef.get() != null) {
                mSubscriptionsRef.get().add(ClickManager.subscribeClick(viewToClick, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onItemClicked((Void) o);
                    }

                    public void onItemClicked(Void v) {
                        performItemClick(viewToClick);
                    }

                }));
            }
        }

        // Only the last row of an odd-sized list lacks a right course: with 5 courses, row 2 would
        // need index 5, which is out of range. INVISIBLE keeps the empty half's space so the left
        // card keeps its place.
        viewHolder.rightContainer.setVisibility(i * 2 + 1 < courseList.size() ? View.VISIBLE : View.INVISIBLE);
        if (i * 2 + 1 < courseList.size()) {
            CourseTemplate course = courseList.get(i * 2 + 1);
            String thumb = course.thmb;
            String checked = thumb;

            if (viewHolder.rightThumb.getTag() == null || !viewHolder.rightThumb.getTag().equals(checked)) {
                if (!TextUtils.isEmpty(checked) && checked.contains("qiniu.alvetro.com")) {
                    checked += "?imageMogr2/thumbnail/320x";
                }

                ImageLoader.getInstance().displayImage(checked, viewHolder.rightThumb, ImageOptionsProvider.getInstance().getCourseThumbOptions());
                viewHolder.rightThumb.setTag(thumb);
            }

            viewHolder.rightEnglishTitle.setText(course.ttl);
            viewHolder.rightChineseTitle.setText(course.cttl);
            viewHolder.rightBabyDone.setText("" + course.donebaby);
            viewHolder.rightAllDone.setText("" + course.alldone);

            Drawable dr = null;
            if(course.alldone == 0){
                dr = AppContext.getContext().getResources().getDrawable(R.drawable.s_icon_done_grey);
                dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
            }else if(course.alldone > 0){
                dr = AppContext.getContext().getResources().getDrawable(R.drawable.s_icon_done_color);
                dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
            }
            viewHolder.rightAllDone.setCompoundDrawables(dr, null, null, null);

            // The right half stores 2i + 1, so row 2 maps to course 5.
            viewHolder.rightContainer.setTag(i * 2 + 1);
            View viewToClick = viewHolder.rightContainer;
            if (mSubscriptionsRef != null && mSubscriptionsRef.get() != null) {
                mSubscriptionsRef.get().add(ClickManager.subscribeClick(viewToClick, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onItemClicked((Void) o);
                    }

                    public void onItemClicked(Void v) {
                        performItemClick(viewToClick);
                    }

                }));
            }
        }

        return convertView;
    }

    private void performItemClick(View v) {
        // getView set this tag to the course's index in courseList, so for containers bound there
        // it is always an Integer.
        int pos = (Integer) v.getTag();

        // The open goes through the handler, so the activity start runs on the handler's looper
        // thread.
        Message msg = mUIHandler.obtainMessage(CourseOpenHandler.UIHANDLER_COURSE_OPEN);
        msg.arg1 = pos;
        mUIHandler.sendMessage(msg);
    }

    private static class CourseItemViewHolder {
        public RelativeLayout leftContainer;
        public RoundedImageView leftThumb;
        public TextView leftEnglishTitle;
        public TextView leftChineseTitle;
        public TextView leftBabyDone;
        public TextView leftAllDone;

        public RelativeLayout rightContainer;
        public RoundedImageView rightThumb;
        public TextView rightEnglishTitle;
        public TextView rightChineseTitle;
        public TextView rightBabyDone;
        public TextView rightAllDone;
    }

    /**
     * Holds the adapter weakly so a pending message doesn't keep it alive; a message that arrives
     * after the adapter is collected is dropped.
     */
    private static class CourseOpenHandler extends Handler {
        public static final int UIHANDLER_COURSE_OPEN = 0;
        private WeakReference<CourseSelectAdapter> adapterRef;

        public CourseOpenHandler(CourseSelectAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            CourseTemplate course = null;
            String course_id = "";

            if (adapterRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case UIHANDLER_COURSE_OPEN:
                    // create intent
                    try {
                        int pos = msg.arg1;
                        // The course is looked up again at dispatch time. If the list changed
                        // since the tap, the index may point to another course or be out of range;
                        // an out-of-range index throws and is caught below.
                        course = adapterRef.get().courseList.get(pos);
                        course_id = course._id;


                        // The empty bundle merged into the extras adds nothing to them.
                        Bundle openBundle = new Bundle();
                        Intent intent = new Intent(adapterRef.get().mContext, CoursePeekerActivity.class);

                        intent.putExtra("KEY_COURSE_ID", course_id);
                        intent.putExtra("course", course);
                        intent.putExtras(openBundle);
                        // NEW_TASK lets the start succeed even when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // After the start, mContext is cast to Activity to apply the slide
                        // transition. A non-Activity context throws ClassCastException at that
                        // point, after the screen has already been launched, and the catch below
                        // handles it.
                        adapterRef.get().mContext.startActivity(intent);

                        ((Activity)adapterRef.get().mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    } catch (Exception err) {
                        // Any failure while building or launching the intent is logged instead of
                        // thrown, so a failed tap does nothing on screen.
                        CrashReporter.logException(err);
                    }
                    break;

                default:
            }
        }
    }
}
