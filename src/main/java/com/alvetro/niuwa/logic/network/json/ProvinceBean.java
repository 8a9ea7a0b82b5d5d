/*
 * Picker item holding only a name; the picker shows getPickerViewText, which returns that name
 * unchanged.
 */
package com.alvetro.niuwa.logic.network.json;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A province of the address picker, shown by its name.
 */
public class ProvinceBean implements IPickerViewData {

    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
