/*
 * Shows one picture full screen. findOrCreateFragment stores the URL in a static field, and
 * onCreateView reads it to load the image with Universal Image Loader. When loading completes, the
 * ImageView is resized to fit the container while keeping the bitmap's aspect ratio. A circular
 * progress bar is visible while loading and while saving. Tapping the image or the background
 * dismisses the dialog. Tapping the save icon hands the loaded bitmap to BitmapSaveTask, whose
 * callback requests a media scan and shows a success or failure message through SystemMsgService.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.BitmapSaveTask;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FullScreenPicDialogFragment extends DialogFragment {
    public static final String TAG = FullScreenPicDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = FullScreenPicDialogFragment.class.getCanonicalName();

    /**
     * Static, so one URL is shared by every instance. findOrCreateFragment must run before the
     * view is created for the intended picture to load.
     */
    private static String mUrl = null;
    /**
     * A fixed id given to the root layout, so the click switch can tell background taps apart from
     * taps on the image and the save icon.
     */
    private static final int CONTAINER_ID = 0x1000;

    /**
     * Holds the most recently loaded bitmap. It stays null until a load completes, and a save tap
     * passes whatever value it holds at that moment.
     */
    private Bitmap bmp; //是否需要gc?
    private RelativeLayout mContainer;
    private ImageView saveIcon;
    private CircleProgressBar mPD;

    /**
     * Records the URL before the lookup, so even a reused instance shows the new URL the next time
     * its view is created.
     */
    public static FullScreenPicDialogFragment findOrCreateFragment(FragmentManager fm, String url) {
        mUrl = url;
        FullScreenPicDialogFragment fragment = (FullScreenPicDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new FullScreenPicDialogFragment();
        }
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    /**
     * Adds the fragment under FRAGMENT_TAG only if it is not already flagged or added.
     * commitAllowingStateLoss allows the commit after state is saved, and an IllegalStateException
     * is caught and ignored.
     */
    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenPictureDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window over the whole screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = (RelativeLayout) inflater.inflate(R.layout.ful_screen_pic_view_layout, container);
        // Setting this id makes background taps reach the CONTAINER_ID case in onClick.
        mContainer.setId(CONTAINER_ID);
        mContainer.setOnClickListener(mOnclickListener);

        saveIcon = (ImageView) mContainer.findViewById(R.id.pic_save_icon);
        saveIcon.setOnClickListener(mOnclickListener);
        ImageView image = (ImageView) mContainer.findViewById(R.id.image_big_iv);
        image.setOnClickListener(mOnclickListener);

        // The suffix goes on a copy, so mUrl keeps the URL findOrCreateFragment set and a
        // recreated view asks for the same picture.
        String url = mUrl + "?imageMogr2/thumbnail/450x";

        ImageLoader.getInstance().displayImage(url,
                image,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        showProgressDialog();
                    }

                    @Override
                    public void onLoadingFailed(String s,
                                                View view,
                                                FailReason failReason) {
                        // mPD is still null here if onLoadingStarted never ran, because the
                        // progress bar is only looked up in showProgressDialog.
                        if (mPD != null) mPD.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s,
                                                  View view,
                                                  Bitmap bitmap) {
                        if (view != null && bitmap != null) {

                            bmp = bitmap;

                            int bmp_w = bitmap.getWidth();
                            int bmp_h = bitmap.getHeight();

                            mContainer.measure(0,0);
                            int parent_h = mContainer.getHeight();
                            int parent_w = mContainer.getWidth();

                            // Compares aspect ratios to decide which side fills the container. For
                            // example, with a 1080x1920 container (ratio 0.5625), a 450x300 bitmap
                            // (ratio 1.5) is relatively wider, so its width becomes 1080 and its
                            // height 1080/1.5 = 720. A 450x900 bitmap (ratio 0.5) takes the else
                            // branch, so its height becomes 1920 and its width 960.
                            float display_ratio = (float)parent_w/(float)parent_h;
                            float bmp_ratio = (float)bmp_w/(float)bmp_h;

                            if (bmp_ratio > display_ratio) {
                                bmp_w = parent_w;
                                bmp_h = (int)(bmp_w/bmp_ratio);
                            }
                            else {
                                bmp_h = parent_h;
                                bmp_w = (int) (bmp_h * bmp_ratio);
                            }

                            // The cast requires the image's parent in the inflated layout to be a
                            // RelativeLayout.
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)view.getLayoutParams();
                            rl.width = bmp_w;
                            rl.height = bmp_h;
                            view.setLayoutParams(rl);
                            mPD.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        mPD.setVisibility(View.GONE);
                    }
                });

        return mContainer;
    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_big_iv:
                // Taps on the enlarged image and on the background both close the dialog.
                case CONTAINER_ID:
                    dismissAllowingStateLoss();

                    break;
                case R.id.pic_save_icon:
                    // Checks isAdded because getActivity is needed for the task. recycleBitmap is
                    // set to false so the task is told not to recycle bmp, which the ImageView
                    // still displays.
                    if (isAdded()) {
                        BitmapSaveTask.BitmapSaveConfig config = new BitmapSaveTask.BitmapSaveConfig();
                        config.callback = mCallback;
                        config.recycleBitmap = false;
                        BitmapSaveTask bmpSaveTask = new BitmapSaveTask(getActivity(), config);
                        bmpSaveTask.execute(bmp);
                    }

                    break;
            }
        }
    };

    private BitmapSaveTask.BitmapSaveCallback mCallback = new BitmapSaveTask.BitmapSaveCallback() {
        @Override
        public void onPreExecute() {
            // Shows the progress bar for the duration of the save.
            mPD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String path, Uri uri, int ret) {
            mPD.setVisibility(View.GONE);
            // Stops here if the fragment has been detached, because getActivity is used below.
            if (!isAdded()) return;
            // A ret of 1 counts as success. The saved file is then broadcast to the media scanner
            // so it gets indexed, and one of two messages is shown either way.
            if (ret == 1) {
                Uri localUri = Uri.fromFile(new File(path));
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                SystemMsgService.show("图片保存成功");
            } else {
                SystemMsgService.show("图片保存失败");
            }
        }
    };

    /**
     * Looks up the progress bar lazily on first use, so mContainer must already be inflated when
     * this is called.
     */
    private void showProgressDialog() {
        if (mPD == null) {
            mPD = (CircleProgressBar) mContainer.findViewById(R.id.m_progress_bar);
        }
        mPD.setVisibility(View.VISIBLE);
    }

    private boolean isShowing = false;

    /**
     * Sends plain dismiss calls through the state-loss-tolerant variant, so dismissing after state
     * is saved does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
