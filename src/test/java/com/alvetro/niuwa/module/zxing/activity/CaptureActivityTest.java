/*
 * Feeds synthetic camera preview frames to the scan screen opened for TV login and checks when it
 * returns a result. frame() builds an NV21 buffer of the camera's own preview size. It is all
 * white, with a QR code optionally drawn in the middle of its luma plane. The test first sends a
 * blank frame and then a frame holding a code. It reads the screen's mCamera field by reflection
 * so it can invoke the preview callback through the camera shadow.
 */
package com.alvetro.niuwa.module.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 preview frame of the camera's preview size; the code, if any, drawn in its middle. */
    private static byte[] frame(Camera camera, String qrText) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane of width × height bytes followed by interleaved chroma
        // at half that size, hence 3/2 bytes per pixel; 640×480 needs 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 0xFF everywhere makes the luma plane white. Only luma bytes are darkened below.
        Arrays.fill(data, (byte) 0xFF);
        if (qrText != null) {
            // The code covers three quarters of the shorter side and is centred. For 640×480: side
            // 360, left (640 − 360) / 2 = 140, top (480 − 360) / 2 = 60.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        // A dark module becomes a 0 luma byte at row top + y and column left + x.
                        // Rows are width bytes apart.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void tvLoginScanReturnsTheQrCodeTextOnceAFrameHoldsIt() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                CaptureActivity.makeIntentForTvLoginScan(RuntimeEnvironment.getApplication())).setup().get();
        // The screen's camera is read by reflection, so frames go to the very camera whose preview
        // callback the screen installed.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");

        // A frame with no code leaves the screen running.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(camera, "TV-LOGIN-CODE-42"));
        // The first frame that holds a code finishes the screen with RESULT_OK and the decoded
        // text in the "result" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("TV-LOGIN-CODE-42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
