/*
 * Lists purchased system courses, one row per course with its title and either a membership
 * message or a has-of-all count. updateData copies in a new list, and updateMember recomputes the
 * message from the stored membership status. Neither one notifies the list, so callers follow them
 * with notifyDataSetChanged.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;

import java.util.ArrayList;
import java.util.List;

public class PurchasedSystemGoodsAdapter extends BaseAdapter {

    /**
     * The adapter's own copy, cleared and refilled by updateData. The list passed in must not be
     * null, because ArrayList.addAll throws on null.
     */
    private List<SystemCourseTemplate.Data> mData = new ArrayList<>();
    private Context mContext;
    /**
     * Null until updateMember runs; while it is null or empty, rows show the count instead.
     */
    private String memberTxt;

    public PurchasedSystemGoodsAdapter(Context context) {
        mContext = context;
    }

    public void updateData(List<SystemCourseTemplate.Data> data) {
        mData.clear();
        mData.addAll(data);
    }

    /**
     * Status "valid", "expired" and "empty" each map to their string. Any other status, including
     * null, gives "", so rows fall back to the count.
     */
    public void updateMember() {
        String member = UserInfoManager.getInstance().getMembershipStatus();
        if ("valid".equals(member)) {
            memberTxt = mContext.getString(R.string.purchase_member_valid);
        } else if ("expired".equals(member)) {
            memberTxt = mContext.getString(R.string.purchase_member_expired);
        } else if ("empty".equals(member)) {
            memberTxt = mContext.getString(R.string.purchase_member_empty);
        } else {
            memberTxt = "";
        }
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
        // The position doubles as the id, so ids change whenever updateData reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the views found once when it was inflated, through its ViewHolder
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_goods, null);
            viewHolder = new ViewHolder();
            viewHolder.ttlView = (TextView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.ttl);
            viewHolder.hasAllView = (TextView) convertView.findViewById(R.id.has_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SystemCourseTemplate.Data data = mData.get(position);
        viewHolder.ttlView.setText(data.ttl);
        // When memberTxt is set, it replaces the count on every row. For example, has 3 and all 10
        // are formatted into system_has_all only while memberTxt is empty.
        if (TextUtils.isEmpty(memberTxt)) {
            viewHolder.hasAllView.setText(String.format(mContext.getResources().getString(R.string.system_has_all),
                    data.has, data.all));
        } else {
            viewHolder.hasAllView.setText(memberTxt);
        }
        return convertView;
    }

    class ViewHolder {
        TextView ttlView;
        TextView hasAllView;
    }
}
