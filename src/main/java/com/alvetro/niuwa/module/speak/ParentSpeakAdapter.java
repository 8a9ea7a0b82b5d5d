/*
 * Pages ViewPager flash cards from a list of FlashCardModel, with one ParentSpeakItemFragment per
 * position. getItem finds or creates the fragment, copies the card's fields and the adapter-wide
 * flags into it, and records it in the public fragments map. instantiateItem, destroyItem,
 * updateData and setFragments keep that map in step with what the pager holds, and getItemPosition
 * makes each notifyDataSetChanged rebuild every page.
 */
package com.alvetro.niuwa.module.speak;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParentSpeakAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = ParentSpeakAdapter.class.getSimpleName();
    private FragmentManager mFm;

    public ParentSpeakAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    private int mBgColorId;

    /**
     * Maps a page position to the fragment last made for it; other classes can read it directly.
     */
    public HashMap<Integer, ParentSpeakItemFragment> fragments = new HashMap<Integer, ParentSpeakItemFragment>();

    private ArrayList<FlashCardModel> mData = new ArrayList<FlashCardModel>();

    /**
     * The incoming list is copied, so later changes to the caller's list do not reach the pager;
     * the map is cleared before the refresh so stale fragments are not kept.
     */
    public void updateData(ArrayList<FlashCardModel> data) {
        mData.clear();
        mData = new ArrayList<FlashCardModel>(data);
        fragments.clear();
        this.notifyDataSetChanged();
    }

    public FlashCardModel getDataModel(int index) {
        // Returns null for an empty list or an index at or past the end, e.g. index 5 with 5
        // cards.
        if( (mData != null) && (mData.size() > 0 ) && (index < mData.size()) ) {
            return mData.get(index);
        }

        return null;
    }

    private boolean isFlashCard = true;

    @Override
    public Fragment getItem(int position) {
        String pic = mData.get(position).pic;
        String word = mData.get(position).word;
        String cword = mData.get(position).cword;
        String color = mData.get(position).clr;
        String id = mData.get(position)._id;
        // The fragment is looked up by a tag built from the flash_card_vp id and the position, so
        // an existing instance is reused and given the fresh card data.
        ParentSpeakItemFragment f = ParentSpeakItemFragment.findOrCreateFragment(mFm, R.id.flash_card_vp, position);
        if(f != null) {
            f.setSententceId(id);
            f.setPicUrl(pic);
            f.setWord(word);
            f.setCWord(cword);
            f.setColor(color);
            f.setBgColor(mBgColorId);
            f.setFlashCard(isFlashCard);
            f.setNeedBottomBarPlaceHolder(isNeedBottomBarPlaceHolder);
        }
        fragments.put(position, f);
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (fragments.get(position) != item) {
            // A page the pager restored never went through getItem and has no card, so it is
            // replaced by one that getItem makes.
            destroyItem(container, position, item);
            item = super.instantiateItem(container, position);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry keeps instantiateItem's comparison from matching a destroyed
        // fragment.
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    /**
     * Old fragments are detached before the map is replaced, and the refresh then rebuilds the
     * pages from the new map.
     */
    public void setFragments(HashMap<Integer, ParentSpeakItemFragment> fs) {
        if(fragments != null) {
            FragmentTransaction t = mFm.beginTransaction();
            // The loop walks the current map, and only fragments that are already added are passed
            // to the transaction.
            Set<Map.Entry<Integer, ParentSpeakItemFragment>> entrys = fragments.entrySet();
            ParentSpeakItemFragment f = null;
            for(Map.Entry<Integer, ParentSpeakItemFragment> e : entrys) {
                f = e.getValue();
                if(f != null && f.isAdded()) {
                    t.remove(f);
                }
            }
            t.commitAllowingStateLoss();
            // Runs the removals at once, so they are done before notifyDataSetChanged rebuilds the
            // pages.
            mFm.executePendingTransactions();
        }

        fragments = fs;
        notifyDataSetChanged();
    }

    // every page is treated as changed, so all pages are recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    public int getBgColorId() {
        return mBgColorId;
    }

    public void setBgColorId(int id) {
        mBgColorId = id;
    }

    public boolean isFlashCard() {
        return isFlashCard;
    }

    public void setFlashCard(boolean flashCard) {
        isFlashCard = flashCard;
    }

    private boolean isNeedBottomBarPlaceHolder;

    public void setNeedBottomBarPlaceHolder(boolean isNeedBottomBarPlaceHolder) {
        this.isNeedBottomBarPlaceHolder = isNeedBottomBarPlaceHolder;
    }
}
