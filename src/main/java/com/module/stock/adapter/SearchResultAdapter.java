/*
 * Shows search results as checkable rows. Each row shows getx() and gett() joined by a colon,
 * getc() below that, and a checked or unchecked icon. The icon comes from a SparseBooleanArray
 * keyed by list position. Because check state is kept by position rather than by item, setData
 * does not move or clear it. Callers use clearChecked or setCheckedAll and then notify the adapter
 * so the icons redraw.
 */
package com.module.stock.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.data.SearchResultData;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemViewHolder> {

    public ArrayList<SearchResultData> m_al_datas;
    /**
     * Maps each row position to its checked flag. A position that was never put reads as false.
     */
    public SparseBooleanArray m_checked_data = new SparseBooleanArray();

    public SearchResultAdapter(Context context, ArrayList<SearchResultData> data) {
        m_al_datas = data;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_searchresult, parent, false);

        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SearchResultData data = getItem(position);
        if (data == null) {
            return;
        }

        // For example, getx() "HKG" and gett() "0700" show as "HKG:0700".
        StringBuilder sb_symbol = new StringBuilder(data.getx()).append(":").append(data.gett());
        holder.m_tv_info.setText(sb_symbol.toString());

        holder.m_tv_company.setText(data.getc());

        // Both branches set the icon because a recycled row would otherwise keep the previous
        // row's state.
        if (isChecked(position)) {
            holder.m_iv_selected.setImageResource(R.drawable.ic_checked);
        } else {
            holder.m_iv_selected.setImageResource(R.drawable.ic_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; a null list throws NullPointerException.
        return m_al_datas.size();
    }

    @Override
    public long getItemId(int position) {
        // The item's int hashCode is widened to a long and used as the row id.
        return getItem(position).hashCode();
    }

    public SearchResultData getItem(int position) {
        return m_al_datas.get(position);
    }

    public void setData(ArrayList<SearchResultData> list) {
        m_al_datas = list;
    }

    /**
     * This changes only the stored flag. The row's icon updates once the caller notifies the
     * adapter.
     */
    public void setChecked(int position, boolean isChecked) {
        if (m_checked_data != null) {
            m_checked_data.put(position, isChecked);
        }
    }

    /**
     * Only positions 0 to size - 1 of the current list are set. Entries beyond that, left from an
     * older and longer list, keep their old value.
     */
    public void setCheckedAll(boolean isChecked) {
        if (m_checked_data != null
            && m_al_datas != null) {
            int size = m_al_datas.size();
            for (int pos = 0; pos < size; pos++) {
                m_checked_data.put(pos, isChecked);
            }
        }
    }

    public boolean isChecked(int position) {
        if (m_checked_data != null) {
            return m_checked_data.get(position);
        }

        return false;
    }

    /**
     * This empties the whole map, so every position reads as unchecked afterwards.
     */
    public void clearChecked() {
        if (m_checked_data != null) {
            m_checked_data.clear();
        }
    }

    /**
     * Returns the live array rather than a copy, so changes made by the caller affect the adapter.
     */
    public SparseBooleanArray getCheckedData() {
        return m_checked_data;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView m_tv_info;
        public final TextView m_tv_company;
        public final ImageView m_iv_selected;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            m_tv_info = itemView.findViewById(R.id.itemsr_tv_info);
            m_tv_company  = itemView.findViewById(R.id.itemsr_tv_company);
            m_iv_selected  = itemView.findViewById(R.id.itemsr_iv_selected);
        }
    }
}
