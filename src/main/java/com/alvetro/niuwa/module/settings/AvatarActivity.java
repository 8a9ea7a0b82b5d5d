/*
 * Opens the avatar dialog, and the dialog's callbacks start either the camera or the album picker
 * through an ImageChooserManager. The picker's answer comes back through onActivityResult, is
 * handed to the chooser's submit, and reaches the listener set in doTakeOrChoosePhoto. From there
 * jumpToCrop forwards the picked file's path and the avatar type to the crop screen. Every way out
 * of the flow (a picture picked, cancelled, failed or refused) ends with finish, so this screen
 * never stays open behind the crop screen.
 */
package com.alvetro.niuwa.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.IChooserType;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.settings.fragment.AvatarModifyDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * Takes a photo or picks one from the album and hands it to PicCropActivity with the same
 * key_avatar_type (1 user avatar, 2 baby avatar, 4 profile background). The cropped picture comes
 * back to the caller as a PictureEvent on the bus.
 */
public class AvatarActivity extends BaseActivity implements ChooseOrTakePhotoCallback {

    public static final String KEY_AVATAR_TYPE = "key_avatar_type";

    private int mAvatarType;
    private ImageChooserManager imageChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_avatar_layout);
        // A missing extra is treated as type 1, the user avatar.
        mAvatarType = getIntent().getIntExtra(KEY_AVATAR_TYPE, 1);
        // The dialog is shown only on a fresh start, so a recreated activity does not stack a
        // second dialog on top of the restored fragment state.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            AvatarModifyDialogFragment.findOrCreateFragment(fm).show(fm);
        }
    }

    @Override
    public void takePhoto() {
        doTakeOrChoosePhoto(IChooserType.REQUEST_CAPTURE_PICTURE);
    }

    @Override
    public void chooseFromAlbum() {
        doTakeOrChoosePhoto(IChooserType.REQUEST_PICK_SINGLE_PICTURE);
    }

    /**
     * Builds a new chooser on every call and keeps it in imageChooser, because onActivityResult
     * needs that same instance to deliver the picked file.
     */
    private void doTakeOrChoosePhoto(int type) {
        try {
            imageChooser = new ImageChooserManager(this, type);
            imageChooser.setImageChooserListener(new IChooserListener() {
                @Override
                public void onImageChosen(final ChosenImage chosenImage) {
                    // Both listener callbacks go through runOnUiThread, so the toast, the crop
                    // start and finish run on the UI thread whichever thread the chooser calls
                    // back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jumpToCrop(chosenImage.getFilePathOriginal());
                        }
                    });
                }

                @Override
                public void onError(String reason) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SystemMsgService.showResource(R.string.pic_choose_faile_tips);
                            finish();
                        }
                    });
                }
            });
            // Starts the camera or picker; its result arrives in onActivityResult with the same
            // request code passed as type.
            imageChooser.choose();
        } catch (Exception e) {
            // Every failure while starting closes the screen; only a missing camera permission
            // gets its own message.
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showResource(R.string.camera_open_failed);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // submit runs only for a RESULT_OK answer to one of the two chooser request codes. A
        // cancelled pick closes the screen. imageChooser is not kept in saved state, so it is null
        // after a recreation and the screen simply closes.
        if (resultCode == RESULT_OK && imageChooser != null
                && (requestCode == IChooserType.REQUEST_PICK_SINGLE_PICTURE
                || requestCode == IChooserType.REQUEST_CAPTURE_PICTURE)) {
            imageChooser.submit(requestCode, data);
        } else {
            finish();
        }
    }

    /**
     * Finishes in both branches, so an empty path shows the failure message and ends the flow
     * without opening the crop screen.
     */
    private void jumpToCrop(String path) {
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showResource(R.string.pic_choose_faile_tips);
        } else {
            Intent intent = new Intent(this, PicCropActivity.class);
            intent.putExtra(PicCropActivity.KEY_PIC_PATH, path);
            // The avatar type is passed along so the crop screen decides whether to square the
            // picture and which event to post.
            intent.putExtra(KEY_AVATAR_TYPE, mAvatarType);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
        finish();
    }
}
