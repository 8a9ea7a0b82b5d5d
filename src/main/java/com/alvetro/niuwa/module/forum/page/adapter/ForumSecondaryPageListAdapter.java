/*
 * Supplies a ListView with the topics of one board from mDataSet, in two layouts. While sortType
 * is 0, pinned topics (meta.top) use a compact banner row with only the title and a divider, and
 * the other topics use the full row with title, author, counts, badges, thumbnail and avatar. Any
 * other sortType renders every topic in full. getView picks the layout through getItemViewType,
 * reuses a recycled view only when its tag holder matches that layout, and fills it. updateDateSet
 * loads or appends topics and records which pinned row gets the tall divider.
 */
package com.alvetro.niuwa.module.forum.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ForumSecondaryPageListAdapter extends BaseAdapter {

    private static final String TAG = ForumSecondaryPageListAdapter.class.getSimpleName();

    /**
     * Two view types, matching getViewTypeCount, so the ListView keeps separate recycle pools for
     * banner and full rows.
     */
    private static final int ITEM_TYPE_FORUM_TOP = 0;
    private static final int ITEM_TYPE_FORUM_NORMAL = 1;
    private static final int ITEM_TYPE_COUNT = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ForumSets.SingleForum> mDataSet = new ArrayList<ForumSets.SingleForum>();
    /**
     * Only 0 enables banner rows for pinned topics; getItemViewType reads it on every call, so a
     * change affects rows as they are next laid out.
     */
    private int sortType;
    /**
     * Position whose banner divider is 15dp tall; -1 matches no row. It is set only on refresh.
     */
    private int firstBoldDivIndex = -1;

    public ForumSecondaryPageListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * On refresh the loop keeps the last pinned index: with pinned topics at 0, 1 and 2,
     * firstBoldDivIndex ends as 2. Appended pages leave it unchanged.
     */
    public void updateDateSet(ArrayList<ForumSets.SingleForum> data, boolean refresh) {
        if (refresh) {
            mDataSet.clear();
            mDataSet = new ArrayList<ForumSets.SingleForum>(data);
            int dataSize = mDataSet.size();
            for (int i = 0; i < dataSize; i++) {
                ForumSets.SingleForum forum = mDataSet.get(i);
                if (forum.meta.top) {
                    firstBoldDivIndex = i;
                }
            }
        } else {
            mDataSet.addAll(data);
        }
    }

    /**
     * Empties the list in place without notifying the adapter.
     */
    public void clearDataSets() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    private static class NormalViewHolder {
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView name;
        public TextView timeStamp;
        public TextView replyNumber;
        public TextView readCount;
        public ImageView extraIcon;
        public ImageView userAvatar;
        public TextView desc;
    }

    private static class BannerViewHolder {
        public TextView title;
        public ImageView divider;
    }

    /**
     * Builds a full topic row and stores its holder as the view tag, which getView later checks to
     * tell the two row kinds apart.
     */
    public View newView(Context context, ViewGroup viewGroup) {
        View root = null;
        root = mInflater.inflate(R.layout.forum_item_layout, viewGroup, false);
        NormalViewHolder holder = new NormalViewHolder();
        holder.topIcon = (ImageView) root.findViewById(R.id.top_icon);
        holder.starTopicIcon = (ImageView) root.findViewById(R.id.star_topic_icon);
        holder.newTopicIcon = (ImageView) root.findViewById(R.id.new_topic_icon);
        holder.topicTitle = (TextView) root.findViewById(R.id.topic_title);
        holder.hotSubjectBg = (ImageView) root.findViewById(R.id.hot_subject_bg);
        holder.name = (TextView) root.findViewById(R.id.name);
        holder.timeStamp = (TextView) root.findViewById(R.id.time_stamp);
        holder.replyNumber = (TextView) root.findViewById(R.id.replay_number);
        holder.readCount = (TextView) root.findViewById(R.id.read_count);
        holder.userAvatar = (ImageView) root.findViewById(R.id.user_avatar);
        holder.desc = (TextView) root.findViewById(R.id.desc);
        root.setTag(holder);
        return root;
    }

    /**
     * Expects a view made by newView; position indexes mDataSet directly, with no offset.
     */
    public void bindView(View view, Context context, int position) {
        if (view != null) {
            NormalViewHolder holder = (NormalViewHolder) view.getTag();
            ForumSets.SingleForum data = mDataSet.get(position);
            holder.topicTitle.setText(data.res.ttl + "");
            holder.replyNumber.setText(data.res.rply + "");
            holder.readCount.setText(data.meta.vcnt + "");
            holder.name.setText(data.res.nick + "");
            // Visibilities are set on each bind because recycled rows keep the state of their
            // previous topic.
            holder.replyNumber.setVisibility(View.VISIBLE);
            holder.readCount.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.timeStamp.setVisibility(View.GONE);
            holder.replyNumber.setText("" + data.res.rply);
            holder.name.setText("" + data.res.nick);
            holder.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.parseIsoToMillis(data.res.rts)));
            // The three badges follow the pinned, selected and new flags of meta.
            holder.topIcon.setVisibility(data.meta.top ? View.VISIBLE : View.GONE);
            holder.starTopicIcon.setVisibility(data.meta.sel ? View.VISIBLE : View.GONE);
            holder.newTopicIcon.setVisibility(data.meta.isnew ? View.VISIBLE : View.GONE);
            // The tag holds the raw thumbnail URL last loaded into this view, so rebinding the
            // same topic skips the image load.
            if (holder.hotSubjectBg.getTag() == null
                    || !holder.hotSubjectBg.getTag().equals(data.res.thmb)) {
                // Empty URLs are passed through unchanged; otherwise a fixed 320-wide thumbnail
                // query is appended. The avatar below follows the same pattern with 100.
                String url = TextUtils.isEmpty(data.res.thmb) ? data.res.thmb : data.res.thmb + "?imageMogr2/thumbnail/320x";
                ImageLoader.getInstance().displayImage(url, holder.hotSubjectBg, ImageOptionsProvider.getInstance().getTopicThumbOptions());
                holder.hotSubjectBg.setTag(data.res.thmb);
            }
            holder.desc.setText(data.meta.abst);
            if (holder.userAvatar.getTag() == null
                    || !holder.userAvatar.getTag().equals(data.res.ava)) {
                String url = TextUtils.isEmpty(data.res.ava) ? data.res.ava : data.res.ava + "?imageMogr2/thumbnail/100x";
                ImageLoader.getInstance().displayImage(url, holder.userAvatar, ImageOptionsProvider.getInstance().getAvatarOptions());
                holder.userAvatar.setTag(data.res.ava);
            }
            // Hides the background image only when the topic has no thumbnail, separately from the
            // tag check above.
            if (TextUtils.isEmpty(data.res.thmb)) {
                holder.hotSubjectBg.setVisibility(View.GONE);
            } else {
                holder.hotSubjectBg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for position -1 or an empty list instead of indexing into it.
        if (position == -1 || mDataSet.size() == 0) {
            return null;
        }
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id refers to a different topic once the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the full row; only sortType 0 looks at the topic's pinned flag.
        int type = ITEM_TYPE_FORUM_NORMAL;
        switch (sortType) {
            case 0: {
                ForumSets.SingleForum singleForum = mDataSet.get(position);
                if (singleForum.meta.top) {
                    type = ITEM_TYPE_FORUM_TOP;
                }
                break;
            }
            default:
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Object obj = mDataSet.get(position);
        if(obj instanceof ForumSets.SingleForum || !(obj instanceof LinkedTreeMap)) {

        }
        final ForumSets.SingleForum singleForum = mDataSet.get(position);
        View root = contentView;
        // Both branch tests call getItemViewType with the same sortType and topic, so they agree.
        if(getItemViewType(position) == ITEM_TYPE_FORUM_TOP) {
            if (root == null) {
                root = newBannerView(parent);
            }
            // a recycled view of the other type cannot be reused here
            if (root.getTag() instanceof NormalViewHolder) {
                root = newBannerView(parent);
            }
            BannerViewHolder holder = (BannerViewHolder) root.getTag();
            holder.title.setText(singleForum.res.ttl);

            // The divider's LinearLayout params are edited and set back so the new height is
            // applied; recycled banners get 0, so only the row at firstBoldDivIndex shows the 15dp
            // gap.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
            if (position == firstBoldDivIndex) {
                lp.height = DensityUtil.dpToPx(15.0F);
            } else {
                lp.height = DensityUtil.dpToPx(0.0F);
            }
            holder.divider.setLayoutParams(lp);

        } else if (getItemViewType(position) == ITEM_TYPE_FORUM_NORMAL) {
            if (root == null) {
                root = newView(mContext, parent);
            } else {
                // A recycled banner row lacks the full holder, so a fresh full row is inflated
                // instead.
                if (root.getTag() instanceof BannerViewHolder) {
                    root = newView(mContext, parent);
                }
            }
            bindView(root, mContext, position);
        }
        return root;
    }

    /**
     * Tags the view with a BannerViewHolder, which getView uses to decide whether a recycled view
     * fits.
     */
    private View newBannerView(ViewGroup parent) {
        View view = null;
        view = mInflater.inflate(R.layout.forum_best_item_layout, parent, false);
        BannerViewHolder holder = new BannerViewHolder();
        holder.title = (TextView) view.findViewById(R.id.topic_title);
        holder.divider = (ImageView) view.findViewById(R.id.divider);
        view.setTag(holder);
        return view;
    }
}
