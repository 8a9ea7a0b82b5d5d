/*
 * Supplies InterTapView with one ImageView per InteractWidgetItem in the widget's items list,
 * along with RelativeLayout params that place it. Each item's X, Y, width and height are
 * multiplied by the given width and height. getView tags each view with its item under R.id.item
 * and with the item's id as the default tag. InterTapView reads these tags for image loading and
 * tap routing.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;

import java.util.ArrayList;

public class TapViewAdapter implements ITapViewAdapter {

    /**
     * Taken directly from the widget's items field. A null list makes getCount throw.
     */
    private ArrayList<InteractWidgetItem> mData;

    private String mFolderName;

    public TapViewAdapter(InteractWidget data, Context con) {
        mData = data.items;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        InteractWidgetItem item = mData.get(position);
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to the parent, because renderView adds the view itself with
        // params from getLayoutParams.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.item_matchgame, parent, false);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both tags are required. InterTapView reads the item for thumbnail names and the default
        // tag for the id passed to the controller.
        imageView.setTag(R.id.item, item);
        imageView.setTag(item.id);

        return imageView;
    }

    public int getColor(int position) {
        return 0;
    }

    /**
     * The int casts truncate toward zero. Example: X 0.1, Y 0.5, width 0.2, height 0.25 with wid
     * 1000 and hgt 600 gives a 200 by 150 view with a left margin of 100 and a top margin of 300.
     */
    public RelativeLayout.LayoutParams getLayoutParams(int index, int wid, int hgt) {
        InteractWidgetItem item = mData.get(index);
        int x = (int) ((item.X) * wid);
        int y = (int) ((item.Y) * hgt);
        int width = (int) ((item.width) * wid);
        int height = (int) ((item.height) * hgt);
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(width, height);
        fl.setMargins(x, y, 0, 0);
        return fl;
    }

}
