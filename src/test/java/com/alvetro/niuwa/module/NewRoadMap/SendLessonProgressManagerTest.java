/*
 * Checks SendLessonProgressManager's retry path: a report for a subtask the test server rejects
 * ends with exactly one fail callback, no success, and two send attempts. The server starts once
 * for the class, and each test signs out afterwards.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SendLessonProgressManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aRefusedReportIsSentOnceMoreThenReportedFailed() throws Exception {
        // The birth time is four years before now, in milliseconds: 4 × 365 × 86 400 000.
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        final List<String> results = new ArrayList<>();
        SendLessonProgressManager manager = new SendLessonProgressManager();
        manager.setCallBack(new SendLessonProgressManager.CallBack() {
            @Override
            public void onSendProgressSuccess(LessonProgressTemplate template) {
                results.add("sent");
            }

            @Override
            public void onSendProgressFail() {
                results.add("failed");
            }
        });
        // The subtask id matches no task on the server, so every attempt is refused.
        ProgressTemplete progress = new ProgressTemplete();
        progress.lid = "l1";
        progress.bid = UserInfoManager.getInstance().getChosenBabyId();
        progress.subtaskid = "no-such-task";
        manager.sendProgress(progress);
        // waitFor returns at the first callback. The extra 500 ms of idling gives any late second
        // callback or third attempt time to show before the assertions run.
        waitFor(() -> !results.isEmpty());
        idle(500);
        assertEquals("[failed]", results.toString());
        // The counter is read straight from the manager; 2 is the first send plus the one resend.
        assertEquals(2, manager.mReportCounter);
    }
}
