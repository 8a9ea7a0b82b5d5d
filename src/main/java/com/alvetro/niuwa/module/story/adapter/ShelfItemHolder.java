/*
 * Holds the four views of one shelf item, looked up once when the holder is made, and forwards a
 * click on a view to the OnItemClickListener it was given. The listener is held through a weak
 * reference, so once it has been collected a click is ignored.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;

import java.lang.ref.WeakReference;

public class ShelfItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView thumb;
    public TextView age;
    public TextView cTitle;
    public View root;

    private WeakReference<OnItemClickListener> mListenerRef;

    public ShelfItemHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        root = itemView.findViewById(R.id.item_root);
        thumb = (ImageView) itemView.findViewById(R.id.book_thumb);
        age = (TextView) itemView.findViewById(R.id.age);
        cTitle = (TextView) itemView.findViewById(R.id.c_title);
        mListenerRef = new WeakReference<OnItemClickListener>(listener);
    }

    @Override
    public void onClick(View view) {
        if (null != mListenerRef && null != mListenerRef.get()) {
            mListenerRef.get().onItemClick(view);
        }
    }
}
