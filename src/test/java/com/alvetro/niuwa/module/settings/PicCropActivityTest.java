/*
 * Checks that PicCropActivity, given a 300x200 picture and avatar type 1, saves a square crop,
 * posts one PictureEvent on RxBus and finishes. The test writes the picture to the cache dir and
 * subscribes to the bus before the activity starts. After the confirm click it alternates idling
 * the main looper with real sleeps, because the event comes from work that needs real time, and
 * only then checks the event and the saved file.
 */
package com.alvetro.niuwa.module.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicCropActivityTest {

    @Test
    public void aUserAvatarIsSavedAsItsCentredSquareAndPostedForUpload() throws Exception {
        // The device has room for the saved picture.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The picture is deliberately not square, so equal width and height at the end can only
        // come from cropping.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<PictureEvent> events = new ArrayList<>();
        // Subscribing before the click ensures the event is caught. The subscription is dropped
        // after the loop, so events from later tests do not land in this list.
        Subscription subscription = RxBus.getInstance().toObservable(PictureEvent.class).subscribe(events::add);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicCropActivity.class);
        intent.putExtra("pic_path", picture.getPath());
        intent.putExtra("key_avatar_type", 1);
        PicCropActivity activity = Robolectric.buildActivity(PicCropActivity.class, intent).setup().get();
        activity.findViewById(R.id.confirm).performClick();
        // The loop runs at most 100 rounds of 50 ms looper time plus 20 ms real sleep, about 2 s
        // of real waiting, and stops as soon as one event has arrived.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        subscription.unsubscribe();

        assertEquals(1, events.size());
        assertEquals(4105, events.get(0).eventType);
        // The pic type carried on the event matches the key_avatar_type extra set above.
        assertEquals(1, events.get(0).getPicType());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size into outWidth and outHeight. Only their equality
        // is checked, so a scaled square passes as well as a 200x200 one.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(events.get(0).getPicUrl(), options);
        assertEquals(options.outWidth, options.outHeight);
        assertTrue(activity.isFinishing());
    }
}
