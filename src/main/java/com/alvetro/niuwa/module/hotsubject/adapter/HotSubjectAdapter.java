/*
 * Feeds a list view with forum post rows built from a mixed list of objects, where only
 * ForumSets.SingleForum entries get bound. getView reuses a recycled row when one is passed in and
 * otherwise inflates one through newNormalView, which caches the child views in a holder stored as
 * the row's tag. bindNormalView then fills that holder from the entry at the same position.
 * Clicking a bound row uses the weakly held Context to open ForumDetailActivity with the post id
 * and lock flag, and then records an analytics event.
 */
package com.alvetro.niuwa.module.hotsubject.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.display.DisplayOptionsManager;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotSubjectAdapter extends BaseAdapter {
    private final static String TAG = HotSubjectAdapter.class.getSimpleName();

    /**
     * Entries of any type may be stored here, but bindNormalView fills only the rows whose entry
     * is a SingleForum.
     */
    private ArrayList<Object> mDataSet = new ArrayList<>();

    /**
     * Held weakly so the adapter alone does not keep the Context reachable; it is read back only
     * when a row is clicked.
     */
    private WeakReference<Context> mContextRef;
    private LayoutInflater mInflater;

    public HotSubjectAdapter(Context context) {
        mContextRef = new WeakReference<Context>(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With refresh true the list becomes a copy of dataSet; otherwise the entries are appended (20
     * items plus 10 gives 30, while a refresh with 10 gives 10). Observers are not notified here,
     * so the view redraws only after notifyDataSetChanged is called.
     */
    public void updateDataSet(final ArrayList<Object> dataSet, boolean refresh) {
        if (refresh) {
            mDataSet = new ArrayList<>(dataSet);
        } else {
            mDataSet.addAll(dataSet);
        }
    }
    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position rather than the content, so the same post gets a different id
        // once entries before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries the holder set by newNormalView, so only a fresh row
        // needs inflating.
        if (convertView == null) {
            convertView = newNormalView(parent);
        }
        bindNormalView(convertView, position);
        return convertView;
    }

    public View newNormalView(ViewGroup parent) {
        // The parent is passed so the layout's root parameters apply, but the row is not attached,
        // because the list adds it itself.
        View convertView = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        NormalViewHolder normalViewHolder = new NormalViewHolder();
        normalViewHolder.forumTagContainer = convertView.findViewById(R.id.forum_tag_container);
        normalViewHolder.topIcon = (ImageView)convertView.findViewById(R.id.top_icon);
        normalViewHolder.starTopicIcon = (ImageView)convertView.findViewById(R.id.star_topic_icon);
        normalViewHolder.newTopicIcon = (ImageView)convertView.findViewById(R.id.new_topic_icon);
        normalViewHolder.topicTitle = (TextView)convertView.findViewById(R.id.topic_title);
        normalViewHolder.hotSubjectBg = (ImageView)convertView.findViewById(R.id.hot_subject_bg);
        normalViewHolder.nickName = (TextView)convertView.findViewById(com.alvetro.sgqbniuwa.R.id.name);
        normalViewHolder.timeStamp = (TextView)convertView.findViewById(R.id.time_stamp);

        normalViewHolder.replyNumber = (TextView)convertView.findViewById(R.id.replay_number);
        normalViewHolder.readCount = (TextView)convertView.findViewById(R.id.read_count);

        normalViewHolder.userAvatar = (ImageView)convertView.findViewById(R.id.user_avatar);
        normalViewHolder.desc = (TextView)convertView.findViewById(R.id.desc);

        // bindNormalView reads this tag back, so a recycled row skips every findViewById lookup.
        convertView.setTag(normalViewHolder);
        return convertView;
    }

    private void bindNormalView(View convertView, int pos) {
        Object item = mDataSet.get(pos);
        if (item instanceof ForumSets.SingleForum) {
            final ForumSets.SingleForum data = (ForumSets.SingleForum)item;
            if (data != null) {
                NormalViewHolder normalViewHolder = (NormalViewHolder)convertView.getTag();
                // Every bound row hides the tag container.
                normalViewHolder.forumTagContainer.setVisibility(View.GONE);

                // Concatenating with "" turns each field into a String for setText, whatever the
                // field's type.
                normalViewHolder.topicTitle.setText("" + data.res.ttl);
                normalViewHolder.replyNumber.setText("" + data.res.rply);
                normalViewHolder.readCount.setText("" + data.meta.vcnt);
                normalViewHolder.nickName.setText("" + data.res.nick);

                normalViewHolder.replyNumber.setVisibility(View.VISIBLE);
                normalViewHolder.readCount.setVisibility(View.VISIBLE);
                normalViewHolder.nickName.setVisibility(View.VISIBLE);
                // The time stamp stays hidden, although its text is still filled in below.
                normalViewHolder.timeStamp.setVisibility(View.GONE);

                normalViewHolder.replyNumber.setText("" + data.res.rply);
                normalViewHolder.nickName.setText("" + data.res.nick);
                // rts is parsed as an ISO time into milliseconds and then formatted relative to
                // now.
                normalViewHolder.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.parseIsoToMillis(data.res.rts)));

                // Rows are recycled, so each flag sets VISIBLE or GONE explicitly and no icon
                // state carries over from a previous row.
                normalViewHolder.topIcon.setVisibility(data.meta.top ? View.VISIBLE : View.GONE);
                normalViewHolder.starTopicIcon.setVisibility(data.meta.sel ? View.VISIBLE : View.GONE);
                normalViewHolder.newTopicIcon.setVisibility(data.meta.isnew ? View.VISIBLE : View.GONE);
                // The view's tag keeps the last raw thmb value, so a row rebound to the same post
                // does not start the image load again.
                if (normalViewHolder.hotSubjectBg.getTag() == null
                        || !normalViewHolder.hotSubjectBg.getTag().equals(data.res.thmb)) {
                    // A null or empty value is passed on unchanged; otherwise a suffix is
                    // appended, e.g. "a.jpg" becomes "a.jpg?imageMogr2/thumbnail/320x".
                    String iconUrl = (TextUtils.isEmpty(data.res.thmb) ? data.res.thmb : data.res.thmb + "?imageMogr2/thumbnail/320x");
                    ImageLoader.getInstance().displayImage(iconUrl, normalViewHolder.hotSubjectBg,
                            DisplayOptionsManager.getInstance().getThumbOptions());
                    normalViewHolder.hotSubjectBg.setTag(data.res.thmb);
                }
                normalViewHolder.desc.setText(data.meta.abst);

                // Same tag check as for the background, keyed on the raw avatar value.
                if (normalViewHolder.userAvatar.getTag() == null
                        || !normalViewHolder.userAvatar.getTag().equals(data.res.ava)) {
                    // The same suffix rule as the background, with 100x instead of 320x.
                    String avatarUrl = (TextUtils.isEmpty(data.res.ava) ? data.res.ava : data.res.ava + "?imageMogr2/thumbnail/100x");
                    ImageLoader.getInstance().displayImage(avatarUrl, normalViewHolder.userAvatar,
                            DisplayOptionsManager.getInstance().getAvatarOptions());
                    normalViewHolder.userAvatar.setTag(data.res.ava);
                }

                // Visibility is set on every bind, even when the image load above was skipped, so
                // recycled rows follow the current entry.
                if (TextUtils.isEmpty(data.res.thmb)) {
                    normalViewHolder.hotSubjectBg.setVisibility(View.GONE);
                } else {
                    normalViewHolder.hotSubjectBg.setVisibility(View.VISIBLE);
                }
                // Each bind replaces the row's listener, so a click always acts on the entry that
                // was bound last.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContextRef.get(), ForumDetailActivity.class);
                        // The detail screen receives the post id under "rid" and the lock flag
                        // under "lock".
                        intent.putExtra("rid", data._id);
                        intent.putExtra("lock",data.meta.lock);
                        mContextRef.get().startActivity(intent);
                        // The event carries the same post id under the key "ID".
                        Map<String,Object> maps = new HashMap<>();
                        maps.put("ID",data._id);
                        AnalyticsTracker.getInstance().trackEvent("Post Click", maps);
                    }
                });
            }
        }
    }
    /**
     * Caches one row's child views so that rebinding needs no lookups.
     */
    private static class NormalViewHolder {
        public View forumTagContainer;
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public ImageView unusedIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;

        public TextView nickName;
        public TextView timeStamp;

        public TextView replyNumber;
        public TextView readCount;

        public ImageView userAvatar;
        public TextView desc;
    }
}
