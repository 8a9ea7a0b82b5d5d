/*
 * Shows one flash card: an optional image, a word, an optional second word and an optional
 * background colour. The adapter sets these fields through setters before the view exists;
 * onCreateView reads them once, so later setter calls do not change a view that is already built.
 * The show and hide methods for the mask and the word container act on views that exist only after
 * onCreateView has run.
 */
package com.alvetro.niuwa.module.speak;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public class ParentSpeakItemFragment extends Fragment{
    private View wordContainer;

    /**
     * For viewId 7 and index 3 this gives "android:switcher:7:3".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Returns the fragment already registered under the tag for this view id and position, or a
     * new empty one if there is none.
     */
    public static ParentSpeakItemFragment findOrCreateFragment(FragmentManager fm, int viewId, int position) {
        ParentSpeakItemFragment f = (ParentSpeakItemFragment)fm.findFragmentByTag(makeFragmentName(viewId, position));
        if (f == null) {
            f = new ParentSpeakItemFragment();
        }
        return f;
    }

    private String mPicUrl;

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    private String mWord;
    private String mCWord;

    public void setWord(String word) {
        this.mWord = word;
    }

    public void setCWord(String cword) {
        this.mCWord = cword;
    }

    private String mColor;

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    private View mRootView;
    private ImageView mFlashCardIv;
    private View mMask;
    private TextView mWordTv;
    private TextView mCWordTxt;
    private RelativeLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent.
        mRootView = inflater.inflate(R.layout.fragment_parent_speak_item, null);
        mMask = mRootView.findViewById(R.id.mask);
        mContainer = (RelativeLayout)mRootView.findViewById(R.id.container);

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // plain word.
        if(!TextUtils.isEmpty(mColor)) {
            mContainer.setBackgroundColor(Color.parseColor(mColor));
        }

        // bottom margin of the center container: 5% of the screen height
        View center_container = mRootView.findViewById(R.id.center_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)center_container.getLayoutParams();
        // For a screen 1920 pixels high the bottom margin is (int)(1920 * 0.05) = 96 pixels.
        int bottom = (int)(SystemUtils.getRealScreenHeight() * 0.05);
        lp.setMargins(0, 0, 0, bottom);

        mFlashCardIv = (ImageView) mRootView.findViewById(R.id.flashcard_iv);
        // With no picture URL the image view is removed from the layout, not just hidden;
        // otherwise Glide loads it centre-cropped.
        if(TextUtils.isEmpty(mPicUrl)) {
            mFlashCardIv.setVisibility(View.GONE);
        } else {
            mFlashCardIv.setVisibility(View.VISIBLE);
            Glide.with(this).load(mPicUrl).centerCrop().into(mFlashCardIv);
        }

        mWordTv = (TextView)mRootView.findViewById(R.id.word);
        mWordTv.setText(mWord);

        mCWordTxt = (TextView)mRootView.findViewById(R.id.cword);
        if(!TextUtils.isEmpty(mCWord)) {
            mCWordTxt.setVisibility(View.VISIBLE);
            mCWordTxt.setText(mCWord);
        } else {
            mCWordTxt.setVisibility(View.GONE);
        }

        wordContainer = mRootView.findViewById(R.id.word_container);
        // A card with its own colour gets the white rounded background; one without gets the
        // speech bubble background.
        wordContainer.setBackgroundResource(!TextUtils.isEmpty(mColor) ? R.drawable.white_bg_round_20 : R.drawable.speak_bubble_bg_20);
        return mRootView;
    }

    private void loadFlashCardImage() {
    }

    private int mBgColorID;
    @Override
    public void onPause() {
        super.onPause();
    }

    public void enablePlayFlashCard() {
    }

    public void disablePlayFlashCard() {
    }

    public int getBgColor() {
        return mBgColorID;
    }

    public void setBgColor(int bgColor) {
        this.mBgColorID = bgColor;
    }

    public void setNeedBottomBarPlaceHolder(boolean isNeedBottomBarPlaceHolder) {
    }

    public void showOrHideMask(int visibility) {
        if( mMask != null ) {
            // Any value other than VISIBLE, INVISIBLE included, becomes GONE, and before
            // onCreateView runs the call does nothing.
            int v = (visibility == View.VISIBLE) ? View.VISIBLE : View.GONE;
            mMask.setVisibility(v);
        }
    }

    public void setFlashCard(boolean isFlashCard) {
    }

    public void hideTitleContainer() {
    }


    public void showTitleContainer() {
    }

    public void hideWordContainer() {
        // INVISIBLE keeps the container's space in the layout, so the card does not shift; this
        // needs onCreateView to have run first.
        wordContainer.setVisibility(View.INVISIBLE);
    }

    public void showWordContainer() {
        wordContainer.setVisibility(View.VISIBLE);
    }

    private String sentenceId;

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSententceId(String sententceId) {
        this.sentenceId = sententceId;
    }
}
