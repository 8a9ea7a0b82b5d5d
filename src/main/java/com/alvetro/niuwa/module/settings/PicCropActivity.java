/*
 * Decodes the picked file at reduced size and, for avatars, cuts out its centred square so that
 * the preview shows exactly what will be saved. On confirm, save hands the bitmap to a
 * BitmapSaveTask. The task's callback posts the saved path on RxBus with the event type chosen by
 * eventTypeOf, then closes the screen. mPicType is read once in onCreate and decides the crop, the
 * save scaling and the event.
 */
package com.alvetro.niuwa.module.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.BitmapSaveTask;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * Shows the picture at pic_path and, on confirm, saves it for upload: avatars (key_avatar_type 1
 * user, 2 baby) as their centred square scaled down, other pictures (3 forum, 4 profile background)
 * whole. The saved file is posted as a PictureEvent: 4105 for the user avatar, 4112 for a baby
 * avatar, 4113 with the picture type for the others.
 */
public class PicCropActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_PIC_PATH = "pic_path";
    /**
     * Upper bound, in pixels, on each side of the decoded bitmap; decode halves the image until
     * neither side exceeds it.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    private int mPicType;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_pic_crop);
        // A missing type is treated as 1, the user avatar.
        mPicType = getIntent().getIntExtra(AvatarActivity.KEY_AVATAR_TYPE, 1);
        mBitmap = decode(getIntent().getStringExtra(KEY_PIC_PATH));
        // Both a null path and an undecodable file end here, before any view is set up.
        if (mBitmap == null) {
            SystemMsgService.showResource(R.string.pic_choose_faile_tips);
            finish();
            return;
        }
        if (isAvatar()) {
            mBitmap = cropCenterSquare(mBitmap);
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    private boolean isAvatar() {
        return mPicType == 1 || mPicType == 2;
    }

    /**
     * Reads only the bounds first, then doubles the sample size while either side divided by it is
     * still over 1280. For a 4000x3000 file: 4000 is too large at sample 1 and 2000 is too large
     * at sample 2, so sample 4 gives 1000x750 and the loop stops.
     */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Takes the largest square centred in the bitmap. For 1000x750, size is 750, x offset is
     * (1000-750)/2 = 125 and y offset is 0.
     */
    static Bitmap cropCenterSquare(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
    }

    /**
     * Types 1 and 2 get their own event codes. Every other value, including 3, 4 and unknown
     * types, maps to 4113.
     */
    static int eventTypeOf(int picType) {
        switch (picType) {
            case 1:
                return 4105;
            case 2:
                return 4112;
            default:
                return 4113;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Confirm is disabled before saving so a second tap cannot start a second save
                // task.
                v.setEnabled(false);
                save();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void save() {
        BitmapSaveTask.BitmapSaveConfig config = new BitmapSaveTask.BitmapSaveConfig();
        // Saved to the app's image cache, not the gallery. The bitmap is not recycled because it
        // is still shown in the ImageView. Only avatars are saved scaled.
        config.preferDir = StorageUtils.getImageCacheDir(this).getAbsolutePath();
        config.insertToGallery = false;
        config.recycleBitmap = false;
        config.scaled = isAvatar();
        config.callback = new BitmapSaveTask.BitmapSaveCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String savedPath, Uri uri, int result) {
                // A null path means the save failed; either way the screen closes after the
                // callback.
                if (savedPath != null) {
                    RxBus.getInstance().post(new PictureEvent(savedPath, true, mPicType, eventTypeOf(mPicType)));
                } else {
                    SystemMsgService.showResource(R.string.pic_choose_faile_tips);
                }
                finish();
            }
        };
        new BitmapSaveTask(this, config).execute(mBitmap);
    }
}
