/*
 * Stand-in for Bigkoo Android-PickerView's IPickerViewData: an option that gives the picker its
 * own text. Options of other types show their toString().
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
