/*
 * Prepares one interactive lesson's resource package and launches the lesson once its files are in
 * place. setData supplies the download URLs and their MD5 keys, and initData supplies the course
 * ids and mSaveDir, which names both the zip (PATH_PREFIX/mSaveDir.zip) and the unpack directory
 * beside it. Both should be called before startDownload. startDownload inspects those files to
 * decide whether to unzip, reuse or download again, and PrepareInteractResViewCtrlr does the
 * download and unzip work. Download broadcasts and unzip callbacks feed progress through
 * ProgressHandler, and a verified unpack ends in InteractLessonActivity.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sahasbhop.apngview.ApngDrawable;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.file.RatioUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.NoWifiNotifyDialog;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.services.UnzipManager;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives download broadcasts, unzip callbacks and the mobile-network dialog's answer, and
 * reports progress back to the controller through the IPreStepView methods.
 */
public class PrepareInteractResView extends RelativeLayout implements NoWifiNotifyDialog.ActionCallback,
    IPreStepView, UnzipFileInterface, DownloadReceiver.DownloadTaskListener {

    public static final String TAG = PrepareInteractResView.class.getSimpleName();

    /**
     * The style picks the root layout and which progress bar is driven: 1000 uses the circular
     * bar, while 1001 and 1002 use the game container with the MagicProgressBar.
     */
    public static final int DEFAULT_DOWNLOAD_STYLE = 1000;
    public static final int GAME_RES_DOWNLOAD_STYLE = 1001;

    /**
     * Besides the game container, this style also selects view_prepare_guavatar_res as the root
     * layout and a different loading animation.
     */
    public static final int GUAVATAR_RES_DOWNLOAD_STYLE = 1002;

    /**
     * What-codes for ProgressHandler: download progress and unzip progress.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x1001;
    private static final int MSG_REFRESH_UNZIP_PROGRESS = 0x1002;

    /**
     * Per-URL retry budget: onDownloadTaskError retries while mRetryCount is below this times the
     * URL count, so two URLs allow six retries.
     */
    public static final int MAX_RETRY_DOWOLOAD_COUNT = 3;

    /**
     * Set when the download receiver is registered and cleared when it is unregistered, so
     * unRegisterReceiver unregisters at most once per registration.
     */
    public boolean hasRegister;

    private CircularProgressBar mCircleProgressBar;
    private LinearLayout mContentContainer;
    private RelativeLayout.LayoutParams params;

    /**
     * Threshold for forwarding unzip progress. A value is posted only when it exceeds this by at
     * least 1, so unzip values of 50 or less are dropped until a reset. It is reset to 50 on unzip
     * success or failure.
     */
    private int lastProgress = 50;

    private String mCourseId;
    private String mSubCouseId;
    private String mActionScriptId;
    private int mType;
    /**
     * Set true once a verified unpack is found or an unzip succeeds; nothing here sets it back to
     * false.
     */
    public boolean mHasFinishUnZipFile;

    protected CallBack mCallBack;

    /**
     * Doubles as the task id: download and unzip callbacks are acted on only when their taskId
     * equals this string.
     */
    protected String mSaveDir;

    private DownloadReceiver mDownloadReceiver;

    private ProgressHandler mPHandler;

    protected PrepareInteractResViewCtrlr mPrepareInteractResViewCtrlr;

    private View mGameDownloadContainer;

    private View mDownloadUIContainer;

    private MagicProgressBar mGameProgressBar;

    private ImageView mPlayBtn;

    private TextView mTextDesc;

    /**
     * Chosen by startDownload from mDownloadUrls and passed on to realDownload and unzip.
     */
    protected String mCurrentDownloadUrl;

    /**
     * Round-robin position in mDownloadUrls, advanced on every startDownload call, so each retry
     * moves to the next URL.
     */
    private int mDownloadUrlIndex;

    /**
     * Counts download errors other than storage and network; it is compared against
     * MAX_RETRY_DOWOLOAD_COUNT times the URL count.
     */
    private int mRetryCount;

    private ImageView mThumb;

    private int mRootLayoutId;

    private TextView mTipsView;

    private ImageView mIcon;

    public int defaultProgressColor = Color.WHITE;
    public int defaultBgProgressColor = 0x4dffffff;

    private NoWifiNotifyDialog mNetWorkNotifyDialog;

    /**
     * Replaced wholesale by setData.
     */
    private List<String> mDownloadUrls = new ArrayList<String>();
    /**
     * MD5 keys of the URLs; the first line of success.txt must equal one of them, ignoring case,
     * for an unpack to count as complete.
     */
    private List<String> mDownloadUrlWithMd5 = new ArrayList<String>();

    private int mStyle = DEFAULT_DOWNLOAD_STYLE;
    private Context mContext;

    public McPcSubTaskTicket mcPcSubTaskTicket;
    private int mProgressColor;
    private int mBgProgressColor;

    public PrepareInteractResView(Context context) {
        this(context, null);
    }

    public PrepareInteractResView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes must be read before initView, because initView picks the layout from mStyle
     * and colours the circular bar. process then registers the download receiver, so every
     * instance listens from construction onward.
     */
    public PrepareInteractResView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The getColor and getInt indices are positions in the PrepareInteractResView styleable
        // array: 2 is the progress colour, 0 the background colour and 1 the style.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PrepareInteractResView);
        mProgressColor = mTypedArray.getColor(2, defaultProgressColor);
        mBgProgressColor = mTypedArray.getColor(0, defaultBgProgressColor);
        mStyle = mTypedArray.getInt(1, DEFAULT_DOWNLOAD_STYLE);

        mTypedArray.recycle();

        // initView creates mPHandler and the controller, so no callbacks can be handled before
        // this line.
        initView();
        process();
    }

    public void setMcPcSubTaskTicket(McPcSubTaskTicket mcPcSubTaskTicket) {
        this.mcPcSubTaskTicket = mcPcSubTaskTicket;
    }

    /**
     * Wifi downloads at once. A mobile network first asks through the dialog, and onConfirm or
     * onCancel continues from there. With no network the host container is re-enabled and a
     * message is shown.
     */
    public void startDownloadWithNotify(){
        int netState = NetworkUtil.getNetworkType(getContext());
        // 1: wifi, 2: mobile network, 0: no network
        if(netState == 1) {
            realDownload();
        } else if(netState == 2){
            // The download resumes only in onConfirm; onCancel leaves it stopped.
            getNetWorkNotifyDialog().show();
        } else if (netState == 0){
            // Lets the host accept taps again, since no download started.
            if (mCallBack != null) {
                mCallBack.enableInnerContainer();
            }
            SystemMsgService.show("网络不给力,请稍后重试");
        }
    }

    /**
     * Created lazily and reused, with this view as its action callback.
     */
    public NoWifiNotifyDialog getNetWorkNotifyDialog() {
        if(null == mNetWorkNotifyDialog){
            mNetWorkNotifyDialog = new NoWifiNotifyDialog(getContext());
            mNetWorkNotifyDialog.setActionCallback(this);
        }
        return mNetWorkNotifyDialog;
    }

    /**
     * Chooses a URL, then follows the file state. Zip present without a matching success.txt:
     * unzip it if success.txt is missing, otherwise download again. Zip present with a matching
     * success.txt: launch if the unpacked files match the list, otherwise delete the folder and
     * download again. No zip: launch if success.txt exists and the files match, otherwise delete
     * and download. An empty URL list does nothing.
     */
    public void startDownload() {
        if(!CollectionUtils.isEmpty(mDownloadUrls)) {
            // With two URLs, successive calls pick index 0, 1, 0, 1 and so on.
            int downloadUrlIndex = getCurrentDownloadUrlIndex();
            mCurrentDownloadUrl = mDownloadUrls.get(downloadUrlIndex);
            //判断下载的zip文件是否存在
            if(hasFinishedDownloadFile()) {
                //判断是否已经成功解压
                if(!hasCompletedFinishedZipFile()) {
                    //判断是否有校验文件
                    if(!hasSuccessTextFile()) {
                        //如果校验校验文件不存在，看看是否已经下载成功（下载成功到 zip ,但是没有解压校验）
                        mPrepareInteractResViewCtrlr.unzip(mCurrentDownloadUrl, mSaveDir,
                            getDownloadSaveFile().getAbsolutePath());
                    } else {//如果校验文件还存在，但是md5又不对，重新下载资源
                        // Here success.txt exists but its first line matches no key of the current
                        // URLs, so the unpack is treated as stale and fetched again.
                        downloadRes();
                    }
                } else {//解压完成,校验解压文件是否正确
                    //对比本地解压后的文件列表和校验文件中的文件列表
                    if (checkDownloadPackageRes()) {
                        doAfterFinishedUnzipDownloadRes();
                    } else {
                        //删除不完整的解压文件夹
                        FileUtils2.deleteRecursively(getSaveFileDir());
                        //开始重新下载
                        downloadRes();
                    }
                }
            } else {//zip文件不存在
                //如果有校验文件且解压后的文件完整，直接进入，否则重新下载
                if (hasSuccessTextFile() && checkDownloadPackageRes()) {
                    // The zip can be gone after a successful unpack, so a matching file list alone
                    // is enough to skip downloading.
                    doAfterFinishedUnzipDownloadRes();
                } else {
                    //删除不完整的解压文件
                    FileUtils2.deleteRecursively(getSaveFileDir());
                    //重新下载
                    downloadRes();
                }
            }
        }
    }

    /**
     * Passed unchanged into the lesson activity's intent.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 检测解压后的文件是否和校验文件中的文件列表一致
     * @return
     */
    public boolean checkDownloadPackageRes() {
        // Returns false if success.txt cannot be read, or if it holds only the header line. A file
        // with no lines at all skips the header removal, and containsAll on an empty list returns
        // true. Example: lines "key", "a.png", "b.mp3" require both names to be among the local
        // names.
        boolean result = false;
        // Names are compared by exact string equality with the lines of success.txt.
        ArrayList<String> localListFiles = FileUtils2.listFileNames(getSaveFileDir());

        FileReader fr = null;
        BufferedReader br = null;
        ArrayList<String> completeListFiles = new ArrayList<String>();
        try {
            fr = new FileReader(getSuccessTextFile());
            br = new BufferedReader(fr);

            String line = null;
            while ((line = br.readLine()) != null) {
                completeListFiles.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            IoUtils.closeQuietly(fr);
            IoUtils.closeQuietly(br);
        }

        //校验文件第一行是下载地址的md5，其余行是文件列表
        if(!CollectionUtils.isEmpty(completeListFiles)) {
            // Drops the header line, leaving only the expected file names.
            completeListFiles.remove(0);
            if(CollectionUtils.isEmpty(completeListFiles)) {
                return result;
            }
        }

        // Extra local files do not matter; only a missing listed name fails the check.
        return localListFiles.containsAll(completeListFiles);
    }

    /**
     * Unzip target, also returned by getDestFile.
     */
    protected File getSaveFileDir() {
        return new File(InteractLessonPresenter.PATH_PREFIX + File.separator + mSaveDir);
    }

    /**
     * The global flag decides whether to check the network first. onCancel sets it true, so the
     * next attempt asks again; onConfirm sets it false, so later calls download directly.
     */
    public void downloadRes() {
        if(MyApplication.EnableDownloadResWithNoWifi) {
            startDownloadWithNotify();
        } else {
            realDownload();
        }
    }

    /**
     * The bar is shown before the request. Completion, progress and errors come back later through
     * the download receiver callbacks, keyed by mSaveDir.
     */
    protected void realDownload() {
        showDownloadProgress();
        mPrepareInteractResViewCtrlr.downloadInteractLessonResources(mCurrentDownloadUrl, mSaveDir, InteractLessonPresenter.PATH_PREFIX);
    }

    /**
     * Used when a verified unpack already exists. Unlike onUnZipSuccess it does not check
     * hasCoursePay or hasStop; it needs only a visible fragment and the record permission.
     */
    protected void doAfterFinishedUnzipDownloadRes() {
        mHasFinishUnZipFile = true;

        if(getContext() != null) {

            // A cached answer from an earlier permission check; true skips asking again.
            final boolean hasOpenRecordPermission = PrefsUtils.getBoolean("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
            // If the fragment is hidden or there is no callback, the launch is skipped, although
            // mHasFinishUnZipFile is already true.
            if(hasOpenRecordPermission) {
                if(mCallBack != null && mCallBack.isInteractCourseFragmentVisible()) {
                    doOnUnzipResSuccess(mSaveDir);
                }
            } else {
                checkPermisson(new CheckPermissionListener() {
                    @Override
                    public void hasRecordPermission() {
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", true);
                        if(mCallBack != null && mCallBack.isInteractCourseFragmentVisible()){
                            doOnUnzipResSuccess(mSaveDir);
                        }
                    }

                    @Override
                    public void hasNotOpenRecordPermission() {
                        // Records the refusal so the next attempt checks again, and the lesson is
                        // not launched.
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
                    }
                });
            }
        }
    }

    public boolean hasSuccessTextFile() {
        return getSuccessTextFile().exists();
    }

    protected File getSuccessTextFile() {
        File zipFile = new File(InteractLessonPresenter.PATH_PREFIX + File.separator + mSaveDir + "/success.txt");
        return zipFile;
    }

    /**
     * Reads only the first line of success.txt and returns true if it equals any URL key, ignoring
     * case. An empty file gives a null line: with keys present, the toString call throws, the
     * catch returns false, and with no keys the loop never runs. Either way the result is false.
     */
    public boolean hasCompletedFinishedZipFile() {
        boolean result = false;
        File zipFile = getSuccessTextFile();
        if(zipFile.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(zipFile);
                br = new BufferedReader(fr);

                // The first line holds the MD5 key of the URL the package came from.
                String line = br.readLine();
                for(String downUrlWidthmd5:mDownloadUrlWithMd5) {
                    // Any of the configured URLs is accepted, not just mCurrentDownloadUrl.
                    if(downUrlWidthmd5.equalsIgnoreCase(line.toString())) {
                        result = true;
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Existence alone is checked; a partial zip also counts, which is why onDownloadTaskError
     * deletes it.
     */
    public boolean hasFinishedDownloadFile() {
        //下载的zip文件是否存在
        File downloadFile = getDownloadSaveFile();
        return downloadFile.exists();
    }

    /**
     * Sibling of the unpack directory: PATH_PREFIX/mSaveDir.zip; also returned by getSrcFile.
     */
    protected File getDownloadSaveFile() {
        File downloadFile = new File(InteractLessonPresenter.PATH_PREFIX + File.separator + mSaveDir+".zip");
        return downloadFile;
    }

    /**
     * Wraps to 0 once the index reaches the size, then returns the current value and advances it.
     * Example with size 3: 0, 1, 2, 0. Callers must make sure the list is not empty.
     */
    private int getCurrentDownloadUrlIndex(){
        if(mDownloadUrlIndex >= mDownloadUrls.size()){
            mDownloadUrlIndex = 0;
        }
        return mDownloadUrlIndex++;
    }

    /**
     * Called from the constructor after the attributes are read. The handler and controller are
     * created before inflation so callbacks have targets.
     */
    private void initView() {
        MainActivity.S_IS_SUB_COURSE_VISIBLE = true;
        mPHandler = new ProgressHandler(this);
        mPrepareInteractResViewCtrlr = new PrepareInteractResViewCtrlr(mContext, this);
        // Inflates into this view as parent. The layout is fixed here from mStyle; later
        // updateStyle calls only toggle visibility.
        View rootView = inflate(getContext(), getRootLayout(), this);
        mContentContainer = (LinearLayout) rootView.findViewById(R.id.content_container);
        mDownloadUIContainer = rootView.findViewById(R.id.download_default_ui_container);
        mGameDownloadContainer = rootView.findViewById(R.id.game_download_container);
        mGameProgressBar = (MagicProgressBar) rootView.findViewById(R.id.magicProgress);
        mPlayBtn = (ImageView) rootView.findViewById(R.id.play_btn);
        mTextDesc = (TextView) rootView.findViewById(R.id.text_desc);
        mCircleProgressBar = (CircularProgressBar) rootView.findViewById(R.id.circular_progressbar);
        if(mCircleProgressBar != null) {
            mCircleProgressBar.setColor(mProgressColor);
            mCircleProgressBar.setBackgroundColor(mBgProgressColor);
        }
        mIcon = (ImageView) rootView.findViewById(R.id.icon_apng);

        // Tapping the game-style container starts the file check and download flow directly.
        mGameDownloadContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });
    }

    /**
     * Used only during construction, so only the style from XML attributes decides the layout.
     */
    protected int getRootLayout() {
        return mStyle == GUAVATAR_RES_DOWNLOAD_STYLE ? R.layout.view_prepare_guavatar_res : R.layout.view_prepare_interact_res;
    }

    /**
     * Unknown values show the default container but still store the value, so
     * isDefaultDownloadStyle and isGameStyle both return false and no progress bar is updated.
     */
    public void updateStyle(int style) {
        mStyle = style;

        if(style == DEFAULT_DOWNLOAD_STYLE) {
            mDownloadUIContainer.setVisibility(View.VISIBLE);
            mGameDownloadContainer.setVisibility(View.GONE);
        } else if(style == GAME_RES_DOWNLOAD_STYLE || style == GUAVATAR_RES_DOWNLOAD_STYLE) {
            mDownloadUIContainer.setVisibility(View.GONE);
            mGameDownloadContainer.setVisibility(View.VISIBLE);

            String assetsIconUrl = style == GUAVATAR_RES_DOWNLOAD_STYLE ? "assets://apng/gua_loading.png" :
                    "assets://apng/loader_baozi.png";
            // The animation is loaded from app assets into mIcon; stopApng stops it later.
            ApngImageLoader.getInstance().displayApng(assetsIconUrl, mIcon,
                    new ApngImageLoader.ApngConfig(Integer.MAX_VALUE, true, false));
        } else {
            mDownloadUIContainer.setVisibility(View.VISIBLE);
            mGameDownloadContainer.setVisibility(View.GONE);
        }
    }

    public boolean isDefaultDownloadStyle() {
        return mStyle == DEFAULT_DOWNLOAD_STYLE;
    }

    public boolean isGameStyle() {
        return mStyle == GAME_RES_DOWNLOAD_STYLE || mStyle == GUAVATAR_RES_DOWNLOAD_STYLE;
    }

    /**
     * Called once from the constructor; unzip events come instead through the UnzipManager
     * listener set in initData.
     */
    public void process() {
        registerDownloadReceiver();
        registerUnzipFileReceiver();
    }

    private void registerUnzipFileReceiver() {
    }

    /**
     * Listens for DownloadService.ACTION_DOWNLOAD on the view's context; the receiver forwards
     * each event to this view's DownloadTaskListener methods.
     */
    private void registerDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        getContext().registerReceiver(mDownloadReceiver, filter);
        hasRegister = true;
    }

    /**
     * Pending messages are removed so the handler does not update a detached view. The callback is
     * dropped and the receiver unregistered. Nothing registers again on re-attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mPHandler != null) {
            // The null token removes every queued message and callback.
            mPHandler.removeCallbacksAndMessages(null);
        }
        if(mCallBack != null) {
            mCallBack = null;
        }
        unRegisterReceiver();
    }

    /**
     * Progress is on a 0 to 100 scale, and only the bar of the current style moves. For the game
     * bar it becomes a fraction: 50 gives 0.5.
     */
    @Override
    public void updateProgress(int progress) {
        if(mCircleProgressBar != null && isDefaultDownloadStyle()) {
            mCircleProgressBar.setProgress(progress);
        }

        if(mGameProgressBar != null && isGameStyle()) {
            // Converts percent to fraction with two decimals.
            float percent = RatioUtils.divideToTwoDecimals(progress, 100.0F);
            mGameProgressBar.setPercent(percent);
        }
    }

    @Override
    public void updateText(String msg) {
        if(mTipsView != null) {
            mTipsView.setText(msg);
        }
    }

    @Override
    public String getSaveDir() {
        return mSaveDir;
    }

    @Override
    public void onDownloadTaskAdded(String taskId, String saveDir, int type) {

    }

    /**
     * The receiver hears every download, so only the task whose id equals mSaveDir is unzipped.
     */
    @Override
    public void onDownloadTaskComplete(String taskId, String url, String file, int type) {
        // The notify text is changed before unzipping starts.
        if(!TextUtils.isEmpty(taskId) && taskId.equals(mSaveDir)) {
            updateNotifyText(getResources().getString(R.string.unzip_course_notify));
            mPrepareInteractResViewCtrlr.unzip(url, taskId, file);
            mPrepareInteractResViewCtrlr.setEnableDownloadRes(true);
        }
    }

    /**
     * Runs on the broadcast path. A message is sent only when none is already queued, so bursts
     * collapse to at most one pending update.
     */
    @Override
    public void onDownloadTaskProgress(String taskId, String url, int type, long progress) {
        ProgressMessage progressMessage = new ProgressMessage(taskId, url, progress);
        Message message = mPHandler.obtainMessage(MSG_UPDATE_PROGRESS);
        message.obj = progressMessage;
        // A dropped update is not lost for good: the next broadcast after the queue drains carries
        // newer progress.
        if(!mPHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            message.sendToTarget();
        }
    }

    /**
     * When the fragment is visible but the course is unpaid, this task's bar is held at 0 and
     * nothing else is shown. Otherwise only this task's events with a non-empty URL move the bar.
     */
    private void downloadProgress(String taskId, String url, long progress) {
        if(mCallBack != null && mCallBack.isInteractCourseFragmentVisible()
            && !mCallBack.hasCoursePay()) {
            if(mSaveDir.equals(taskId)) {
                updateProgress(0);
            }
            return;
        }

        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(mSaveDir) || !mSaveDir.equals(taskId)) {
            return;
        }

        // Halves the reported progress with integer division: 37 becomes 74 / 4 = 18, so a
        // finished download shows 50.
        long currentProgress = 2 * progress / 4;
        showDownloadProgress();
        showTextDownloading();
        updateProgress((int)currentProgress);
    }

    /**
     * Ignores other tasks and deletes any partial zip, so a later startDownload will not try to
     * unzip it. Code 3 exits the sub-course, code 1 re-enables the host, and any other code
     * retries through startDownload on the next URL.
     */
    @Override
    public void onDownloadTaskError(String taskId, String saveDir, int type, int errorCode) {
        if(TextUtils.isEmpty(taskId) || !taskId.equals(mSaveDir)) {
            return;
        }
        // Without this delete, hasFinishedDownloadFile would send the next attempt to unzip a
        // broken file.
        if(hasFinishedDownloadFile()) {
            FileUtils2.deleteFile(getDownloadSaveFile().getAbsolutePath());
        }
        // 3: not enough storage space, 1: no network
        if(errorCode == 3) {
            Toast.makeText(getContext(), "下载失败，手机空间不足!", Toast.LENGTH_SHORT).show();
            updateProgress(0);
            if(mCallBack != null) {
                mCallBack.exitCurrentSubCourse();
            }

            reportDownloadFail();
        }else if(errorCode == 1) {
            Toast.makeText(getContext(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            updateProgress(0);
            if(mCallBack != null) {
                mCallBack.enableInnerContainer();
            }

            reportDownloadFail();
        } else if(!CollectionUtils.isEmpty(mDownloadUrls)) {
            // The count is checked before it is incremented. With one URL, errors at counts 0, 1
            // and 2 retry, and the fourth error gives up.
            if(mRetryCount < MAX_RETRY_DOWOLOAD_COUNT * mDownloadUrls.size()) {
                startDownload();
            } else {
                Toast.makeText(getContext(), "您的网络不太稳定，请稍后重试！", Toast.LENGTH_SHORT).show();
                updateProgress(0);
                if(mCallBack != null) {
                    mCallBack.exitCurrentSubCourse();
                }

                reportDownloadFail();
            }
            // Increments after both branches, including the give-up branch.
            mRetryCount++;
        }
    }

    /**
     * Sends the "Download Fail" event with Type "lesson".
     */
    protected void reportDownloadFail() {
        Map<String,Object> values = new HashMap<String,Object>();
        values.put("Type", "lesson");
        AnalyticsTracker.getInstance().trackEvent("Download Fail", values);
    }

    @Override
    public void onDownloadTaskStop(String taskId, String saveDir, int type) {

    }

    /**
     * Any exception from unregisterReceiver is swallowed, so repeated or late calls do not crash.
     */
    public void unRegisterReceiver() {
        try {
            if(mDownloadReceiver != null && hasRegister) {
                getContext().unregisterReceiver(mDownloadReceiver);
                hasRegister = false;
            }
        } catch (Exception e){
        }
    }

    public void updateNotifyText(String notifyText) {
        if(mTipsView != null) {
            mTipsView.setText(notifyText);
        }
    }

    /**
     * The progress reset, analytics and UI reset run for any taskId. Only the launch also requires
     * checkCanDo and a taskId equal to mSaveDir.
     */
    @Override
    public void onUnZipSuccess(String taskId) {
        mHasFinishUnZipFile = true;
        //重置lastProgress
        lastProgress = 50;
        reportLessonDownloadSuccess();
        updateProgress(0);
        hideDownloadProgress();
        showTextDefault();

        // Without the taskId match a different lesson's unzip could open this lesson.
        if(checkCanDo() && mSaveDir.equals(taskId)) {
            doOnUnzipResSuccess(taskId);
        }
    }

    /**
     * Launching needs a context, a callback, a visible fragment, no stop and a paid course.
     */
    public boolean checkCanDo() {
        return getContext() != null && mCallBack != null && mCallBack.isInteractCourseFragmentVisible()
                && !mCallBack.hasStop() && mCallBack.hasCoursePay();
    }

    /**
     * The task id passed is the save directory name. The ticket is whatever setMcPcSubTaskTicket
     * last stored, possibly null.
     */
    protected void doOnUnzipResSuccess(String taskId) {
        getContext().startActivity(InteractLessonActivity.makeIntentForWholeLesson(getContext(), taskId,
            mCourseId, mSubCouseId, mActionScriptId,
                mType,
                mcPcSubTaskTicket));
    }

    public void reportLessonDownloadSuccess() {
        Map<String,Object> values = new HashMap<String,Object>();
        values.put("ID", mCourseId);
        AnalyticsTracker.getInstance().trackEvent("Lesson Download Success", values);
    }

    /**
     * Resets only the threshold; the bar and text are left as they were.
     */
    @Override
    public void onUnZipFail() {
        lastProgress = 50;
    }

    /**
     * Always false here.
     */
    public boolean isFinish() {
        return false;
    }

    public void cancelDownloadRes() {
        mPrepareInteractResViewCtrlr.cancelDownload();
    }

    public void checkPermisson(CheckPermissionListener listener) {
        mPrepareInteractResViewCtrlr.checkRecordPermission(listener);
    }

    /**
     * Forwards only a non-empty taskId when the current style's bar exists. The taskId match is
     * checked later in ProgressHandler.
     */
    @Override
    public void refreshUnZipFileProgress(String url, int progress, String taskId) {
        if(!TextUtils.isEmpty(taskId) && ((mCircleProgressBar != null && isDefaultDownloadStyle()) ||
            (mGameProgressBar != null && isGameStyle()))) {
            sendRefreshUnzipPregress(url, progress, taskId);
        }
    }

    /**
     * Posts only gains of at least one point. Example from 50: 50 is dropped, 51 is sent, 51 again
     * is dropped, 53 is sent. Lower values after a higher one are dropped until lastProgress is
     * reset.
     */
    protected void sendRefreshUnzipPregress(String url, int progress, String taskId) {
        // Unlike download progress, these messages are not de-duplicated in the queue; this
        // threshold is the only throttle.
        if(progress - lastProgress >= 1) {
            ProgressMessage progressMessage = new ProgressMessage(taskId, url, progress);
            Message message = mPHandler.obtainMessage(MSG_REFRESH_UNZIP_PROGRESS);
            message.obj = progressMessage;
            message.sendToTarget();
            lastProgress = progress;
        }
    }

    /**
     * Destination for the unzip: the unpack directory.
     */
    @Override
    public File getDestFile() {
        return getSaveFileDir();
    }

    /**
     * Source for the unzip: the downloaded zip.
     */
    @Override
    public File getSrcFile() {
        return getDownloadSaveFile();
    }

    @Override
    public String getPrefix() {
        return InteractLessonPresenter.PATH_PREFIX;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * mDownloadUrlIndex is not reset, so rotation continues from its previous position.
     */
    public void setData(ArrayList<String> downloadUrls) {
        mDownloadUrls = downloadUrls;

        md5DownloadUrls();
    }

    /**
     * Appends one key per URL. Keys from earlier setData calls stay in the list, and all of them
     * are accepted by hasCompletedFinishedZipFile.
     */
    private void md5DownloadUrls() {
        if(!CollectionUtils.isEmpty(mDownloadUrls)){
            for(String downloadUrl:mDownloadUrls) {
                String md5Name = StringUtils.md5Key(downloadUrl);
                mDownloadUrlWithMd5.add(md5Name);
            }
        }
    }

    /**
     * The user accepted mobile data, so the flag turns off the check for later downloadRes calls.
     */
    @Override
    public void onConfirm() {
        MyApplication.EnableDownloadResWithNoWifi = false;
        realDownload();
    }

    /**
     * No download starts; the flag makes the next downloadRes ask again, and the host container is
     * re-enabled.
     */
    @Override
    public void onCancel() {
        MyApplication.EnableDownloadResWithNoWifi = true;
        Toast.makeText(getContext(), "取消下载", Toast.LENGTH_SHORT).show();
        if(mCallBack != null) {
            mCallBack.enableInnerContainer();
        }
    }

    /**
     * Host state used as gates. Visibility and payment decide whether progress shows and whether
     * the lesson launches; hasStop blocks launching. exitCurrentSubCourse runs on a storage error
     * or when retries run out, and enableInnerContainer runs when there is no network or the user
     * cancels.
     */
    public static interface CallBack {

        public boolean isInteractCourseFragmentVisible();

        public boolean hasStop();

        public boolean hasCoursePay();

        public void exitCurrentSubCourse();

        public void enableInnerContainer();
    }

    public void setActionScriptId(String mActionScriptId) {
        this.mActionScriptId = mActionScriptId;
    }

    /**
     * mSaveDir keys every path and every callback filter. Registering with UnzipManager under that
     * key must happen before an unzip starts, or its callbacks will not reach this view.
     */
    public void initData(String mCourseId, String mSubCouseId, String mSaveDir) {
        this.mCourseId = mCourseId;
        this.mSubCouseId = mSubCouseId;
        this.mSaveDir = mSaveDir;

        // The listener is registered under the save directory name, the same string used as the
        // task id.
        UnzipManager.getInstance().setUnzipListener(this.mSaveDir, this);
    }

    public void updateUIToUnPayView() {
        if(mPlayBtn != null) {
            mPlayBtn.setImageResource(R.drawable.card_icon_buy);
        }
        showTextUnDownload();
        hideDownloadProgress();
    }

    public void updateUIOnlyShowProgress() {
        if(mTextDesc != null) {
            mTextDesc.setVisibility(GONE);
        }
        hideDownloadProgress();
    }

    /**
     * Both views get the same cached LayoutParams instance, each sized 70 by 70 dp and centred.
     */
    public void resizeDownloadViewSize() {
        if(mContentContainer != null) {
            mContentContainer.setLayoutParams(getParams(70, 70));
        }
        if(mCircleProgressBar != null) {
            mCircleProgressBar.setLayoutParams(getParams(70, 70));
        }
    }

    /**
     * Builds one centred LayoutParams on first use and overwrites its width and height on every
     * call, so earlier callers see the new size too.
     */
    public RelativeLayout.LayoutParams getParams(int dp_width, int dp_height) {
        if(params == null) {
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, NO_ID);
        }
        params.width = DensityUtil.dp2px(dp_width);
        params.height = DensityUtil.dp2px(dp_height);
        return params;
    }

    public void hidePlayBtn() {
        if(mPlayBtn != null) {
            mPlayBtn.setVisibility(GONE);
        }
    }

    public void updateUIToPaySuccessUI() {
        if(mPlayBtn != null) {
            mPlayBtn.setImageResource(R.drawable.card_icon_interaction);
        }
        showTextDefault();
        hideDownloadProgress();
    }

    public void showTextDefault() {
        if(mTextDesc != null) {
            mTextDesc.setText("互动课程");
        }
    }

    public void showTextDownloading() {
        if(mTextDesc != null) {
            mTextDesc.setText("下载中");
        }
    }

    public void showTextUnDownload() {
        if(mTextDesc != null) {
            mTextDesc.setText("互动课程(未购买)");
        }
    }

    public void showDownloadProgress() {
        if(mCircleProgressBar != null && isDefaultDownloadStyle()) {
            mCircleProgressBar.setVisibility(VISIBLE);
        }

        if(mGameProgressBar != null && isGameStyle()) {
            mGameProgressBar.setVisibility(VISIBLE);
        }
    }

    public void hideDownloadProgress() {
        if(mCircleProgressBar != null && isDefaultDownloadStyle()) {
            mCircleProgressBar.setVisibility(INVISIBLE);
        }
        if(mGameProgressBar != null && isGameStyle()) {
            mGameProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Stops the loading animation that updateStyle started on mIcon, if it is running.
     */
    public void stopApng() {
        ApngDrawable apngDrawable = ApngDrawable.getFromView(mIcon);
        if(apngDrawable != null && apngDrawable.isRunning()) {
            apngDrawable.stop();
        }
    }


    /**
     * Holds the view weakly so queued messages do not keep a detached view alive, and drops any
     * message once the view is gone. It runs on the looper of the thread that constructed the
     * view.
     */
    static class ProgressHandler extends Handler {

        WeakReference<PrepareInteractResView> viewRef;

        public ProgressHandler(PrepareInteractResView view) {
            viewRef = new WeakReference<PrepareInteractResView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may have been collected between posting and handling.
            if(viewRef == null || viewRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    ProgressMessage progressMessage = (ProgressMessage) msg.obj;
                    viewRef.get().downloadProgress(progressMessage.taskId, progressMessage.url, progressMessage.progress);
                    break;
                case MSG_REFRESH_UNZIP_PROGRESS:
                    // Applies the same unpaid check as downloadProgress, then sets this task's bar
                    // straight from the unzip value without halving.
                    ProgressMessage progressMessage1 = (ProgressMessage)msg.obj;
                    if (viewRef.get().mCallBack != null
                            && viewRef.get().mCallBack.isInteractCourseFragmentVisible()
                            && !viewRef.get().mCallBack.hasCoursePay()) {
                        if(viewRef.get().mSaveDir.equals(progressMessage1.taskId)) {
                            viewRef.get().updateProgress(0);
                        }
                        return;
                    }

                    if(viewRef.get().mSaveDir.equals(progressMessage1.taskId)) {
                        viewRef.get().showDownloadProgress();
                        viewRef.get().showTextDownloading();
                        if(viewRef.get().isDefaultDownloadStyle()) {
                            // The raw value is used here, so unzip progress continues above the 50
                            // that a finished download reaches.
                            viewRef.get().mCircleProgressBar.setProgress(progressMessage1.progress);
                        }
                        if(viewRef.get().isGameStyle()){
                            float percent = RatioUtils.divideToTwoDecimals(progressMessage1.progress, 100.0F);
                            viewRef.get().mGameProgressBar.setPercent(percent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries a task id, URL and progress value from a callback into a handler message.
     */
    static class ProgressMessage {
        public ProgressMessage(String taskId, String url, long progress) {
            this.taskId = taskId;
            this.url = url;
            this.progress = progress;
        }

        public String taskId;
        public String url;
        public long progress;
    }
}
