/*
 * Adapts a list of menu items to a ListView. Each row is inflated by name from the
 * passport_left_pop_item layout and shows the item's name and, when flagged, its red dot.
 * Positions map straight to list indexes and double as item ids.
 */
package com.belsano.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsano.helper.NBResFinder;

import java.util.List;

/**
 * 用户中心菜单列表
 */
public class PassportLeftPopupListAdapter extends BaseAdapter {
    private Context context;
    private List<PassportLeftPopupItemResp> list;

    public PassportLeftPopupListAdapter(Context context, List<PassportLeftPopupItemResp> list) {
        this.context = context;
        // The list is held by reference, so later changes to it appear once the adapter is told
        // the data changed.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; a recycled convertView is filled in again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(NBResFinder.getId(context, "layout", "passport_left_pop_item"), parent, false);
        }
        PassportLeftPopupItemResp item = list.get(position);
        TextView name = convertView.findViewById(NBResFinder.getId(context, "id", "mm_item_name"));
        name.setText(item.getName());
        // Visibility is set in both directions because a recycled row may still show the previous
        // item's dot.
        convertView.findViewById(NBResFinder.getId(context, "id", "mm_item_red"))
                .setVisibility(item.isShowRedPoint() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
