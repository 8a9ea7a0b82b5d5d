/*
 * Shows a three-column grid of hot-subject cards. Each card has a colour background, an icon and a
 * title. Pages of data are either replaced or appended through updateDataSet. Views are recycled
 * through a holder stored in the view's tag. A tap logs an analytics event and opens the single
 * HotSubjectFragment in the root container, passing the subject's channel, title, icon and colour
 * as arguments.
 */
package com.alvetro.niuwa.module.discovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;
import com.alvetro.niuwa.module.hotsubject.HotSubjectFragment;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyListAdapter extends GridViewWithHeaderBaseAdapter {

    private static final String TAG = DailyListAdapter.class.getSimpleName();

    private ArrayList<Object> mDataSet = new ArrayList<>();
    private LayoutInflater mInflater;
    private FragmentManager mParentFm;

    /**
     * Number of grid columns.
     */
    public static final int RADIO = 3;

    /**
     * Registers the grid click handler once, at construction.
     */
    public DailyListAdapter(Context context, FragmentManager fragmentManager) {
        super(context);
        mParentFm = fragmentManager;
        mInflater = LayoutInflater.from(context);
        setNumColumns(RADIO);
        setRowPadding(DensityUtil.dpToPx(5f));
        setClickListener();
    }

    /**
     * The first page replaces the list with a copy, and later pages are appended. The method does
     * not refresh the grid itself.
     */
    public void updateDataSet(ArrayList<Object> dataSet, boolean isFirstPage) {
        if (isFirstPage) {
            mDataSet = new ArrayList<>(dataSet);
        } else {
            mDataSet.addAll(dataSet);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view, and binds on every call.
        if (convertView == null) {
            convertView = newHotSubjectView(parent);
        }

        bindHotSubjectView(convertView, position);

        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return mDataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View newHotSubjectView(ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.hot_subject_layout, parent, false);
        HotSubjectViewHolder holder = new HotSubjectViewHolder();
        holder.background = (ImageView) rowView.findViewById(R.id.hot_subject_bg);
        holder.icon = (ImageView) rowView.findViewById(R.id.hot_subject_icon);
        holder.description = (TextView) rowView.findViewById(R.id.subjectDesc);
        rowView.setTag(holder);
        return rowView;
    }

    private void bindHotSubjectView(View convertView, int position) {
        Object obj = mDataSet.get(position);
        // Entries that are not hot-subject data are left unbound, so a recycled view keeps its
        // previous content.
        if (!(obj instanceof HotSubjectTemplete.Data)) {
            return;
        }

        HotSubjectTemplete.Data data = (HotSubjectTemplete.Data) obj;
        HotSubjectViewHolder holder = (HotSubjectViewHolder) convertView.getTag();

        // The background changes only when a colour is given; otherwise the previous colour stays.
        if (!TextUtils.isEmpty(data.color)) {
            setImageDrawable(holder.background, data.color);
        }

        // The icon's tag records the URL last shown, so rebinding the same item skips a reload.
        // The tag is updated even when the URL is empty.
        if (holder.icon.getTag() == null || !holder.icon.getTag().equals(data.icon)) {
            if (!TextUtils.isEmpty(data.icon)) {
                ImageLoader.getInstance().displayImage(data.icon, holder.icon, ImageOptionsProvider.getInstance().getOptions());
            }
            holder.icon.setTag(data.icon);
        }

        if (!TextUtils.isEmpty(data.outtitle)) {
            holder.description.setText(data.outtitle);
        }
    }

    private static class HotSubjectViewHolder {
        public ImageView background;
        public ImageView icon;
        public TextView description;
    }

    private void setImageDrawable(ImageView imageView, String color) {
        try {
            // parseColor throws on a malformed colour string. The exception is caught so that
            // binding goes on without a background.
            Drawable colorDrawable = new ColorDrawable(Color.parseColor(color));
            imageView.setImageDrawable(colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListener() {
        setOnGridClickListener(new GridItemClickListener() {
            @Override
            public void onGridItemClicked(View view, int index, long l) {
                // The cast requires the clicked entry to be HotSubjectTemplete.Data.
                Object obj = mDataSet.get(index);
                HotSubjectTemplete.Data data = (HotSubjectTemplete.Data) obj;
                AnalyticsTracker.getInstance().trackEvent("Post List View");

                goToHotSubject(data);
            }
        });
    }

    private void goToHotSubject(HotSubjectTemplete.Data data) {
        // Reuses one fragment instance, found or created through the fragment manager.
        HotSubjectFragment hotSubjectFragment = HotSubjectFragment.findOrCreateFragment(mParentFm);

        Bundle args = new Bundle();
        args.putString("channel", data.channel);
        args.putString("title", data.title);
        args.putString("pic", data.icon);
        args.putString("color", data.color);

        // A fragment that is already added keeps its arguments bundle, which is cleared and
        // refilled in place. If that bundle is null, the new arguments are not passed on.
        if (hotSubjectFragment.isAdded()) {
            Bundle oldBundle = hotSubjectFragment.getArguments();
            if (oldBundle != null) {
                oldBundle.clear();
                oldBundle.putAll(args);
            }
        } else {
            hotSubjectFragment.setArguments(args);
        }

        FragmentTransaction ft = mParentFm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                R.anim.right_slide_in, R.anim.right_slide_out);
        // The first open adds the fragment under its tag and pushes a back-stack entry named with
        // the forum page tag. Later opens only show the existing fragment.
        if (!hotSubjectFragment.isAdded()) {
            ft.add(R.id.root_container, hotSubjectFragment, HotSubjectFragment.FRAGMENT_TAG);
            ft.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
        } else {
            ft.show(hotSubjectFragment);
        }
        // Lets the transaction commit even after the Activity's state is saved, at the cost of the
        // change being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }
}
