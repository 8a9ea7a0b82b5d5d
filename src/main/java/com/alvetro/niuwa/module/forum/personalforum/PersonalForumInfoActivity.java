/*
 * Shows one user's forum items under four tabs (post, reply, sel, fav) in a pull-to-refresh list,
 * loading pages from the API through RxJava. The tab views sit in a custom action bar, and every
 * tab change, refresh and page load goes through selector. selector logs an analytics event, marks
 * the tab as selected, sets the empty-view texts and requests data. A pull-down requests the first
 * page (null sortts) and replaces the list. An idle scroll to the bottom requests the page after
 * the last item's sortts and goes to the load-more subscriber, chosen through mIsLoadingMore;
 * noMoreToLoad stops paging after an empty page.
 */
package com.alvetro.niuwa.module.forum.personalforum;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.personalforum.adapter.MyForumListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PersonalForumInfoActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {
	/**
	 * Intent extra keys read in onCreate: KEY_ME_MYSELF defaults to true, KEY_INDEX_TO_SHOW picks
	 * the first tab (0 to 3, default 0), and KEY_UID is passed to every list request.
	 */
	public static final String KEY_ME_MYSELF = "KEY_ME_MYSELF";
	public static final String KEY_INDEX_TO_SHOW = "KEY_INDEX_TO_SHOW";
	public static final String KEY_UID = "KEY_UID";
	private boolean isMeMySelf;
	private static final String TAG = PersonalForumInfoActivity.class
			.getSimpleName();

	private TextView myPost;
	private TextView myReply;
	private TextView mySel;
	private TextView myFav;

	private int indexToShow;

	/**
	 * Id of the last clicked or chosen tab view. It stays -1 until onCreate picks a tab, and
	 * selector and reportAmp treat -1 the same as the post tab.
	 */
	private int mCurId = -1;

	private PullToRefreshListView mPullRefreshListView;
	private MyForumListAdapter mAdapter;

	/**
	 * True from loadMoreData until a load-more response or error arrives. requestUserPosts reads
	 * it when subscribing to pick loadMoreSub over refreshNewSub, and refreshNewSub drops its data
	 * while it is set.
	 */
	private boolean mIsLoadingMore;

	private TextView mTips1;
	private TextView mTips2;
	private View mEmptyView;
	private ImageView mEmptyIcon;
	private String uid;

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracting one maps the list position to the adapter index, so tapping position 1
			// reads adapter item 0.
			int curPosition = position - 1;
			ForumSets.SingleForum data = (ForumSets.SingleForum) mAdapter
					.getItem(curPosition);
			if (data != null)
				DeepLinkRouter.open(PersonalForumInfoActivity.this,
						data.res.tgt, getSupportFragmentManager());
		}
	};
	/**
	 * Set when a load-more page comes back empty, which blocks further scroll-triggered loads
	 * until a refresh or an error clears it.
	 */
	private boolean noMoreToLoad = false;

	private Subscriber<ForumSets> loadMoreSub() {
		return new Subscriber<ForumSets>() {
			@Override
			public void onNext(ForumSets data) {
				if (data != null) {
					// Only an empty list ends paging; a null list leaves noMoreToLoad false.
					if (data.data != null && data.data.size() == 0) {
						noMoreToLoad = true;
					} else {
						noMoreToLoad = false;
					}
					// Passes false here, while the refresh and error paths pass true along with a
					// new or empty list.
					mAdapter.updateDateSet(data.data, false);
					changeEmptyVisibility(mAdapter.getCount() > 0 ? false
							: true);
					mAdapter.notifyDataSetChanged();
				}
				// Clearing the flag lets the next idle scroll page again and sends later requests
				// to refreshNewSub.
				mIsLoadingMore = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// A failed page load shows the empty view and empties the adapter, so items
				// already loaded are dropped as well.
				mIsLoadingMore = false;
				noMoreToLoad = false;
				changeEmptyVisibility(true);
				mPullRefreshListView.onRefreshComplete();
				mAdapter.updateDateSet(new ArrayList<ForumSets.SingleForum>(),
						true);
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The id is stored before the switch, so the back button also overwrites mCurId; tab
			// ids stored here are reused by refresh and load-more.
			mCurId = view.getId();
			switch (mCurId) {
			case R.id.action_back:
				onBackPressed();
				break;

			default:
				selector(null, mCurId, true);
				break;
			}
		}
	};

	private Subscriber<ForumSets> refreshNewSub() {
		return new Subscriber<ForumSets>() {
			@Override
			public void onNext(ForumSets data) {
				// A refresh response that arrives while a load-more is running is ignored, but the
				// refresh spinner still stops.
				if (!mIsLoadingMore && data != null) {
					mAdapter.updateDateSet(data.data, true);
					changeEmptyVisibility(mAdapter.getCount() > 0 ? false
							: true);
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
				// A refresh resets noMoreToLoad so that paging can start again from the new first
				// page.
				noMoreToLoad = false;
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				changeEmptyVisibility(true);
				mPullRefreshListView.onRefreshComplete();
				mAdapter.updateDateSet(new ArrayList<ForumSets.SingleForum>(),
						true);
				mAdapter.notifyDataSetChanged();
				noMoreToLoad = false;
			}
		};
	}

	/**
	 * Sends a "Post View" event with View set to Self or Other and Type taken from the tab id. Ids
	 * that are not tabs send an empty Type.
	 */
	private void reportAmp(boolean isMySelf, int curId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("View", isMySelf ? "Self" : "Other");
		String type = "";
		switch (curId) {
		case -1:
		case R.id.my_post:
			type = "Post";
			break;
		case R.id.my_fav:
			type = "Fav";
			break;
		case R.id.my_reply:
			type = "Reply";
			break;
		case R.id.my_sel:
			type = "Select";
			break;
		default:
			break;
		}
		map.put("Type", type);
		AnalyticsTracker.getInstance().trackEvent("Post View", map);
	}

	/**
	 * A null sortts asks for the first page, and a non-null one asks for the items after that
	 * cursor. Each tab branch hides the empty view before requesting, so the list stays visible
	 * until a response decides. Ids other than the four tabs only log the analytics event.
	 */
	private void selector(String sortts, int id, boolean needShowTips) {
		reportAmp(isMeMySelf, id);
		switch (id) {
		// -1, the value before any tab is chosen, falls through to the post tab.
		case -1:
		case R.id.my_post:
			changeEmptyVisibility(false);
			requestPostList(sortts, uid);
			myPost.setSelected(true);
			myReply.setSelected(false);
			mySel.setSelected(false);
			myFav.setSelected(false);
			mEmptyIcon.setImageResource(R.drawable.bird_empty);
			mTips1.setText(R.string.have_no_post_yet);
			mTips2.setText(R.string.post_right_now);
			break;
		case R.id.my_fav:
			changeEmptyVisibility(false);
			requestFavList(sortts, uid);
			myPost.setSelected(false);
			myReply.setSelected(false);
			mySel.setSelected(false);
			myFav.setSelected(true);
			mEmptyIcon.setImageResource(R.drawable.bird_empty);
			mTips1.setText(R.string.have_no_fav_post_yet);
			mTips2.setText(R.string.fav_one_right_now);
			break;
		case R.id.my_reply:
			changeEmptyVisibility(false);
			requestReplyList(sortts, uid);
			myPost.setSelected(false);
			myReply.setSelected(true);
			mySel.setSelected(false);
			myFav.setSelected(false);
			mEmptyIcon.setImageResource(R.drawable.bird_empty);
			mTips1.setText(R.string.have_no_reply_yet);
			mTips2.setText(R.string.see_reply_right_now);
			break;
		case R.id.my_sel:
			changeEmptyVisibility(false);
			requestSelList(sortts, uid);
			myPost.setSelected(false);
			myReply.setSelected(false);
			mySel.setSelected(true);
			myFav.setSelected(false);
			mEmptyIcon.setImageResource(R.drawable.bird_empty);
			mTips1.setText(R.string.have_no_sel_yet);
			mTips2.setText(R.string.see_reply_right_now);
			break;

		default:
			break;
		}
	}

	private void requestPostList(String sortts, String uid) {
		requestUserPosts(sortts, uid, "post");
	}

	private void requestReplyList(String sortts, String uid) {
		requestUserPosts(sortts, uid, "reply");
	}

	private void requestSelList(String sortts, String uid) {
		requestUserPosts(sortts, uid, "sel");
	}

	private void requestFavList(String sortts, String uid) {
		requestUserPosts(sortts, uid, "fav");
	}

	/**
	 * The plus sign in the cursor is percent-encoded by hand, so "12+3" is sent as "12%2B3"; null
	 * stays null for a first-page request.
	 */
	private void requestUserPosts(String sortts, String uid, String type) {
		String lastSortts = sortts == null ? null : sortts.replace("+", "%2B");
		// The network call runs on the io scheduler and the callbacks run on the Android main
		// thread, so the subscribers can change views directly.
		getSubscriptions()
				.add(ApiClient
						.getInstance()
						.apiService()
						.getUserPosts(lastSortts, type, uid)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(mIsLoadingMore ? loadMoreSub() : refreshNewSub()));
	}

	/**
	 * The empty view and the list always get opposite visibility. INVISIBLE keeps their layout
	 * space, and the null checks let this run before the views are found.
	 */
	private void changeEmptyVisibility(boolean show) {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
		if (mPullRefreshListView != null) {
			mPullRefreshListView.setVisibility(show ? View.INVISIBLE
					: View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 初始化各个view
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Without extras the screen acts as the own-profile view on the post tab with a null
			// uid.
			isMeMySelf = intent.getBooleanExtra(KEY_ME_MYSELF, true);
			indexToShow = intent.getIntExtra(KEY_INDEX_TO_SHOW, 0);
			uid = intent.getStringExtra(KEY_UID);
		}
		View actionBarView = LayoutInflater.from(this).inflate(
				R.layout.action_bar_my_forum_layout, null);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);
		actionBarView.findViewById(R.id.action_back).setOnClickListener(
				mOnClickListener);

		myPost = (TextView) actionBarView.findViewById(R.id.my_post);
		myPost.setOnClickListener(mOnClickListener);
		myReply = (TextView) actionBarView.findViewById(R.id.my_reply);
		myReply.setOnClickListener(mOnClickListener);
		mySel = (TextView) actionBarView.findViewById(R.id.my_sel);
		mySel.setOnClickListener(mOnClickListener);
		myFav = (TextView) actionBarView.findViewById(R.id.my_fav);
		// The fav tab is hidden unless KEY_ME_MYSELF is true.
		myFav.setVisibility(isMeMySelf ? View.VISIBLE : View.GONE);
		myFav.setOnClickListener(mOnClickListener);

		setContentView(R.layout.activity_my_forum_actviity);
		// init pull to refresh listView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_forum_list);
		// Only pull-down refresh is enabled; more pages are loaded by the scroll listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mEmptyView = findViewById(R.id.empty);
		changeEmptyVisibility(false);
		mTips1 = (TextView) mEmptyView.findViewById(R.id.tips_1);
		mTips2 = (TextView) mEmptyView.findViewById(R.id.tips_2);
		mTips1.setText(R.string.have_no_post_yet);
		mTips2.setText(R.string.post_right_now);
		// 设置图片
		mEmptyIcon = (ImageView) mEmptyView.findViewById(R.id.empty_icon);
		mEmptyIcon.setImageResource(R.drawable.icon_post_empty);
		mPullRefreshListView.setOnItemClickListener(mOnItemClickListener);

		mAdapter = new MyForumListAdapter(this);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused during a fling to keep scrolling smooth and resumes in
				// every other scroll state.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().pause();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				default:
					ImageLoader.getInstance().resume();
					break;
				}

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// if it's last item
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& mPullRefreshListView != null
							&& !mPullRefreshListView.isRefreshing()
							&& !mIsLoadingMore) {
						if (!noMoreToLoad) {
							loadMoreData();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		// Values outside 0 to 3 select no tab and load nothing, and mCurId stays -1.
		switch (indexToShow) {
		case 0:
			mCurId = R.id.my_post;
			selector(null, mCurId, true);
			break;
		case 1:
			mCurId = R.id.my_reply;
			selector(null, mCurId, true);
			break;
		case 2:
			mCurId = R.id.my_sel;
			selector(null, mCurId, true);
			break;
		case 3:
			mCurId = R.id.my_fav;
			selector(null, mCurId, true);
			break;
		}

	}

	/**
	 * Sets the flag before requesting so that requestUserPosts attaches loadMoreSub. The cursor is
	 * the last adapter item's res.sortts, or null when the adapter is empty. A null last item only
	 * stops the spinner after 300 ms and sends no request.
	 */
	private void loadMoreData() {
		mIsLoadingMore = true;
		String sortts = null;
		int count = mAdapter.getCount();
		if (count > 0) {
			ForumSets.SingleForum data = (ForumSets.SingleForum) mAdapter.getItem(count - 1);
			if (data == null) {
				mPullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 300);
				return;
			}
			sortts = data.res.sortts;
		}
		// needShowTips is false for page loads and true for taps and refreshes.
		selector(sortts, mCurId, false);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Plays the left-slide-in and right-slide-out animation pair when the screen closes.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	protected void onPause() {
		super.onPause();
		// The MobclickAgent calls here and in onResume are made in pairs to track session time.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		selector(null, mCurId, true);
	}
}
