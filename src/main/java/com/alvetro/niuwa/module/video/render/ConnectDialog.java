/*
 * Shows a full-screen dialog listing render devices and hands the one the user taps to an
 * IRenderChooserAction callback. The constructor copies the given devices into an ArrayAdapter,
 * binds it to the list with an empty view and wires up a cancel button. Tapping a row and pressing
 * cancel both close the dialog through cancel(). Each row shows the device's friendly name beside
 * a green-tinted icon.
 */
package com.alvetro.niuwa.module.video.render;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.video.render.listener.IRenderChooserAction;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConnectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private IRenderChooserAction callback;
    private RenderInfoAdapter adapter;

    public ConnectDialog(Context context, IRenderChooserAction callback, Collection<RenderInfo> renders) {
        super(context, R.style.FullScreenDialog);
        this.callback = callback;

        this.setContentView(R.layout.connect);

        // Copies the devices into a new list owned by the adapter, so adapter changes never touch
        // the caller's collection.
        adapter = new RenderInfoAdapter(getContext(), new ArrayList<RenderInfo>());
        for (RenderInfo ri : renders) {
            adapter.add(ri);
        }

        ListView list = (ListView) findViewById(R.id.list);
        // When the adapter has no rows, the list is hidden and the empty view is shown instead.
        list.setEmptyView(findViewById(R.id.empty));
        list.setDivider(new ColorDrawable(AppContext.getContext().getResources()
                .getColor(R.color.row_highlight_color)));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        Button cancel = (Button) findViewById(R.id.cancel);
        // onClick checks this tag, so it must match the string used there.
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if ("cancel".equals(v.getTag())) {
            cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        RenderInfo ri = adapter.getItem(position);
        // The callback runs before the dialog closes. cancel() also fires any cancel listener set
        // on the dialog.
        callback.onRenderSelected(ri);
        cancel();
    }


    private class RenderInfoAdapter extends ArrayAdapter<RenderInfo> {
        public RenderInfoAdapter(Context context, List<RenderInfo> services) {
            super(context, 0, services);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so no recycled view
            // state carries over between positions.
            View view = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.connect_item, null);
            RenderInfo ri = getItem(position);
            ImageView icon = (ImageView) view.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            // Tints the icon green with RGB 0x44, 0xDD, 0x44.
            icon.setColorFilter(Color.rgb(0x44, 0xDD, 0x44));


            TextView name = (TextView) view.findViewById(com.alvetro.sgqbniuwa.R.id.name);
            String riName = ri.getFriendlyName();
            switch (ri.getType()) {
                case 1:
                    riName += "";
                    break;
                case 3:
                    riName += "";
                    break;
                default:
                    break;
            }
            name.setText(riName);
            return view;
        }
    }

}
