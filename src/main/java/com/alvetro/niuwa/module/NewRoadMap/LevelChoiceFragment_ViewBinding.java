/*
 * Built with the fragment and its root view, the binding sets mRecyclerView and routes clicks on
 * the back view to onBack. unbind undoes both and may run only once, since a second call throws.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

/**
 * Binds LevelChoiceFragment's list and back button, as ButterKnife's generated bindings do.
 */
public class LevelChoiceFragment_ViewBinding implements Unbinder {
    private LevelChoiceFragment target;

    private View viewBack;

    @UiThread
    public LevelChoiceFragment_ViewBinding(final LevelChoiceFragment target, View source) {
        this.target = target;

        // Both lookups throw when the id is missing from source, naming the field or method in the
        // message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
        viewBack = view;
        // DebouncingOnClickListener drops clicks that follow too quickly before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LevelChoiceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the views, so the check above catches any second unbind.
        this.target = null;

        target.mRecyclerView = null;

        // Removing the listener drops its reference to the fragment held through the click
        // handler.
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
