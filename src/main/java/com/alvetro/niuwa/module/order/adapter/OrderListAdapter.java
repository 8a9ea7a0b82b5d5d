/*
 * Backs the order list with one list of orders that updateDataSet either replaces (refresh) or
 * appends to (load more), and binds each order to a row of thumbnail, title and price. Callers
 * must call notifyDataSetChanged after updating, because the adapter does not do it. Rows are
 * recycled through a ViewHolder kept in each row view's tag.
 */
package com.alvetro.niuwa.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderListTemplate.DataBean> mDataSet;

    public OrderListAdapter(Context context) {
        mContext = context;
        mDataSet = new ArrayList<>();
    }


    /**
     * With refresh=true the list is cleared first, so a page of 10 after 20 rows leaves 10; with
     * refresh=false it leaves 30.
     */
    public void updateDataSet(List<OrderListTemplate.DataBean> data, boolean refresh) {
        if (refresh) {
            mDataSet.clear();
            mDataSet.addAll(data);
        } else {
            mDataSet.addAll(data);
        }
    }

    /**
     * Returns null for a position at or past the end instead of throwing, e.g. position 5 when
     * there are 5 orders.
     */
    public String getOrderId(int position) {
         String oid = null;
        if (position < mDataSet.size()) {
            OrderListTemplate.DataBean dataBean = mDataSet.get(position);
            oid = dataBean.getOid();
        }
        return oid;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an order's id changes when the list is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once per new row; recycled rows reuse the holder stored in the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_list,null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            viewHolder.title = (TextView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.ttl);
            viewHolder.price = (TextView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.price);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderListTemplate.DataBean order = mDataSet.get(position);

        OrderListTemplate.DataBean.ItemBean item = order.getItem();

        if (item != null) {
            // The thumbnail loads asynchronously through the shared ImageLoader with the common
            // display options.
            ImageLoader.getInstance().displayImage(item.getThmb(), viewHolder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());
            viewHolder.title.setText(item.getTtl());
            viewHolder.price.setText(item.getPrice());
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView price;
    }

}
