/*
 * Contract for supplying tap items by position: their count, data object, id and a view under a
 * parent.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ITapViewAdapter {
    public int getCount();

    public Object getItem(int position);

    public long getItemId(int position);

    public View getView(int position, ViewGroup parent);
}
