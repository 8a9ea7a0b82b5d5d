/*
 * Turns a DragWidget into the on-screen pieces of a drag exercise inside an InterDragView.
 * renderData first resolves the widget's mapping of source ids to target ids into each source
 * item's targetMap, then creates one ImageView per item. Each view is sized and placed from the
 * item's fractional coordinates, tagged with its item and given a local thumbnail. A DragViewCtrlr
 * built on the same widget is installed last. setFolderName should be called before renderData,
 * because the thumbnail path is built from the folder name.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DragItemGenerator {
    private static final String TAG = DragItemGenerator.class.getSimpleName();

    private String mFolderName;
    private DragWidget mDragWidget;

    public DragItemGenerator(DragWidget dragWidget) {
        mDragWidget = dragWidget;
    }

    /**
     * Linear scan that returns the first non-null item whose id equals the argument, or null when
     * none matches. The id must be non-null, since equals is called on it.
     */
    private InteractWidgetItem findItemById(String id) {
        InteractWidgetItem itemWidget = null;
        for (InteractWidgetItem item : mDragWidget.items) {
            if (item == null) {
                continue;
            }
            if(id.equals(item.id)) {
                itemWidget = item;
                break;
            }
        }
        return itemWidget;
    }

    public DragItemGenerator setFolderName(String folderName) {
        mFolderName = folderName;
        return this;
    }

    /**
     * Throws IllegalArgumentException when the widget, its items or its mapping are null. It skips
     * unknown source ids, null target lists, empty target ids and target ids with no item, so a
     * bad mapping entry only loses that link.
     */
    private void findDragItemTargets() {
        if(mDragWidget == null || mDragWidget.items == null || mDragWidget.mapping == null) {
            throw new IllegalArgumentException("Items | mapping is null.");
        }

        for (HashMap.Entry<String, ArrayList<String>> entry : mDragWidget.mapping.entrySet()) {
            String srcId = entry.getKey();
            ArrayList<String> targetIds = entry.getValue();

            InteractWidgetItem srcItem = findItemById(srcId);

            if(srcItem == null || targetIds == null) {
                continue;
            }

            for (String targetId : targetIds) {
                if(TextUtils.isEmpty(targetId)) {
                    continue;
                }

                InteractWidgetItem tarItem = findItemById(targetId);
                if(tarItem != null) {
                    srcItem.targetMap.put(targetId, tarItem);
                }
            }
        }
    }

    /**
     * Targets are resolved before the views are built. Both steps fill in the same item objects
     * that the controller later reads through view tags.
     */
    public void renderData(InterDragView container, Context context, final int parentWidth, final int parentHeight) {
        findDragItemTargets();
        createAndAddView(container, context, parentWidth, parentHeight);
    }

    private void createAndAddView(InterDragView container, Context context, int parentWidth, int parentHeight) {
        boolean needDefaultValue = false;
        // When the widget gives no target capacities, a new map is filled in the loop below with
        // capacity 1 for each non-draggable item.
        if(mDragWidget.targetCapacity == null ||
                mDragWidget.targetCapacity.size() == 0) {
            needDefaultValue = true;
        }

        if(needDefaultValue) {
            mDragWidget.targetCapacity = new HashMap<>();
        }

        //add items and set values
        for (InteractWidgetItem item : mDragWidget.items) {
            ImageView imageView = new ImageView(context);
            // Item sizes and offsets are fractions of the parent. For example, width 0.25 and X
            // 0.1 in an 800 px parent give a 200 px wide view with an 80 px left margin.
            int itemWidth = (int) (item.width * parentWidth);
            int itemHeight = (int) (item.height * parentHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

            float rx = item.X * parentWidth;
            float ry = item.Y * parentHeight;
            imageView.setLeft(0);
            imageView.setTop(0);
            layoutParams.setMargins((int) rx, (int)ry, 0, 0);
            // absPos and size record the view's starting rectangle. DragViewCtrlr compares against
            // them to detect a reset and to hit-test targets.
            item.absPos = new InteractWidgetItem.Point((int)rx,(int) ry);
            item.size = new InteractWidgetItem.Point(itemWidth, itemHeight);
            // The tag carries the item itself. DragViewCtrlr casts the view's tag back to
            // InteractWidgetItem.
            imageView.setTag(item);

            // A fresh view id is generated for each item and kept on the item, so the view can
            // later be found from its item.
            item.attachedViewId = ViewUtils.newViewId();
            imageView.setId(item.attachedViewId);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, layoutParams);

            if(!item.draggable && needDefaultValue) {
                mDragWidget.targetCapacity.put(item.id, 1);
            }
            // Loads the thumbnail from a local file URI built as PATH_PREFIX, then the folder
            // name, then the item's normal thumbnail name.
            ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX  + File.separator + mFolderName + File.separator + item.getItemThumbNormal(), imageView,
                    ImageOptionsProvider.getInstance().getDisplayOptions());
        }
        container.setDragViewCtrlr(new DragViewCtrlr(container, mDragWidget));
    }

}
