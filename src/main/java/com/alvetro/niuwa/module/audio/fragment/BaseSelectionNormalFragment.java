/*
 * Follows the same flow as BaseSelectionFragment, but with its own adapter type and a scroll
 * target offset from the playing item. When the fragment is shown, onHiddenChanged starts
 * NormalSelectionIndexTask, which gets the index from getCurrentRadioIndex and marks it in
 * mAdapter. Unless the index is -1, the task scrolls mListView to the row OFFSET_ITEM_FROM_TOP
 * positions above it, so the selected item sits below other rows. Subclasses must set mListView
 * and mAdapter for the result to be applied.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.widget.ListView;

import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.logic.image.AsyncTask;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;

import java.lang.ref.WeakReference;

/**
 * 选中时滚动列表，使选中项上方保留3个条目
 */
public class BaseSelectionNormalFragment extends BaseFragment {

    public static final String TAG = BaseSelectionNormalFragment.class.getSimpleName();

    public static final int HAS_NO_CURRENT_PLAYING_CHANNEL = -1;
    /**
     * Rows kept above the selected one: index 10 scrolls to position 10 - 3 = 7.
     */
    public static final int OFFSET_ITEM_FROM_TOP = 3;


    protected ListView mListView;
    protected BaseSelectionNormalAdapter mAdapter;


    @Override
    public void onHiddenChanged(boolean hidden) {
        // 用户从其他地方切换过来
        if (!isHidden()) {
            new NormalSelectionIndexTask(this).execute();
        }
    }

    /**
     * Default index; subclasses override it with the playing item's position.
     */
    protected int getCurrentRadioIndex() {
        return 0;
    }

    static class NormalSelectionIndexTask extends AsyncTask<String, Void, Integer> {
        /**
         * Weak so the fragment can be collected while the task is pending.
         */
        private WeakReference<BaseSelectionNormalFragment> fragmentRef;

        public NormalSelectionIndexTask(BaseSelectionNormalFragment listFragment) {
            fragmentRef = new WeakReference<>(listFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef != null && fragmentRef.get() != null) {

            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().mAdapter != null
                    && fragmentRef.get().mListView != null) {
                if (integer != HAS_NO_CURRENT_PLAYING_CHANNEL) {
                    // Posted so the scroll runs after work already queued on the list view.
                    fragmentRef.get().mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            fragmentRef.get().mListView.setSelection(integer - OFFSET_ITEM_FROM_TOP);
                        }
                    });
                }
                // The adapter gets the real index, not the scroll target, and receives it even
                // when it is -1.
                fragmentRef.get().mAdapter.setSelectionPos(integer);
                fragmentRef.get().mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 当前正在播放的radio
            if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getCurrentRadioIndex();
            }
            // If the fragment is gone, 0 is returned.
            return 0;
        }
    }
}
