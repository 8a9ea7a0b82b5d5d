package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alvetro.niuwa.R;

import org.jetbrains.annotations.Nullable;

/**
 * One group per entry in ANGRY_MODE_TABS, each holding a single child that is the inflated tab
 * layout.
 */
public class AngryModeListAdapter extends BaseExpandableListAdapter {

    // The layout inflator
    private final LayoutInflater mLayoutInflater;

    // A helper to configure the resulting views
    private final AngryModeHelper mHelper;

    /**
     * Constructs a new angry mode list adapter.
     *
     * @param layoutInflater The shared layout inflater.
     * @param helper         The helper that configures the tab views.
     */
    public AngryModeListAdapter(LayoutInflater layoutInflater, AngryModeHelper helper) {
        this.mLayoutInflater = layoutInflater;
        this.mHelper = helper;
    }

    /**
     * Gets the number of groups.
     *
     * @return The number of groups.
     */
    @Override
    public int getGroupCount() {
        // The group count follows the static tab array, so adding a tab there adds a group here.
        return AngryModeHelper.ANGRY_MODE_TABS.length;
    }

    /**
     * Gets the number of children.
     * There is just one child per group.
     *
     * @param i The group.
     * @return The number of children.
     */
    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    /**
     * Gets the group at a particular position. Not used.
     *
     * @param i The position.
     * @return {@code null}
     */
    @Nullable
    @Override
    public Object getGroup(int i) {
        // Views are built straight from ANGRY_MODE_TABS, so no group object is needed.
        return null;
    }

    /**
     * Gets the child at a particular position. Not used.
     *
     * @param c The group position.
     * @param i The child position.
     * @return {@code null}
     */
    @Nullable
    @Override
    public Object getChild(int c, int i) {
        return null;
    }

    /**
     * Gets the group ID for a group at a particular position.
     *
     * @param i The position.
     * @return The ID.
     */
    @Override
    public long getGroupId(int i) {
        // IDs are positions. The tab array is fixed, which is what makes hasStableIds true here.
        return i;
    }

    /**
     * Gets the ID of the child.
     *
     * @param c The group position.
     * @param i The child position.
     * @return The ID.
     */
    @Override
    public long getChildId(int c, int i) {
        // Each group has exactly one child, so this is always 0.
        return i;
    }

    /**
     * Gets whether each group has a unique, stable ID. The result is {@code true}.
     *
     * @return true
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Gets the group view.
     * This reuses or inflates a generic layout for the group title.
     *
     * @param g Group position.
     * @param b Whether the group is expanded.
     * @param v The recycled view, if any.
     * @param p The parent.
     * @return The view for the title.
     */
    @Nullable
    @Override
    public View getGroupView(int g, boolean b, View v, ViewGroup p) {
        Context context = p.getContext();
        // No view is produced when the parent has no context.
        if (context == null) return null;
        TextView title;
        // A recycled view is reused only if its tag equals "angry_mode_title"; otherwise a new
        // title is inflated.
        if (v != null && v.getTag() != null && v.getTag().equals("angry_mode_title")) {
            title = (TextView) v;
        } else {
            title = (TextView) mLayoutInflater.inflate(R.layout.angry_mode_section_title, p, false);
            assert title != null;
        }
        title.setText(AngryModeHelper.ANGRY_MODE_TABS[g].getTitle());
        return title;
    }

    /**
     * Gets the child view.
     *
     * @param g Group position.
     * @param c Child position.
     * @param b Whether the group is expanded.
     * @param v The recycled view, if any.
     * @param p The parent.
     * @return The inflated view for the group child.
     */
    @Nullable
    @Override
    public View getChildView(int g, int c, boolean b, View v, ViewGroup p) {
        Context context = p.getContext();
        if (context == null) return null;
        int resourceId = AngryModeHelper.ANGRY_MODE_TABS[g].getResourceId();
        // Child views are never recycled. Each call inflates a new layout and fills it from the
        // current dictionary.
        View layout = mLayoutInflater.inflate(resourceId, p, false);
        mHelper.configureAngryModeTab(layout);
        return layout;
    }

    /**
     * Returns whether the child view is selectable. The result is {@code false}.
     *
     * @param p The group position.
     * @param i The child position.
     * @return {@code false}
     */
    @Override
    public boolean isChildSelectable(int p, int i) {
        // Children hold buttons and checkboxes of their own, so the row itself is not selectable.
        return false;
    }
}
