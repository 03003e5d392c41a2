/*
 * Shows one stock quote in two tabs, a detail view and a news feed, under a toolbar titled with
 * the exchange and symbol. The quote arrives as a parcelable intent extra and is passed to both
 * fragments when the pager adapter is built. A TabLayout bound to the ViewPager supplies the tab
 * strip. The status bar colour, menu tinting and banner ad come from BaseActivity.
 */
package com.module.stock.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.fragment.DetailFragment;
import com.module.stock.fragment.RSSFragment;
import com.module.stock.helper.Db;

import kr.co.galbenix.stock_cn_hk.R;

public class InformationActivity extends BaseActivity {

    public SimpleQuotesData m_quotes_data;
    public ViewPager m_view_pager;
    public FragmentPagerAdapter m_pager_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Extract the intent and his data
        m_quotes_data = getIntent().getParcelableExtra("KEYS_INTENT_STOCK_ITEM");

        initToolbar(R.id.toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(m_quotes_data.getexchange() + ":" + m_quotes_data.getsymbol());
            ab.setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The company name is set as the subtitle only on Lollipop or later, and only when the
            // database returns a name for the symbol.
            if (Db.getInstance().getCompanynamebySymbol(m_quotes_data.getsymbol()) != null)
                getSupportActionBar().setSubtitle(Db.getInstance().getCompanynamebySymbol(m_quotes_data.getsymbol()));
        }

        m_pager_adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Both fragments are created once along with the adapter, so getItem always returns
            // the same instance for a position. Index 0 is the detail fragment under the chart
            // title and index 1 is the RSS fragment under the news title, so this array and the
            // names array must stay in the same order.
            public final Fragment[] m_fragments = new Fragment[]{
                    DetailFragment.newInstance(m_quotes_data),
                    RSSFragment.newInstance(m_quotes_data),
            };

            public final String[] m_fragments_name = new String[]{
                    getString(R.string.tabs_chart),
                    getString(R.string.tabs_news)
            };

            @Override
            public Fragment getItem(int position) {
                return m_fragments[position];
            }

            @Override
            public int getCount() {
                return m_fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return m_fragments_name[position];
            }
        };

        m_view_pager = findViewById(R.id.information_vp_container);
        m_view_pager.setAdapter(m_pager_adapter);

        TabLayout tl_tabs = findViewById(R.id.information_tl_tabs);
        tl_tabs.setupWithViewPager(m_view_pager);
        tl_tabs.setSelectedTabIndicatorColor(Color.parseColor("#FF4081"));
        // Converts 3 dp to pixels using the screen density: a density of 2.0 gives 6 px.
        tl_tabs.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
