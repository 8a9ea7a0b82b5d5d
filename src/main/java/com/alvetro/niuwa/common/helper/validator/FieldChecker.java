package com.alvetro.niuwa.common.helper.validator;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Collects what a form's field watchers report: for each field id, whether its value is valid and
 * the value itself. A subclass reacts to each report in {@link #onFieldResult}.
 */
public abstract class FieldChecker {

    private final SparseBooleanArray mResults = new SparseBooleanArray();
    private final SparseArray<Object> mValues = new SparseArray<>();

    public void setFieldResult(int fieldId, boolean valid, Object value) {
        mResults.put(fieldId, valid);
        mValues.put(fieldId, value);
        onFieldResult(fieldId, valid);
    }

    /**
     * The value last reported for the field, valid or not; null before any report.
     */
    public Object getFieldValue(int fieldId) {
        return mValues.get(fieldId);
    }

    /**
     * False until the field reports a valid value.
     */
    public boolean isFieldValid(int fieldId) {
        return mResults.get(fieldId, false);
    }

    protected abstract void onFieldResult(int fieldId, boolean valid);
}
