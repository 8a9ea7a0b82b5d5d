/*
 * Supplies a ListView with a blank, non-selectable header row as the refreshable view, and passes
 * the adapter and the click and scroll listeners straight to it.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that refreshes when it is pulled down from its first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Gives the list the platform's standard list id.
        listView.setId(android.R.id.list);
        // The list's first row is an empty header, so item clicks arrive with the row's position
        // plus one, which is what the screens' listeners take off.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        // mRefreshableView is the list made in createRefreshableView and set during the base
        // constructor, so it is present by the time this runs.
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    /**
     * Whether the refreshing indicator is showing; the list loads no more rows meanwhile.
     */
    public boolean isFooterShown() {
        // Same flag as isRefreshing: true from setRefreshing until onRefreshComplete.
        return isRefreshing();
    }
}
