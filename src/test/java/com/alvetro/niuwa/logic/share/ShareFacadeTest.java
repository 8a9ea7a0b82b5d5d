/*
 * Checks that a share to WeChat with WeChat not installed reports exactly one error to the share
 * listener. The listener is set after shareToPlatform returns and still receives the outcome once
 * the main looper is idled. So the result is posted to the main thread rather than delivered
 * during the share call.
 */
package com.alvetro.niuwa.logic.share;

import android.app.Application;
import android.os.Looper;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFacadeTest {

    @Test
    public void aWechatShareWithoutWechatInstalledIsReportedAsAnError() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        final List<String> results = new ArrayList<>();

        // Arguments are the chosen platform's view id, title, description, no image, a resource
        // id, a count, a kind, a type value, the context, two nulls and a source tag.
        ShareFacade.shareToPlatform(R.id.share_to_wechat, "Twinkle", "A song", null, "rid1", 1,
                "song", "3", app, null, null, "test");
        ShareFacade.setShareSuccessListener(new ShareSuccessListener() {
            @Override
            public void shareComplete() {
                results.add("complete");
            }

            @Override
            public void shareError() {
                results.add("error");
            }

            @Override
            public void shareCancel() {
                results.add("cancel");
            }
        });
        // Delivers the posted outcome. Without this, results stays empty and the size check fails.
        shadowOf(Looper.getMainLooper()).idle();

        // A size of exactly one also proves that neither complete nor cancel fired alongside the
        // error.
        assertEquals(1, results.size());
        assertEquals("error", results.get(0));
    }
}
