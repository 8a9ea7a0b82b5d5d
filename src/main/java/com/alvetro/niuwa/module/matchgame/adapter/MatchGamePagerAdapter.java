package com.alvetro.niuwa.module.matchgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.fragment.MatchGameItemFragment;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;

import java.util.ArrayList;

public class MatchGamePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MatchGamePagerAdapter.class.getSimpleName();

    private ArrayList<MatchGameTemplate.QuestionsPart> questions = new ArrayList<>();
    private MatchInterface mMatchInterface;

    private FragmentManager mFm;

    public MatchGamePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    public void updateData(ArrayList<MatchGameTemplate.QuestionsPart> data) {
        // Null or empty input is ignored, so the previous questions stay and the pager cannot be
        // cleared through this method.
        if (data == null || data.size() <= 0) {
            return;
        }
        questions.clear();
        questions.addAll(data);
    }

    @Override
    public Fragment getItem(int position) {
        // Reuses the fragment this pager already added at this position, so data and listener are
        // applied again to a restored instance.
        MatchGameItemFragment f = MatchGameItemFragment.findOrCreateFragment(mFm, R.id.match_game_vp, position);
        if (questions != null && questions.size() > 0) {
            f.setData(questions.get(position));
        }
        if (mMatchInterface != null) {
            f.setInterface(mMatchInterface);
        }
        return f;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    public void setInterface(MatchInterface mMatchInterface) {
        this.mMatchInterface = mMatchInterface;
    }
}
