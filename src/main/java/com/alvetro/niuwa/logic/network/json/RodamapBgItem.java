/*
 * List item for a multi-type adapter that carries one int bg and always reports item type 0.
 */
package com.alvetro.niuwa.logic.network.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class RodamapBgItem implements MultiItemEntity, Serializable {

    /**
     * Value returned by getItemType for every instance.
     */
    public static final int item = 0;

    public int bg;
    public RodamapBgItem(int bg) {
        this.bg = bg;
    }

    @Override
    public int getItemType() {
        return item;
    }
}
