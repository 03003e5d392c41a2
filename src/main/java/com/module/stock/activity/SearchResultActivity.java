/*
 * Lets the user search for quotes, pick results and save them to the local database. The search
 * view in the toolbar is expanded as soon as the menu is built, and either submitting the query or
 * tapping the go item starts a RequestGFSearch whose listener replaces the result list with the
 * entries on three exchanges. Tapping a row toggles its check in the adapter, and the add button
 * turns every checked row into a SimpleQuotesData stored through Db. List redraws are posted with
 * a 100 ms delay to a handler holding the activity weakly, and collapsing the search view closes
 * the screen.
 */
package com.module.stock.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.module.stock.adapter.SearchResultAdapter;
import com.module.stock.api.google.RequestGFSearch;
import com.module.stock.data.SearchResultData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;
import com.module.stock.listener.ISearchResultListener;
import com.module.stock.listener.RecyclerItemClickListener;
import com.module.stock.utils.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

/**
 * The activity is its own query, expand/collapse and click listener, so those callbacks act
 * directly on its fields.
 */
public class SearchResultActivity extends BaseActivity implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, View.OnClickListener {

    /**
     * The only message code the handler acts on; it asks for notifyDataSetChanged on the result
     * adapter.
     */
    public static final int HANDLER_ADAPTER_REFRESH = 300;

    /**
     * Last text typed into the search view, kept by onQueryTextChange so the go item can search
     * without a submit.
     */
    public String    m_search_text;
    public MenuItem  m_menuitem_search;
    public MenuItem  m_menuitem_go;
    public SearchView m_searchview;

    /**
     * This list object is given to the adapter in onCreate and is only cleared and refilled
     * afterwards, never reassigned, so adapter positions and check keys index into it.
     */
    public ArrayList<SearchResultData> m_searchresult_datas = new ArrayList<>();
    public SearchResultAdapter         m_searchresult_adapter;
    public RecyclerView m_recyclerview_searchresult;
    public RecyclerView.LayoutManager   m_layout_manager;         // The layout manager that positions the items
    public HandlerSearchResult          m_handler_searchresult;

    public TextView m_tv_nodata;
    public SpinKitView m_spin_kit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchresult);

        // The handler is created before any listener that posts to it is attached.
        m_handler_searchresult = new HandlerSearchResult(this);

        initToolbar(R.id.toolbar);

        findViewById(R.id.searchresult_btn_add).setOnClickListener(this);

        m_recyclerview_searchresult = (RecyclerView) findViewById(R.id.searchresult_rv_contents);

        m_recyclerview_searchresult.setHasFixedSize(true);                   // use this setting to improve performance
        m_layout_manager = new LinearLayoutManager(this);           // use a linear layout manager
        m_recyclerview_searchresult.setLayoutManager(m_layout_manager);

        // specify an adapter
        m_searchresult_adapter = new SearchResultAdapter(SearchResultActivity.this, m_searchresult_datas);
        m_recyclerview_searchresult.setAdapter(m_searchresult_adapter);

        // Toggle the checked state of a tapped item
        m_recyclerview_searchresult.addOnItemTouchListener(
                new RecyclerItemClickListener(SearchResultActivity.this, m_recyclerview_searchresult, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The check state is flipped in the adapter, and the redraw is posted
                        // through the handler rather than run in the touch callback; if the
                        // activity has been collected by then, the message is dropped.
                        m_searchresult_adapter.setChecked(position, !m_searchresult_adapter.isChecked(position));
                        m_handler_searchresult.sendEmptyMessageDelayed(HANDLER_ADAPTER_REFRESH, 100);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        m_tv_nodata = findViewById(R.id.searchresult_tv_nodata);

        m_spin_kit = findViewById(R.id.spin_kit);
    }

    @Override
    public void onResume() {
        // Zero animation resources switch off the transition animation when the screen comes and
        // goes.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchresult, menu);

        m_menuitem_search = menu.findItem(R.id.action_search);
        m_menuitem_go = menu.findItem(R.id.action_go);
        m_searchview = (SearchView) m_menuitem_search.getActionView();
        m_searchview.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(m_menuitem_search, this);

        // Expanding the action view at once opens the search field on entry; collapsing it later
        // reaches onMenuItemActionCollapse, which finishes the activity.
        m_menuitem_search.expandActionView();

        // Set StatusBar Color for lollipop or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // The go item searches with the last typed text rather than a submitted query; a null or
        // empty text only shows a toast. Either way the item is also passed on to the superclass
        // handler.
        if (item.equals(m_menuitem_go)) {
            if( null != m_search_text && m_search_text.length() > 0 ) {
                m_spin_kit.setVisibility(View.VISIBLE);
                new RequestGFSearch(m_searchresult_listener).execute(m_search_text);
            }
            else
            {
                Toast.makeText(SearchResultActivity.this, R.string.toast_input_search_word, Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Common.LOGD("[onQueryTextSubmit] " + query);

        // Submitted queries go straight to the search; returning false leaves the SearchView's own
        // submit handling in place.
        if( null != query && query.length() > 0 ) {
            m_spin_kit.setVisibility(View.VISIBLE);
            new RequestGFSearch(m_searchresult_listener).execute(query);
        }
        else
        {
            Toast.makeText(SearchResultActivity.this, R.string.toast_input_search_word, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Common.LOGD("[onQueryTextChange] " + newText);
        m_search_text = newText;
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Common.LOGD("[onMenuItemActionCollapse]");
        // Closing the search field ends the screen, since no other way to enter a query is offered
        // here.
        finish();
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Common.LOGD("[SearchResultActivity][onConfigurationChanged]");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.searchresult_btn_add:
                boolean is_added = false;

                SparseBooleanArray check_data = m_searchresult_adapter.getCheckedData();

                int size = check_data.size();
                // Keys of the check array are row positions in m_searchresult_datas, walked from
                // the highest key down, and only keys whose value is true are stored. Example:
                // with key 0 mapped to true and key 2 to false, only row 0 becomes a quote.
                for( int i = size - 1; i >= 0; i-- )
                {
                    if( check_data.get(check_data.keyAt(i)) )
                    {
                        SearchResultData search_data = m_searchresult_datas.get(check_data.keyAt(i));
                        if( null != search_data )
                        {
                            // Each chosen result is converted and stored through Db one at a time;
                            // is_added records that at least one row was stored.
                            SimpleQuotesData simple_data = new SimpleQuotesData(search_data);
                            Db.getInstance().addSimpleQuotes(simple_data);
                            is_added = true;
                        }
                    }
                }

                if( is_added )
                {
                    // After a successful add, both the checks and the list are emptied and a
                    // redraw posted, so the stored rows leave the screen; the no-data text is not
                    // shown in this case.
                    m_searchresult_adapter.clearChecked();
                    m_searchresult_datas.clear();

                    m_handler_searchresult.sendEmptyMessageDelayed(HANDLER_ADAPTER_REFRESH, 100);
                    Toast.makeText(this, R.string.toast_added, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, R.string.toast_no_items_selected, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    // Search for Quotation: keeps only SHA, HKG and SHE listings
    public ISearchResultListener m_searchresult_listener = new ISearchResultListener() {

        @Override
        public void onNext(ArrayList<SearchResultData> datas) {
            Common.LOGD("[ISearchResultListener] STOCK SIZE = " + datas.size());

            m_spin_kit.setVisibility(View.GONE);

            // Each response replaces the previous results instead of appending to them, and the
            // checks, kept by position, go with them.
            m_searchresult_datas.clear();
            m_searchresult_adapter.clearChecked();

            int size = datas.size();
            for( int i = 0; i < size; i++ )
            {
                SearchResultData result_data = datas.get(i);
                if( "SHA".equalsIgnoreCase(result_data.getx()) || "HKG".equalsIgnoreCase(result_data.getx())  || "SHE".equalsIgnoreCase(result_data.getx()) )
                    m_searchresult_datas.add(result_data);
            }

            // The redraw is posted only when something was kept; with nothing kept, the list view
            // is hidden and the no-data text shown instead, so the empty list is never redrawn.
            if( m_searchresult_datas.size() > 0 )
            {
                m_tv_nodata.setVisibility(View.GONE);
                m_recyclerview_searchresult.setVisibility(View.VISIBLE);
                m_handler_searchresult.sendEmptyMessageDelayed(HANDLER_ADAPTER_REFRESH, 100);
            }
            else
            {
                m_tv_nodata.setVisibility(View.VISIBLE);
                m_recyclerview_searchresult.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(String message) {
            // The spinner is hidden on failure as well, and the current results stay on screen
            // because the list is left untouched.
            m_spin_kit.setVisibility(View.GONE);

            Common.LOGE("[lError] " + message);
            Toast.makeText(SearchResultActivity.this, R.string.toast_quotes_not_response, Toast.LENGTH_LONG).show();
        }
    };



    // ----------------------------------------------------------------------------
    // Customize Method
    // ----------------------------------------------------------------------------

    private void searchResultHandleMessage(Message msg) {
        // Runs on the handler's thread, the one onCreate ran on, so adapter notification happens
        // on the thread that owns the views.
        Common.LOGD("[searchResultHandleMessage] what = " + msg.what);

        switch (msg.what) {

            case HANDLER_ADAPTER_REFRESH:
                m_searchresult_adapter.notifyDataSetChanged();
                break;
        }
    }

    // ----------------------------------------------------------------------------
    // Handler for &No-Leak class
    // ----------------------------------------------------------------------------

    public static class HandlerSearchResult extends Handler {
        /**
         * Holding the activity weakly lets it be collected while delayed refresh messages are
         * still queued; handleMessage then finds null and drops the message.
         */
        public final WeakReference<SearchResultActivity> m_activity;
        public HandlerSearchResult(SearchResultActivity activity) {m_activity = new WeakReference<>(activity);}

        @Override
        public void handleMessage(Message msg) {
            SearchResultActivity activity = m_activity.get();
            if (activity != null)
                activity.searchResultHandleMessage(msg);
        }
    }
}
