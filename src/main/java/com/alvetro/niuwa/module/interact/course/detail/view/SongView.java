/*
 * A compound view that inflates view_song into itself and exposes its one text view for the song
 * title.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * One song title. Callers set the text directly through the public field.
 */
public class SongView extends RelativeLayout {
    private View mRootView;
    public TextView mSongText;

    public SongView(Context context) {
        // Every constructor leads to the three-argument one, which inflates the layout exactly
        // once.
        this(context, null);
    }

    public SongView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_song, this);
        // Found on the returned root, which is this view, because inflate attached the layout to
        // it.
        mSongText = (TextView) mRootView.findViewById(R.id.song_text);
    }
}
