/*
 * Shows a scrolling road map of course units in a pull-to-refresh list, one row per unit, with
 * lesson icons placed on some rows and a bubble marking the unit whose course is current.
 * StudyCoursePresenter loads the data on resume, on refresh and on age switch, then calls
 * onSuccess or refreshSuccess. Those add or update a header (age image plus a link to the previous
 * age), hand the data to StudyCourseAdapter, add or update a colored footer with a link to the
 * next age, and scroll to the current unit. Row taps open UnitFragment or a lesson screen.
 * isAnimation holds requests back while an enter animation runs. A floating button scrolls back to
 * the current unit once it leaves the screen.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete.Lesson;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete.Units;
import com.alvetro.niuwa.module.babyintiation.helper.PreloadHelper;
import com.alvetro.niuwa.module.story.QualityStoryUnLockedActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class StudyCourseFragment extends BaseFragment implements StudyCourseUi {

    private static final String TAG = StudyCourseFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = StudyCourseFragment.class.getCanonicalName();

    /**
     * Unit status values; unit.status is compared against them for the icon background, the icon
     * file suffix and whether a row can be tapped.
     */
    public static final String CURRENT = "current";
    public static final String LOCKED = "locked";
    public static final String COMPLETED = "completed";
    /**
     * Header height as a fraction of screen width, e.g. a 1080 px wide screen gives a header
     * (int)(1080 × 0.3125) = 337 px tall.
     */
    public static final float HEADER_HEIDHT_WIDTH_RATIO = 0.3125f;

    /**
     * Filled by calculateSize in onAttach and used by the left-margin helpers, so rows bound
     * before attach would get margins from zero.
     */
    private int mScreenWidth;

    /**
     * Row width and height given to new row views by adjustLayoutParams; both set in
     * calculateSize.
     */
    private int width;

    private int height;

    /**
     * False until the first onSuccess, which then scrolls to the current unit and sends the view
     * event once before setting it.
     */
    private boolean isFirstSuccess;

    /**
     * Row and footer height as a fraction of screen width, e.g. 1080 px wide gives rows (int)(1080
     * × 0.4375) = 472 px tall.
     */
    public static final float HEIGHT_WIDTH_RATIO = 0.4375f;

    /**
     * Marks that no row with a current course has been bound yet; onScroll does nothing while
     * mSelectedIndex holds it.
     */
    public static final int SELECT_INDEX_EMPTY = -1;

    /**
     * Returned by getCurrentUnit when the last unit is reached without a current course; adding 1
     * for the header then selects list row 0, the header.
     */
    public static final int NO_CURRENT_POSITION = -1;

    /**
     * Replaced in initData by resource arrays; the preset sizes are dropped. Indexed by
     * units.size() - 1 to color the footer, so the arrays must hold at least as many entries as
     * there are units.
     */
    private String[] bgColor = new String[70];
    private String[] anotherColor = new String[53];

    private PullToRefreshListView mPullToRefreshListView;

    private StudyCoursePresenter mPresenter;

    private StudyCourseAdapter mStudyCourseAdapter;

    private RelativeLayout mHeaderContainer;
    private ImageView mHeaderImg;
    private TextView mRoadMapPre;
    private LinearLayout mFootView;
    private TextView nextAge;
    private View mRoadMapNext;

    /**
     * First and last visible unit indexes worked out in onScroll and read again by the back
     * button's click handler.
     */
    private int mStart;

    private int mEnd;

    /**
     * _id of the last loaded data; sent with the view and restoration-click events.
     */
    public String mRoadMap_Id;

    /**
     * Unit index of the current course, written by getView whenever a bound row has a curcourse,
     * so it follows whichever such row was bound last.
     */
    private int mSelectedIndex = SELECT_INDEX_EMPTY;

    /**
     * Maps a row position to the horizontal fraction of screen width for that row's lesson icon;
     * only rows listed here show a lesson icon.
     */
    private Map<Integer, Float> mStoyPosMap = new HashMap<>();
    /**
     * Maps the same row positions to an index in data.lessons; both maps are filled in initData
     * with the same keys.
     */
    private Map<Integer, Integer> mIndexMap = new HashMap<>();

    /**
     * Horizontal fraction of screen width for each row's unit icon, indexed by row position; the
     * 70 entries bound how many units bindPosition can place.
     */
    private float[] floats = new float[] { 0.5f, 0.7f, 0.2f, 0.8f, 0.5f, 0.4f, 0.7f, 0.8f, 0.4f,
            0.5f, 0.2f, 0.4f, 0.3f, 0.6f, 0.5f, 0.7f, 0.8f, 0.4f, 0.2f, 0.5f, 0.4f, 0.7f, 0.8f,
            0.4f, 0.2f, 0.5f, 0.3f, 0.8f, 0.7f, 0.2f, 0.4f, 0.3f, 0.6f, 0.8f, 0.5f, 0.3f, 0.4f,
            0.2f, 0.6f, 0.5f, 0.8f, 0.6f, 0.3f, 0.5f, 0.2f, 0.3f, 0.6f, 0.3f, 0.4f, 0.8f, 0.7f,
            0.8f, 0.4f, 0.3f, 0.2f, 0.5f, 0.4f, 0.6f, 0.7f, 0.3f, 0.4f, 0.3f, 0.2f, 0.5f, 0.4f,
            0.8f, 0.2f, 0.3f, 0.6f, 0.4f };

    /**
     * Holds the child views of one item_studycourse row; stored as the row's tag so recycled rows
     * skip the lookups.
     */
    static class ViewHolder {
        public CircleImageView icon;
        public ImageView storyIcon;
        public RelativeLayout container;
        public RelativeLayout storyIconContainer;
        public ImageView bgIcon;
        public TextView unitTitle;
        public TextView unitCtitle;
        public RelativeLayout dialog;
        public ImageView dialogIcon;
        public TextView dialogTitle;
        public TextView dialogDesc;
    }

    /**
     * Starts true, so onResume requests nothing until onCreateAnimation clears it: at once when
     * the fragment enters without an animation, else through the listener, whose onAnimationEnd
     * then runs the refresh itself.
     */
    private boolean isAnimation = true;

    /**
     * Binds straight against data.units by position, so getItem and getItemId return fixed values
     * and every lookup goes through the shared data field.
     */
    class StudyCourseAdapter extends BaseAdapter {

        private BabyIntiationTemplete.Data data;

        /**
         * Replaces the whole data set and tells the list to rebind every visible row.
         */
        public void setData(BabyIntiationTemplete.Data data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows while data or its unit list is null, which keeps getView from reading
            // data.units before data arrives.
            return data != null && data.units != null ? data.units.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            if (convertView == null) {
                // Inflated with no parent, so the row has no layout params yet and
                // adjustLayoutParams gives it the full width × height size.
                convertView = View.inflate(getContext(), R.layout.item_studycourse, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (CircleImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                viewHolder.bgIcon = (ImageView) convertView.findViewById(R.id.bg_icon);
                viewHolder.unitTitle = (TextView) convertView.findViewById(R.id.unit_title);
                viewHolder.unitCtitle = (TextView) convertView.findViewById(R.id.unit_ctitle);
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);

                viewHolder.storyIconContainer = (RelativeLayout) convertView.findViewById(R.id.storyIcon_container);
                viewHolder.storyIcon = (ImageView) convertView.findViewById(R.id.story_icon);

                viewHolder.dialog = (RelativeLayout) convertView.findViewById(R.id.dialog);
                viewHolder.dialogIcon = (ImageView) viewHolder.dialog.findViewById(R.id.dialog_icon);
                viewHolder.dialogTitle = (TextView) viewHolder.dialog.findViewById(R.id.dialog_title);
                viewHolder.dialogDesc = (TextView) viewHolder.dialog.findViewById(R.id.dialog_desc);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            adjustLayoutParams(convertView, viewHolder);

            bindPosition(position, viewHolder);

            // A lesson icon appears only on rows listed in mStoyPosMap, e.g. row 5 gets its icon
            // at 0.8 of screen width and shows lessons[2] through mIndexMap.
            if (data != null && data.hasLesson()) {
                Float percent = mStoyPosMap.get(position);
                if (percent != null) {
                    viewHolder.storyIconContainer.setVisibility(View.VISIBLE);
                    bindStoryPosition(percent, viewHolder);
                    Lesson lesson = data.lessons.get(mIndexMap.get(position));
                    if (lesson != null && lesson.hasIcon()) {
                        ImageLoader.getInstance().displayImage(getLessonPicUrl(lesson), viewHolder.storyIcon, ImageOptionsProvider.getInstance().getDefaultOptions());

                    }
                    // The lesson rides on the icon's tag so the tap handler reads the lesson of
                    // the row as it is bound now, not as it was when the view was first made.
                    viewHolder.storyIcon.setTag(lesson);

                    final View storyIconView = viewHolder.storyIcon;
                    // Bound again on every getView because recycled rows move between positions.
                    ClickManager.bindClick(viewHolder.storyIconContainer, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onStoryIconClick(storyIconView);
                        }
                    });
                } else {
                    // Recycled rows may still show another row's icon, so rows without one hide
                    // the container in both branches.
                    viewHolder.storyIconContainer.setVisibility(View.GONE);
                }
            } else {
                viewHolder.storyIconContainer.setVisibility(View.GONE);
            }

            bindDialogVisibility(position, viewHolder);

            // data.units is non-null here because getCount returned more than zero only when it
            // was set.
            Units unit = data.units.get(position);
            if (unit.curcourse != null) {
                mSelectedIndex = position;
            }

            if (unit.curcourse != null) {
                // curcourse.index counts from zero, so an index of 4 shows "Day 5".
                int day = unit.curcourse.index + 1;
                viewHolder.dialogTitle.setText("Day " + day);
                // A status of "available" picks the first text; any other status picks the second.
                String s = unit.curcourse.status.equals("available") ? "\u5f00\u8bfe\u54af\uff01" : "\u660e\u5929\u89c1\uff01";
                viewHolder.dialogDesc.setText(s);
            }

            String url = "drawable://" + PreloadHelper.getInstance().getResIdByIndex(position);
            loadImage(url, "", ImageOptionsProvider.getInstance().getDefaultOptions(), viewHolder.bgIcon);
            // The icon URL carries a status suffix plus a size query suffix; the avatar in the
            // bubble gets a smaller size suffix.
            loadImage(getUnitIconUrl(unit), "?imageMogr2/thumbnail/160x", ImageOptionsProvider.getInstance().getUnitIconOptions(), viewHolder.icon);
            loadImage(UserInfoManager.getInstance().getChosenBabyAvatar(), "?imageMogr2/thumbnail/100x", ImageOptionsProvider.getInstance().getAvatarOptions(), viewHolder.dialogIcon);


            // Null when the fragment is detached, which clears the background.
            viewHolder.icon.setBackgroundDrawable(getUnitBackground(unit.status));
            viewHolder.unitTitle.setText("Unit " + unit.unit);
            viewHolder.unitCtitle.setText(unit.title + " " + unit.ctitle);

            // openUnit reads the row position back from this tag.
            viewHolder.container.setTag(position);
            final View viewClick = viewHolder.container;
            ClickManager.bindClick(viewHolder.container, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    openUnit(viewClick);
                }
            });

            // Only the unit with the current course and completed units respond to taps; locked
            // rows stay unclickable. This is set after the click binding so it decides the final
            // state.
            if (unit.curcourse != null
                    || unit.status.equals(COMPLETED)) {
                viewHolder.container.setClickable(true);
            } else {
                viewHolder.container.setClickable(false);
            }

            return convertView;
        }

        /**
         * Adds a file suffix by lesson state, checked in the same order as onStoryIconClick:
         * unpaid, then locked, then done. For pic "a", an unpaid lesson gives "a_rmb.png". A
         * lesson in none of these states keeps the bare pic value.
         */
        private String getLessonPicUrl(Lesson lesson) {
            String picUrl = lesson.pic;
            if (lesson.isUnPay()) {
                picUrl = picUrl + "_rmb.png";
            } else if (lesson.isLocked()) {
                picUrl = picUrl + "_lock.png";
            } else if (lesson.isDone()) {
                picUrl = picUrl + ".png";
            }
            return picUrl;
        }

        /**
         * Places the lesson icon container at its mapped fraction of screen width, through the
         * same margin formula as the unit icon.
         */
        private void bindStoryPosition(Float percent, ViewHolder viewHolder) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getLeftMarginForPercent(percent);
            viewHolder.storyIconContainer.setLayoutParams(params);
        }

        /**
         * The tag holds the URL without its suffix, so a recycled view already showing the same
         * image is not reloaded. An empty URL gets no suffix added.
         */
        private void loadImage(String url, String urlSuffix, DisplayImageOptions options, ImageView imageView) {
            if (imageView != null) {
                if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
                    String s = TextUtils.isEmpty(url) ? url : url + urlSuffix;;
                    ImageLoader.getInstance().displayImage(s, imageView, options);
                    imageView.setTag(url);
                }
            }
        }

        /**
         * The bubble shows only on the row whose unit has a current course.
         */
        private void bindDialogVisibility(int position, ViewHolder viewHolder) {
            Units unit = data.units.get(position);
            if (unit.curcourse != null) {
                viewHolder.dialog.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dialog.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null when the fragment is not added, because getResources on a detached fragment
         * throws. Unknown statuses get the disabled background.
         */
        private Drawable getUnitBackground(String unitStatus) {

            Drawable drawable = null;

            if (!isAdded()) {
                return drawable;
            }

            switch (unitStatus) {
                case CURRENT:
                    drawable = getResources().getDrawable(R.drawable.roadmap_bg_active);
                    break;
                case LOCKED:
                    drawable = getResources().getDrawable(R.drawable.roadmap_bg_disable);
                    break;
                case COMPLETED:
                    drawable = getResources().getDrawable(R.drawable.roadmap_bg_gloden);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.roadmap_bg_disable);
            }

            return drawable;
        }

        /**
         * Left margin from the floats table, e.g. position 2 uses 0.2 of screen width.
         */
        private void bindPosition(int position, ViewHolder viewHolder) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getLeftMarginForPercent(floats[position]);
            viewHolder.container.setLayoutParams(params);
        }

        /**
         * Sets params only when none exist, so a freshly inflated row gets width × height, while a
         * recycled row keeps the params it already has.
         */
        private void adjustLayoutParams(View convertView, ViewHolder viewHolder) {
            AbsListView.LayoutParams converviewParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (converviewParams == null) {
                converviewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                converviewParams.width = width;
                converviewParams.height = height;
                convertView.setLayoutParams(converviewParams);
            }
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.bgIcon.getLayoutParams();
            if (rl == null) {
                rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.width = width;
                rl.height = height;
                viewHolder.bgIcon.setLayoutParams(rl);
            }
        }

        /**
         * Unit icon URL is unit.icon plus a status suffix; with an unknown status the suffix is
         * empty and the bare icon value is used.
         */
        private String getUnitIconUrl(Units unit) {

            String iconUrl = unit.icon;
            String suffix = getUnitIconSuffix(unit.status);
            iconUrl += suffix;

            return iconUrl;
        }

        private String getUnitIconSuffix(String unitStatus) {

            String suffix = "";

            switch (unitStatus) {
                case CURRENT:
                    suffix = ".png";
                    break;
                case LOCKED:
                    suffix = "_lock.png";
                    break;
                case COMPLETED:
                    suffix = "_comp.png";
                    break;
            }

            return suffix;
        }

        /**
         * Same formula as getLeftMarginForPercent with a fixed fraction of 0.35.
         */
        private int getDefaultLeftMargin() {

            int dotX = (int) (mScreenWidth * 0.35);
            int top = dotX - DensityUtil.dpToPx(60f);
            return top;
        }

        /**
         * Centers a 120dp-wide spot on the given fraction of screen width, e.g. 1080 px at 0.5 is
         * 540, minus 180 px for 60dp at density 3, gives 360.
         */
        private int getLeftMarginForPercent(float percent) {

            int dotX = (int) (mScreenWidth * percent);
            int left = dotX - DensityUtil.dpToPx(60f);
            return left;
        }

        /**
         * Reads the row position from the container tag and passes the unit to a new UnitFragment
         * under "UNIT_OBJ". The fragment is added over root_container with slide animations and a
         * back stack entry. A freshly instantiated fragment is not added, so the add branch runs.
         * commitAllowingStateLoss avoids an exception when the tap arrives after state is saved.
         */
        private void openUnit(View v) {

            if (!isAdded()) {
                return;
            }

            int position = Integer.valueOf(String.valueOf(v.getTag()));
            Units unit = data.units.get(position);

            if (unit != null) {
                Bundle args = new Bundle();
                args.putSerializable("UNIT_OBJ", unit);
                Fragment fragment = UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(), args);

                FragmentTransaction ft =
                        getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                        R.anim.right_slide_in, R.anim.right_slide_out);
                if (!fragment.isAdded()) {
                    ft.add(R.id.root_container, fragment, UnitFragment.FRAGMENT_TAG);
                    ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
                } else {
                    ft.show(fragment);
                }
                ft.commitAllowingStateLoss();
            }
        }

        /**
         * Acts on the lesson in the tapped icon's tag. Unpaid opens the web page at burl and
         * records a purchase view. Locked opens the unlock screen with id, title, link and target.
         * Done opens the web page at surl. Any other state does nothing.
         */
        private void onStoryIconClick(View storyIconView) {

            if (!isAdded() || data == null || !data.hasLesson()) {
                return;
            }

            Lesson lesson = (Lesson) storyIconView.getTag();

            if (lesson.isUnPay()) {

                trackPurchaseView(lesson._id);

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                intent.putExtra("SHARE_TYPE", 11);
                intent.putExtra("SHARE_THUMB", "http://media.example//wml/storylesson/icon/thumb.png");
                intent.putExtra("key_url", lesson.burl);
                startActivity(intent);
            } else if (lesson.isLocked()) {
                Intent intent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                intent.putExtra("COURSE_ID", lesson._id);
                intent.putExtra("title", lesson.ttl);
                intent.putExtra("STORY_LESSON_URL", lesson.surl);
                intent.putExtra("STORY_LESSON_TARGET", lesson.tgt);
                startActivity(intent);
            } else if (lesson.isDone()) {
                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                intent.putExtra("SHARE_TYPE", 11);
                intent.putExtra("SHARE_THUMB", "http://media.example//wml/storylesson/icon/thumb.png");
                intent.putExtra("key_url", lesson.surl);
                startActivity(intent);
            }
        }

        /**
         * Sends the event with only the type entry in its properties.
         */
        private void trackPurchaseView(String lessonId) {
            Map<String, Object> map = new HashMap<>();
            map.put("Type", "story");
            AnalyticsTracker.getInstance().trackEvent("Item Purchase View", map);
        }
    }

    /**
     * initData reads resources, which is valid here because the fragment is attached before
     * onCreate. The bus subscription starts once per fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        addEventObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the two footer color tables and fills the lesson placement maps. The row keys in both
     * maps must match, or getView's mIndexMap lookup gets no index.
     */
    private void initData() {
        bgColor = getResources().getStringArray(R.array.roadmap_bg_color);
        anotherColor = getResources().getStringArray(R.array.roadmap_bg_color_type2);

        // Row position to icon fraction; 24 rows carry lessons.
        mStoyPosMap.put(1, 0.2f);
        mStoyPosMap.put(2, 0.7f);
        mStoyPosMap.put(5, 0.8f);
        mStoyPosMap.put(6, 0.2f);
        mStoyPosMap.put(9, 0.8f);
        mStoyPosMap.put(11, 0.8f);
        mStoyPosMap.put(14, 0.85f);
        mStoyPosMap.put(15, 0.3f);
        mStoyPosMap.put(18, 0.6f);
        mStoyPosMap.put(20, 0.8f);
        mStoyPosMap.put(22, 0.4f);
        mStoyPosMap.put(23, 0.8f);
        mStoyPosMap.put(25, 0.8f);
        mStoyPosMap.put(27, 0.3f);
        mStoyPosMap.put(29, 0.7f);
        mStoyPosMap.put(31, 0.8f);
        mStoyPosMap.put(33, 0.3f);
        mStoyPosMap.put(35, 0.8f);
        mStoyPosMap.put(38, 0.2f);
        mStoyPosMap.put(40, 0.4f);
        mStoyPosMap.put(43, 0.8f);
        mStoyPosMap.put(45, 0.7f);
        mStoyPosMap.put(49, 0.3f);
        mStoyPosMap.put(51, 0.4f);

        // Lessons are numbered 0 to 23 in rising row order, so the nth lesson row shows
        // data.lessons[n].
        mIndexMap.put(1, 0);
        mIndexMap.put(2, 1);
        mIndexMap.put(5, 2);
        mIndexMap.put(6, 3);
        mIndexMap.put(9, 4);
        mIndexMap.put(11, 5);
        mIndexMap.put(14, 6);
        mIndexMap.put(15, 7);
        mIndexMap.put(18, 8);
        mIndexMap.put(20, 9);
        mIndexMap.put(22, 10);
        mIndexMap.put(23, 11);
        mIndexMap.put(25, 12);
        mIndexMap.put(27, 13);
        mIndexMap.put(29, 14);
        mIndexMap.put(31, 15);
        mIndexMap.put(33, 16);
        mIndexMap.put(35, 17);
        mIndexMap.put(38, 18);
        mIndexMap.put(40, 19);
        mIndexMap.put(43, 20);
        mIndexMap.put(45, 21);
        mIndexMap.put(49, 22);
        mIndexMap.put(51, 23);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mPresenter = createPresenter();

        calculateSize();
    }

    private void calculateSize() {

        mScreenWidth = SystemUtils.getScreenWidth();
        width = mScreenWidth;
        height = (int) (mScreenWidth * HEIGHT_WIDTH_RATIO);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            if (animation == null && nextAnim != 0) {
                try {
                    animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                } catch (Resources.NotFoundException e) {
                }
            }

            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimation = false;
                        onResumeRefresh();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (enter) {
                // onResume may already have run and skipped the refresh because the flag was still
                // set, so the refresh is done here when the fragment is already resumed.
                isAnimation = false;
                if (isResumed()) {
                    onResumeRefresh();
                }
            }
        }
        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();

        onResumeRefresh();
    }

    /**
     * Skipped while an enter animation runs; otherwise tells the presenter it resumed, requests
     * data with false, starts preloading and records the birthday property.
     */
    private void onResumeRefresh() {
        if (!isAnimation) {
            mPresenter.onResume();
            mPresenter.request(false);

            PreloadHelper.getInstance().startPreLoad();

            reportToAmplitude();
        }
    }

    /**
     * Sets the chosen baby's short birthday as an analytics user property.
     */
    private void reportToAmplitude() {

        String birthday = UserInfoManager.getInstance().getChosenBabyBirthdayShort();
        AnalyticsTracker.getInstance().setProperty("Default Baby Birthday", birthday);
    }

    /**
     * Records one view event with the road map id and, if arguments exist, their "source" value.
     */
    private void reportEnlightenViewAmplitude() {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", mRoadMap_Id);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String mSource = bundle.getString("source");
            map.put("Source", mSource);
        }

        AnalyticsTracker.getInstance().trackEvent("Enlighten View", map);
    }

    private StudyCoursePresenter createPresenter() {
        StudyCoursePresenter presenter = new StudyCoursePresenter(this);
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a root, so the container's layout params are not applied to the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_studycourse_layout, null);
        initView(view);

        setViewListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has set mSuperView, so the loading state shows until the first
        // response.
        getSuperView().showLoading();
    }

    private void setViewListener() {

        // Forwards pull-to-refresh to the presenter. The mode is set to DISABLED below, so
        // autoRefresh is what calls onRefresh in the shown code.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPresenter.onRefresh();
            }
        });

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Nothing to point at until a row with a current course has been bound.
                if (mSelectedIndex == SELECT_INDEX_EMPTY) {
                    return;
                }

                // the list starts with a header view
                mStart =  firstVisibleItem - 1;
                // Example: first visible list row 3 with 4 visible gives mStart 2 and mEnd 5. A
                // current index of 0 (below 1) shows the up arrow, 5 or more shows the down arrow,
                // anything between hides the button.
                mEnd = mStart + visibleItemCount - 1;

                if (mSelectedIndex < mStart - 1) {
                    mBackButton.setVisibility(View.VISIBLE);
                    mBackButton.setBackgroundResource(R.drawable.findme_bg_up);
                } else if (mSelectedIndex >= mEnd) {
                    mBackButton.setVisibility(View.VISIBLE);
                    mBackButton.setBackgroundResource(R.drawable.findme_bg_down);
                } else {
                    mBackButton.setVisibility(View.GONE);
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back using the direction chosen in onScroll: upward to index + 1 (the
                // header offset), downward to index + 3 so more rows past it come into view. The
                // click is tracked either way.
                if (mSelectedIndex < mStart - 1) {
                    ((ListView) mPullToRefreshListView.getRefreshableView()).smoothScrollToPosition(mSelectedIndex + 1);
                } else if (mSelectedIndex >= mEnd) {
                    ((ListView) mPullToRefreshListView.getRefreshableView()).smoothScrollToPosition(mSelectedIndex + 2 + 1);
                }

                HashMap<String, Object> maps = new HashMap<>();
                maps.put("ID", mRoadMap_Id);
                AnalyticsTracker.getInstance().trackEvent("Restoration Click", maps);
            }
        });


        // Turns the pull gesture off after the listener is set.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private RelativeLayout mBackButton;
    private ImageView mBackIcon;

    /**
     * Wires the back arrow, finds the list, back button and loading view, shows the avatar on the
     * back button and raises the lesson panel's parent above the list.
     */
    private void initView(View view) {

        View backBtn = view.findViewById(R.id.top_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mBackButton = (RelativeLayout) view.findViewById(R.id.back_button);
        mBackIcon = (ImageView) view.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mSuperView = (SuperView) view.findViewById(R.id.superview);

        ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getChosenBabyAvatar(), mBackIcon, ImageOptionsProvider.getInstance().getAvatarOptions());

        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.interact_lesson).getParent();
        viewGroup.bringToFront();
    }

    /**
     * Finishes the host when it is StudyCourseActivity; otherwise pops the back stack if it has
     * entries. An exception from the immediate pop is reported instead of crashing.
     */
    private void exit() {
        if (getActivity() instanceof StudyCourseActivity) {
            getActivity().finish();
        } else {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                try {
                    fm.popBackStackImmediate();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Sets the adapter on the first response only; later responses reuse it through setData. It
     * also makes the list visible again after onError hid it.
     */
    private void setAdapter() {
        if (mStudyCourseAdapter == null) {
            mStudyCourseAdapter = new StudyCourseAdapter();
            mPullToRefreshListView.setAdapter(mStudyCourseAdapter);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(BabyIntiationTemplete.Data data, boolean needSelection) {
        setAdapter();
        if (isAdded()) {
            addHeaderView(data);

            if (mStudyCourseAdapter != null) {
                mStudyCourseAdapter.setData(data);
            }
            addFootView(data);

            mRoadMap_Id = data._id;

            refreshaBackIcon();

            // jump to the current unit on first load or when requested
            if (!isFirstSuccess || needSelection) {
                ((ListView) (mPullToRefreshListView.getRefreshableView())).setSelection(getCurrentUnit(data) + 1);
            }
            if (!isFirstSuccess) {
                reportEnlightenViewAmplitude();
            }
            isFirstSuccess = true;
        }
    }

    @Override
    public void refreshSuccess(BabyIntiationTemplete.Data data) {
        setAdapter();
        if (isAdded()) {
            addHeaderView(data);

            if (mStudyCourseAdapter != null) {
                mStudyCourseAdapter.setData(data);
            }
            addFootView(data);

            ((ListView) (mPullToRefreshListView.getRefreshableView())).setSelection(getCurrentUnit(data) + 1);

            mRoadMap_Id = data._id;

            refreshaBackIcon();
        }
    }

    /**
     * Reloads the avatar on the back button, since the chosen baby may have changed between loads.
     */
    private void refreshaBackIcon() {
        ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getChosenBabyAvatar(), mBackIcon, ImageOptionsProvider.getInstance().getAvatarOptions());
    }

    /**
     * Returns the index of the first unit with a current course. If none has one, the check on the
     * last unit returns NO_CURRENT_POSITION. An empty or null list returns 0.
     */
    private int getCurrentUnit(BabyIntiationTemplete.Data data) {

        if (data == null || data.units == null) {
            return 0;
        }

        ArrayList<Units> units = data.units;
        for (int i = 0; i < units.size(); i++) {
            Units unit = units.get(i);
            if (unit.curcourse != null) {
                return i;
            } else if (i == units.size() - 1) {
                return NO_CURRENT_POSITION;
            }
        }
        return 0;
    }

    /**
     * A header count above one is treated as the road map header already being present, so its
     * image and previous-age link are updated in place. Otherwise a new one is built and added.
     * Nothing happens when there are no units.
     */
    private void addHeaderView(BabyIntiationTemplete.Data data) {
        if (isAdded()) {
            ArrayList<Units> units = data.units;
            String header = data.header;
            if (!CollectionUtils.isEmpty(units)) {
                ListView listview = (ListView) mPullToRefreshListView.getRefreshableView();
                if (listview.getHeaderViewsCount() > 1 && mHeaderImg != null) {
                    mHeaderImg.setImageResource(getHeaderViewBgByAgeId(data._id));

                    if (!TextUtils.isEmpty(header)) {
                        mRoadMapPre.setTag(header);
                        mRoadMapPre.setText(getAgeTextByAgeId(header));
                        mRoadMapPre.setVisibility(View.VISIBLE);
                    } else {
                        mRoadMapPre.setVisibility(View.GONE);
                    }
                } else {
                    View view = generateHeaderView(data._id, header);
                    listview.addHeaderView(view);
                }
            }
        }
    }

    /**
     * Same in-place check as the header, using the footer count. The color comes from the last
     * unit's slot, e.g. 10 units use entry 9, taken from the second table when the baby's age is
     * one to two.
     */
    private void addFootView(BabyIntiationTemplete.Data data) {
        if (isAdded()) {
            ArrayList<Units> units = data.units;
            String footer = data.footer;
            if (!CollectionUtils.isEmpty(units)) {
                if (((ListView) mPullToRefreshListView.getRefreshableView()).getFooterViewsCount() > 1 && mFootView != null) {
                    UserInfoManager accountCenter = UserInfoManager.getInstance();
                    if (accountCenter.isBabyAgeOneToTwo()) {
                        mFootView.setBackgroundColor(Color.parseColor(anotherColor[units.size() - 1]));
                    } else {
                        mFootView.setBackgroundColor(Color.parseColor(bgColor[units.size() - 1]));
                    }
                    showRoadMapNext(footer);
                } else {
                    View view = generateFootView(units, footer);
                    ((ListView) mPullToRefreshListView.getRefreshableView()).addFooterView(view);
                }
            }
        }
    }

    @NonNull
    private View generateFootView(ArrayList<Units> units, String footer) {
        if (mFootView == null) {
            mFootView = new LinearLayout(getContext());
        }

        if (mRoadMapNext == null) {
            mRoadMapNext = View.inflate(getContext(), R.layout.layout_road_map_next, null);
            nextAge = (TextView) mRoadMapNext.findViewById(R.id.next_age);
            mRoadMapNext.setOnClickListener(new OnSwitchAgeClickListener());
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = (int) (SystemUtils.getScreenWidth() * HEIGHT_WIDTH_RATIO);
        mFootView.setLayoutParams(params);

        // footer continues the color of the last unit
        UserInfoManager accountCenter = UserInfoManager.getInstance();
        if (accountCenter.isBabyAgeOneToTwo()) {
            mFootView.setBackgroundColor(Color.parseColor(anotherColor[units.size() - 1]));
        } else {
            mFootView.setBackgroundColor(Color.parseColor(bgColor[units.size() - 1]));
        }

        mFootView.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10), DensityUtil.dpToPx(10));
        mFootView.addView(mRoadMapNext , layoutParams);
        showRoadMapNext(footer);
        return mFootView;
    }

    /**
     * The footer id is stored in the tag for OnSwitchAgeClickListener; an empty footer hides the
     * link.
     */
    private void showRoadMapNext(String footer) {
        if (!TextUtils.isEmpty(footer)) {
            mRoadMapNext.setVisibility(View.VISIBLE);
            mRoadMapNext.setTag(footer);
            nextAge.setText(getAgeTextByAgeId(footer));
        } else {
            mRoadMapNext.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one container, image and previous-age link across loads. The container is emptied
     * before the image and link are added again, so neither is added while it still has a parent.
     */
    private View generateHeaderView(String ageId, String header) {

        if (mHeaderContainer == null) {
            mHeaderContainer = new RelativeLayout(getContext());
        }

        if (mHeaderImg == null) {
            mHeaderImg = new ImageView(getContext());
        }

        if (mRoadMapPre == null) {
            mRoadMapPre = (TextView)View.inflate(getContext(), R.layout.textview_pre, null);
            mRoadMapPre.setOnClickListener(new OnSwitchAgeClickListener());
        }
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHeaderImg.setImageResource(getHeaderViewBgByAgeId(ageId));

        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(mHeaderImg, imgParams);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.height = (int) (SystemUtils.getScreenWidth() * HEADER_HEIDHT_WIDTH_RATIO);
        mHeaderContainer.setLayoutParams(params);

        mHeaderContainer.setBackgroundColor(Color.parseColor("#ABDEC9"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(30));
        layoutParams.setMargins(DensityUtil.dpToPx(10), DensityUtil.dpToPx(10), 0, 0);
        mHeaderContainer.addView(mRoadMapPre, layoutParams);

        if (!TextUtils.isEmpty(header)) {
            mRoadMapPre.setTag(header);
            mRoadMapPre.setText(getAgeTextByAgeId(header));
            mRoadMapPre.setVisibility(View.VISIBLE);
        } else {
            mRoadMapPre.setVisibility(View.GONE);
        }

        return mHeaderContainer;
    }

    /**
     * Ids "0" to "5" pick an age range label; any other id keeps the first label.
     */
    public String getAgeTextByAgeId(String id) {
        String resultStr = "0-1\u5c81";
        switch (id) {
            case "0":
                resultStr = "0-1\u5c81";
                break;
            case "1":
                resultStr = "1-2\u5c81";
                break;
            case "2":
                resultStr = "2-3\u5c81";
                break;
            case "3":
                resultStr = "3-4\u5c81";
                break;
            case "4":
                resultStr = "4-5\u5c81";
                break;
            case "5":
                resultStr = "5\u5c81+";
                break;
        }

        return resultStr;
    }

    /**
     * Ids "0" to "5" pick a header image; any other id keeps the first.
     */
    public int getHeaderViewBgByAgeId(String id) {
        int resultId = R.drawable.road_map_header_0;
        switch (id) {
            case "0":
                resultId = R.drawable.road_map_header_0;
                break;
            case "1":
                resultId = R.drawable.road_map_header_1;
                break;
            case "2":
                resultId = R.drawable.road_map_header_2;
                break;
            case "3":
                resultId = R.drawable.road_map_header_3;
                break;
            case "4":
                resultId = R.drawable.road_map_header_4;
                break;
            case "5":
                resultId = R.drawable.road_map_header_5;
                break;
        }

        return resultId;
    }

    @Override
    public void onRefreshCompleted() {

        // Ends the list's refreshing state when the presenter finishes a refresh.
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Shared by the header and footer links. The tag holds the age id to load; a view with no id
     * does nothing.
     */
    public class OnSwitchAgeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String age = (String) v.getTag();
            if (!TextUtils.isEmpty(age)) {
                mPresenter.switchAge(age);
            }
        }
    }


    /**
     * Both event handlers reload the road map the same way, through autoRefresh.
     */
    public void onChildGained() {

        autoRefresh();
    }

    public void onSwitchChild() {

        autoRefresh();
    }

    private void addEventObserver() {

        // Subscribes to SourceEvent on the bus: type 4100 calls onSwitchChild, 4103 calls
        // onChildGained, and all other types are ignored. Errors go to a handler with an empty
        // body.
        getSubscriptions().add(
                RxBus.getInstance().toObservable(SourceEvent.class)
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object event) {
                                handleEvent((SourceEvent) event);
                            }

                            public void handleEvent(SourceEvent loginEvent) {
                                switch (loginEvent.eventType) {
                                    case 4100:
                                        onSwitchChild();
                                        break;
                                    case 4103:
                                        onChildGained();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object throwable) {
                                handleError((Throwable) throwable);
                            }

                            public void handleError(Throwable throwable) {
                            }
                        }));
    }

    /**
     * Ends a running refresh and requests fresh data after a short delay.
     */
    public void autoRefresh() {

        // Does nothing before the view exists. An ongoing refresh is ended first, then the
        // presenter refresh is posted 500 ms later on the calling thread's looper.
        if (mPullToRefreshListView != null) {
            if (mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.onRefresh();
                }
            }, 500);
        }
    }

    private SuperView mSuperView;

    @Override
    public SuperView getSuperView() {
        return mSuperView;
    }

    @Override
    public void onError() {

        // Hides the list only when the failure comes before any adapter was set; later failures
        // leave the old data on screen.
        if (isFirstOnError()) {

            mPullToRefreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * The list has no adapter until setAdapter runs on the first success.
     */
    private boolean isFirstOnError() {

        return ((ListView) mPullToRefreshListView.getRefreshableView()).getAdapter() == null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
