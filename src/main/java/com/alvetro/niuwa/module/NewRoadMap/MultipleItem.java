/*
 * Pairs a view-type constant with a payload so one list can hold rows of different kinds.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a multi-type list: the view type the adapter binds it with, and the data it shows.
 */
public class MultipleItem<T> implements MultiItemEntity {

    private final int mItemType;
    private final T mContent;

    public MultipleItem(int itemType, T content) {
        mItemType = itemType;
        mContent = content;
    }

    /**
     * The adapter picks the row layout from this value and reads the data through getContent.
     */
    @Override
    public int getItemType() {
        return mItemType;
    }

    public T getContent() {
        return mContent;
    }
}
