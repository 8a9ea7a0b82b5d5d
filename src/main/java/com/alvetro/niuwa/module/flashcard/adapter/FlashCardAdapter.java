/*
 * Feeds a ViewPager one FlashCardFragment per FlashCardModel, filling each page with the model's
 * picture, word, cword and colour plus adapter-wide display settings. Because getItemPosition
 * always answers POSITION_NONE, each notifyDataSetChanged from updateData or setFragments makes
 * the pager rebuild every page through getItem. The public fragments map tracks pages by position:
 * getItem adds to it, destroyItem removes from it and updateData clears it.
 */
package com.alvetro.niuwa.module.flashcard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FlashCardAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = FlashCardAdapter.class.getSimpleName();
    private FragmentManager mFm;
    /**
     * May hold null for a position, since getItem stores whatever findOrCreateFragment returns.
     */
    public HashMap<Integer, FlashCardFragment> fragments = new HashMap<Integer, FlashCardFragment>();
    private ArrayList<FlashCardModel> mData = new ArrayList<FlashCardModel>();
    private boolean isFlashCard = true;

    public FlashCardAdapter(FragmentManager fm) {
        super(fm);
        this.mFm = fm;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Works on a copy, so the caller's later edits to data do not reach the pages.
     */
    public void updateData(ArrayList<FlashCardModel> data) {
        mData.clear();
        mData = new ArrayList<FlashCardModel>(data);
        fragments.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than throwing when the list is empty or pos is at or past the end, e.g.
     * pos 3 with three items.
     */
    public FlashCardModel getDataModel(int pos) {
        return mData != null && mData.size() > 0 && pos < mData.size() ? mData.get(pos) : null;
    }

    private int mBgColorId;
    private boolean isNeedBottomBarPlaceHolder;

    @Override
    public Fragment getItem(int position) {
        String pic = mData.get(position).pic;
        String word = mData.get(position).word;
        String cword = mData.get(position).cword;
        String color = mData.get(position).clr;

        // Whatever fragment comes back is refilled with the current model and the adapter's
        // settings on every call.
        FlashCardFragment fragment = FlashCardFragment.findOrCreateFragment(mFm, R.id.flash_card_vp, position);
        if (fragment != null) {
            fragment.setPicUrl(pic);
            fragment.setWord(word);
            fragment.setCWord(cword);
            fragment.setColor(color);
            fragment.setBgColor(mBgColorId);
            fragment.setFlashCard(isFlashCard);
            fragment.setNeedBottomBarPlaceHolder(isNeedBottomBarPlaceHolder);
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Runs after the superclass tears the page down, so the map holds only pages the pager
        // still keeps.
        fragments.remove(position);
    }

    public void setFragments(HashMap<Integer, FlashCardFragment> fragments) {
        if(this.fragments != null) {
            // Old pages that are still added are removed in one transaction, and
            // executePendingTransactions runs it at once so they are gone before the new map is
            // installed and the pager rebuilds.
            FragmentTransaction ft = mFm.beginTransaction();
            Set<Map.Entry<Integer, FlashCardFragment>> entries = this.fragments.entrySet();
            for(Map.Entry<Integer, FlashCardFragment> entry : entries) {
                FlashCardFragment fragment = entry.getValue();
                if(fragment != null && fragment.isAdded()) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
            mFm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed is what lets new data and settings reach positions that
        // already have pages.
        return POSITION_NONE;
    }

    public int getBgColorId() {
        return mBgColorId;
    }

    /**
     * Read only in getItem, so pages already built keep the old colour until they are rebuilt.
     */
    public void setBgColorId(int mBgColorId) {
        this.mBgColorId = mBgColorId;
    }

    public boolean isFlashCard() {
        return isFlashCard;
    }

    public void setFlashCard(boolean flashCard) {
        isFlashCard = flashCard;
    }

    public void setNeedBottomBarPlaceHolder(boolean needBottomBarPlaceHolder) {
        isNeedBottomBarPlaceHolder = needBottomBarPlaceHolder;
    }
}
