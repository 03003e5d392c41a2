/*
 * Shows one stock's quote header, two columns of detail figures, and price and volume charts for a
 * chosen time span. onCreateView fills the header from the quote passed in the arguments, builds
 * an exchange-suffixed symbol and starts two requests. One answer fills the left and right info
 * lists; the other, a price history, feeds both charts. onClick swaps m_span and m_interval and
 * starts a fresh history request on the stored symbol, and setChart and setBarChart read m_span to
 * pick the label format. Both listeners check isAdded before touching resources, since answers can
 * arrive after the fragment has left its activity.
 */
package com.module.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.ybq.android.spinkit.SpinKitView;
import com.module.stock.adapter.DetailInfoAdapter;
import com.module.stock.api.yahoo.RequestYFDetail;
import com.module.stock.api.yahoo.RequestYFHistoricals;
import com.module.stock.data.DetailInfoData;
import com.module.stock.data.MoreDetailData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.data.YFHistoricalsData;
import com.module.stock.listener.IMoreDetailListener;
import com.module.stock.listener.IYFHistoricalsListener;
import com.module.stock.utils.Common;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.galbenix.stock_cn_hk.R;

public class DetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Quote handed in through newInstance and read in onCreate; it supplies the header texts, the
     * request symbol and the line dataset label.
     */
    public SimpleQuotesData m_quotes_data;
    /**
     * Sent with every history request. The defaults match the 1-year button, and onClick keeps
     * each span paired with its own interval: 1d/2m, 1mo/1h, 1y/1wk, 5y/1mo.
     */
    public String m_span = "1y";
    public String m_interval = "1wk";
    /** The latest history request; a span change cancels it, so only the new span's answer draws. */
    public RequestYFHistoricals m_historicals_request;

    public NestedScrollView m_nsv_nested;
    public TextView m_tv_span_1_day, m_tv_span_1_month, m_tv_span_1_year, m_tv_span_5_year;
    public TextView m_tv_stock_symbol, m_tv_stock_price, m_tv_pricechange;
    public TextView m_tv_prev_stock_time, m_tv_prev_stock_pricechange;
    public View m_view_price_indicator;
    public RecyclerView m_recyclerview_leftinfo;
    public RecyclerView m_recyclerview_rightinfo;
    public SpinKitView m_spin_kit;
    public CombinedChart m_combined_chart;
    public BarChart m_bar_chart;

    public static final float CHART_LINE_WIDTH = 1f;
    public static final float CHART_CUBIC_INTENSITY = 0.1f;
    /**
     * Request symbol built once in onCreateView and reused by every later span request in onClick.
     */
    public StringBuilder m_sb;

    /**
     * The quote travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment. onCreate reads it back under the same key, so the two key strings must stay equal.
     */
    public static DetailFragment newInstance(SimpleQuotesData quotes_data) {
        DetailFragment fragment = new DetailFragment();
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
            Common.LOGD("[onCreate] SYMBOL = " + m_quotes_data.getsymbol());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        m_nsv_nested = (NestedScrollView) rootView.findViewById(R.id.detail_nsv_view);
        m_tv_span_1_day = (TextView) rootView.findViewById(R.id.detail_tv_1day);
        m_tv_span_1_month = (TextView) rootView.findViewById(R.id.detail_tv_1month);
        m_tv_span_1_year = (TextView) rootView.findViewById(R.id.detail_tv_1year);
        m_tv_span_5_year = (TextView) rootView.findViewById(R.id.detail_tv_5year);
        m_tv_span_1_day.setOnClickListener(this);
        m_tv_span_1_month.setOnClickListener(this);
        m_tv_span_1_year.setOnClickListener(this);
        m_tv_span_5_year.setOnClickListener(this);
        m_tv_stock_symbol = (TextView) rootView.findViewById(R.id.detail_tv_stocksymbol);
        m_tv_stock_price = (TextView) rootView.findViewById(R.id.detail_tv_stockprice);
        m_tv_pricechange = (TextView) rootView.findViewById(R.id.detail_tv_stock_pricechange);
        m_tv_prev_stock_time = (TextView) rootView.findViewById(R.id.detail_tv_prev_stocktime);
        m_tv_prev_stock_pricechange = (TextView) rootView.findViewById(R.id.detail_tv_prev_stock_pricechange);
        m_view_price_indicator = rootView.findViewById(R.id.detail_view_priceindicator);
        m_recyclerview_leftinfo = (RecyclerView) rootView.findViewById(R.id.detail_rcv_infoleft);
        m_recyclerview_rightinfo = (RecyclerView) rootView.findViewById(R.id.detail_rcv_inforight);
        m_spin_kit = (SpinKitView) rootView.findViewById(R.id.spin_kit);
        m_combined_chart = (CombinedChart) rootView.findViewById(R.id.detail_combined_chart);
        m_bar_chart = (BarChart) rootView.findViewById(R.id.detail_bar_chart);

        // Each info list gets its own vertical LinearLayoutManager. Fixed size lets RecyclerView
        // skip measuring itself again when adapter contents change.
        m_recyclerview_leftinfo.setHasFixedSize(true);
        m_recyclerview_rightinfo.setHasFixedSize(true);
        m_recyclerview_leftinfo.setLayoutManager(new LinearLayoutManager(getActivity()));
        m_recyclerview_rightinfo.setLayoutManager(new LinearLayoutManager(getActivity()));
        m_tv_stock_symbol.setText(m_quotes_data.getexchange() + ":" + m_quotes_data.getsymbol());
        m_tv_stock_price.setText(Common.convertDecimal(m_quotes_data.getlast_value()));
        m_tv_pricechange.setText(m_quotes_data.getvalue_change() + " (" + m_quotes_data.getpercent_change() + ")");
        m_tv_pricechange.setTextColor(m_quotes_data.getPriceColor(getActivity()));
        m_view_price_indicator.setBackgroundColor(m_quotes_data.getPriceColor(getActivity()));
        // The previous-session row starts hidden, and nothing in this class shows it again. The
        // spinner stays up until the history listener answers with data or an error.
        m_tv_prev_stock_time.setVisibility(View.GONE);
        m_tv_prev_stock_pricechange.setVisibility(View.GONE);
        m_spin_kit.setVisibility(View.VISIBLE);

        // exchange를 사용해서 주식의 종류(심볼 접미사)를 판단한다.
        m_sb = new StringBuilder(m_quotes_data.getsymbol());
        // Example: symbol X on SHA becomes X.SS, on SHE X.SZ, and on HKG X.HK. Any other exchange
        // keeps only the trailing dot.
        m_sb.append(".");
        String exchange = m_quotes_data.getexchange();
        if ("SHA".equalsIgnoreCase(exchange)) {
            m_sb.append("SS");
        } else if ("SHE".equalsIgnoreCase(exchange)) {
            m_sb.append("SZ");
        } else if ("HKG".equalsIgnoreCase(exchange)) {
            m_sb.append("HK");
        }

        // The detail request is started and never kept, so it cannot be cancelled. The history
        // request is stored so onClick can cancel it. Both listeners are field initializers that
        // run at construction, so they already exist here even though they are declared further
        // down.
        new RequestYFDetail(m_more_detail_listener).execute(m_sb.toString());
        m_historicals_request = new RequestYFHistoricals(m_yf_historicals_listener);
        m_historicals_request.execute(m_sb.toString(), m_span, m_interval);
        // Returns the scroll view to the top each time the view is built.
        m_nsv_nested.smoothScrollTo(0 ,0);
        return rootView;
    }

    // region 주식의 상세 자료에 대한 부분이다${
    public IMoreDetailListener m_more_detail_listener = new IMoreDetailListener() {
        @Override
        public void onNext(MoreDetailData data) {
            // getString and getActivity need an attached fragment, so an answer that arrives after
            // detaching is dropped.
            if (!isAdded()) return;
            m_recyclerview_leftinfo.setEnabled(false);
            // Left column: open, day high, 52-week high, volume and 3-month average volume. The
            // right column below lines up row by row, so day high sits beside day low and year
            // high beside year low.
            ArrayList<DetailInfoData> data_list = new ArrayList<>();
            data_list.add(new DetailInfoData(getString(R.string.detail_open), data.getregularMarketOpen()));
            data_list.add(new DetailInfoData(getString(R.string.detail_days_high), data.getregularMarketDayHigh()));
            data_list.add(new DetailInfoData(getString(R.string.detail_year_high), data.getfiftyTwoWeekHigh()));
            data_list.add(new DetailInfoData(getString(R.string.detail_volume), data.getregularMarketVolume()));
            data_list.add(new DetailInfoData(getString(R.string.detail_avg_volume), data.getaverageDailyVolume3Month()));

            DetailInfoAdapter adapter_detail = new DetailInfoAdapter(getActivity(), data_list);
            m_recyclerview_leftinfo.setAdapter(adapter_detail);

            m_recyclerview_rightinfo.setEnabled(false);
            data_list = new ArrayList<>();
            data_list.add(new DetailInfoData(getString(R.string.detail_dividend_yield), data.gettrailingAnnualDividendRate()));
            data_list.add(new DetailInfoData(getString(R.string.detail_days_low), data.getregularMarketDayLow()));
            data_list.add(new DetailInfoData(getString(R.string.detail_year_low), data.getfiftyTwoWeekLow()));
            data_list.add(new DetailInfoData(getString(R.string.detail_market_capital), data.getmarketCap()));
            data_list.add(new DetailInfoData(getString(R.string.detail_pe_ratio), data.gettrailingPE()));

            adapter_detail = new DetailInfoAdapter(getActivity(), data_list);
            m_recyclerview_rightinfo.setAdapter(adapter_detail);
        }

        // Errors are ignored, which leaves both info lists without an adapter and therefore empty.
        @Override
        public void onError(String errot) {
        }
    };
    // endregion

    // region 주식데이터의 History를 갖고오는 부분이다 ${
    public IYFHistoricalsListener m_yf_historicals_listener = new IYFHistoricalsListener() {
        @Override
        public void onNext(ArrayList<YFHistoricalsData> data) {
            // The spinner is hidden before the isAdded check, so it goes away even when the answer
            // is dropped.
            m_spin_kit.setVisibility(View.GONE);
            if (!isAdded()) return;
            // Both charts get the same list, so each volume bar sits under the price point with
            // the same index.
            setChart(data);
            setBarChart(data);
        }

        @Override
        public void onError(String error) {
            // On error the charts keep whatever the previous span drew; only a log line and a
            // toast report the failure.
            m_spin_kit.setVisibility(View.GONE);
            if (!isAdded()) return;

            Common.LOGE("[IYFHistoricalsListener][onError] HISTORICALS " + error);
            Toast.makeText(getActivity(), R.string.toast_quotes_not_response, Toast.LENGTH_LONG).show();
        }
    };

    // region 여기는 차트를 그리는 곳이다 ${
    private void setChart(ArrayList<YFHistoricalsData> rsp_historicals_data) {
        // value_list gets only the closes that parse, so unparsable points drop out of the min and
        // max below. date_list gets one label per point, parsed or not, so that label positions
        // match the entry indexes used in generateLineData.
        ArrayList<Float> value_list = new ArrayList<>();
        ArrayList<String> date_list = new ArrayList<>();
        for (int i = 0; i < rsp_historicals_data.size(); i++) {
            String date = rsp_historicals_data.get(i).getDate();
            // 1d일간, 2m를 기준으로 그려지며 나머지 SET에 대해서는 DATE를 그려준다. 시간의 위치는 INDEX(11 ~ 16), DATE의 위치는 INDEX(5 ~ 10)이다.
            if (m_span.equals("1d")) {
                // For a date shaped yyyy-MM-dd HH:mm..., characters 11 to 16 give HH:mm and 5 to
                // 10 give MM-dd. Each date must therefore be at least 16 characters long for span
                // 1d and at least 10 otherwise.
                date_list.add(date.substring(11, 16));
            } else {
                date_list.add(date.substring(5, 10));
            }

            try {
                // Float.valueOf throws on null or on text such as abc. That point is skipped
                // instead of failing the whole chart.
                value_list.add(Float.valueOf(rsp_historicals_data.get(i).getClose()));
            } catch (Exception e) {
            }
        }

        // configure left axis
        m_combined_chart.getAxisLeft().setEnabled(false);
        // Labels appear only on the right axis, placed inside the plot area by the settings below.
        m_combined_chart.getAxisRight().setEnabled(true);

        // configure chart
        m_combined_chart.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bg_chart, null)); // 전체 차트 배경색
        m_combined_chart.setDrawBorders(false); // 경계면 그리기
        m_combined_chart.setDragEnabled(false); // 드레그 설정
        m_combined_chart.setTouchEnabled(false);// touch를 설정한다
        m_combined_chart.setPinchZoom(false); // 핀처 줌 설정
        m_combined_chart.setScaleEnabled(false); // 크기조절

        // 매인 chart 배경 색을 그려줄 것인가를 설정한다.
        m_combined_chart.setDrawGridBackground(false);
        m_combined_chart.setDescription(""); // 차트에 관련한 설명을 해줄것인가?

        m_combined_chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE
        });

        XAxis xAxis = m_combined_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 위치 바닥으로 설정
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_primary, null));

        YAxis rightAxis = m_combined_chart.getAxisRight();
        rightAxis.setDrawGridLines(false); // 가로줄 긋지 않겠다.
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART); // 값의 위치 지정
        rightAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_primary, null)); // 값의 글씨 색상 지정

        YAxis leftAxis = m_combined_chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        m_combined_chart.getLegend().setEnabled(false); // Legend 설명을 안붙이겠다.

        // Collections.max and min need at least one numeric close, so a history without one keeps
        // the earlier bounds. The line is bound to the left axis, so these bounds set its vertical
        // range even though that axis is hidden.
        if (!value_list.isEmpty()) {
            // Example: closes 10.5, 12 and 11 give a left-axis range of 10.5 to 12, so the line
            // spans the full chart height.
            leftAxis.setAxisMaxValue(Collections.max(value_list)); // 데이터 최대 값
            leftAxis.setAxisMinValue(Collections.min(value_list)); // 데이터 최소 값
        }

        // Every load is auto-scaled alike.
        m_combined_chart.setAutoScaleMinMaxEnabled(true);

        // The x axis is built from the label list, and each Entry's index picks its label.
        CombinedData combinedData = new CombinedData(date_list);
        combinedData.setData(generateLineData(rsp_historicals_data));

        // The line is drawn sweeping from left to right over 1000 ms.
        m_combined_chart.animateX(1000);
        m_combined_chart.setData(combinedData);
        m_combined_chart.invalidate(); // 갱신한다.
    }

    /**
     * Builds the single line dataset from the closes, one Entry per parsable close, placed at x
     * index i.
     */
    private LineData generateLineData(ArrayList<YFHistoricalsData> rsp_historicals_data) {
        LineData d = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < rsp_historicals_data.size(); i++) {
            try {
                // Example: closes 10.5, abc and 11 give entries at x 0 and 2. This leaves a gap at
                // 1 rather than shifting 11 under the second label.
                entries.add(new Entry(Float.valueOf(rsp_historicals_data.get(i).getClose()), i));
            } catch (Exception e) {
            }
        }

        // Dataset에 값을 설정해준다. 라인에 관련한 (굵기, 색상, 차트정의)를 결정지어 준다.
        LineDataSet set = new LineDataSet(entries, m_quotes_data.getname());
        set.setDrawCircles(false);
        set.setDrawFilled(false);
        set.setCubicIntensity(CHART_CUBIC_INTENSITY);
        set.setLineWidth(CHART_LINE_WIDTH);
        // Resources need an attached fragment; when detached, the dataset keeps the library's
        // default color.
        if (isAdded()) {
            set.setColor(ResourcesCompat.getColor(getResources(), R.color.bg_chart_line, null));
        }
        set.setDrawValues(false);
        // Ties the line to the hidden left axis, whose bounds setChart fixes from the closes.
        set.setAxisDependency(YAxis.AxisDependency.LEFT); // Dependency
        d.addDataSet(set);
        return d;
    }
    // endregion

    // region 밑의 간이 BarChart 부분${
    private void setBarChart(ArrayList<YFHistoricalsData> rsp_historicals_data) {
        // All three axes are hidden, so the volume bars show only their relative heights under the
        // price line.
        m_bar_chart.getAxisRight().setEnabled(false);
        m_bar_chart.getAxisLeft().setEnabled(false);
        m_bar_chart.getXAxis().setEnabled(false);
        m_bar_chart.setDrawBarShadow(false);
        m_bar_chart.setDrawValueAboveBar(false);

        m_bar_chart.setDescription("");
        m_bar_chart.setPinchZoom(false); // 핀치를 이용한 확대, 축소
        m_bar_chart.setDrawGridBackground(false);
        m_bar_chart.setMaxVisibleValueCount(1);
        // X축
        XAxis xAxis = m_bar_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // 오른쪽이다.
        m_bar_chart.getAxisRight().setDrawGridLines(false);
        // 왼쪽이다.
        m_bar_chart.getAxisLeft().setDrawGridLines(false);
        // Legend를 그리지 않는다.
        m_bar_chart.getLegend().setEnabled(false);

        ArrayList<String> date_list = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        // Labels are built exactly as in setChart, with the same date-length rules, so bar x
        // positions match the line's.
        for (int i = 0; i < rsp_historicals_data.size(); i++) {
            String date = rsp_historicals_data.get(i).getDate();
            // 1d일간, 2m를 기준으로 그려지며 나머지 SET에 대해서는 DATE를 그려준다. 시간의 위치는 INDEX(11 ~ 16), DATE의 위치는 INDEX(5 ~ 10)이다.
            if (m_span.equals("1d")) {
                date_list.add(date.substring(11, 16));
            } else {
                date_list.add(date.substring(5, 10));
            }

            try {
                // A volume that fails to parse is skipped but its index i is kept, as in
                // generateLineData.
                entries.add(new BarEntry(Float.valueOf(rsp_historicals_data.get(i).getVolume()), i));
            } catch (Exception e) {
            }
        }
        BarDataSet set = new BarDataSet(entries, "Volume");
        // Same attachment guard as the line color.
        if (isAdded()) {
            set.setColor(ResourcesCompat.getColor(getResources(), R.color.bg_chart_line, null));
        }

        BarData cdata = new BarData(date_list);
        // As with the combined chart, every load is auto-scaled alike.
        m_bar_chart.setAutoScaleMinMaxEnabled(true);

        cdata.addDataSet(set);
        m_bar_chart.animateX(1000);
        m_bar_chart.setData(cdata);
        m_bar_chart.invalidate();
    }
    // endregion
    // endregion

    @Override
    public void onClick(View view) {
        // Only a change of span starts a request; tapping the already active span just re-applies
        // its highlight.
        boolean exec_api = false;
        // All four buttons are reset first, so exactly the tapped one ends up highlighted.
        m_tv_span_1_day.setBackgroundResource(R.drawable.background_period_normal_rectround);
        m_tv_span_1_month.setBackgroundResource(R.drawable.background_period_normal_rectround);
        m_tv_span_1_year.setBackgroundResource(R.drawable.background_period_normal_rectround);
        m_tv_span_5_year.setBackgroundResource(R.drawable.background_period_normal_rectround);

        if (view.getId() == R.id.detail_tv_1day) {
            m_tv_span_1_day.setBackgroundResource(R.drawable.background_period_pressed_rectround);
            // Example: with span 1y, tapping 1 day sets exec_api to true and switches to span 1d
            // with interval 2m. The charts then label points with times instead of dates.
            if (!"1d".equals(m_span)) {
                exec_api = true;
            }
            m_span = "1d";
            m_interval = "2m";
        } else if (view.getId() == R.id.detail_tv_1month) {
            m_tv_span_1_month.setBackgroundResource(R.drawable.background_period_pressed_rectround);
            if (!"1mo".equals(m_span)) {
                exec_api = true;
            }
            m_span = "1mo";
            m_interval = "1h";
        } else if (view.getId() == R.id.detail_tv_1year) {
            m_tv_span_1_year.setBackgroundResource(R.drawable.background_period_pressed_rectround);
            if (!"1y".equals(m_span)) {
                exec_api = true;
            }
            m_span = "1y";
            m_interval = "1wk";
        } else if (view.getId() == R.id.detail_tv_5year) {
            m_tv_span_5_year.setBackgroundResource(R.drawable.background_period_pressed_rectround);
            if (!"5y".equals(m_span)) {
                exec_api = true;
            }
            m_span = "5y";
            m_interval = "1mo";
        } else {
            exec_api = true;
        }

        if (exec_api) {
            // The spinner shows again until the new answer or error hides it; the request reuses
            // the symbol stored in m_sb.
            m_spin_kit.setVisibility(View.VISIBLE);
            m_historicals_request.cancel(false);
            m_historicals_request = new RequestYFHistoricals(m_yf_historicals_listener);
            m_historicals_request.execute(m_sb.toString(), m_span, m_interval);
        }
    }
}
