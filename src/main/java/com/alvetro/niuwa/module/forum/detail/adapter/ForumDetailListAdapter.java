/*
 * Backs a forum thread's detail list. Each row is one post whose body view HtmlViewBuilder builds
 * from the post's HTML. Around it sit header data taken from the thread root (title, badges, reply
 * and view counts) and per-post author, floor label, tags, upvote and delete controls.
 * updateDateSet either replaces the list with a first page, putting the root object at its head,
 * or appends a later page; getView reads both the list and rootPart, so a load must come before
 * rows are drawn. Upvotes change the local count and flag at once, then post a request into the
 * subscription given by setSubscription. Delete buttons carry their target in view tags, which
 * mDeleteListener passes to the fragment's confirm dialog and deleteAction reads to refresh or
 * drop a row.
 */
package com.alvetro.niuwa.module.forum.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.html.HtmlViewBuilder;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.module.forum.detail.ForumDetailFragment;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.fragment.AlertDialogFragment;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class ForumDetailListAdapter extends BaseAdapter {

    private static final String TAG = ForumDetailListAdapter.class.getSimpleName();
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Thread root post from the latest updateDateSet; getView dereferences it for every row, so it
     * must be non-null whenever the list has rows.
     */
    private ForumDetailSets.SingleForum rootPart;

    /**
     * Posts shown as rows, in display order; after a forward load this is the response's own posts
     * list object, so changes here also change that list.
     */
    private ArrayList<ForumDetailSets.SingleForum> data
            = new ArrayList<ForumDetailSets.SingleForum>();

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * Holds the upvote requests started by reqeustLoveForum; while it is null, upvote taps change
     * only the local count and flag and send nothing.
     */
    private CompositeSubscription mSubscription;
    /**
     * Used for dialogs, starting activities, reply logic, delete confirmation and refresh; the
     * reply and avatar handlers dereference it directly, so it must be non-null for those taps.
     */
    private ForumDetailFragment mForumDetailFragment;

    /**
     * Must be called before any upvote for the request to be sent; reqeustLoveForum checks it on
     * every call.
     */
    public void setSubscription(CompositeSubscription subscription) {
        mSubscription = subscription;
    }

    public ForumDetailListAdapter(Context context, ForumDetailFragment forumDetailFragment) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mForumDetailFragment = forumDetailFragment;
    }

    public ForumDetailSets.SingleForum getRootPart() {
        return rootPart;
    }

    /**
     * Toggles the root's upvote locally and returns the new count. For example, zancnt 5 with zan
     * true becomes 4 with zan false. Returns 0 while no root is loaded.
     */
    public int loveRoot() {
        int favCnt = 0;
        if (rootPart != null) {
            ForumDetailSets.SingleForum singleForum = rootPart;
            if (singleForum.meta.zan) {
                singleForum.meta.zancnt = singleForum.meta.zancnt - 1;
            } else {
                singleForum.meta.zancnt = singleForum.meta.zancnt + 1;
            }
            // Flipped only after the count change, because the branch above reads the old flag to
            // choose the direction.
            singleForum.meta.zan = !singleForum.meta.zan;
            reqeustLoveForum(singleForum._id);

            favCnt = singleForum.meta.zancnt;
        }

        return favCnt;
    }

    /**
     * Runs the call on the io scheduler and delivers results on the main thread. Both callbacks
     * are empty, so the local count and flag stay as changed whatever the server answers.
     */
    private void reqeustLoveForum(String _id) {
        if (mSubscription != null) {
            mSubscription.add(
                    ApiClient.getInstance()
                            .apiService()
                            .postFav(generateBody(_id))
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            }));
        }

    }

    /**
     * The body holds only the post id, with the second FavDataEntity field null, so upvote and
     * undo send identical requests.
     */
    private RequestBody generateBody(String restId) {
        FavDataEntity vm = new FavDataEntity(restId, null);
        String body = JsonHelper.toJson(vm);
        RequestBody requestBody = JsonRequestBodies.toJsonBody(body);
        return requestBody;
    }

    /**
     * Returns false while there is no root or no row, even if a root was loaded.
     */
    public boolean zanOrNot () {
        boolean res = false;
        if (rootPart != null && data.size() != 0) {
            res = rootPart.meta.zan;
        }
        return res;
    }

    /**
     * forward true replaces the rows with a fresh first page; false appends posts as a further
     * page. rootPart is replaced on both paths.
     */
    public void updateDateSet(ForumDetailSets dataSets, boolean forward) {
        rootPart = dataSets.data.root;
        if (forward) {

            data.clear();

            // An empty first page with a known root shows the root alone as the single row. This
            // adds to the response list itself.
            if (dataSets.data.posts.size() == 0 && rootPart != null) {
                dataSets.data.posts.add(rootPart);
            } else if (dataSets.data.posts.size() != 0) {
                // If the first post is the root (same id and floor 0), it is swapped for the
                // rootPart object, so row 0 and the header share one object and loveRoot changes
                // appear in row 0. Example: posts [A(id r, flr 0), B] with root id r become [root,
                // B].
                String currentId = dataSets.data.posts.get(0)._id;
                int flr = dataSets.data.posts.get(0).res.flr;

                if (rootPart != null && currentId != null && currentId.equals(rootPart._id) && flr == 0) {
                    dataSets.data.posts.remove(0);
                    dataSets.data.posts.add(0, rootPart);
                }
            }
            data = dataSets.data.posts;
        } else {
            // Appended as given: no duplicate check, and no root swap.
            data.addAll(dataSets.data.posts);
        }

    }

    /**
     * Passed to HtmlViewBuilder for every row's body, so it only affects rows bound after it is
     * set.
     */
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Used for the HTML body views and the root title; set it before rows are drawn.
     */
    public void setmOnLongClickListener(View.OnLongClickListener mOnLongClickListener) {
        this.mOnLongClickListener = mOnLongClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for -1 or an empty list; any other out-of-range index throws from ArrayList.
     */
    @Override
    public Object getItem(int i) {
        if (i == -1 || data.size() == 0) {
            return null;
        }
        return data.get(i);
    }

    /**
     * The id is just the position, so ids of later rows shift when a reply row is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds one post row. It fills the reused or newly inflated holder, puts the post's HTML view
     * in the content area, and copies root-level header fields. It then sets the per-post upvote
     * state, floor label, tags, avatar and delete buttons. All click listeners are created fresh
     * on each bind, so they capture the post now shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ForumDetailSets.SingleForum forum = data.get(position);
        String html = forum.res.html;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout's root attributes are not applied as parent
            // layout params.
            convertView = mLayoutInflater.inflate(R.layout.forum_detail_root_layout, null);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
            holder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.title_container);
            holder.rootTitle = (TextView) convertView.findViewById(R.id.container_root_title);
            holder.topIv = (ImageView) convertView.findViewById(R.id.container_root_top_iv);
            holder.starIv = (ImageView) convertView.findViewById(R.id.container_root_star_iv);
            holder.newIv = (ImageView) convertView.findViewById(R.id.container_root_new_iv);
            holder.replyTv = (TextView) convertView.findViewById(R.id.container_reply_tv);
            holder.readCount = (TextView) convertView.findViewById(R.id.read_count);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.reply_btn);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.ownerName = (TextView) convertView.findViewById(R.id.owner_nam);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.tagContainer = (RelativeLayout) convertView.findViewById(R.id.tag_container);
            holder.floorCount = (TextView) convertView.findViewById(R.id.floor_count);
            holder.favCntTv = (TextView) convertView.findViewById(R.id.fav_cnt_tv);
            holder.bottomContainer = convertView.findViewById(R.id.bottom_container);
            holder.forumDelTv = (TextView) convertView.findViewById(R.id.forum_del_tv);
            holder.forumRootDelTv = (TextView) convertView.findViewById(R.id.forum_root_del_tv);
            holder.divider = (ImageView) convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind because holders are recycled; deleteAction uses it to find the
        // row to remove.
        holder.position = position;
        View view;
        view = HtmlViewBuilder.getInstance().getView(position, html, mContext, mOnClickListener, mOnLongClickListener);

        holder.contentLayout.removeAllViews();
        // A view returned by HtmlViewBuilder may still sit in another container; Android rejects
        // adding a child that already has a parent, so that parent is emptied first.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeAllViews();
        }
        holder.contentLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        HtmlViewBuilder.getInstance().loadImages(view);
        // Only row 0 shows the title block, yet the root title, badges and counts are set on every
        // row.
        holder.titleContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.rootTitle.setText(rootPart.res.ttl);
        holder.rootTitle.setOnLongClickListener(mOnLongClickListener);
        holder.topIv.setVisibility(rootPart.meta.top ? View.VISIBLE : View.GONE);
        holder.starIv.setVisibility(rootPart.meta.sel ? View.VISIBLE : View.GONE);
        holder.newIv.setVisibility(rootPart.meta.isnew ? View.VISIBLE : View.GONE);
        holder.replyTv.setText("" + rootPart.res.rply);
        holder.readCount.setText("" + rootPart.meta.vcnt);

        holder.favCntTv.setText("" + forum.meta.zancnt);
        // Icon chosen by the post's current upvote flag; setCompoundDrawables draws nothing
        // without bounds, so they are set to the small button dimensions.
        Drawable dr = null;
        if (forum.meta.zan) {
            if (mContext != null) {
                dr = mContext.getResources().getDrawable(R.drawable.button_like_small);
                dr.setBounds(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_width),
                        mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_height));
            }
        } else {
            if (mContext != null) {
                dr = mContext.getResources().getDrawable(R.drawable.button_unlike_small);
                dr.setBounds(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_width),
                        mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_height));
            }
        }
        holder.favCntTv.setCompoundDrawables(dr, null, null, null);
        holder.favCntTv.setText("" + forum.meta.zancnt);

        // Shows the separator on every row but the last.
        isShowDivider(position, holder);


        // Replying is refused with a dialog when either the fragment reports the thread as locked
        // or this post's own lock flag is set.
        holder.replyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.container_reply_tv) {
                    if ((mForumDetailFragment != null && mForumDetailFragment.isLock()) || forum.meta.lock) {
                        AlertDialogFragment adf = AlertDialogFragment.findOrCreateFragment(mForumDetailFragment.getFragmentManager(), R.string.can_not_reply_lock_post, false);
                        adf.show(mForumDetailFragment.getFragmentManager());
                    } else {
                        mForumDetailFragment.invokeRplyLogic(forum.res.ttl, forum._id, forum.res.nick);
                    }
                }
            }
        });
        // Final copy for the anonymous listener; since the listener is rebuilt on each bind, it
        // always targets the holder of the post now bound.
        final ViewHolder capturedHolder = holder;
        holder.favCntTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fav_cnt_tv) {
                    // Logged-out users get a toast and the sign-in screen instead, but only while
                    // the fragment is attached.
                    if (UserInfoManager.getInstance().isLoggedIn()) {
                        UserInfoManager userInfoManager = UserInfoManager.getInstance();
                        // Users without the exemption need a complete profile and a phone number to upvote
                        if (!userInfoManager.isThirdPartyLogin()) {
                            // Each missing requirement starts one screen and returns, so the
                            // nickname check wins over the phone check and nothing is toggled.
                            if (!userInfoManager.hasNick()) {
                                Intent intent = ProfileCompletionActivity.makeIntent(mForumDetailFragment.getActivity(), R.string.profile_completion_for_upvote);
                                mForumDetailFragment.startActivity(intent);
                                return;
                            }
                            if (!userInfoManager.hasMobile()) {
                                Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(mForumDetailFragment.getActivity(),
                                        R.string.phone_info_subtitle_register_for_upvote, "FORUM_POST_APPLOUD");
                                mForumDetailFragment.startActivity(intent);
                                return;
                            }
                        }

                        Drawable dr = null;
                        // The "Post Like" event is sent only in this branch, where the post was
                        // already upvoted before the tap.
                        if (forum.meta.zan) {
                            Map<String,Object> params = new HashMap<>();
                            params.put("Room",forum.meta.boid);
                            params.put("Title", forum.res.ttl);
                            AnalyticsTracker.getInstance().trackEvent("Post Like", params);

                            // The count and icon change only when a context exists, but the flag
                            // flips and the request is sent regardless. Here the drawable uses its
                            // intrinsic size, unlike the bind path.
                            if (mContext != null) {
                                forum.meta.zancnt = forum.meta.zancnt - 1;
                                dr = mContext.getResources().getDrawable(R.drawable.button_unlike_small);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            }
                        } else {
                            if (mContext != null) {
                                dr = mContext.getResources().getDrawable(R.drawable.button_like_small);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                forum.meta.zancnt = forum.meta.zancnt + 1;
                            }
                        }
                        capturedHolder.favCntTv.setCompoundDrawables(dr, null, null, null);
                        // Flipped after the branch above, which needs the old value to pick the
                        // direction.
                        forum.meta.zan = !forum.meta.zan;
                        capturedHolder.favCntTv.setText("" + forum.meta.zancnt);

                        reqeustLoveForum(forum._id);
                    } else if ((mForumDetailFragment != null) && (mForumDetailFragment.isAdded())){
                        SystemMsgService.showResource(R.string.zan_need_login);
                        Intent intent = SignInActivity.makeIntent(mForumDetailFragment.getActivity());
                        mForumDetailFragment.startActivity(intent);
                    }
                }
            }
        });

        // Same lock rule as the reply count above: a locked thread or post shows the dialog,
        // otherwise the fragment starts a reply to this post.
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.reply_btn) {
                    if ((mForumDetailFragment != null && mForumDetailFragment.isLock()) || forum.meta.lock) {
                        AlertDialogFragment adf = AlertDialogFragment.findOrCreateFragment(mForumDetailFragment.getFragmentManager(), R.string.can_not_reply_lock_post, false);
                        adf.show(mForumDetailFragment.getFragmentManager());
                    } else {
                        mForumDetailFragment.invokeRplyLogic(forum.res.ttl, forum._id, forum.res.nick);
                    }
                }
            }
        });

        // Floor label: floors 1, 2 and 3 get fixed words, floor 0 (the root) gets none, and any
        // other floor gets its number plus the floor suffix. Example: floor 7 gives "7楼 " followed
        // by the relative time.
        StringBuilder flrAnd = new StringBuilder();
        if (forum.res.flr == 1) {
            //沙发
            flrAnd.append("沙发 ");
        } else if (forum.res.flr == 2) {
            flrAnd.append("板凳 ");
        } else if (forum.res.flr == 3) {
            flrAnd.append("地板 ");
        } else if (forum.res.flr == 0) {

        } else {
            flrAnd.append((forum.res.flr) + "楼 ");
        }

        // Parses the ISO creation timestamp into milliseconds, then formats it as relative time
        // text.
        long millisTime = DateUtils.parseIsoToMillis(forum.res.cts);
        String time = DateUtils.formatRelativeTime(millisTime);

        flrAnd.append(time);
        holder.floorCount.setText(flrAnd.toString());

        // Both sizes fall back to 0 without a context, which makes the tags zero-height.
        int tag_margin = mContext == null ? 0 : mContext.getResources().getDimensionPixelOffset(R.dimen.forum_detail_tag_margin);
        int tag_height = mContext == null ? 0 : mContext.getResources().getDimensionPixelOffset(R.dimen.forum_tag_height);
        holder.tagContainer.removeAllViews();
        // View ids for the tag row: 1 belongs to the owner tag, and each URL tag takes the next id
        // and is placed to the right of the previous id, chaining them left to right.
        int index = 1;

        // The owner tag appears on the root and on any reply written by the root's author; the
        // post's uid must be non-null here.
        if (forum.res.flr == 0 || (forum.meta.uid.equals(rootPart.meta.uid))) {
            ImageView iv_root_tag = new ImageView(mContext);
            iv_root_tag.setId(index);
            iv_root_tag.setImageResource(R.drawable.tag_owner);

            Drawable drawable2 = iv_root_tag.getDrawable();
            // Width keeps the drawable's aspect ratio at the fixed tag height. Example: a 60x20
            // drawable at tag_height 30 gives width 90.
            int tagWidth2 = (int) ((float)drawable2.getIntrinsicWidth() / drawable2.getIntrinsicHeight() * tag_height);
            RelativeLayout.LayoutParams rl_iv_root_tag = new RelativeLayout.LayoutParams(tagWidth2, tag_height);
            rl_iv_root_tag.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_iv_root_tag.setMargins(0, 0, tag_margin, 0);
            iv_root_tag.setPadding(0, 0, 0, 0);
            holder.tagContainer.addView(iv_root_tag, rl_iv_root_tag);
        }

        // The bottom container is hidden on the root row only.
        if (forum.res.flr == 0) {
            holder.bottomContainer.setVisibility(View.GONE);
        } else {
            holder.bottomContainer.setVisibility(View.VISIBLE);
        }

        if (forum.res.tag != null && forum.res.tag.size() != 0) {
            for (String tagUrl : forum.res.tag) {
                index ++;
                final ImageView iv_tag = new ImageView(mContext);

                iv_tag.setId(index);
                // Starts with content width and is resized once the image has loaded.
                RelativeLayout.LayoutParams rl_iv_tag = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tag_height);

                rl_iv_tag.addRule(RelativeLayout.RIGHT_OF, index - 1);
                rl_iv_tag.setMargins(0, 0, tag_margin, 0);

                holder.tagContainer.addView(iv_tag, rl_iv_tag);
                final int imageHeight = tag_height;
                ImageLoader.getInstance().displayImage(tagUrl, iv_tag, ImageOptionsProvider.getInstance().getTagOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Resizes the tag to the bitmap's aspect ratio at the fixed height.
                        // Example: a 200x50 bitmap at height 40 gives width 160.
                        if (view != null && bitmap != null) {
                            int im_h = imageHeight;
                            int im_w = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * im_h);

                            final int imageViewWidth = view.getWidth();

                            if (view instanceof ImageView) {
                                ImageView iv = (ImageView) view;
                                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                rl.width = im_w;
                                rl.height = im_h;
                                iv.setLayoutParams(rl);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }

        String ava_url = forum.res.ava;
        // The view's tag holds the last avatar URL shown, so rebinding a row with the same URL
        // skips the image loader.
        if (holder.avatarIv.getTag() == null || !holder.avatarIv.getTag().equals(ava_url)) {

            // The thumbnail query is added only to non-empty URLs; null or empty values pass
            // through unchanged.
            String ava_res_url = TextUtils.isEmpty(ava_url) ? ava_url : ava_url + "?imageMogr2/thumbnail/100x100";
            ImageLoader.getInstance().displayImage(ava_res_url, holder.avatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
            holder.avatarIv.setTag(ava_url);

        }

        holder.ownerName.setText(forum.res.nick);
        holder.location.setVisibility(TextUtils.isEmpty(forum.res.city) ? View.GONE : View.VISIBLE);

        holder.location.setText(TextUtils.isEmpty(forum.res.city) ? "" : forum.res.city);
        holder.avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the poster's user page through an app deep link built from the post's uid.
                DeepLinkRouter.open(mContext, "jlgl://user?uid=" + forum.meta.uid, mForumDetailFragment.getFragmentManager());
            }
        });


        // The reply-delete button shows when the post's del flag is set. Its tags carry the
        // holder, the reply tips string id, the post id and a root flag of false for
        // mDeleteListener and deleteAction.
        holder.forumDelTv.setVisibility(forum.meta.del ? View.VISIBLE : View.GONE);
        holder.forumDelTv.setTag(R.id.tag_forum_holder,holder);
        holder.forumDelTv.setTag(R.id.tag_forum_delete_tips,R.string.forum_reply_delete_tips);
        holder.forumDelTv.setTag(R.id.tag_forum_delete_id, forum._id);
        holder.forumDelTv.setTag(R.id.tag_forum_is_root,false);
        holder.forumDelTv.setOnClickListener(mDeleteListener);

        // The root-delete button needs the del flag and a poster who is the root's author. It can
        // show alongside the reply-delete button and carries the same post id, but with the post
        // tips and a root flag of true.
        final boolean isDeleteCur = forum.meta.del &&
                (forum.meta.uid.equals(rootPart.meta.uid));
        holder.forumRootDelTv.setVisibility(isDeleteCur ? View.VISIBLE : View.GONE);
        holder.forumRootDelTv.setTag(R.id.tag_forum_holder,holder);
        holder.forumRootDelTv.setTag(R.id.tag_forum_delete_tips,R.string.forum_post_delete_tips);
        holder.forumRootDelTv.setTag(R.id.tag_forum_delete_id, forum._id);
        holder.forumRootDelTv.setTag(R.id.tag_forum_is_root,true);
        holder.forumRootDelTv.setOnClickListener(mDeleteListener);

        return convertView;
    }

    /**
     * Only the row at the last index hides its divider.
     */
    private void isShowDivider(int position, ViewHolder holder) {
        boolean showDivider = position != data.size() - 1;
        if (showDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both delete buttons. It reads the tips id, post id and root flag from the tapped
     * view and asks the fragment to confirm, passing the view on. It does nothing without a
     * fragment or with an empty id.
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mForumDetailFragment != null) {
                int resId = (int) v.getTag(R.id.tag_forum_delete_tips);
                String forum_id = String.valueOf(v.getTag(R.id.tag_forum_delete_id));
                // The flag was stored as a Boolean tag and is read back through its string form.
                boolean isRoot = Boolean.valueOf(String.valueOf(v.getTag(R.id.tag_forum_is_root)));
                if (!TextUtils.isEmpty(forum_id)) {
                    mForumDetailFragment.showDeleteConfirmDlg(forum_id, resId, v,isRoot);
                }
            }
        }
    };

    /**
     * Expects a delete button whose tags were set in getView. The tips string id picks the action.
     * Post deletion refreshes the whole fragment if it is attached. Reply deletion removes the row
     * at the holder's last bound position and redraws the list.
     */
    public void deleteAction(View view) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_forum_holder);
        if ((int)view.getTag(R.id.tag_forum_delete_tips) == R.string.forum_post_delete_tips) {
            if (mForumDetailFragment.isAdded()) {
                mForumDetailFragment.autoRefresh();
            }
        } else if ((int)view.getTag(R.id.tag_forum_delete_tips) == R.string.forum_reply_delete_tips){
            data.remove(holder.position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of looked-up child views, plus the position the row was last bound to.
     */
    private static class ViewHolder {
        public LinearLayout contentLayout;
        public RelativeLayout titleContainer;
        public TextView rootTitle;
        public ImageView topIv;
        public ImageView starIv;
        public ImageView newIv;
        public TextView replyTv;
        public TextView readCount;
        public TextView replyBtn;
        public ImageView avatarIv;
        public TextView ownerName;
        public TextView location;
        public RelativeLayout tagContainer;
        private TextView floorCount;
        public TextView favCntTv;
        private View bottomContainer;
        private TextView forumDelTv;
        private TextView forumRootDelTv;
        public ImageView divider;
        public int position;
    }

    /**
     * Empties the rows without calling notifyDataSetChanged, so the list view changes only once
     * that is called.
     */
    public void clearAll() {
        if (data != null) {
            data.clear();
        }
    }
}
