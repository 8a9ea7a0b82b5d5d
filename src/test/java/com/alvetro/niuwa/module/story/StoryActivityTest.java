package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.RecentManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.fragments.StoryCompleteShareFragment;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture-book shelf and reader: the shelf lists the server's stories, a tap opens one, its
 * pages show their pictures and turn by themselves after their narration, and the finish button
 * offers the share that closes the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /**
     * The page turns run on nineoldandroids animations, whose list lasts as long as the test run:
     * endless ones that a test left running (the end page's pulse among them) would keep new ones
     * from getting frames.
     */
    @Before
    @After
    public void clearAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Runs the main looper until the condition holds, its clock no faster than the real one that
     * the server and the word highlighting of the narration go by.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void theShelfOpensABookThatReadsItselfToTheEndAndShares() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);

        StoryShelfActivity shelf = Robolectric.buildActivity(StoryShelfActivity.class).setup().get();
        RecyclerView list = (RecyclerView) shelf.findViewById(R.id.shelf_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).findViewById(R.id.item_root).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StoryActivity reader = Robolectric.buildActivity(StoryActivity.class, open).setup().get();
        assertTrue(waitFor(() -> reader.getReadingExperienceManager() != null));
        ReadingExperienceManager book = reader.getReadingExperienceManager();
        assertEquals("Brown Bear", book.getStoryTitle());
        assertEquals("s2", new RecentManager(reader).getStories().get(0).get_id());
        // Cover, two pages, the end page.
        assertEquals(4, book.getPageCount());

        // The cover's narration ends and the first page turns in, with its picture.
        assertTrue(waitFor(() -> book.getCurrentPage() instanceof StoryPage));
        assertTrue(waitFor(() -> ((ImageView) reader.findViewById(R.id.page_artwork)).getDrawable() != null));
        assertEquals("Brown bear, what do you see?", ((StoryPage) book.getCurrentPage()).getText());
        assertTrue(waitFor(() -> book.getCurrentPage() instanceof PostStoryPage));

        reader.findViewById(R.id.story_finish_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoryCompleteShareFragment share = (StoryCompleteShareFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(StoryCompleteShareFragment.FRAGMENT_TAG);
        assertNotNull(share);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Signed, as an installed app is (not with WeChat's key): the sign-out's WeChat check reads it.
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        share.getDialog().findViewById(R.id.share_to_wechat).performClick();
        assertTrue(waitFor(reader::isFinishing));
    }

    /** A signed-in child opens story s2 from outside a course. */
    private static StoryActivity openStory() {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        SubCourseTicket ticket = new SubCourseTicket();
        ticket.setResourceId("s2");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class)
                .putExtra("PARAM_COURSE_TICKET", ticket).putExtra("PARAM_STORY_FROM_COURSE", false);
        return Robolectric.buildActivity(StoryActivity.class, open).setup().get();
    }

    @Test
    public void inManualModeAPageWhoseNarrationEndedPlaysAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // As on a phone, a released player throws when it is asked anything.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        StoryActivity reader = openStory();
        assertTrue(waitFor(() -> reader.getReadingExperienceManager() != null));
        ReadingExperienceManager book = reader.getReadingExperienceManager();
        StoryAudioManager audio = reader.getMyApplication().getStoryAudioManager();

        // The cover turns to the first page, where the reader switches to turning pages by hand.
        assertTrue(waitFor(() -> book.getCurrentPage() instanceof StoryPage));
        reader.findViewById(R.id.page_flip_switcher).performClick();
        assertEquals(ReadingExperienceManager.ReadingMode.READ_TO_ME, book.getReadingMode());

        // The page's narration ends and the page stays; play starts it again.
        assertTrue(waitFor(() -> audio.getPlayingPage() == book.getCurrentPage() && audio.getCurrentAudioTime() < 0));
        book.onAudioControlTouched(false);
        assertTrue(waitFor(audio::isPlaying));
        assertTrue(book.getCurrentPage() instanceof StoryPage);
    }

    @Test
    public void aSlowPanOverMostOfThePageTurnsItForward() throws Exception {
        // The cover's narration outlasts the test, so only the pan can turn the page.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        StoryActivity reader = openStory();
        assertTrue(waitFor(() -> reader.getFragmentManager().findFragmentById(R.id.container) instanceof PagingFragment));
        PagingFragment pages = (PagingFragment) reader.getFragmentManager().findFragmentById(R.id.container);

        // In portrait, the finger moves left over 70% of the width and lifts without a fling.
        pages.onTouchStarted();
        pages.onPanChanged(reader.findViewById(R.id.container).getWidth() * 0.7f);
        pages.onPanFinished(0);
        assertTrue(waitFor(() -> reader.getReadingExperienceManager().getCurrentPage() instanceof StoryPage));
    }
}
