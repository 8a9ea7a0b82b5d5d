/*
 * Tests match game questions at two levels. First, a MatchGameItemFragment is given a question and
 * a MatchInterface recorder directly, and the test checks that a wrong card reports wrongAnswer
 * and stays clickable, while the right card reports bingo and disables all cards. Second, a full
 * MatchGameActivity is launched for a signed-in guest, recreated once its pager has pages, and the
 * rebuilt pager must still show three pages. Tapping the first card on page 0 must move it to page
 * 1. The server is started once for the class, and the user is signed out after each test.
 */
package com.alvetro.niuwa.module.matchgame.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.MatchGameActivity;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A match game question: a wrong card lets the child try again, the right one ends the question.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchGameItemFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /**
     * Uses the id as both _id and word, so each card is told apart by a single string.
     */
    private static FlashCardModel card(String id) {
        FlashCardModel card = new FlashCardModel();
        card._id = id;
        card.word = id;
        return card;
    }

    @Test
    public void aWrongCardAsksAgainAndTheRightCardEndsTheQuestion() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext());
        MatchGameTemplate.QuestionsPart question = new MatchGameTemplate.QuestionsPart();
        question.answers.add(card("cat"));
        question.answers.add(card("dog"));
        // The right answer is the second card, "dog", so a click on the first card, "cat", is the
        // wrong one.
        question.correct = question.answers.get(1);
        final List<String> events = new ArrayList<>();
        MatchGameItemFragment fragment = new MatchGameItemFragment();
        fragment.setData(question);
        fragment.setInterface(new MatchInterface() {
            @Override
            public void bingo() {
                events.add("bingo");
            }

            @Override
            public void wrongAnswer() {
                events.add("wrong");
            }
        });
        // commitNow builds the fragment's view synchronously, so getView() is non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup cards = (ViewGroup) fragment.getView().findViewById(R.id.container);
        assertEquals(2, cards.getChildCount());
        View cat = cards.getChildAt(0).findViewById(R.id.image);
        View dog = cards.getChildAt(1).findViewById(R.id.image);
        cat.performClick();
        // After a wrong answer the card stays enabled so the child can try again.
        assertTrue(cat.isEnabled());
        dog.performClick();

        assertEquals("wrong", events.get(0));
        assertEquals("bingo", events.get(1));
        // After bingo both cards are disabled, so no further answers can be sent for this
        // question.
        assertFalse(cat.isEnabled());
        assertFalse(dog.isEnabled());
    }

    @Test
    public void aRecreatedGameShowsItsCardsAndTheRightOneGoesOn() throws Exception {
        // 4 × 365 × 86,400,000 = 126,144,000,000 ms, a baby about four years old; 4L keeps the
        // product in long range.
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        ActivityController<MatchGameActivity> game = Robolectric.buildActivity(MatchGameActivity.class,
                new Intent().putExtra("rid", "e1")).setup();
        final ViewPager before = (ViewPager) game.get().findViewById(R.id.match_game_vp);
        // Waiting until the pager has a child makes sure the first load finished before the
        // activity is torn down.
        waitFor(() -> before.getChildCount() > 0);
        game.recreate();
        // recreate() gives a new activity instance, so the pager must be looked up again; the old
        // reference stays on the destroyed activity.
        final ViewPager pages = (ViewPager) game.get().findViewById(R.id.match_game_vp);
        waitFor(() -> pages.getAdapter().getCount() == 3);

        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds page 0's fragment after recreation.
        ViewGroup cards = (ViewGroup) game.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.match_game_vp + ":0").getView().findViewById(R.id.container);
        assertEquals(3, cards.getChildCount());
        // With the server's question data, the test expects the first card to be the right one, so
        // the pager moves on to page 1.
        cards.getChildAt(0).findViewById(R.id.image).performClick();
        waitFor(() -> pages.getCurrentItem() == 1);
    }
}
