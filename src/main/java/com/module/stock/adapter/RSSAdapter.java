/*
 * Shows RSS items as rows of title, date and description, and opens the tapped item's link in
 * NativeActivity. The list starts null and shows nothing until setData supplies one, and setData
 * does not notify the adapter. Title and description are parsed as HTML. An empty date or
 * description hides its view.
 */
package com.module.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.activity.NativeActivity;
import com.module.stock.data.RSSData;
import com.module.stock.utils.Common;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class RSSAdapter extends RecyclerView.Adapter<RSSAdapter.ItemViewHolder> {

    public ArrayList<RSSData> m_al_dataset;
    public Context m_context;

    public RSSAdapter(Context context) {
        m_context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_rss, parent, false);

        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        RSSData data = m_al_dataset.get(position);
        if (data == null) {
            return;
        }

        // Html.fromHtml renders markup and entities in the title instead of showing them as raw
        // text.
        holder.m_tv_title.setText(Html.fromHtml(data.getTitle()));

        // Visibility is set in both branches because rows are recycled. A row hidden for an empty
        // date must be shown again for the next item that has one.
        if (data.getPubDate().length() == 0) {
            holder.m_tv_date.setVisibility(View.GONE);
        } else {
            holder.m_tv_date.setVisibility(View.VISIBLE);
            holder.m_tv_date.setText(data.getPubDate());
        }

        if (data.getDescription().length() == 0) {
            holder.m_tv_description.setVisibility(View.GONE);
        } else {
            holder.m_tv_description.setVisibility(View.VISIBLE);
            holder.m_tv_description.setText(Html.fromHtml(data.getDescription()));
        }

        // The image view is always hidden; no item image is loaded.
        holder.m_iv_image.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if (m_al_dataset != null) {
            return m_al_dataset.size();
        }

        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView m_iv_image;
        public final TextView m_tv_title;
        public final TextView m_tv_date;
        public final TextView m_tv_description;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            m_iv_image = itemView.findViewById(R.id.itemr_iv_image);
            m_tv_title = itemView.findViewById(R.id.itemr_tv_title);
            m_tv_date = itemView.findViewById(R.id.itemr_tv_date);
            m_tv_description = itemView.findViewById(R.id.itemr_tv_description);

            // The holder itself handles taps anywhere on the row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a network connection, a tap only shows a toast and opens nothing.
            if (!Common.isNetworkConnected(v.getContext())) {
                Common.LOGD("[RSSAdapter] NETWORK DISCONNECTED");
                Toast.makeText(v.getContext(), R.string.toast_no_connect_internet, Toast.LENGTH_SHORT).show();
                return;
            }

            // The row's current layout position indexes m_al_dataset directly, so the list must
            // match what is on screen.
            RSSData data = m_al_dataset.get(getLayoutPosition());
            if (data != null) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), NativeActivity.class);
                // The link and the unparsed title are passed as extras under these exact string
                // keys.
                intent.putExtra("KEYS_INTENT_NEWS_URL", data.getLink());
                intent.putExtra("KEYS_INTENT_NEWS_TITLE", data.getTitle());
                v.getContext().startActivity(intent);
            }
        }
    }

    public void setData(ArrayList<RSSData> datas) {
        m_al_dataset = datas;
    }
}
