/*
 * Shows a watchlist of quotes whose rows can be reordered by drag, removed, and multi-selected.
 * Each row shows exchange:symbol, the name, a trimmed update time, the price with a currency sign,
 * the change values, and a down, up or unchanged badge. A drag swaps the stored order of two
 * quotes in Db and in the list. remove drops a row and deletes its Db records by symbol. Edit mode
 * shows check boxes backed by a position-keyed SparseBooleanArray. Each row holder forwards its
 * highlight events to the ISwipeListener.
 */
package com.module.stock.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;
import com.module.stock.listener.IRecyclerDragListener;
import com.module.stock.listener.IRecyclerSwipeListener;
import com.module.stock.listener.ISwipeListener;
import com.module.stock.utils.Common;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.galbenix.stock_cn_hk.R;

public class StockQuotesAdapter extends RecyclerView.Adapter<StockQuotesAdapter.ItemViewHolder>
    implements IRecyclerDragListener {

    public ArrayList<SimpleQuotesData> m_al_datas;
    /**
     * Receives onSelected and onClear from every row holder. It may be null, in which case those
     * events are not forwarded.
     */
    public ISwipeListener m_listener;
    /**
     * Keys are list positions, so check state does not follow items when rows are moved or
     * removed.
     */
    public SparseBooleanArray m_checked_data = new SparseBooleanArray();
    /**
     * Toggled by setEditMode and read in onBindViewHolder to show or hide the check boxes, so rows
     * must be rebound after a toggle.
     */
    public boolean m_b_editmode = false;

    public StockQuotesAdapter(ArrayList<SimpleQuotesData> list, ISwipeListener l) {
        m_al_datas = list;
        m_listener = l;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_stockquotes, parent, false);

        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SimpleQuotesData data = m_al_datas.get(position);
        if (data == null) {
            return;
        }

        if (m_b_editmode) {
            holder.m_cb_choose.setVisibility(View.VISIBLE);
            // The box is set from stored state on every bind, so a recycled row does not keep
            // another row's tick.
            holder.m_cb_choose.setChecked(isChecked(position));
        } else {
            holder.m_cb_choose.setVisibility(View.GONE);
        }

        // The badge and undo button are reset on each bind so a recycled row starts in the normal
        // state.
        holder.m_iv_change.setVisibility(View.VISIBLE);
        holder.m_btn_undo.setVisibility(View.GONE);

        StringBuilder sb_symbol = new StringBuilder(data.getexchange()).append(":").append(data.getsymbol());
        holder.m_tv_symbol.setText(sb_symbol.toString());
        holder.m_tv_company.setText(data.getname());

        // cut the time zone part ("GMT...") and the space before it
        String date = data.getlast_updated_time_short();
        int idx = date.indexOf("GMT");
        // For example, "4:00PM GMT+8" has idx 7, and substring(0, 6) keeps "4:00PM". Requiring idx
        // > 0 skips the cut when GMT is missing (-1) or first (0), where idx - 1 would be out of
        // range.
        if (idx > 0) {
            date = date.substring(0, idx - 1);
        }
        holder.m_tv_date.setText(date);

        StringBuilder sb_price = new StringBuilder(data.getlast_value());
        // HKG in any letter case gets " HK$", so a value of 12.5 shows "12.5 HK$". Every other
        // exchange gets the yen sign.
        if ("HKG".equalsIgnoreCase(data.getexchange())) {
            sb_price.append(" HK$");
        } else {
            sb_price.append(" \u00A5"); // YEN
        }
        holder.m_tv_price.setText(sb_price.toString());
        holder.m_tv_change.setText(data.getvalue_change());
        holder.m_tv_percent.setText(data.getpercent_change());

        // The match is case-sensitive. Any value other than these two exact strings falls through
        // to the unchanged badge and arrow.
        if (data.getchange().equals("NEGATIVE")) {
            holder.m_iv_change.setImageResource(R.drawable.background_down_rectround);
            holder.m_iv_arrow.setImageResource(R.drawable.ic_down);
        } else if (data.getchange().equals("POSITIVE")) {
            holder.m_iv_change.setImageResource(R.drawable.background_up_rectround);
            holder.m_iv_arrow.setImageResource(R.drawable.ic_up);
        } else {
            holder.m_iv_change.setImageResource(R.drawable.background_same_rectround);
            holder.m_iv_arrow.setImageResource(R.drawable.ic_no_change);
        }
    }

    @Override
    public int getItemCount() {
        return m_al_datas.size();
    }

    @Override
    public void onDismiss(int position) {
        // This only logs; it neither removes the item nor notifies the adapter.
        SimpleQuotesData data = m_al_datas.get(position);
        if (data != null) {
            Common.LOGD("[onDismiss] SYMBOL = " + data.getsymbol());
        }
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        Common.LOGD("[onMove] fromPosition = " + fromPosition + ", toPosition = " + toPosition);

        // swap the stored order of both items, then swap them in the list
        try {
            // Both lookups run before any change, so an out-of-range index throws before Db or the
            // list is touched, and the catch below ignores it.
            SimpleQuotesData from = m_al_datas.get(fromPosition);
            SimpleQuotesData to = m_al_datas.get(toPosition);
            if (from != null
                && to != null) {
                // Each quote takes the other's position as its order and is saved back through
                // addSimpleQuotes. For example, a move from 2 to 3 stores order 3 on the item at 2
                // and order 2 on the item at 3.
                from.setOrder(toPosition);
                Db.getInstance().addSimpleQuotes(from);

                to.setOrder(fromPosition);
                Db.getInstance().addSimpleQuotes(to);

                // The swap and notifyItemMoved keep the shown order matching the orders just
                // saved.
                Collections.swap(m_al_datas, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
        } catch (IndexOutOfBoundsException e) {

        }

        // Returns true even when the move was skipped by the catch or the null check.
        return true;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements IRecyclerSwipeListener {

        public final CheckBox m_cb_choose;
        public final TextView m_tv_symbol;
        public final TextView m_tv_company;
        public final TextView m_tv_date;
        public final TextView m_tv_price;
        public final TextView m_tv_change;
        public final TextView m_tv_percent;
        public final ImageView m_iv_arrow;
        public final ImageView m_iv_change;
        public final Button m_btn_undo;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            m_cb_choose = itemView.findViewById(R.id.itemsq_cb_choose);
            m_tv_symbol = itemView.findViewById(R.id.itemsq_tv_symbol);
            m_tv_company = itemView.findViewById(R.id.itemsq_tv_company);
            m_tv_date = itemView.findViewById(R.id.itemsq_tv_date);
            m_tv_price = itemView.findViewById(R.id.itemsq_tv_price);
            m_tv_change = itemView.findViewById(R.id.itemsq_tv_change);
            m_tv_percent = itemView.findViewById(R.id.itemsq_tv_percent);
            m_iv_arrow = itemView.findViewById(R.id.itemsq_iv_arrow);
            m_iv_change = itemView.findViewById(R.id.itemsq_iv_change);
            m_btn_undo = itemView.findViewById(R.id.itemsq_btn_undo);
        }

        @Override
        public void onSelected() {
            // Highlights the row while it is picked up, then passes the event on.
            itemView.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.bg_item_selected, null));

            if (m_listener != null) {
                m_listener.onSelected();
            }
        }

        @Override
        public void onClear() {
            // A transparent background drops the highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);

            if (m_listener != null) {
                m_listener.onClear();
            }
        }
    }

    public void setData(ArrayList<SimpleQuotesData> list) {
        m_al_datas = list;
    }

    public void remove(int position) {
        // The item is read first, so a bad position throws IndexOutOfBoundsException before
        // anything changes. The row is removed and animated out before the Db delete runs.
        SimpleQuotesData data = m_al_datas.get(position);
        if (m_al_datas.contains(data)) {
            m_al_datas.remove(position);
            notifyItemRemoved(position);

            String symbol = data.getsymbol();
            // escape quotes so the symbol cannot break out of the SQL literal
            if (symbol != null) {
                symbol = symbol.replace("'", "''");
            }
            // For the symbol AB'C this builds DB_RECORD_SYMBOL = 'AB''C'. A null symbol is
            // appended as the text null.
            StringBuilder sb_select = new StringBuilder("DB_RECORD_SYMBOL")
                    .append(" = '").append(symbol)
                    .append("'");
            Db.getInstance().deleteSimpleQuotebySelection(sb_select.toString());
        }
    }

    public SimpleQuotesData getItem(int position) {
        return m_al_datas.get(position);
    }

    public void setEditMode() {
        // Flips the mode. Entering edit mode clears all checks so a new selection starts empty;
        // leaving it keeps them.
        m_b_editmode = !m_b_editmode;
        if (m_b_editmode) {
            clearChecked();
        }
    }

    public boolean isEditMode() {
        return m_b_editmode;
    }

    /**
     * This changes only the stored flag; the check box shows it after the row is rebound.
     */
    public void setChecked(int position, boolean isChecked) {
        if (m_checked_data != null) {
            m_checked_data.put(position, isChecked);
        }
    }

    public void setCheckedAll(boolean isChecked) {
        // Only positions 0 to size - 1 of the current list are set. Entries beyond that keep their
        // old value.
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

    public void clearChecked() {
        if (m_checked_data != null) {
            m_checked_data.clear();
        }
    }

    /**
     * Returns the live array rather than a copy, so the caller's changes affect what the rows
     * show.
     */
    public SparseBooleanArray getCheckedData() {
        return m_checked_data;
    }
}
