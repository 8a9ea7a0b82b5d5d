/*
 * Feeds a RecyclerView with forum boards headed by one search row: position 0 is the search entry
 * and each later position n shows board n-1 from mData. Binding wires clicks through ClickManager
 * into the CompositeSubscription handed in by setSubscription. A tap on the search row starts the
 * forum search activity. A tap on a board row reads the board id, title and read-only flag back
 * from view tags and opens ForumSecondaryPageFragment inside the parent FragmentManager. Callers
 * load rows with updateData and must notify the adapter themselves afterwards.
 */
package com.alvetro.niuwa.module.forum.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ForumBoradListAdapter extends RecyclerView.Adapter {

    /**
     * Board entries only; the search row is not stored here, so the list index is always the
     * adapter position minus one.
     */
    private ArrayList<BoardListTemplate.DataPart> mData = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the Context alive; gotoSearch casts it to Activity,
     * so it must be one.
     */
    private WeakReference<Context> mContextRef;
    private FragmentManager mParentFm;
    /**
     * Set by setSubscription before the first bind; each bind adds one more click subscription to
     * this composite, and nothing is bound once the composite has been collected.
     */
    private WeakReference<CompositeSubscription> mSubscription;

    /**
     * The values double as positions: getItemViewType and onBindViewHolder both treat position 0
     * as the search row.
     */
    public interface ITEM_TYPE {
        public static final int ITEM_TYPE_SEARCH = 0;
        public static final int ITEM_TYPE_NORMAL = 1;
    }

    public ForumBoradListAdapter(Context context, FragmentManager fm) {
        mContextRef = new WeakReference<Context>(context);
        mParentFm = fm;
    }

    public void setSubscription(CompositeSubscription subscription) {
        mSubscription = new WeakReference<>(subscription);
    }

    /**
     * A refresh replaces the list with a copy of data, so later changes to the caller's list don't
     * show here; otherwise data is appended. Neither branch notifies the adapter.
     */
    public void updateData(ArrayList<BoardListTemplate.DataPart> data, boolean isfresh) {
        if(isfresh) {
            mData.clear();
            mData = new ArrayList<>(data);
        } else {
            mData.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Stays null for a view type outside the two constants, though getItemViewType only yields
        // those two.
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case ITEM_TYPE.ITEM_TYPE_SEARCH: {
                // Inflates with the application context rather than the Context passed to the
                // constructor.
                View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.board_list_search_item_layout, viewGroup, false);
                holder = new SearchViewHolder(view);
                break;
            }
            case ITEM_TYPE.ITEM_TYPE_NORMAL: {
                View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.board_list_item_layout, viewGroup, false);
                holder = new BoardListItemHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on position, not view type; position 0 is the search row, which matches
        // getItemViewType.
        switch (position) {
            case ITEM_TYPE.ITEM_TYPE_SEARCH: {
                if(viewHolder instanceof SearchViewHolder) {
                    if(mSubscription.get() != null) {
                        mSubscription.get().add(ClickManager.bindClick(((SearchViewHolder) viewHolder).searchEditText, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                gotoSearch();
                            }
                        }));
                    }
                }
                break;
            }
            default: {
                // Shifted by one for the search row, so position 3 binds mData.get(2).
                final BoardListTemplate.DataPart data = mData.get(position - 1);
                if(viewHolder instanceof BoardListItemHolder) {
                    ((BoardListItemHolder)viewHolder).desc.setText(data.desc);
                    ((BoardListItemHolder)viewHolder).title.setText(data.ttl);
                    // The tag holds the raw thumb URL last loaded into this recycled ImageView, so
                    // rebinding the same board skips a reload; a null tag means nothing has been
                    // loaded yet.
                    if(((BoardListItemHolder)viewHolder).thumb.getTag() == null || !((BoardListItemHolder)viewHolder).thumb.getTag().equals(data.thmb)) {
                        // An empty thumb becomes a null URL; otherwise a fixed thumbnail query is
                        // appended, so the tag (the raw URL) and the loaded URL differ.
                        String url = TextUtils.isEmpty(data.thmb) ? null : data.thmb + "?imageMogr2/thumbnail/160x";
                        ImageLoader.getInstance().displayImage(url, ((BoardListItemHolder)viewHolder).thumb, ImageOptionsProvider.getInstance().getBoardThumbOptions());
                        ((BoardListItemHolder)viewHolder).thumb.setTag(data.thmb);
                    }
                    ((BoardListItemHolder) viewHolder).root.setTag(R.id.forum_id_tag, data.boid);
                    ((BoardListItemHolder) viewHolder).root.setTag(R.id.forum_titile_tag, data.ttl);
                    ((BoardListItemHolder) viewHolder).root.setTag(R.id.forum_readonly_tag, data.readonly);

                    // Board id, title and read-only flag were just stored as tags on root, so the
                    // click handler reads the board this view shows at click time rather than one
                    // captured here.
                    if(mSubscription.get() != null) {
                        mSubscription.get().add(ClickManager.bindClick(((BoardListItemHolder)viewHolder).root, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                gotoForumSecondary(((BoardListItemHolder)viewHolder).root);
                            }
                        }));
                    }
                }
                break;
            }
        }
    }

    /**
     * Needs mContextRef to still hold a live Activity; the slide animations are applied right
     * after startActivity.
     */
    private void gotoSearch() {
        Intent intent = SearchActivity.makeForumSearchIntent(mContextRef.get());
        mContextRef.get().startActivity(intent);
        ((Activity)mContextRef.get()).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void gotoForumSecondary(View root) {
        // Tags are turned back into values through their string forms: an id of 12 becomes "12"
        // and then 12, and a read-only true becomes "true" and then true.
        int boardId = Integer.valueOf(String.valueOf(root.getTag(R.id.forum_id_tag)));
        String boardTitle = String.valueOf(root.getTag(R.id.forum_titile_tag));
        boolean readOnly = Boolean.valueOf(String.valueOf(root.getTag(R.id.forum_readonly_tag)));

        // The fragment is reused if the manager already has one, so its board fields are
        // overwritten before it is shown.
        ForumSecondaryPageFragment fragment = ForumSecondaryPageFragment.findOrCreateFragment(mParentFm);
        fragment.setBoid(boardId);
        fragment.setBoidTitle(boardTitle);
        fragment.setReadOnly(readOnly);
        FragmentTransaction ft = mParentFm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        // On the first add it gets a back-stack entry, so Back removes it; if it is already added
        // it is only shown again.
        if (!fragment.isAdded()) {
            ft.add(R.id.root_container, fragment, ForumSecondaryPageFragment.FRAGMENT_TAG);
            ft.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // Allows the commit even after the activity state is saved, accepting that it may be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        // No boards show nothing, not even the search row; 3 boards give 4 rows.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case ITEM_TYPE.ITEM_TYPE_SEARCH:
                return ITEM_TYPE.ITEM_TYPE_SEARCH;
            default:
                return ITEM_TYPE.ITEM_TYPE_NORMAL;
        }
    }

    private static class SearchViewHolder extends RecyclerView.ViewHolder {
        public View searchEditText;

        public SearchViewHolder(View root) {
            super(root);
            searchEditText = root.findViewById(R.id.search_edit_text);
        }

    }

    /**
     * Unlike the search holder, root here is the inner item_root view rather than itemView; it
     * carries the board tags and the click binding.
     */
    public static class BoardListItemHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView thumb;
        public TextView title;
        public TextView desc;
        public ImageView rightArrow;

        public BoardListItemHolder(View root) {
            super(root);
            this.root = root.findViewById(R.id.item_root);
            this.thumb = (ImageView) root.findViewById(R.id.thumb);
            this.title = (TextView) root.findViewById(R.id.title);
            this.desc = (TextView) root.findViewById(R.id.desc);
            this.rightArrow = (ImageView) root.findViewById(R.id.right_arrow);
        }
    }


}
