/*
 * The makeIntent variants put the scan type into the intent. onCreate uses it to choose the title,
 * the hint and the barcode formats, and registers the surface callback. onResume opens the camera
 * and starts the preview, and onPause releases it, so the camera is held only while the screen is
 * in front. Every preview frame goes through onPreviewFrame and decode; the first frame that
 * decodes ends the activity with its text. If nothing is read, leaving with back returns
 * RESULT_CANCELED.
 */
package com.alvetro.niuwa.module.zxing.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.CameraPermission;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a code with the camera: a QR code for the TV sign-in, a book's barcode for the ISBN search
 * and the story book unlock. The preview frames are decoded with ZXing; the text read comes back
 * with RESULT_OK under the extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {

    public static final String KEY_SCAN_TYPE = "KEY_SCAN_TYPE";
    public static final String KEY_RESULT = "result";
    /**
     * Scan types carried under KEY_SCAN_TYPE. Only TV login differs in formats, title and hint;
     * the ISBN and unlock scans are handled alike.
     */
    public static final int SCAN_TYPE_TV_LOGIN = 1;
    public static final int SCAN_TYPE_ISBN = 2;
    public static final int SCAN_TYPE_STORY_BOOK_UNLOCK = 3;

    private int mScanType;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * One reader serves every frame; its hints are set once in onCreate and kept across the reset
     * after each decode.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    public static Intent makeIntentForTvLoginScan(Context context) {
        return makeIntent(context, SCAN_TYPE_TV_LOGIN);
    }

    public static Intent makeIntentForISBNScan(Context context) {
        return makeIntent(context, SCAN_TYPE_ISBN);
    }

    public static Intent makeIntentForStoryBookUnLock(Context context) {
        return makeIntent(context, SCAN_TYPE_STORY_BOOK_UNLOCK);
    }

    private static Intent makeIntent(Context context, int scanType) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(KEY_SCAN_TYPE, scanType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // A missing extra falls back to TV login, which scans QR codes.
        mScanType = getIntent().getIntExtra(KEY_SCAN_TYPE, SCAN_TYPE_TV_LOGIN);

        View titleView = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(titleView);
        titleView.findViewById(R.id.action_back).setOnClickListener(this);
        titleView.findViewById(R.id.action_perform).setVisibility(View.GONE);
        ((TextView) titleView.findViewById(R.id.title_tv)).setText(mScanType == SCAN_TYPE_TV_LOGIN
                ? R.string.scan_title_tv_login : R.string.scan_title_book);
        ((TextView) findViewById(R.id.scan_hint)).setText(mScanType == SCAN_TYPE_TV_LOGIN
                ? R.string.scan_hint_qr_code : R.string.scan_hint_barcode);

        // TV login reads only QR codes; the book scans read EAN-13, EAN-8 and UPC-A, the linear
        // formats printed on books.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, mScanType == SCAN_TYPE_TV_LOGIN
                ? Arrays.asList(BarcodeFormat.QR_CODE)
                : Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A));
        mReader.setHints(hints);

        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // surfaceCreated can arrive after onResume has opened the camera; it then attaches the
        // preview to the new surface.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!CameraPermission.isCameraAvailable()) {
            SystemMsgService.showResource(R.string.camera_open_failed);
            finish();
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and throws a RuntimeException when
            // it cannot. The catch logs it and closes the screen.
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            CrashReporter.logException(e);
            SystemMsgService.showResource(R.string.camera_open_failed);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame is delivered for a camera about
            // to be released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera for every frame, so the width and height always match
        // the frame's layout.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            Intent result = new Intent();
            result.putExtra(KEY_RESULT, text);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Reads one preview frame (NV21: its first width * height bytes are the luminance). Null when
     * the frame holds no code.
     */
    String decode(byte[] data, int width, int height) {
        // Reading fails with a ReaderException when the frame holds no code, or with
        // IllegalArgumentException when the crop does not fit the given size; both count as no
        // code.
        try {
            // The crop covers the whole frame, unmirrored; for example, a 1280 x 720 frame gives a
            // 1280 x 720 luminance area.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in onCreate, whereas a plain decode call would
            // replace them.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs whether or not decoding succeeded, clearing the reader's state before the next
            // frame.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only an already open camera is pointed at the new surface; otherwise onResume attaches
        // it when it opens.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            // The title bar's back acts like the device back key and sets no result.
            onBackPressed();
        }
    }
}
