/*
 * Shows a news list for one stock. onCreateView attaches an initially empty RSSAdapter, builds the
 * exchange-suffixed symbol the same way the detail screen does, and asks RequestYFRSS for the
 * feed. m_rss_listener then hands the returned items to the adapter.
 */
package com.module.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.adapter.RSSAdapter;
import com.module.stock.api.yahoo.RequestYFRSS;
import com.module.stock.data.RSSData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.listener.IRSSListener;
import com.module.stock.utils.Common;

import java.io.IOException;
import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class RSSFragment extends Fragment {
    public SimpleQuotesData m_quotes_data;
    public RecyclerView m_recyclerview_rss;
    public RecyclerView.LayoutManager m_layout_manager;
    public RSSAdapter m_adapter_rss;

    /**
     * The quote travels in the arguments Bundle under the key that onCreate reads, so it survives
     * recreation.
     */
    public static RSSFragment newInstance(SimpleQuotesData quotes_data) {
        RSSFragment fragment = new RSSFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEYS_INTENT_STOCK_ITEM", quotes_data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            m_quotes_data = getArguments().getParcelable("KEYS_INTENT_STOCK_ITEM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_rss, container, false);

        m_recyclerview_rss = (RecyclerView) rootView.findViewById(R.id.rssf_rv_rss);
        m_recyclerview_rss.setHasFixedSize(true);

        m_layout_manager = new LinearLayoutManager(getActivity());
        m_recyclerview_rss.setLayoutManager(m_layout_manager);
        m_recyclerview_rss.setItemAnimator(new DefaultItemAnimator());

        // The adapter is attached before the request starts, so the listener always has one to
        // fill.
        m_adapter_rss = new RSSAdapter(getActivity());
        m_recyclerview_rss.setAdapter(m_adapter_rss);

        try {
            // exchange를 사용해서 주식의 종류(심볼 접미사)를 판단한다.
            StringBuilder symbol = new StringBuilder(m_quotes_data.getsymbol());
            // SHA, SHE and HKG get SS, SZ and HK; any other exchange keeps a bare trailing dot.
            symbol.append(".");
            String exchange = m_quotes_data.getexchange();
            if ("SHA".equalsIgnoreCase(exchange)) {
                symbol.append("SS");
            } else if ("SHE".equalsIgnoreCase(exchange)) {
                symbol.append("SZ");
            } else if ("HKG".equalsIgnoreCase(exchange)) {
                symbol.append("HK");
            }

            new RequestYFRSS(symbol.toString()).getRSS(m_rss_listener);
        } catch (IOException io) {
            // A failed request leaves the list empty, and only a log line records it.
            Common.LOGE("[getRSS] IOException = " + io);
        }
        return rootView;
    }

    public IRSSListener m_rss_listener = new IRSSListener() {
        @Override
        public void onNext(ArrayList<RSSData> data) {
            // Replaces the whole item set and redraws every row. The error branch below only logs
            // and leaves the current list as it is.
            m_adapter_rss.setData(data);
            m_adapter_rss.notifyDataSetChanged();
        }

        @Override
        public void onError(String error) {
            Common.LOGE("[RSS][onError] " + error);
        }
    };
}
