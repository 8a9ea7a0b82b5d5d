package com.alvetro.niuwa.module.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RecyclingImageView;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.alvetro.niuwa.module.message.MessageCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Message page list view adapter
 */
public class MessagePageListAdapter extends BaseAdapter {
    private static final String TAG = ForumSecondaryPageListAdapter.class.getSimpleName();

    private ArrayList<NotificationMessageTemplate.DataPart> mDataSet = new ArrayList<>();

    private LayoutInflater mInflater;

    private Context mContext;

    public MessagePageListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void clickOnNewItem(int position) {
        // An out-of-range position or missing meta is reported to CrashReporter instead of being
        // thrown, so a click never crashes here.
        try {
            NotificationMessageTemplate.DataPart item = mDataSet.get(position);
            if (item != null) {
                item.meta.isNew = false;
            }
        }catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * With atStart, the adapter keeps the given list object itself, and later appends go into that
     * same list. Without atStart, the items are appended to the current set.
     */
    public void updateDateSet(ArrayList<NotificationMessageTemplate.DataPart> list,
                         boolean atStart) {
        if (atStart) {
            mDataSet.clear();
            mDataSet = list;

        } else {
            mDataSet.addAll(list);
        }
    }

    public void clearDataSets() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    public View newView(Context context, ViewGroup cursor) {
        // attachToRoot is false because the ListView adds the row itself.
        View convertView = mInflater.inflate(R.layout.message_item_layout, cursor, false);
        NormalViewHolder holder = new NormalViewHolder();
        holder.unreadIndicator = (ImageView)convertView.findViewById(R.id.indicator_unread);
        holder.avatarView = (CircleImageView)convertView.findViewById(R.id.avatar_iv);
        holder.rightImageView = (RecyclingImageView)convertView.findViewById(R.id.right_image);
        holder.rightTextView = (TextView)convertView.findViewById(R.id.right_text);
        holder.nickView = (TextView)convertView.findViewById(R.id.user_nick);
        holder.timeDiffView = (TextView)convertView.findViewById(R.id.time_diff);
        holder.titleView = (TextView)convertView.findViewById(R.id.title_tv);

        // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
        convertView.setTag(holder);
        return convertView;
    }

    public void bindView(View view, Context context, final int position) {
        if (view != null) {
            NormalViewHolder holder = (NormalViewHolder) view.getTag();
            final NotificationMessageTemplate.DataPart data = mDataSet.get(position);

            // The tag holds the raw URL last requested, so a recycled row reloads only when the
            // avatar changes. For example, "a.jpg" loads "a.jpg?imageMogr2/thumbnail/100x100" and
            // the tag stores "a.jpg". An empty URL is passed on with no suffix.
            if (null == holder.avatarView.getTag() || !holder.avatarView.getTag().equals(data.from.ava)) {
                ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.from.ava) ? data.from.ava
                        : (data.from.ava + "?imageMogr2/thumbnail/" + 100 + "x" + 100),
                    holder.avatarView, ImageOptionsProvider.getInstance()
                        .getAvatarOptions());
                holder.avatarView.setTag(data.from.ava);
            }

            // View personal home page
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uriString = "jlgl" + "://" + "user" + "?uid=" + data.from._id;
                    // Requires the adapter's context to be a MessageCenterActivity, otherwise the
                    // cast throws.
                    DeepLinkRouter.open(mContext, uriString, ((MessageCenterActivity) mContext).getSupportFragmentManager());
                }
            });

            // The type is matched case-insensitively. Any type other than "img" is shown as text.
            if (data.res.ctx.typ.equalsIgnoreCase("img")) {
                holder.rightImageView.setVisibility(View.VISIBLE);
                holder.rightTextView.setVisibility(View.GONE);

                if (null == holder.rightImageView.getTag() || !holder.rightImageView.getTag().equals(data.res.ctx.data)) {
                    // Only the width is bounded here: "b.png" loads
                    // "b.png?imageMogr2/thumbnail/200x". The tag again stores the raw value.
                    ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.res.ctx.data) ? data.res.ctx.data
                            : (data.res.ctx.data + "?imageMogr2/thumbnail/" + 200 + "x"),
                        holder.rightImageView, ImageOptionsProvider.getInstance()
                            .getRightImageOptions());
                    holder.rightImageView.setTag(data.res.ctx.data);
                }
            } else {
                holder.rightImageView.setVisibility(View.GONE);
                holder.rightTextView.setVisibility(View.VISIBLE);
                holder.rightTextView.setText(data.res.ctx.data);
            }

            holder.nickView.setText(data.from.nick);

            // Format the ISO time string as a short relative time string
            String lastTimeString = DateUtils
                .formatRelativeTime(DateUtils.parseIsoToMillis(data.res.cts));
            holder.timeDiffView.setText(lastTimeString);
            holder.timeDiffView.setTextColor(mContext.getResources().getColor(R.color.color_message_center_nick));

            holder.titleView.setText(data.res.ttl);

            // Both branches set a colour because a recycled row may still carry the highlight.
            if (data.meta.hl) {
                holder.nickView.setTextColor(Color.parseColor("#ff62DA9A"));
            } else {
                holder.nickView.setTextColor(mContext.getResources().getColor(R.color.color_message_center_nick));
            }

            // The unread indicator is stretched to at least the measured row height.
            int height = ViewUtils.measureHeight(view);
            holder.unreadIndicator.setMinimumHeight(height);

            // INVISIBLE rather than GONE keeps the indicator's space, so row layout does not shift
            // when a row is read.
            if (data.meta.isNew) {
                holder.unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        // -1 is the index for a header-row click. Other out-of-range indexes throw from
        // ArrayList.get.
        if (i == -1 || mDataSet.size() == 0) {
            return null;
        }
        return mDataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across refreshes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // The row is inflated only when there is no recycled view to reuse.
        if (view == null) {
            view = newView(mContext, viewGroup);
        }
        bindView(view, mContext, i);
        return view;
    }

    // View holder to hold view recycling
    private static class NormalViewHolder {
        public ImageView unreadIndicator;
        public CircleImageView avatarView;
        public RecyclingImageView rightImageView;
        public TextView rightTextView;
        public TextView nickView;
        public TextView timeDiffView;
        public TextView titleView;
    }
}
