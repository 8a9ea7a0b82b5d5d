/*
 * Base for list fragments that highlight and scroll to the playing item when the fragment becomes
 * visible again. onHiddenChanged starts a SelectionIndexTask, which gets a position from the
 * subclass's getCurrentRadioIndex in doInBackground. onPostExecute then scrolls mListView to that
 * position and passes it to mAdapter as the selection. Subclasses must set mListView and mAdapter,
 * otherwise the result is dropped.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.widget.ListView;

import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.logic.image.AsyncTask;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;

import java.lang.ref.WeakReference;

/**
 * 负责更新选中pos, 以及滚动到选中位置
 */
public class BaseSelectionFragment extends BaseFragment {

    /**
     * Index meaning no playing item; the task then leaves the scroll alone but still passes it on
     * as the selection.
     */
    public static final int HAS_NO_CURRENT_PLAYING_CHANNEL = -1;


    protected ListView mListView;
    protected BaseSelectionAdapter mAdapter;


    @Override
    public void onHiddenChanged(boolean hidden) {
        // 用户从其他地方切换过来
        if (!isHidden()) {
            new SelectionIndexTask(this).execute();
        }
    }

    /**
     * Default position; subclasses override it to look up the playing item.
     */
    protected int getCurrentRadioIndex() {
        return 0;
    }

    static class SelectionIndexTask extends AsyncTask<String, Void, Integer> {
        /**
         * Weak so a pending task does not keep a closed fragment in memory; every step checks it
         * again.
         */
        private WeakReference<BaseSelectionFragment> fragmentRef;

        public SelectionIndexTask(BaseSelectionFragment listFragment) {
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
                    // Posted so setSelection runs after work already queued on the list view.
                    fragmentRef.get().mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef != null && fragmentRef.get() != null) {
                                fragmentRef.get().mListView.setSelection(integer);
                            }
                        }
                    });
                }
                // The selection is set even when the index is -1.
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
            // If the fragment has already been collected, the task falls back to position 0.
            return 0;
        }
    }
}
