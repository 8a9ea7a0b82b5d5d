/*
 * Feeds a ViewPager one MatchGameItemFragment per question: updateData fills the list that
 * getCount reports, and getItem and instantiateItem give each page its question and the shared
 * MatchInterface. Pages are looked up by the tag FragmentPagerAdapter gives them, so a fragment
 * the FragmentManager already holds is reused rather than built twice. setData must reach a page
 * before its view is built, because the page reads the question only in onCreateView.
 */
package com.alvetro.niuwa.module.matchgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.fragment.MatchGameItemFragment;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;

import java.util.ArrayList;

public class MatchGamePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MatchGamePagerAdapter.class.getSimpleName();

    private ArrayList<MatchGameTemplate.QuestionsPart> questions = new ArrayList<>();
    private MatchInterface mMatchInterface;

    /**
     * Kept for findOrCreateFragment, which looks pages up by tag in this manager.
     */
    private FragmentManager mFm;

    public MatchGamePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    /**
     * Null or empty input is ignored and the current questions stay; otherwise the list is
     * replaced by a copy of the given items.
     */
    public void updateData(ArrayList<MatchGameTemplate.QuestionsPart> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        questions.clear();
        questions.addAll(data);
    }

    @Override
    public Fragment getItem(int position) {
        MatchGameItemFragment f = MatchGameItemFragment.findOrCreateFragment(mFm, R.id.match_game_vp, position);
        // The ViewPager only asks for positions below getCount, so a non-empty list holds this
        // position.
        if (questions != null && questions.size() > 0) {
            f.setData(questions.get(position));
        }
        if (mMatchInterface != null) {
            f.setInterface(mMatchInterface);
        }
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the fragment already added under this position's tag if there is one, which is
        // why its question and listener are set again here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof MatchGameItemFragment) {
            MatchGameItemFragment f = (MatchGameItemFragment) item;
            if (questions != null && questions.size() > position) {
                f.setData(questions.get(position));
            }
            if (mMatchInterface != null) {
                f.setInterface(mMatchInterface);
            }
            if (f.getView() != null) {
                // A restored page built its view before it had a question; detaching and
                // attaching it again builds the view anew.
                destroyItem(container, position, f);
                super.instantiateItem(container, position);
            }
        }
        return item;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    public void setInterface(MatchInterface mMatchInterface) {
        this.mMatchInterface = mMatchInterface;
    }
}
