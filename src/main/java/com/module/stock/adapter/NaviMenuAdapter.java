/*
 * Lists the stored groups as navigation menu rows, each with the same group icon and the group's
 * name. The list is read from the Db singleton when the adapter is built. refresh reloads it and
 * redraws every row, while setData only replaces the list and leaves notifying to the caller.
 */
package com.module.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.data.GroupData;
import com.module.stock.helper.Db;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class NaviMenuAdapter extends RecyclerView.Adapter<NaviMenuAdapter.ItemViewHolder> {

    public ArrayList<GroupData> m_al_datas;
    public Context m_context;

    public NaviMenuAdapter(Context context) {
        m_context = context;
        // Groups are read once here, so the rows reflect the database at construction until
        // refresh is called.
        m_al_datas = Db.getInstance().getGroups();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_navimenu, parent, false);

        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        GroupData data = m_al_datas.get(position);
        if (data == null) {
            return;
        }

        // Every row gets the same fixed icon; only the text differs per group.
        holder.m_iv_image.setImageResource(R.drawable.ic_group);

        String group_name = data.getGroupName();
        holder.m_tv_menu.setText(group_name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (m_al_datas != null) {
            return m_al_datas.size();
        }

        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final ImageView m_iv_image;
        public final TextView m_tv_menu;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            m_iv_image = itemView.findViewById(R.id.itemr_iv_image);
            m_tv_menu = itemView.findViewById(R.id.itemr_tv_menu);
        }
    }

    public void refresh() {
        // This reloads from Db and then redraws all rows, because the new list may differ in both
        // size and content.
        m_al_datas = Db.getInstance().getGroups();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<GroupData> list) {
        m_al_datas = list;
    }

    /**
     * There is no bounds or null check, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public GroupData getItem(int position) {
        return m_al_datas.get(position);
    }
}
