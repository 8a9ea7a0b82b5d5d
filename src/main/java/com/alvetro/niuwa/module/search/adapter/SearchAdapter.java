/*
 * Backs a list of search results of one kind, chosen by the mode fixed at construction: audio,
 * video, forum posts or groups. update casts the response object to the type for that mode and
 * appends its data, after emptying all four lists unless it is loading more; getCount, getItem and
 * getView switch on the same mode to pick the list and the row layout. getView reuses rows through
 * holder objects kept in each row's tag, colors the keyword in text fields, and loads thumbnails
 * with ImageLoader. Every row bound after update or setKeyWord stores a keyword uses that keyword.
 */
package com.alvetro.niuwa.module.search.adapter;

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
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.GroupInfoSetsTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = SearchAdapter.class.getSimpleName();
    /**
     * Used only to read the prefix strings shown in group rows.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Must stay the same for the adapter's whole life, since recycled rows are cast to the holder
     * type of the current mode; any value outside 0 to 3 gives a count of 0, a null item and no
     * binding.
     */
    private int mode; // 0为搜音乐、1为搜视频、2为搜论坛、3为搜班级
    /**
     * Null until update or setKeyWord runs, and passed as is to every highlight call.
     */
    private String keyWord;

    /**
     * All four lists start empty and only the one matching mode is read; clear empties every one
     * of them.
     */
    private ArrayList<SingleAudioData> audios = new ArrayList<>();
    private ArrayList<SingleVideoData> videos = new ArrayList<>();
    private ArrayList<ForumSets.SingleForum> forums = new ArrayList<>();
    private ArrayList<GroupInfoTemplate.GroupData> groups = new ArrayList<>();

    public SearchAdapter(int mode, Context context) {
        this.mode = mode;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list, not a copy, so edits by the caller change what the adapter
     * shows.
     */
    public ArrayList<SingleVideoData> getVideos() {
        return videos;
    }

    /**
     * Keeps the passed list itself; later update calls append into it and clear empties it, so the
     * caller's list changes too.
     */
    public void setVideos(ArrayList<SingleVideoData> videos) {
        this.videos = videos;
    }

    public ArrayList<SingleAudioData> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<SingleAudioData> audios) {
        this.audios = audios;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list view to redraw.
     */
    public void clear() {
        audios.clear();
        videos.clear();
        forums.clear();
        groups.clear();
    }

    /**
     * Unlike update, stores the keyword exactly as given, with no URL decoding.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * obj must be the response type for the current mode or the cast throws ClassCastException; a
     * null obj adds nothing. Observers are not notified here.
     */
    public void update(String keyWord, Object obj, boolean isLoadMore) {
        this.keyWord = StringUtils.urlDecode(keyWord);

        // A new search empties all four lists first, while a load-more appends, so a first page of
        // 20 followed by a load-more of 20 gives getCount 40. A null first page therefore leaves
        // the list empty.
        if (!isLoadMore) {
            clear();
        }

        switch (this.mode) {
            case 0:
                AudioDataSetsTemplate audioDataSets = (AudioDataSetsTemplate) obj;
                if (null != audioDataSets) {
                    audios.addAll(audioDataSets.data);
                }
                break;
            case 1:
                VideoDataSetsTemplate videoDataSets = (VideoDataSetsTemplate) obj;
                if (null != videoDataSets) {
                    videos.addAll(videoDataSets.data);
                }
                break;
            case 2:
                ForumSets forumSets = (ForumSets) obj;
                if (null != forumSets) {
                    forums.addAll(forumSets.data);
                }
                break;
            case 3:
                GroupInfoSetsTemplate groupSets = (GroupInfoSetsTemplate) obj;
                if (null != groupSets) {
                    groups.addAll(groupSets.data);
                }
                break;
        }
    }

    /**
     * Counts only the list for the current mode, so items left in the other lists never appear.
     */
    @Override
    public int getCount() {
        int count = 0;
        switch (this.mode) {
            case 0:
                count = audios.size();
                break;
            case 1:
                count = videos.size();
                break;
            case 2:
                count = forums.size();
                break;
            case 3:
                count = groups.size();
                break;
        }
        return count;
    }

    /**
     * position must lie within the current mode's list, or get throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        switch (this.mode) {
            case 0:
                item = audios.get(position);
                break;
            case 1:
                item = videos.get(position);
                break;
            case 2:
                item = forums.get(position);
                break;
            case 3:
                item = groups.get(position);
                break;
        }
        return item;
    }

    /**
     * The id is the position itself, so ids shift when a fresh search replaces the lists.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each case follows the same steps: inflate and cache views in a holder when no recycled row
     * is given, set texts with the keyword colored, then request images only when the URL differs
     * from the one stored in the image view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (this.mode) {
            case 0:
                SingleAudioData audioData = audios.get(position);
                AudioChildrenHolder audioHolder;
                if (convertView == null) {
                    // Inflated with a null parent, so the layout's root layout attributes are not
                    // applied; the forum case passes parent instead.
                    convertView = mInflater.inflate(R.layout.search_audio_item, null, false);
                    audioHolder = new AudioChildrenHolder();

                    audioHolder.mCover = (SmallRoundRecyclingImageView) convertView
                            .findViewById(R.id.iv_channel_cover);
                    audioHolder.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
                    audioHolder.mArtist = (TextView) convertView.findViewById(R.id.artist_name);

                    convertView.setTag(audioHolder);
                } else {
                    // The cast holds only because mode never changes, so every recycled row came
                    // from this same case.
                    audioHolder = (AudioChildrenHolder) convertView.getTag();
                }

                audioHolder.mTitle.setText(ViewUtils.highlightKeyword(audioData.meta.ttl, keyWord,
                        R.color.color_search_highlight));
                // Builds one line from artist and album; for example, art X and album Y give "by X
                // (Y)".
                audioHolder.mArtist.setText(ViewUtils.highlightKeyword("by "
                        + audioData.meta.art
                        + " (" + audioData.meta.album + ")", keyWord,
                        R.color.color_search_highlight));

                final String audioUrl = audioData.meta.img;
                // The tag holds the raw URL of the image last requested for this view; when a
                // recycled row shows the same URL, the request is skipped.
                if (audioHolder.mCover.getTag() == null
                        || !audioHolder.mCover.getTag().equals(audioUrl)) {
                    // A non-empty URL gets a thumbnail suffix, so "cover.jpg" becomes
                    // "cover.jpg?imageMogr2/thumbnail/100x100"; a null or empty URL is passed
                    // unchanged so no suffix is added to it.
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(audioUrl) ? audioUrl : audioUrl + "?imageMogr2/thumbnail/100x100",
                            audioHolder.mCover,
                            ImageOptionsProvider.getInstance().getAudioCoverOptions());
                    // The raw URL, not the suffixed one, is stored so that the comparison above
                    // matches next time.
                    audioHolder.mCover.setTag(audioUrl);
                }
                break;

            // Same steps as the audio case, but the second line shows the artist alone and the
            // cover is a plain ImageView loaded with video options.
            case 1:
                SingleVideoData videoData = videos.get(position);
                VideoChildrenHolder videoHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_video_item,
                            null,
                            false);
                    videoHolder = new VideoChildrenHolder();

                    videoHolder.mCover = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
                    videoHolder.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
                    videoHolder.mArtist = (TextView) convertView.findViewById(R.id.artist_name);

                    convertView.setTag(videoHolder);
                } else {
                    videoHolder = (VideoChildrenHolder) convertView.getTag();
                }
                videoHolder.mTitle.setText(ViewUtils.highlightKeyword(videoData.meta.ttl, keyWord,
                        R.color.color_search_highlight));
                videoHolder.mArtist.setText(ViewUtils.highlightKeyword(videoData.meta.art,
                        keyWord, R.color.color_search_highlight));

                final String videoUrl = videoData.meta.img;
                if (videoHolder.mCover.getTag() == null
                        || !videoHolder.mCover.getTag().equals(videoUrl)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(videoUrl) ? videoUrl : videoUrl + "?imageMogr2/thumbnail/100x100",
                            videoHolder.mCover,
                            ImageOptionsProvider.getInstance().getVideoCoverOptions());
                    videoHolder.mCover.setTag(videoUrl);
                }
                break;
            case 2:
                ForumSets.SingleForum forum = forums.get(position);
                ForumViewHolder forumViewHolder;
                if (convertView == null) {
                    // Unlike the other cases, inflated with parent and attachToRoot false, so root
                    // layout attributes apply without adding the view to the list.
                    convertView = mInflater.inflate(R.layout.forum_item_layout,
                            parent, false);
                    forumViewHolder = new ForumViewHolder();
                    forumViewHolder.topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
                    forumViewHolder.starTopicIcon = (ImageView) convertView.findViewById(R.id.star_topic_icon);
                    forumViewHolder.newTopicIcon = (ImageView) convertView.findViewById(R.id.new_topic_icon);
                    forumViewHolder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
                    forumViewHolder.hotSubjectBg = (ImageView) convertView.findViewById(R.id.hot_subject_bg);
                    forumViewHolder.userName = (TextView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.name);
                    forumViewHolder.timeStamp = (TextView) convertView.findViewById(R.id.time_stamp);
                    forumViewHolder.replyCount = (TextView) convertView.findViewById(R.id.replay_number);
                    forumViewHolder.readCount = (TextView) convertView.findViewById(R.id.read_count);
                    forumViewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                    convertView.setTag(forumViewHolder);
                } else {
                    forumViewHolder = (ForumViewHolder) convertView.getTag();
                }
                forumViewHolder.topicTitle.setText(ViewUtils.highlightKeyword(forum.res.ttl, keyWord,
                        R.color.color_default_green));
                // Counts are turned into strings by appending an empty string before highlighting.
                forumViewHolder.replyCount.setText(ViewUtils.highlightKeyword(forum.res.rply + "",
                        keyWord, R.color.color_default_green));
                forumViewHolder.readCount.setText(ViewUtils.highlightKeyword(forum.meta.vcnt + "",
                        keyWord, R.color.color_default_green));
                forumViewHolder.userName.setText(ViewUtils.highlightKeyword(forum.res.nick, keyWord,
                        R.color.color_default_green));
                // Both branches set every visibility because rows are recycled: without the else,
                // a row first used for a post with meta.top set would keep its counts and name
                // hidden when reused for an ordinary post.
                if (forum.meta.top) {
                    forumViewHolder.replyCount.setVisibility(View.GONE);
                    forumViewHolder.readCount.setVisibility(View.GONE);
                    forumViewHolder.userName.setVisibility(View.GONE);
                    forumViewHolder.timeStamp.setVisibility(View.GONE);
                } else {
                    forumViewHolder.replyCount.setVisibility(View.VISIBLE);
                    forumViewHolder.readCount.setVisibility(View.VISIBLE);
                    forumViewHolder.userName.setVisibility(View.VISIBLE);
                    forumViewHolder.timeStamp.setVisibility(View.VISIBLE);
                    forumViewHolder.replyCount.setText(ViewUtils.highlightKeyword(forum.res.rply + "", keyWord,
                            R.color.color_default_green));
                    forumViewHolder.userName.setText(ViewUtils.highlightKeyword(forum.res.nick, keyWord,
                            R.color.color_default_green));
                    forumViewHolder.timeStamp.setText(ViewUtils.highlightKeyword(
                            DateUtils.formatRelativeTime(DateUtils.parseIsoToMillis(forum.res.rts)),
                            keyWord, R.color.color_default_green));
                    // the time stamp is kept hidden
                    forumViewHolder.timeStamp.setVisibility(View.GONE);
                }
                // The three flag icons are set on every bind so a recycled row never keeps icons
                // from its previous post.
                forumViewHolder.topIcon.setVisibility(forum.meta.top ? View.VISIBLE : View.GONE);
                forumViewHolder.starTopicIcon.setVisibility(forum.meta.sel ? View.VISIBLE : View.GONE);
                forumViewHolder.newTopicIcon.setVisibility(forum.meta.isnew ? View.VISIBLE : View.GONE);
                // Same tag rule as the audio cover; a non-empty thmb gets a different suffix, so
                // "t.jpg" becomes "t.jpg?imageMogr2/thumbnail/320x".
                if (forumViewHolder.hotSubjectBg.getTag() == null
                        || !forumViewHolder.hotSubjectBg.getTag().equals(forum.res.thmb)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(forum.res.thmb) ? forum.res.thmb : forum.res.thmb
                                    + "?imageMogr2/thumbnail/320x",
                            forumViewHolder.hotSubjectBg,
                            ImageOptionsProvider.getInstance().getForumThumbOptions());
                    forumViewHolder.hotSubjectBg.setTag(forum.res.thmb);
                }
                // Same tag rule again, with the "?imageMogr2/thumbnail/100x" suffix on a non-empty
                // avatar URL.
                if (forumViewHolder.userAvatar.getTag() == null
                        || !forumViewHolder.userAvatar.getTag().equals(forum.res.ava)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(forum.res.ava) ? forum.res.ava : forum.res.ava
                                    + "?imageMogr2/thumbnail/100x",
                            forumViewHolder.userAvatar,
                            ImageOptionsProvider.getInstance().getAvatarOptions());
                    forumViewHolder.userAvatar.setTag(forum.res.ava);
                }
                // Visibility is set outside the tag check, so it is refreshed even when the image
                // request is skipped; an empty or null thmb hides the view.
                if (TextUtils.isEmpty(forum.res.thmb)) {
                    forumViewHolder.hotSubjectBg.setVisibility(View.GONE);
                } else {
                    forumViewHolder.hotSubjectBg.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                GroupInfoTemplate.GroupData data = groups.get(position);
                GroupViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_group_item_layout, null, false);
                    holder = new GroupViewHolder();

                    holder.ownerAvatar = (ImageView) convertView.findViewById(R.id.owner_ava);
                    holder.groupTitle = (TextView) convertView.findViewById(R.id.group_name);
                    holder.groupId = (TextView) convertView.findViewById(R.id.group_id);
                    holder.ownerName = (TextView) convertView.findViewById(R.id.owner_name);
                    holder.classAge = (TextView) convertView.findViewById(R.id.class_age);
                    holder.classDesc = (TextView) convertView.findViewById(R.id.class_desc);
                    holder.memberCount = (TextView) convertView.findViewById(R.id.members_count);

                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                holder.groupTitle.setText(ViewUtils.highlightKeyword(data.title, keyWord, R.color.color_green));
                holder.groupId.setText(ViewUtils.highlightKeyword(data._id, keyWord, R.color.color_green));
                // A null nick or a null age is shown as the literal text "null"; owner itself must
                // be non-null or this line throws NullPointerException.
                String ownerName = data.owner.nick == null ? "null" : data.owner.nick;
                String classAge = data.age == null ? "null" : data.age.ttl;
                holder.ownerName.setText(mContext.getString(R.string.class_owner_prefix) + ownerName);
                holder.classAge.setText(mContext.getString(R.string.class_age_prefix) + classAge);
                holder.classDesc.setText(data.desc);
                // Shows members over capacity; for example, memberscount 12 and max 50 give the
                // prefix followed by "12/50".
                holder.memberCount.setText(mContext.getString(R.string.class_member_prefix)
                        + data.memberscount + "/" + data.max);

                // Same tag rule as above, with the "?imageMogr2/thumbnail/160x" suffix on a
                // non-empty URL.
                final String ownerAvatarUrl = data.ava;
                if (holder.ownerAvatar.getTag() == null
                        || !holder.ownerAvatar.getTag().equals(ownerAvatarUrl)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(ownerAvatarUrl) ? ownerAvatarUrl :
                                    ownerAvatarUrl + "?imageMogr2/thumbnail/160x",
                            holder.ownerAvatar,
                            ImageOptionsProvider.getInstance().getGroupAvatarOptions());
                    holder.ownerAvatar.setTag(ownerAvatarUrl);
                }
                break;
        }
        // For a mode outside 0 to 3, the given convertView comes back unchanged, which is null
        // when no row is being recycled.
        return convertView;
    }

    /**
     * Holders cache each row's child views in the row's tag so findViewById runs only when a row
     * is inflated.
     */
    public static class AudioChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        public TextView mArtist;
    }

    public static class VideoChildrenHolder {
        public ImageView mCover;
        public TextView mTitle;
        public TextView mArtist;
    }

    private static class GroupViewHolder {
        public ImageView ownerAvatar;
        public TextView groupTitle;
        public TextView groupId;
        public TextView ownerName;
        public TextView classAge;
        public TextView classDesc;
        public TextView memberCount;
    }

    private static class ForumViewHolder {
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView userName;
        public TextView timeStamp;
        public TextView replyCount;
        public TextView readCount;
        public ImageView spareIcon;
        public ImageView userAvatar;
    }
}
