/*
 * Tracks which items have been tapped and decides the result once exactly resultItemNum items are
 * chosen. onTapItem toggles an item in the chosen list and refuses new items when the list is
 * full. Each add, and each refused add, runs checkResultList. A full list is compared with each
 * resultMapping entry as an unordered set. The first entry with the same members supplies the jump
 * id, and if none matches, "default" is sent to the view's onMatchResult. It also owns a
 * SoundPlayer holding the tapping sound, which releaseSoundRes frees.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TapViewCtrlr {

    private SoundPlayer mSoundPoolWrapper;
    private final int mTabSoundId;

    private TapWidget mTapWidget;

    private ITapView mTapView;

    /**
     * Item ids in tap order. No id appears twice, because onTapItem removes an id that is already
     * present instead of adding it again.
     */
    private ArrayList<String> mChosenAnswers;

    // The number of possible results.
    private int mResultCount;

    // The number of items needed to get a result.
    private int mItemNumPerResult;

    private ArrayList<String> mCorrectAnswers;

    /**
     * Maps a jump id to the item ids that produce it. When the map is null, every full list
     * reports "default".
     */
    private Map<String, ArrayList<String>> mPossibleResultMap;

    public TapViewCtrlr(ITapView tapView, TapWidget tapWidget) {
        mTapWidget = tapWidget;
        mTapView = tapView;
        mChosenAnswers = new ArrayList<String>();
        mResultCount = mTapWidget.resultCount;
        mItemNumPerResult = mTapWidget.resultItemNum;
        mPossibleResultMap = mTapWidget.resultMapping;
        mCorrectAnswers = mTapWidget.correctAnswers;

        mSoundPoolWrapper = new SoundPlayer(mTapView.getCurrentContext());
        mTabSoundId = mSoundPoolWrapper.loadSound(R.raw.tapping);
    }

    /**
     * Example with resultItemNum 2 and [a] already chosen. Tapping b adds it, fills the list,
     * reports a result and returns true. Tapping c then finds the list full, reports the same
     * result again and returns false. Tapping a removes it without any check and returns false.
     */
    public boolean onTapItem(String itemId, int childIndex) {
        boolean success = false;
        if (mChosenAnswers.contains(itemId)) {
            removeItemFromResultList(itemId, childIndex);
        } else {
            int itemSize = mChosenAnswers.size();
            if (itemSize < mItemNumPerResult) {
                addItemToResultList(itemId, childIndex);
                checkResultList();
                success = true;
            } else {
                checkResultList();
            }
        }
        return success;
    }

    /**
     * Containment checked in both directions compares members without regard to order, so a chosen
     * [b, a] matches an entry [a, b]. If two entries match, the map's iteration order decides
     * which one wins. The method returns null when nothing matches.
     */
    private String getMatchedResultJumpId() {
        Set<Map.Entry<String, ArrayList<String>>> entrySet = mPossibleResultMap.entrySet();
        if (entrySet != null) {
            Iterator<Map.Entry<String, ArrayList<String>>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                ArrayList<String> val = entry.getValue();
                if (val != null && mChosenAnswers != null
                        && val.containsAll(mChosenAnswers)
                        && mChosenAnswers.containsAll(val)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private void addItemToResultList(String itemId, int childIndex) {
        mChosenAnswers.add(itemId);
    }

    private void removeItemFromResultList(String itemId, int childIndex) {
        mChosenAnswers.remove(itemId);
    }

    /**
     * Acts only when the list size exactly equals mItemNumPerResult. If that value is 0, a refused
     * tap reports a result at once with an empty list.
     */
    private void checkResultList() {
        int size = mChosenAnswers.size();
        if (mItemNumPerResult == size) {
            // If there is no any possible result.
            if (mPossibleResultMap == null) {
                if (mTapView != null) {
                    mTapView.onMatchResult("default");
                }
            } else {
                String jumpId = getMatchedResultJumpId();
                // If nothing matches, jump to the default result.
                if (mTapView != null) {
                    // A null or empty jump id from the lookup falls back to "default".
                    mTapView.onMatchResult(TextUtils.isEmpty(jumpId)? "default": jumpId);
                }

            }
        }
    }

    public void releaseSoundRes() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.release();
        }
    }

    public void playTabMusic() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.playSound(mTabSoundId);
        }
    }
}
