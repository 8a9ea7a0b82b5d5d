/*
 * Feeds a ListView with forum topic rows. Callers load or append entries through updateDateSet.
 * getView either inflates a new row, whose child views newView caches in a ViewHolder stored as
 * the row's tag, or reuses a recycled row; bindView then copies the entry at that position into
 * the cached views. Pictures load through the shared ImageLoader, and each ImageView's tag
 * remembers the URL last requested so a recycled row showing the same picture skips a reload. The
 * adapter never notifies, so callers must call notifyDataSetChanged after changing the data.
 */
package com.alvetro.niuwa.module.forum.personalforum.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyForumListAdapter extends BaseAdapter {
    private static final String TAG = ForumSecondaryPageListAdapter.class.getSimpleName();

    /**
     * Starts empty, so getCount is 0 before the first update; after an initial update this field
     * holds the caller's own list, not a copy.
     */
    private ArrayList<ForumSets.SingleForum> mDataSet = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public MyForumListAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * With isInitial the adapter adopts addedData as its list, first emptying the old list unless
     * it is the same object, since clearing it then would empty the data being set; otherwise
     * addedData is appended. Example: holding 20 rows, appending 10 gives 30, while an initial
     * call with 10 gives 10.
     */
    public void updateDateSet(ArrayList<ForumSets.SingleForum> addedData, boolean isInitial) {
        if (isInitial) {
            if (mDataSet != addedData) {
                mDataSet.clear();
            }

            mDataSet = addedData;
        } else {
            mDataSet.addAll(addedData);
        }

    }

    /**
     * Empties the list in place, which also empties a caller's list adopted by an initial update.
     */
    public void clearDataSets() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    /**
     * Inflates with the parent for layout params but without attaching, because the ListView
     * attaches rows itself, and looks each child up once so bindView can reach them through the
     * tag.
     */
    public View newView(Context context, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        ViewHolder holder;

        holder = new ViewHolder();
        holder.topIcon = (ImageView) v.findViewById(R.id.top_icon);
        holder.starTopicIcon = (ImageView) v.findViewById(R.id.star_topic_icon);
        holder.newTopicIcon = (ImageView) v.findViewById(R.id.new_topic_icon);

        holder.topicTitle = (TextView) v.findViewById(R.id.topic_title);
        holder.hotSubjectBg = (ImageView) v.findViewById(R.id.hot_subject_bg);
        holder.authorName = (TextView) v.findViewById(com.alvetro.sgqbniuwa.R.id.name);
        holder.timeStamp = (TextView) v.findViewById(R.id.time_stamp);

        holder.readCount = (TextView) v.findViewById(R.id.read_count);
        holder.replyNumber = (TextView) v.findViewById(R.id.replay_number);

        holder.userAvatar = (ImageView) v.findViewById(R.id.user_avatar);

        v.setTag(holder);
        return v;
    }

    /**
     * The tag is cast to ViewHolder, so v must come from newView, and position must be a valid
     * index into the list.
     */
    public void bindView(View v, Context context, int position) {
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            ForumSets.SingleForum forumItem = mDataSet.get(position);

            // Concatenating with an empty string hands setText a String; a bare numeric field
            // would go to setText(int) and be treated as a resource id.
            holder.topicTitle.setText("" + forumItem.res.ttl);
            holder.replyNumber.setText("" + forumItem.res.rply);
            holder.replyNumber.setVisibility(View.VISIBLE);


            holder.authorName.setText("" + forumItem.res.nick);
            holder.topIcon.setVisibility((forumItem.meta.top) ? View.VISIBLE : View.GONE);
            holder.starTopicIcon.setVisibility((forumItem.meta.sel) ? View.VISIBLE : View.GONE);
            holder.newTopicIcon.setVisibility((forumItem.meta.isnew) ? View.VISIBLE : View.GONE);
            // The relative time is formatted and set, but the next line hides the view.
            holder.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.parseIsoToMillis(forumItem.res.rts)));
            holder.timeStamp.setVisibility(View.GONE);
            holder.readCount.setText("" + forumItem.meta.vcnt);

            // A missing or empty thumbnail URL hides the picture area instead of leaving an empty
            // frame.
            if (TextUtils.isEmpty(forumItem.res.thmb)) {
                holder.hotSubjectBg.setVisibility(View.GONE);
            } else {
                holder.hotSubjectBg.setVisibility(View.VISIBLE);
            }

            // A new load starts only when the view is fresh or its tag differs from this row's
            // URL, so rebinding a recycled row with the same picture does not reload it.
            if (holder.hotSubjectBg.getTag() == null || !holder.hotSubjectBg.getTag().equals(forumItem.res.thmb)) {
                // The size suffix is added only to a non-empty URL, so an empty value is passed
                // through unchanged.
                String originAvatarStr = (TextUtils.isEmpty(forumItem.res.thmb)) ? forumItem.res.thmb : forumItem.res.thmb + "?imageMogr2/thumbnail/320x";
                ImageLoader.getInstance()
                        .displayImage(originAvatarStr, holder.hotSubjectBg,
                                ImageOptionsProvider.getInstance().getTopicImageOptions());

                // Stores the URL without the suffix, matching what the comparison above reads.
                holder.hotSubjectBg.setTag(forumItem.res.thmb);
            }

            // Same reuse check as the thumbnail, using the avatar URL and a smaller size suffix.
            if (holder.userAvatar.getTag() == null || !holder.userAvatar.getTag().equals(forumItem.res.ava)) {
                String originAvatarStr = (TextUtils.isEmpty(forumItem.res.ava)) ? forumItem.res.ava : forumItem.res.ava + "?imageMogr2/thumbnail/100x";
                ImageLoader.getInstance()
                        .displayImage(originAvatarStr, holder.userAvatar,
                                ImageOptionsProvider.getInstance().getAvatarOptions());

                holder.userAvatar.setTag(forumItem.res.ava);
            }
        }
    }


    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for position -1 or an empty list; any other out-of-range position throws
        // from ArrayList.get.
        if (position == -1 || mDataSet.size() == 0) {
            return null;
        }

        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row the ListView offers, so inflation and view lookups happen only
        // for new rows.
        View v = (convertView == null) ? newView(mContext, parent) : convertView;
        bindView(v, mContext, position);

        return v;
    }

    private static class ViewHolder {
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView authorName;
        public TextView timeStamp;
        public TextView readCount;
        public TextView replyNumber;
        public ImageView userAvatar;
    }

}
