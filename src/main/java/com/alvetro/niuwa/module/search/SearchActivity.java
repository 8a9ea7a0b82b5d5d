/*
 * One search screen serves audio, video, forum and group searches, and the launching Intent picks
 * which one with an integer mode. Typed text is stripped of punctuation, URL-encoded and sent
 * through the shared API client. The first page goes to a subscriber that fills the adapter
 * afresh. Scrolling to rest on the last row asks for the next page, keyed by the last item's id,
 * through a second subscriber that passes the adapter an append flag. The mode, keyword, loading
 * flag and current subscription are fields shared by these paths. On leaving, audio and video
 * searches hand back the decoded keyword, scroll position and loaded rows under the same keys
 * their factory methods accept, while a forum result opens a detail screen instead.
 */
package com.alvetro.niuwa.module.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.GroupInfoSetsTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.search.adapter.SearchAdapter;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * The touch listener it implements is attached only to the search field, where it detects taps on
 * the clear icon.
 */
public class SearchActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * These four keys are used both in the launching Intent and in the result Intent, so a caller
     * can feed a returned search straight back into a factory method.
     */
    public static final String KEY_SEARCH_MODE = "KEY_SEARCH_MODE";
    public static final String KEY_KEY_WORD = "KEY_KEY_WORD";
    public static final String KEY_FIRST_POSITION = "KEY_FIRST_POSITION";
    public static final String KEY_SEARCH_DATA = "KEY_SEARCH_DATA";
    public static final String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT";
    /**
     * Only the video factory writes this key; every other launch reads the default false and gets
     * a portrait screen.
     */
    private static final String KEY_LANDSCAPE = "KEY_LANDSCAPE";

    public static final int SEARCH_MODE_FUZZY = -1;
    public static final int SEARCH_MODE_AUDIO = 0;
    public static final int SEARCH_MODE_VIDEO = 1;
    public static final int SEARCH_MODE_FORUM = 2;
    public static final int SEARCH_MODE_GROUP = 3;

    private boolean isLandScape;
    /**
     * Read once in onCreate, defaulting to audio, and it drives every mode switch below.
     */
    private int searchMode;
    /**
     * First visible row to restore after results passed in through the Intent are shown; the
     * restore is posted to the list in onCreate.
     */
    private int searchFirstPos;
    /**
     * Holds raw text from the Intent at start and the filtered text after each edit, then
     * doSearchAction overwrites it with the URL-encoded form, so it is decoded again before being
     * returned.
     */
    private String mKeyWord;
    private InputMethodManager imm;
    private Drawable cleanDr, searchDr;

    private FrameLayout background;
    private TextView back;
    private EditText searchEditText;
    private ListView searchList;

    private SearchAdapter mAdapter;
    private View mScannerEntrance;
    private View mEmptyView;
    private ImageView mEmptyIcon;
    private TextView mTips1;

    /**
     * True from the moment a next-page request is sent until its subscriber gets a response or
     * error. While it is set, scroll triggers are ignored and first-page responses are dropped.
     */
    private boolean mIsLoadingMore;
    /**
     * Latest request; a new keyword unsubscribes it before replacing it.
     */
    private Subscription mSearchSubscription;

    /**
     * The keyword, position and result list are written only when the model has a non-empty
     * keyword, so a null model or blank keyword opens an empty audio search.
     */
    public static Intent makeAudioSearchIntent(Context context, SearchModel audioSearchModel) {
        AnalyticsTracker.getInstance().trackEvent("Listen Search View");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_AUDIO);
        if (audioSearchModel != null && !TextUtils.isEmpty(audioSearchModel.searchKeyWord)) {
            intent.putExtra(KEY_KEY_WORD, audioSearchModel.searchKeyWord);
            intent.putExtra(KEY_FIRST_POSITION, audioSearchModel.searchFirstPos);
            intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, audioSearchModel.lstSearchResult);
        }
        return intent;
    }

    /**
     * Same as the audio factory, plus the landscape flag that onCreate uses to pick fullscreen
     * landscape or portrait.
     */
    public static Intent makeVideoSearchIntent(Context context, SearchModel videoSearchModel, boolean isLandScape) {
        AnalyticsTracker.getInstance().trackEvent("Watch Search View");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_VIDEO);
        intent.putExtra(KEY_LANDSCAPE, isLandScape);
        if (videoSearchModel != null && !TextUtils.isEmpty(videoSearchModel.searchKeyWord)) {
            intent.putExtra(KEY_KEY_WORD, videoSearchModel.searchKeyWord);
            intent.putExtra(KEY_FIRST_POSITION, videoSearchModel.searchFirstPos);
            intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, videoSearchModel.lstSearchResult);
        }
        return intent;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this Intent be started from a Context that is not an Activity.
     */
    public static Intent makeGroupSearchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_GROUP);
        return intent;
    }

    public static Intent makeForumSearchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchActivity.KEY_SEARCH_MODE, SearchActivity.SEARCH_MODE_FORUM);
        return intent;
    }

    /**
     * Removes every character in the \p{Punct} class, which without Unicode flags is only ASCII
     * punctuation. For example "a.b,c!" becomes "abc", while full-width punctuation is kept.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "\\p{Punct}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Any broadcast delivered here closes the screen through the same cancel path as the back key.
     */
    private BroadcastReceiver mJoinActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };

    /**
     * The back label cancels with the current search data. The scanner entrance starts the ISBN
     * scanner, whose result returns to onActivityResult under REQUEST_SCAN_ISBN.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back:
                    cancelWithData();
                    break;
                case R.id.scanner_container:
                    Intent intent = CaptureActivity.makeIntentForISBNScan(SearchActivity.this);
                    startActivityForResult(intent, REQUEST_SCAN_ISBN);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                default:
                    break;
            }
        }
    };

    /**
     * Audio and video taps return the chosen item's id with RESULT_OK and close the screen. Forum
     * taps open the forum detail screen and leave this one open, and group taps do nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideSoftInput();

            String resultId;
            Intent intent;
            switch (searchMode) {
                case SearchActivity.SEARCH_MODE_AUDIO:
                    AnalyticsTracker.getInstance().trackEvent("Listen Search");
                    resultId = ((SingleAudioData)mAdapter.getItem(position))._id;
                    intent = new Intent();
                    intent.putExtra(KEY_SEARCH_RESULT, resultId);
                    // mKeyWord is URL-encoded once a search has run, so it is decoded to give the
                    // caller the text as typed.
                    String key = StringUtils.urlDecode(mKeyWord);
                    intent.putExtra(KEY_KEY_WORD, key);
                    // The scroll position and full row list travel back together so a later launch
                    // can show the same list at the same row.
                    intent.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getAudios());
                    setResult(RESULT_OK, intent);
                    pressBack();
                    break;
                case SearchActivity.SEARCH_MODE_VIDEO:
                    AnalyticsTracker.getInstance().trackEvent("Watch Search");
                    resultId = ((SingleVideoData)mAdapter.getItem(position))._id;
                    intent = new Intent();
                    intent.putExtra(KEY_SEARCH_RESULT, resultId);
                    key = StringUtils.urlDecode(mKeyWord);
                    intent.putExtra(KEY_KEY_WORD, key);
                    intent.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getVideos());
                    setResult(RESULT_OK, intent);
                    pressBack();
                    break;
                case SearchActivity.SEARCH_MODE_FORUM:
                    Map<String, Object> mapAmp = new HashMap<>();
                    // The analytics property is the tapped forum's meta.boid, read from the same
                    // adapter item as the id below.
                    mapAmp.put("Room", ((ForumSets.SingleForum)mAdapter.getItem(position)).meta.boid);
                    AnalyticsTracker.getInstance().trackEvent("Forum Search", mapAmp);
                    resultId = ((ForumSets.SingleForum)mAdapter.getItem(position))._id;
                    Intent forumIntent = new Intent();
                    forumIntent.setClass(SearchActivity.this, ForumDetailActivity.class);
                    forumIntent.putExtra("rid", resultId);
                    // Floor 0 is passed with the room id for the detail screen.
                    forumIntent.putExtra("flr", 0);
                    SearchActivity.this.startActivity(forumIntent);
                    SearchActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                case SearchActivity.SEARCH_MODE_GROUP:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Filtering happens in onTextChanged and searching in afterTextChanged, so each edit fires a
     * request and doSearch cancels the previous one.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than the changed range. If stripping changed it, for
            // example typed "ab!" becomes "ab", the text is replaced and the cursor is moved to
            // the end. The replacement fires this watcher again, but that pass finds nothing to
            // strip and stops.
            String editable = searchEditText.getText().toString();
            String str = stringFilter(editable);
            if(!editable.equals(str)){
                searchEditText.setText(str);
                //设置新的光标所在位置
                searchEditText.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed and filtered text becomes the keyword. Blank input resets the list instead
            // of sending a request.
            String key = s.toString().trim();
            key = stringFilter(key);
            mKeyWord = key;
            if (!TextUtils.isEmpty(key)) {
                doSearchAction(key, searchMode);
            } else {
                showViewWhileKeyWordIsNull();
            }

            // Runs after mKeyWord is updated because the clear icon depends on that field.
            changeClearIconState();
        }
    };

    private void showViewWhileKeyWordIsNull() {
        // reset the list when the key word is empty; the scanner entrance is only shown for audio search
        mEmptyView.setVisibility(View.GONE);
        mScannerEntrance.setVisibility(searchMode == SEARCH_MODE_AUDIO ? View.VISIBLE : View.GONE);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles first-page responses. On error the empty view appears only if the adapter holds no
     * rows, so earlier results stay visible.
     */
    private Subscriber<ResponseBody> refreshNewSub() {
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (mAdapter != null && !isFinishing()) {
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(ResponseBody searchResponse) {
                handleResponse(searchResponse);
            }

            public void handleResponse(ResponseBody searchResponse) {
                // Responses are dropped while a next-page request is in flight, or once the
                // activity is finishing.
                if (searchResponse != null && !mIsLoadingMore && mAdapter != null && !isFinishing()) {
                    // If the field was cleared after this request went out, the response is
                    // discarded and the blank-keyword view is shown instead.
                    if (!TextUtils.isEmpty(mKeyWord)) {
                        String response = null;
                        try {
                            // An IOException leaves response null, so parseJson returns null and
                            // the adapter receives null.
                            response = new String(searchResponse.bytes());
                        } catch (IOException e) {
                        }

                        // Passes false where the load-more subscriber passes true. The empty view
                        // and scanner entrance are then set from the resulting row count.
                        mAdapter.update(mKeyWord, parseJson(response), false);
                        mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        mScannerEntrance.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showViewWhileKeyWordIsNull();
                    }
                }
            }
        };
    }

    /**
     * Picks the response template by mode: audio, video, forum or group sets. A null or empty
     * response, or a mode with no case, yields null.
     */
    private Object parseJson(String response) {
        Object object = null;

        if (!TextUtils.isEmpty(response)) {
            switch (searchMode) {
                case SEARCH_MODE_AUDIO:
                    object = JsonHelper.fromJson(response, AudioDataSetsTemplate.class);
                    break;
                case SEARCH_MODE_VIDEO:
                    object = JsonHelper.fromJson(response, VideoDataSetsTemplate.class);
                    break;
                case SEARCH_MODE_FORUM:
                    object = JsonHelper.fromJson(response, ForumSets.class);
                    break;
                case SEARCH_MODE_GROUP:
                    object = JsonHelper.fromJson(response, GroupInfoSetsTemplate.class);
                    break;
                default:
                    break;
            }
        }

        return object;
    }

    /**
     * Handles next-page responses. Unlike the first-page subscriber it does not check the keyword,
     * and on both response and error it clears mIsLoadingMore so scrolling can trigger the next
     * page.
     */
    private Subscriber<ResponseBody> loadMoreSub() {
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (mAdapter != null && !isFinishing()) {
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                    mIsLoadingMore = false;
                }
            }

            @Override
            public void onNext(ResponseBody searchResponse) {
                handleResponse(searchResponse);
            }

            public void handleResponse(ResponseBody searchResponse) {
                if (searchResponse != null && mAdapter != null && !isFinishing()) {
                    String response = null;
                    try {
                        response = new String(searchResponse.bytes());
                    } catch (IOException e) {
                    }

                    mAdapter.update(mKeyWord, parseJson(response), true);
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mIsLoadingMore = false;
                }
            }
        };
    }

    /**
     * Request code that matches the scanner's result in onActivityResult.
     */
    private static final int REQUEST_SCAN_ISBN = 0x1000;

    /**
     * A scanned code arrives in the "result" extra and is filtered before use. The scan-success
     * event is reported with type "audio".
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_ISBN:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        String result = b.getString("result");
                        if (!TextUtils.isEmpty(result)) {
                            final String str = stringFilter(result);
                            // Setting the text fires the text watcher, which runs the search for
                            // the scanned value.
                            searchEditText.setText(str);
                            //设置新的光标所在位置
                            searchEditText.setSelection(str.length());
                            Map<String, Object> map = new HashMap<>();
                            map.put("Type", "audio");
                            map.put("Result", str);
                            AnalyticsTracker.getInstance().trackEvent("Scan Success", map);
                        }
                    }
                }
        }
    }

    /**
     * Does nothing while imm is null; any exception from the input method manager is logged rather
     * than thrown.
     */
    private void hideSoftInput() {
        if (imm != null) {
            IBinder wind = searchEditText.getWindowToken();
            try {
                imm.hideSoftInputFromWindow(wind, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Stores the encoded keyword back into mKeyWord and maps the mode to a path segment, for
     * example forum mode 2 gives "forums". A null lastId marks the request as a first page; a mode
     * with no case sends nothing.
     */
    private void doSearchAction(String keyWord, int searchMode) {
        mKeyWord = StringUtils.urlEncode(keyWord);
        final String input = mKeyWord;
        String url = null;

        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                url = "audios";

                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                url = "videos";

                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                url = "forums";
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                url = "groups";
                break;
            default:
                break;
        }

        if (url != null) {
            doSearch(url, input, null);
        }
    }

    /**
     * Same mapping as doSearchAction, but it encodes only a local copy and leaves mKeyWord
     * unchanged, and it forwards lastId so the server returns the page after that item.
     */
    private void requestLoadMore(String keyWord, int searchMode, String lastId) {
        keyWord = StringUtils.urlEncode(keyWord);
        final String input = keyWord;
        String url = null;

        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                url = "audios";

                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                url = "videos";

                break;

            case SearchActivity.SEARCH_MODE_FORUM:
                url = "forums";
                break;

            case SearchActivity.SEARCH_MODE_GROUP:
                url = "groups";
                break;

            default:
                break;
        }

        if (url != null) {
            doSearch(url, input, lastId);
        }
    }

    /**
     * The choice of subscriber follows lastId: null means a first page, anything else means a next
     * page.
     */
    private void doSearch(String url, final String input, String lastId) {
        // Clearing the flag here keeps an abandoned next-page request from blocking the new
        // keyword's response.
        if (lastId == null) {
            // a new keyword replaces any request still in flight
            if (mSearchSubscription != null) {
                mSearchSubscription.unsubscribe();
            }
            mIsLoadingMore = false;
        }
        // The network call runs on the io scheduler and results arrive on the main thread, because
        // both subscribers change views.
        mSearchSubscription = ApiClient.getInstance().apiService().search(url, input, lastId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(lastId != null ? loadMoreSub() : refreshNewSub());
        // Also registered with the base activity's subscription collection.
        getSubscriptions().add(mSearchSubscription);
    }

    /**
     * Sends a "Search Click" event named after the mode; a mode with no case sends a null type.
     */
    private void umengReport(int searchMode) {
        String type = null;
        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                type = "Audio";
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                type = "Video";
                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                type = "Forum";
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                type = "Group";
                break;
            default:
                break;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type);
        MobclickAgent.onEvent(SearchActivity.this, "Search Click", map);
    }

    /**
     * False restores the system UI, clears fullscreen and locks portrait. True sets fullscreen
     * with immersive mode and locks landscape.
     */
    private void requestFullScreenLandScape(boolean isFullScreenLandScape) {
        if (!isFullScreenLandScape) {
            SystemUtils.showSystemUi(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            SystemUtils.applyImmersiveMode(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before anything else because the mode and landscape flag decide the
        // window setup, colours and hints below.
        Intent intent = getIntent();
        ArrayList<? extends Parcelable> searchResult = new ArrayList<>();
        if (intent != null) {
            intent.getExtras();
            // A missing mode defaults to audio.
            searchMode = intent.getIntExtra(KEY_SEARCH_MODE, SEARCH_MODE_AUDIO);
            mKeyWord = intent.getStringExtra(KEY_KEY_WORD);
            searchFirstPos = intent.getIntExtra(KEY_FIRST_POSITION, 0);
            // This is null when the extra is absent, which the size check further down allows for.
            searchResult = intent.getParcelableArrayListExtra(KEY_SEARCH_DATA);
            isLandScape = intent.getBooleanExtra(KEY_LANDSCAPE, false);
        }

        requestFullScreenLandScape(isLandScape);

        // setCompoundDrawables does not size drawables itself, so bounds are set here to their
        // intrinsic size before changeClearIconState uses them.
        cleanDr = getResources().getDrawable(R.drawable.input_delete_icon);
        searchDr = getResources().getDrawable(R.drawable.indicator_search_grey);
        cleanDr.setBounds(0, 0, cleanDr.getIntrinsicWidth(), cleanDr.getIntrinsicHeight());
        searchDr.setBounds(0, 0, searchDr.getIntrinsicWidth(), searchDr.getIntrinsicHeight());

        umengReport(searchMode);

        setContentView(R.layout.layout_search);

        background = (FrameLayout) findViewById(R.id.search_bg);
        back = (TextView) findViewById(R.id.top_back);
        // The back label turns white only on the darker audio and video backgrounds; forum and
        // group keep the layout's colour on white.
        if (searchMode != SEARCH_MODE_FORUM && searchMode != SEARCH_MODE_GROUP) {
            back.setTextColor(getResources().getColor(R.color.white));
        }
        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                background.setBackgroundColor(getResources().getColor(R.color.listen_color_darker));
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                background.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                background.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                background.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
        back.setOnClickListener(mOnClickListener);

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        // Group mode keeps this hint because updateEditTextHint has no group text; the other modes
        // get their hint from that call at the end of onCreate.
        searchEditText.setHint(searchMode == SEARCH_MODE_GROUP ? "班名、班号" : "");
        searchEditText.setOnTouchListener(this);
        mAdapter = new SearchAdapter(searchMode, this);
        // The restored keyword is set before the watcher is attached, so showing it does not start
        // a new search; results come from the Intent data instead.
        if (!TextUtils.isEmpty(mKeyWord)) {
            searchEditText.setText(mKeyWord);
            int len = mKeyWord.length();
            searchEditText.setSelection(len);
            mAdapter.setKeyWord(mKeyWord);
            changeClearIconState();
        }
        searchEditText.addTextChangedListener(mTextWatcher);

        searchList = (ListView) findViewById(R.id.search_result_list);
        searchList.setDivider(null);
        searchList.setOnItemClickListener(mOnItemClickListener);
        // Image loading pauses during a fling and resumes otherwise. When the list comes to rest
        // with its last row visible and no next page is pending, the next page is requested.
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (searchList.getLastVisiblePosition() == searchList.getCount() - 1 && searchList != null) {
                            if (!mIsLoadingMore) {
                                // Passes the field's current text, not mKeyWord, which may already
                                // hold the encoded form.
                                loadMoreData(searchEditText.getText().toString());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mScannerEntrance = findViewById(R.id.scanner_container);
        mScannerEntrance.setOnClickListener(mOnClickListener);
        searchList.setAdapter(mAdapter);
        // Restored rows are used only for audio and video. Audio also hides the scanner because
        // results are on screen.
        if (searchResult != null && searchResult.size() > 0) {
            switch (searchMode) {
                case SearchActivity.SEARCH_MODE_AUDIO:
                    mScannerEntrance.setVisibility(View.GONE);
                    mAdapter.setAudios((ArrayList) searchResult);
                    break;
                case SearchActivity.SEARCH_MODE_VIDEO:
                    mAdapter.setVideos((ArrayList) searchResult);
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
            // Posted so the scroll position is applied after the list has laid out the restored
            // rows.
            searchList.post(new Runnable() {
                @Override
                public void run() {
                    searchList.setSelection(searchFirstPos);
                }
            });
        } else {
            // make scanner entrance show or gone
            mScannerEntrance.setVisibility(searchMode == SearchActivity.SEARCH_MODE_AUDIO && TextUtils.isEmpty(mKeyWord) ? View.VISIBLE : View.GONE);
        }

        mEmptyView = findViewById(R.id.empty);
        mEmptyIcon = (ImageView) mEmptyView.findViewById(R.id.empty_icon);
        mTips1 = (TextView) mEmptyView.findViewById(R.id.tips_1);
        if (searchMode == SEARCH_MODE_FORUM || searchMode == SEARCH_MODE_GROUP) {
            mTips1.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
        }

        updateEditTextHint(searchMode);
    }

    /**
     * The search icon always sits on the left and the clear icon sits on the right only while
     * mKeyWord is non-empty. onTouch reads the right slot, index 2, to detect taps on it.
     */
    private void changeClearIconState() {
        if (searchEditText != null) {
            boolean isTextNotEmpty = !TextUtils.isEmpty(mKeyWord) ? true : false;
            searchEditText.setCompoundDrawables(searchDr, null, isTextNotEmpty ? cleanDr : null, null);
        }
    }

    /**
     * Needs at least one row, because the last row's _id, cast by mode, is the page cursor; for
     * example with 20 rows the id at index 19 is sent. A blank keyword clears the list and shows
     * the empty view instead of requesting.
     */
    private void loadMoreData(String keyword) {
        int count = mAdapter.getCount();
        String lastId = null;
        if (count > 0) {
            switch (searchMode) {
                case SEARCH_MODE_AUDIO:
                    lastId = ((SingleAudioData) mAdapter.getItem(count - 1))._id;
                    break;

                case SEARCH_MODE_VIDEO:
                    lastId = ((SingleVideoData) mAdapter.getItem(count - 1))._id;
                    break;

                case SEARCH_MODE_FORUM:
                    lastId = ((ForumSets.SingleForum) mAdapter.getItem(count - 1))._id;
                    break;
                case SEARCH_MODE_GROUP:
                    lastId = ((GroupInfoTemplate.GroupData) mAdapter.getItem(count - 1))._id;
                    break;

                default:
                    break;
            }

            if (lastId != null) {
                if (TextUtils.isEmpty(keyword)) {
                    // clear the list and show the empty view when there is no key word
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.VISIBLE);
                    mScannerEntrance.setVisibility(View.GONE);
                } else {
                    // The flag blocks further load-more triggers until the
                    // response or error clears it.
                    mIsLoadingMore = true;
                    requestLoadMore(keyword, searchMode, lastId);
                }
            }
        }
    }

    /**
     * Group mode has no case with text, so the hint set in onCreate stays.
     */
    private void updateEditTextHint(int searchMode) {
        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                searchEditText.setHint(R.string.audio_search_hint);
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                searchEditText.setHint(R.string.video_search_hint);
                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                searchEditText.setHint(R.string.forum_search_hint);
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                break;
        }
    }


    /**
     * The system back key uses the same path as the back label, so the current search data is
     * still returned.
     */
    @Override
    public void onBackPressed() {
        cancelWithData();
    }

    /**
     * Hides the keyboard, tries to unregister the receiver and logs any exception, then finishes.
     * Audio and video slide out to the top; forum, group and any other mode slide out to the
     * right.
     */
    private void pressBack() {
        hideSoftInput();
        try {
            unregisterReceiver(mJoinActionReceiver);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        finish();
        switch (searchMode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                searchEditText.setHint(R.string.audio_search_hint);
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                searchEditText.setHint(R.string.video_search_hint);
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                searchEditText.setHint(R.string.forum_search_hint);
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
            default:
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
        }
    }

    /**
     * The result is RESULT_CANCELED but still carries the decoded keyword and scroll position,
     * plus the rows for audio and video. A blank keyword returns an Intent with no extras.
     */
    private void cancelWithData() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(mKeyWord)) {
            String key = StringUtils.urlDecode(mKeyWord);
            intent.putExtra(KEY_KEY_WORD, key);
            intent.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());

            switch (searchMode) {
                case SearchActivity.SEARCH_MODE_AUDIO:
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getAudios());
                    break;
                case SearchActivity.SEARCH_MODE_VIDEO:
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getVideos());
                    break;
                default:
                    break;
            }
        }

        setResult(RESULT_CANCELED, intent);
        pressBack();
    }

    /**
     * A touch down whose raw X is at or right of the field's right edge minus the right drawable's
     * width and 20 pixels clears the field. For example, with a right edge of 1080 and a 40-pixel
     * icon, any X of at least 1020 counts.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retVal = false;
        switch (v.getId()) {
            case R.id.search_edit_text:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawableRight = searchEditText.getCompoundDrawables()[2];
                    if (drawableRight != null && event.getRawX() >= (searchEditText.getRight() - (drawableRight.getBounds().width() + 20))) {
                        // Clearing fires the watcher, which resets the list and removes the clear
                        // icon. Returning true keeps the field from handling this touch down.
                        searchEditText.setText("");
                        retVal = true;
                    }
                }
                break;
        }

        return retVal;
    }
}
