/*
 * Binds shelf entries to a RecyclerView and opens a story when one is tapped. updateData replaces
 * or extends the list. onBindViewHolder fills each holder, makes this adapter the click listener
 * of the item root and stores the entry in the root's tag. A click then goes through onClick to
 * onItemClick, which reads that tag back and starts StoryActivity. The activity is held weakly so
 * the adapter does not keep it alive.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, OnItemClickListener{
    private static final String TAG = ShelfAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    private ArrayList<ShelfContent.DataPart> mShelfData = new ArrayList<>();

    private WeakReference<Activity> mActivityRef;

    public ShelfAdapter(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        mLayoutInflater = (LayoutInflater) AppContext.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void updateData (ArrayList<ShelfContent.DataPart> shelfData, boolean refreshNew) {
        if (refreshNew) {
            mShelfData.clear();
            // A refresh copies the incoming list, so later appends do not change the caller's
            // list; in both branches nothing here notifies the RecyclerView.
            mShelfData = new ArrayList<>(shelfData);
        } else {
            mShelfData.addAll(shelfData);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.shelf_item_layout, parent, false);
        ShelfItemHolder holder = new ShelfItemHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShelfItemHolder shelfItemHolder = (ShelfItemHolder) holder;
        ShelfContent.DataPart data = mShelfData.get(position);
        // The tag remembers the original image URL, so rebinding a holder to the same entry skips
        // reloading the thumbnail. It stores data.img rather than the modified URL so the
        // comparison matches on the next bind.
        if (shelfItemHolder.thumb.getTag() == null || !shelfItemHolder.thumb.getTag().equals(data.img)) {
            String url = data.img;
            // Images on that CDN host get a query asking for a 320-wide thumbnail instead of the
            // full image; other URLs load unchanged.
            if (null != url && url.contains("cdn.kidsapp.example")) {
                url = url + "?imageMogr2/thumbnail/320x";
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(url, shelfItemHolder.thumb,
                            ImageOptionsProvider.getInstance().getShelfThumbOptions());
            shelfItemHolder.thumb.setTag(data.img);
        }

        shelfItemHolder.age.setText(data.level);
        shelfItemHolder.cTitle.setText(data.ctitle);
        shelfItemHolder.root.setOnClickListener(this);
        // onItemClick depends on this tag holding the DataPart for the tapped row.
        shelfItemHolder.root.setTag(data);

    }

    @Override
    public int getItemCount() {
        return mShelfData.size();
    }

    @Override
    public void onItemClick(View view) {
        // Does nothing if the view is null or the activity has already been collected.
        if (null != view && null != mActivityRef && null != mActivityRef.get()) {
            ShelfContent.DataPart data = (ShelfContent.DataPart) view.getTag();
            Intent intent = new Intent();
            intent.setClass(mActivityRef.get(), StoryActivity.class);
            SubCourseTicket ticket = new SubCourseTicket();
            // Only the entry's id is passed on, inside a ticket, together with the from-course
            // flag set to false.
            ticket.setResourceId(data._id);
            intent.putExtra("PARAM_COURSE_TICKET", ticket);
            intent.putExtra("PARAM_STORY_FROM_COURSE", false);
            mActivityRef.get().startActivity(intent);
            mActivityRef.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
        }
    }

    @Override
    public void onClick(View view) {
        onItemClick(view);
    }


    public static final String STORY_ID = "story id";
    public static final String STORY_TITLE = "story title";
}
