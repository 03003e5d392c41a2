/*
 * Shows a list of title and value pairs in a RecyclerView. Each row is inflated from one item
 * layout. Binding copies a DetailInfoData's m_title and m_value into the row's two text views.
 */
package com.module.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.data.DetailInfoData;
import com.module.stock.utils.Common;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class DetailInfoAdapter extends RecyclerView.Adapter<DetailInfoAdapter.ItemViewHolder> {

    public ArrayList<DetailInfoData> m_al_dataset;

    /**
     * The context argument is not kept; only the list reference is stored.
     */
    public DetailInfoAdapter(Context context, ArrayList<DetailInfoData> datas) {
        this.m_al_dataset = datas;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_detailinfo, parent, false);

        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        DetailInfoData data = m_al_dataset.get(position);
        // A null entry returns early, so a recycled row keeps whatever text it showed last.
        if (data == null) {
            return;
        }

        Common.LOGD("[DetailInfoAdapter] TITLE = " + data.m_title + ", VALUE = " + data.m_value);

        holder.m_tv_title.setText(data.m_title);
        holder.m_tv_value.setText(data.m_value);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown instead of throwing.
        if (m_al_dataset != null) {
            return m_al_dataset.size();
        }

        return 0;
    }

    /**
     * This only swaps the list reference and does not notify the adapter, so the caller must call
     * a notify method for the rows to redraw.
     */
    public void setData(ArrayList<DetailInfoData> data) {
        m_al_dataset = data;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView m_tv_title;
        public final TextView m_tv_value;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            m_tv_title = itemView.findViewById(R.id.itemd_tv_title);
            m_tv_value = itemView.findViewById(R.id.itemd_tv_value);
        }
    }
}
