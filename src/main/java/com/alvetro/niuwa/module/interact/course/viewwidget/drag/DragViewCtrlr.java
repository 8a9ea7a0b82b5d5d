/*
 * Keeps the answer state of a drag exercise and decides its result. mChosenAnswers maps each
 * placed item id to the target id it sits on. mCurTargetCapacity counts how many items occupy each
 * target; a missing key means the target is empty. When the number of placed items equals
 * resultItemNum, checkResultList finds a matching jump id in resultMapping and passes it to
 * IDragView.onMatchResult, falling back to "default". The geometry helpers compare a view's
 * current rectangle with the rectangles recorded on items. A MediaPlayer plays a sound while an
 * item is dragged and a SoundPlayer plays the right and wrong effects. releaseMeidaPlayer frees
 * both.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.logic.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DragViewCtrlr implements MediaPlayer.OnPreparedListener {
    private static final String TAG = DragViewCtrlr.class.getSimpleName();

    private IDragView mDragView;
    private DragWidget mDragWidget;
    /**
     * Number of placed items required before a result is evaluated. It also caps how many distinct
     * items can be placed.
     */
    private int mItemNumPerResult;
    private HashMap<String, String> mChosenAnswers;
    private ArrayList<String> mCorrectAnswers;
    /**
     * Jump id mapped to (source item id mapped to the list of target ids accepted for it).
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> mPossibleResultMap;
    /**
     * Configured maximum number of items per target id. This is the widget's own map, not a copy.
     */
    private HashMap<String, Integer> mTargetCapacity;
    private HashMap<String, Integer> mCurTargetCapacity = new HashMap<>();

    int[] location = new int[2];

    private MediaPlayer mMediaPlayer;
    private AssetFileDescriptor mDuringAd;
    /**
     * False while prepareAsync is pending and set back to true in onPrepared, so a new data source
     * is never set while a preparation is in flight.
     */
    private boolean mHasStart = true;

    private SoundPlayer mSoundPoolWrapper;
    /**
     * Key 2 holds the loaded sound id for the right-drop effect and key 3 the one for the
     * wrong-drop effect.
     */
    private Map<Integer, Integer> sourPoolMap = new HashMap();

    /**
     * Sound players are created first. The widget's result count, result mapping, capacities and
     * correct answers are then held by reference.
     */
    public DragViewCtrlr(IDragView dragView, DragWidget widget) {
        mDragView = dragView;
        mDragWidget = widget;

        initMediaPlayer();
        initSoundPool();

        mChosenAnswers = new HashMap<>();

        mItemNumPerResult = mDragWidget.resultItemNum;
        mPossibleResultMap = mDragWidget.resultMapping;
        mTargetCapacity = mDragWidget.targetCapacity;
        mCorrectAnswers = mDragWidget.correctAnswers;
    }

    /**
     * 拖动生效的音效池
     */
    private void initSoundPool() {
        mSoundPoolWrapper = new SoundPlayer(mDragView.getCurrentContext());
        sourPoolMap.put(2, mSoundPoolWrapper.loadSound(R.raw.drag_right));
        sourPoolMap.put(3, mSoundPoolWrapper.loadSound(R.raw.drag_wrong));

    }

    private void initMediaPlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            // The raw resource descriptor stays open until releaseMeidaPlayer closes it. Any
            // exception here is printed and swallowed.
            mDuringAd = AppContext.getContext().getResources().openRawResourceFd(R.raw.theendmusic);
            mMediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores an empty sound name. A new sound starts only if no preparation is pending and
     * nothing is playing. The player is reset, pointed at the path from IDragView, and prepared
     * asynchronously; onPrepared then starts it. Exceptions are printed and swallowed.
     */
    public void startPlayMediaDuringDraging(String sound) {
        if (TextUtils.isEmpty(sound)) {
            return;
        }

        try {
            if (mHasStart) {
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mDragView.getDragDuringMusic(sound));
                    mMediaPlayer.prepareAsync();
                    mHasStart = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The drag sound is stopped before the effect plays, so the two do not overlap.
     */
    public void startPlaySuccessMusic() {

        try {
            if (mSoundPoolWrapper != null) {
                stopMediaplayer();
                mSoundPoolWrapper.playSound(sourPoolMap.get(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception from stop, such as one thrown in a player state that does not allow stopping,
     * is ignored.
     */
    public void stopMediaplayer() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases the sound pool and the media player and closes the descriptor. Neither player can
     * be used after this call.
     */
    public void releaseMeidaPlayer() {

        try {
            if (mSoundPoolWrapper != null) {
                mSoundPoolWrapper.release();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            if (mDuringAd != null) {
                mDuringAd.close();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }


    }

    public void startPlayFailMusic() {

        try {
            if (mSoundPoolWrapper != null) {
                stopMediaplayer();
                mSoundPoolWrapper.playSound(sourPoolMap.get(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports only when exactly mItemNumPerResult items are placed. For example, with a result
     * count of 3, the third placement triggers the report. A null result mapping, or no matching
     * entry, reports "default".
     */
    public void checkResultList() {
        int dragItemNumber = mChosenAnswers.size();

        if (mItemNumPerResult == dragItemNumber) {
            if (mPossibleResultMap == null) {
                mDragView.onMatchResult("default");
            } else {
                String jumpId = getMatchedResultJumpId();
                if(mDragView != null) {
                    mDragView.onMatchResult(TextUtils.isEmpty(jumpId) ? "default" : jumpId);
                }
            }
        }
    }

    /**
     * Uses the target the drag view stored in the item's curTar. The call does nothing when the
     * view has no item or the item has no current target.
     */
    public void onDragItemToDst(View child) {
        InteractWidgetItem item = (InteractWidgetItem) child.getTag();
        if(item == null || item.curTar == null) {
            return;
        }

        onDragItemToDst(item.id, item.curTar.id);
    }

    private void onDragItemToDst(String srcId, String dstId) {
        addItemToResultMap(srcId, dstId);
    }

    public void onResetDragItemPos(View child) {
        InteractWidgetItem item = (InteractWidgetItem) child.getTag();
        if(item == null) {
            return;
        }

        onResetDragItemPos(item.id);
    }

    /**
     * Removes the item's answer and frees one slot on the target it occupied. When the count
     * reaches 0 the key is removed, so ifTargetCapacityFull treats the target as empty again. For
     * example, target T with 2 items drops to 1.
     */
    private void onResetDragItemPos(String srcId) {
        if(TextUtils.isEmpty(srcId)) {
            return;
        }

        String dstId = mChosenAnswers.get(srcId);
        mChosenAnswers.remove(srcId);

        if(!TextUtils.isEmpty(dstId) && mCurTargetCapacity.containsKey(dstId)) {
            int cap = mCurTargetCapacity.get(dstId);
            cap--;
            if(cap <= 0) {
                mCurTargetCapacity.remove(dstId);
            } else {
                mCurTargetCapacity.put(dstId, cap);
            }
        }
    }

    /**
     * A placement is accepted while fewer than mItemNumPerResult items are placed, or for an item
     * that is already placed and is being moved. For example, with a limit of 2, after A→T1 and
     * B→T2 a drop of C is silently ignored, while moving A to T3 frees T1 and occupies T3.
     * Dropping an item again on its current target changes no counts.
     */
    private void addItemToResultMap(String srcId, String dstId) {
        int itemSize = mChosenAnswers.size();

        if (itemSize < mItemNumPerResult || mChosenAnswers.containsKey(srcId)) {
            if (!mChosenAnswers.containsKey(srcId) || !TextUtils.equals(mChosenAnswers.get(srcId), dstId)) {
                onResetDragItemPos(srcId);
                setCurTargetCapacity(dstId);
            }

            mChosenAnswers.put(srcId, dstId);
        }
    }

    /**
     * An empty target is never full. An occupied target without a configured capacity counts as
     * full once it holds one item. Otherwise the target is full when its occupancy reaches the
     * configured capacity.
     */
    public boolean ifTargetCapacityFull(String dstId) {
        boolean isFull = false;

        if(mCurTargetCapacity.containsKey(dstId)) {
            if(!mTargetCapacity.containsKey(dstId)) {
                isFull = true;
            } else {
                int curCap = mCurTargetCapacity.get(dstId);
                int cap = mTargetCapacity.get(dstId);

                isFull = (curCap >= cap);
            }
        }

        return isFull;
    }

    /**
     * Adds one item to the target's occupancy, capped at the configured capacity or 1 when none is
     * set. With a capacity of 2, the counts go 1, 2, 2.
     */
    private void setCurTargetCapacity(String dstId) {
        if (mCurTargetCapacity.containsKey(dstId)) {
            int cap = mCurTargetCapacity.get(dstId);
            int maxCap = (mTargetCapacity != null && mTargetCapacity.containsKey(dstId)) ? mTargetCapacity.get(dstId) : 1;
            if (++cap <= maxCap) {
                mCurTargetCapacity.put(dstId, cap);
            }
        } else {
            mCurTargetCapacity.put(dstId, 1);
        }
    }

    /**
     * For each candidate jump id, counts the chosen answers whose source id is listed and whose
     * target id is among that source's accepted targets. The first candidate whose count equals
     * mItemNumPerResult wins, and HashMap order decides which one that is when several match. For
     * example, with a result count of 2, candidate {A:[T1], B:[T2,T3]} and chosen answers {A:T1,
     * B:T3} give a count of 2, which is a match. The method returns null when no candidate
     * matches.
     */
    private String getMatchedResultJumpId() {
        String jumpId = null;
        Set<Map.Entry<String, HashMap<String, ArrayList<String>>>> entrySet = mPossibleResultMap.entrySet();
        if (entrySet != null) {
            for (Map.Entry<String, HashMap<String, ArrayList<String>>> entry : entrySet) {
                String jumpIdVal = entry.getKey();
                HashMap<String, ArrayList<String>> entryValue = entry.getValue();
                Set<Map.Entry<String, ArrayList<String>>> entryEntrySet = entryValue.entrySet();

                //match num
                int matchNum = 0;
                for (Map.Entry<String, ArrayList<String>> entryEntry : entryEntrySet) {
                    //compare correct value only
                    for (Map.Entry<String,String> chosenEntry: mChosenAnswers.entrySet()) {
                        String chosenKey = chosenEntry.getKey();
                        String chosenValue = chosenEntry.getValue();

                        String entryEntryKey = entryEntry.getKey();
                        ArrayList<String> entryEntryValue = entryEntry.getValue();

                        if(entryEntryKey.equals(chosenKey) && entryEntryValue.contains(chosenValue)) {
                            matchNum++;
                        }
                    }
                }

                if(matchNum == mItemNumPerResult) {
                    jumpId = jumpIdVal;
                    break;
                }
            }
        }
        return jumpId;
    }

    /**
     * Builds the view's current rectangle from its layout position and size. A null view gives an
     * empty Rect.
     */
    public Rect getSrcRect(View child) {
        Rect srcRect;
        if(child == null) {
            srcRect = new Rect();
        } else {
            int left = child.getLeft();
            int top = child.getTop();
            int srcObjWidth = child.getWidth();  // 获得被拖动的view的宽度
            int srcObjHeight = child.getHeight();// 获得被拖动的view的高度

            srcRect = new Rect(left, top, left + srcObjWidth, top + srcObjHeight);
        }

        return srcRect;
    }

    /**
     * True only when the current rectangle exactly equals the starting rectangle recorded at
     * render time. The item tag must be present.
     */
    public boolean isItemResetToOriginalPosition(View child) {
        Rect srcCurRect = getSrcRect(child);

        InteractWidgetItem item = (InteractWidgetItem) child.getTag();
        Rect originalRect = new Rect(item.absPos.x, item.absPos.y,
                item.absPos.x + item.size.x, item.absPos.y + item.size.y);

        return srcCurRect.equals(originalRect);
    }

    /**
     * True when the view's rectangle overlaps any of its item's targets. Rect.intersect shrinks
     * the receiver to the overlap when it returns true, which does no harm here because the method
     * returns at once.
     */
    public boolean isItemSlideToDstPosition(View child) {
        Rect srcRect = getSrcRect(child);

        InteractWidgetItem item = (InteractWidgetItem) child.getTag();
        if(item != null) {
            Set<Map.Entry<String, InteractWidgetItem>> entries = item.targetMap.entrySet();
            for (Map.Entry entry :entries) {
                String key = (String) entry.getKey();
                InteractWidgetItem dstTargetItem = (InteractWidgetItem) entry.getValue();

                Rect dstRect = new Rect(dstTargetItem.absPos.x, dstTargetItem.absPos.y,
                        dstTargetItem.absPos.x + dstTargetItem.size.x, dstTargetItem.absPos.y + dstTargetItem.size.y);

                if(srcRect.equals(dstRect) || srcRect.intersect(dstRect)
                        || dstRect.intersect(srcRect)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The dragged view is reduced to a 2×2 probe around its center, so a target is chosen only
     * when the center is over it. For example, a view at (100,200) sized 60×40 probes
     * (129,219)-(131,221). Only draggable items get a target. Rebuilding the probe on each pass
     * keeps the same center, and the first hit in HashMap order is returned, or null if there is
     * none.
     */
    public InteractWidgetItem getTargetItem(View child) {
        Rect srcRect = getSrcRect(child);
        InteractWidgetItem item = (InteractWidgetItem) child.getTag();
        if(item != null) {
            Set<Map.Entry<String, InteractWidgetItem>> entries = item.targetMap.entrySet();
            for (Map.Entry<String, InteractWidgetItem> entry : entries) {
                String key = entry.getKey();
                InteractWidgetItem dstTargetItem = entry.getValue();

                Rect dstRect = new Rect(dstTargetItem.absPos.x, dstTargetItem.absPos.y,
                        dstTargetItem.absPos.x + dstTargetItem.size.x, dstTargetItem.absPos.y + dstTargetItem.size.y);

                int x = srcRect.centerX();
                int y = srcRect.centerY();
                srcRect = new Rect(x-1, y-1, x+1, y+1);

                if(dstRect.intersect(srcRect) && item.draggable) {
                    return dstTargetItem;
                }
            }
        }

        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mHasStart = true;
    }
}
