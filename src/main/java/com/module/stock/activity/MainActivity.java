/*
 * Runs the main watch-list screen: a drawer of stock groups, a pull-to-refresh list of quotes for
 * the group stored as selected in Prefs, and a collapsible row of three index quotes. Every
 * refresh goes through HandlerQuotesUpdate, where a HANDLER_QUOTES_UPDATE message calls
 * getStockQuotes. That method sends the index request, then resolves at most one row whose id
 * parses as a number through a symbol search, re-entering itself until it can request quotes for
 * all ids at once. Lifecycle callbacks, activity results and dialog actions cancel or reschedule
 * that message, and with auto update on each refresh queues the next. Dialogs are found by
 * fragment tag and report back through small listener classes that hold the activity weakly.
 */
package com.module.stock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.module.stock.adapter.NaviMenuAdapter;
import com.module.stock.adapter.StockQuotesAdapter;
import com.module.stock.api.google.RequestGFIndexQuotes;
import com.module.stock.api.google.RequestGFQuotes;
import com.module.stock.api.google.RequestGFSearch;
import com.module.stock.callback.SimpleItemTouchHelperCallback;
import com.module.stock.config.Prefs;
import com.module.stock.data.GFIndexQuotesData;
import com.module.stock.data.GroupData;
import com.module.stock.data.SearchResultData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.dlg.DialogInput;
import com.module.stock.dlg.DialogList;
import com.module.stock.dlg.DialogMessage;
import com.module.stock.helper.Db;
import com.module.stock.listener.IGFIndexQuotesListener;
import com.module.stock.listener.ISearchResultListener;
import com.module.stock.listener.ISimpleQuotesListener;
import com.module.stock.listener.ISwipeListener;
import com.module.stock.listener.RecyclerItemClickListener;
import com.module.stock.service.FloatingService;
import com.module.stock.utils.AdInterstitialUtils;
import com.module.stock.utils.Common;
import com.module.stock.utils.GlobalAppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

/**
 * Besides being the screen, the activity is the refresh listener of the swipe layout, the click
 * listener for the index toggle, the delete button and two drawer entries, and the ISwipeListener
 * handed to SimpleItemTouchHelperCallback.
 */
public class MainActivity extends BaseActivity 
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ISwipeListener
{
	/**
	 * Message codes handled by quotesUpdateHandleMessage: 300 runs a quote refresh and reschedules
	 * it, 310 tries to show the interstitial ad.
	 */
	public static final int HANDLER_QUOTES_UPDATE = 300;
	public static final int HANDLER_SHOW_INTERSTITIAL_AD = 310;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to decide
	 * whether to refresh, finish or start the floating service.
	 */
	public static final int REQUEST_SEARCH = 400;
	public static final int REQUEST_SETTINGS = 410;
	public static final int REQUEST_INFORMATION = 420;
	public static final int REQUEST_PERMISSION_DRAW_OVERLAY = 430;

	/**
	 * Fragment tags. Each show method first looks its dialog up by tag, so one that is already
	 * showing, or was restored by the fragment manager, is reused instead of a second copy being
	 * stacked.
	 */
	public static final String TAG_DIALOG_ADD_GROUP = "TAG_DIALOG_ADD_GROUP";
	public static final String TAG_DIALOG_DELETE_GROUP = "TAG_DIALOG_DELETE_GROUP";
	public static final String TAG_DIALOG_DELETE_SYMBOL = "TAG_DIALOG_DELETE_SYMBOL";
	public static final String TAG_DIALOG_MENU_GROUP = "TAG_DIALOG_MENU_GROUP";
	public static final String TAG_DIALOG_MENU_SYMBOL = "TAG_DIALOG_MENU_SYMBOL";
	public static final String TAG_DIALOG_OVERLAY_PERMISSION = "TAG_DIALOG_OVERLAY_PERMISSION";
	public static final String TAG_DIALOG_RENAME_GROUP = "TAG_DIALOG_RENAME_GROUP";
	public static final String TAG_DIALOG_SHOW_PERMISSION = "TAG_DIALOG_SHOW_PERMISSION";

	public DrawerLayout m_drawer_layout;

	public LinearLayout m_ll_index;
	public TextView m_tv_sse_index, m_tv_sse_change;
	public TextView m_tv_szse_index, m_tv_szse_change;
	public TextView m_tv_hsi_index, m_tv_hsi_change;
	public ImageView m_iv_index_control;

	public RecyclerView m_recyclerview_navmenu;
	public NaviMenuAdapter m_navimenu_adapter;

	public LinearLayout m_ll_buttons;

	public SwipeRefreshLayout m_srl_update;
	public SpinKitView m_spin_kit;
	public RecyclerView m_recyclerview_stockquotes;
	public StockQuotesAdapter m_stockquotes_adapter;
	/**
	 * Backing list shared with StockQuotesAdapter. It is cleared and refilled in place and never
	 * replaced, so the adapter always reads the same instance.
	 */
	public ArrayList<SimpleQuotesData> m_stockquotes_datas = new ArrayList<>();

	public ItemTouchHelper m_itemtouch_helper;

	/**
	 * Set only when onCreateOptionsMenu builds the normal menu; onOptionsItemSelected compares the
	 * clicked item against these references.
	 */
	public MenuItem m_menuitem_search, m_menuitem_delete, m_menuitem_settings;

	/**
	 * Row last tapped outside edit mode; the symbol menu and the overlay permission result both
	 * read its symbol.
	 */
	public SimpleQuotesData m_selected_quotesdata;
	/**
	 * Group last long-pressed in the drawer; rename and delete both act on this object.
	 */
	public GroupData m_selected_groupdata;

	/**
	 * True while edit mode is on; it makes onCreateOptionsMenu hide every menu item.
	 */
	public boolean m_b_hide_menu = false;

	/**
	 * Double back to exit: the first press stores the flag and the time, and a second press within
	 * 3000 ms finishes the activity.
	 */
	public boolean m_canfinish = false;
	public long m_canfinish_time = -1;

	public HandlerQuotesUpdate m_handler_quotesupdate;
	/**
	 * Time the interstitial ad was last shown; onResume compares it with the current time to see
	 * whether 3000 ms have passed.
	 */
	public long m_interstitial_time = -1;


	/**
	 * Whether the index row is expanded; the arrow icon toggles it and the index listener respects
	 * it when data arrives.
	 */
	public boolean m_b_index_show = true;
	/**
	 * Cleared in onDestroy so any later getStockQuotes call, for example from a search callback
	 * still in flight, returns at once.
	 */
	public boolean m_b_request_quotes = true;
	/**
	 * Symbol of the row whose numeric id is being looked up by m_searchresult_listener.
	 */
	public String m_lookup_symbol;

	public AdInterstitialUtils m_ad_interstitial;
	/**
	 * Set when the ad is actually shown, so the next onResume knows it is returning from the ad
	 * rather than from elsewhere.
	 */
	public boolean m_b_show_interstitial = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Set again here because onDestroy clears it.
		m_b_request_quotes = true;

		// Opening the main screen stops the floating quote service; the symbol menu starts it
		// again and finishes this activity.
		FloatingService.stop(GlobalAppContext.getApplicationContext());

		m_ad_interstitial = new AdInterstitialUtils(this);
		// The ad load starts early so it may be ready by the time a HANDLER_SHOW_INTERSTITIAL_AD
		// message fires.
		m_ad_interstitial.request();


		// The bar title comes from the selected group; when no group row matches that id, the
		// title stays empty.
		int groupid = Prefs.getSelectedGroupId(this);
		String whereclause = "DB_RECORD_GROUPID = " + groupid;
		ArrayList<GroupData> groupdatas = Db.getInstance().getGroupsbySelection(whereclause);
		StringBuilder titlebuilder = new StringBuilder();
		if(groupdatas != null && groupdatas.size() > 0) {
			titlebuilder.append(groupdatas.get(0).getGroupName());
		}

		initToolbar(R.id.toolbar);

		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setTitle(titlebuilder.toString());
			ab.setDisplayHomeAsUpEnabled(true);
		}

		m_drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);

		// Opening the drawer leaves edit mode, since setEditMode toggles it off when it is on;
		// closing needs no action.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, m_drawer_layout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				if(m_stockquotes_adapter.isEditMode()) {
					setEditMode();
				}
			}
		};

		m_drawer_layout.setDrawerListener(toggle);
		toggle.syncState();


		m_ll_index = (LinearLayout)findViewById(R.id.main_ll_index);
		m_tv_sse_index = (TextView)findViewById(R.id.sse_tv_index);
		m_tv_sse_change = (TextView)findViewById(R.id.sse_tv_change);
		m_tv_szse_index = (TextView)findViewById(R.id.szse_tv_index);
		m_tv_szse_change = (TextView)findViewById(R.id.szse_tv_change);
		m_tv_hsi_index = (TextView)findViewById(R.id.hsi_tv_index);
		m_tv_hsi_change = (TextView)findViewById(R.id.hsi_tv_change);
		m_iv_index_control = (ImageView)findViewById(R.id.main_iv_index_control);
		m_iv_index_control.setOnClickListener(this);


		m_ll_buttons = (LinearLayout)findViewById(R.id.main_ll_buttons);
		View btnDelete = findViewById(R.id.main_btn_delete);
		btnDelete.setOnClickListener(this);


		View tv = findViewById(R.id.nav_tv_add);
		tv.setOnClickListener(this);
		tv = findViewById(R.id.nav_tv_commodity);
		tv.setOnClickListener(this);

		m_recyclerview_navmenu = (RecyclerView)findViewById(R.id.nav_rv_menu);
		m_recyclerview_navmenu.setHasFixedSize(true);
		m_recyclerview_navmenu.setLayoutManager(new LinearLayoutManager(this));
		m_navimenu_adapter = new NaviMenuAdapter(this);
		m_recyclerview_navmenu.setAdapter(m_navimenu_adapter);

		m_recyclerview_navmenu.addOnItemTouchListener(new RecyclerItemClickListener(this, m_recyclerview_navmenu, new RecyclerItemClickListener.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// A tap always sets the title from the tapped group, even when it is already the
				// selected one.
				GroupData data = m_navimenu_adapter.getItem(position);
				if(data != null) {
					getSupportActionBar().setTitle(data.getGroupName());
					int gid = Prefs.getSelectedGroupId(MainActivity.this);
					// Only a change of group is stored: the list is cleared at once and a refresh
					// queued 300 ms out, replacing any pending one, so stale rows never show under
					// the new title.
					if(gid != data.getId()) {
						Prefs.setSelectedGroupId(MainActivity.this, data.getId());
						m_stockquotes_datas.clear();
						m_stockquotes_adapter.notifyDataSetChanged();

						if(m_handler_quotesupdate != null) {
							m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
							m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
						}
					}
				}

				m_drawer_layout.closeDrawer(Gravity.START);
			}

			@Override
			public void onItemLongClick(View view, int position)
			{
				// A long press remembers the group and opens the rename or delete menu for it.
				m_selected_groupdata = m_navimenu_adapter.getItem(position);
				showGroup();
			}
		}));

		m_srl_update = (SwipeRefreshLayout)findViewById(R.id.main_srl_update);
		m_srl_update.setOnRefreshListener(this);
		m_srl_update.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

		m_spin_kit = (SpinKitView)findViewById(R.id.spin_kit);


		m_recyclerview_stockquotes = (RecyclerView)findViewById(R.id.main_rv_stockquotes);
		m_recyclerview_stockquotes.setHasFixedSize(true);
		m_recyclerview_stockquotes.setLayoutManager(new LinearLayoutManager(this));
		m_stockquotes_adapter = new StockQuotesAdapter(m_stockquotes_datas, this);
		m_recyclerview_stockquotes.setAdapter(m_stockquotes_adapter);

		m_recyclerview_stockquotes.addOnItemTouchListener(new RecyclerItemClickListener(this, m_recyclerview_stockquotes, new RecyclerItemClickListener.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// In edit mode a tap flips the row's check mark instead of opening the symbol
				// menu.
				if(m_stockquotes_adapter.isEditMode()) {

					m_stockquotes_adapter.setChecked(position, !m_stockquotes_adapter.isChecked(position));
					m_stockquotes_adapter.notifyDataSetChanged();
				}
				else {
					m_selected_quotesdata = null;
					m_selected_quotesdata = m_stockquotes_datas.get(position);
					if(m_selected_quotesdata == null) {
						Toast.makeText(MainActivity.this, R.string.toast_invalid_data, Toast.LENGTH_LONG).show();
						return;
					}
					// The symbol menu is offered only when a network connection is present.
					if(!Common.isNetworkConnected(MainActivity.this)) {
						Toast.makeText(MainActivity.this, R.string.toast_no_connect_internet, Toast.LENGTH_SHORT).show();
						return;
					}

					showSymbol();
				}
			}

			@Override
			public void onItemLongClick(View view, int position)
			{

			}
		}));

		// Drag and swipe on the quote list go through SimpleItemTouchHelperCallback, which also
		// receives this activity as its ISwipeListener.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this, m_stockquotes_adapter);
		m_itemtouch_helper = new ItemTouchHelper(callback);
		m_itemtouch_helper.attachToRecyclerView(m_recyclerview_stockquotes);

		// Created after the views because its messages touch them; onStart, which follows
		// onCreate, queues the first refresh.
		m_handler_quotesupdate = new HandlerQuotesUpdate(this);




		// On first launch the access rights dialog is shown; otherwise a hint appears when the
		// selected group's query returns null.
		boolean bAccessRights = Prefs.isShowAccessRights(MainActivity.this);
		if(!bAccessRights) {
			showPermission();
		}
		else {

			whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
			ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
			if(simpledata == null) {
				Toast.makeText(this, R.string.toast_add_stock_symbol, Toast.LENGTH_LONG).show();
			}
		}





		// Pull-to-refresh is offered only when periodic auto update is off; onActivityResult and
		// the handler apply the same rule later.
		boolean bQuotesUpdate = Prefs.isQuotesUpdate(this);
		if(bQuotesUpdate) {
			m_srl_update.setEnabled(false);
		}
		else {
			m_srl_update.setEnabled(true);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		Common.LOGD("LIFECYCLE [onPause]");
		boolean b = false;
		// Outside multi-window mode, and always before Android N, pending refreshes and the ad
		// attempt stop on pause. In multi-window mode the screen stays visible while paused, so
		// onStop does the stopping instead.
		if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			b = !isInMultiWindowMode();
		}
		else {
			b = true;
		}

		if(b) {
			if(m_handler_quotesupdate != null) {
				m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
				m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Common.LOGD("LIFECYCLE [onStop]");
		boolean b = false;
		if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			// Mirror of onPause: only in multi-window mode are the pending messages removed here,
			// once the screen is no longer visible.
			b = isInMultiWindowMode();
		}

		if(b) {
			if(m_handler_quotesupdate != null) {
				m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
				m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
			}
		}
	}

	@Override
	public void onResume()
	{
		// Any return to the screen resets the double back state, so a press made before leaving
		// never counts.
		m_canfinish = false;
		m_canfinish_time = -1;
		super.onResume();
		Common.LOGD("LIFECYCLE [onResume]");

		// Back from the interstitial ad: the next ad is requested and, if more than 3000 ms passed
		// since it was shown, a refresh is queued 300 ms out. Example: shown at t and resumed at
		// t+5000 refreshes; resumed at t+2000 does not.
		if(m_b_show_interstitial) {

			if(m_ad_interstitial != null) {
				m_ad_interstitial.request();
			}
			m_b_show_interstitial = false;

			long t = System.currentTimeMillis();
			if(m_handler_quotesupdate != null && t - m_interstitial_time > 3000) {

				m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
				m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
			}
		}
		else {
			boolean bAccessRights = Prefs.isShowAccessRights(MainActivity.this);
			if (bAccessRights) {


				// Only after the access rights dialog has been acknowledged, and only when the
				// current millisecond count is even, an ad attempt is queued 1000 ms out.
				long value = System.currentTimeMillis();
				if(value % 2 == 0) {
					if(m_handler_quotesupdate != null) {
						m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
						m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_SHOW_INTERSTITIAL_AD, 1000);
					}
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Common.LOGD("LIFECYCLE [onStart]");
		// A refresh is queued only when the selected group's query returns a non-null list;
		// otherwise nothing is scheduled.
		String whereclause = "DB_RECORD_GROUPID = " + Prefs.getSelectedGroupId(this);
		ArrayList<SimpleQuotesData> simpledatas = Db.getInstance().getSimpleQuotesbySelection(whereclause);
		if(simpledatas != null) {
			if(m_handler_quotesupdate != null) {
				m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
				m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
			}
		}

	}




	@Override
	public void onDestroy()
	{
		// Pending messages are dropped and the handler released, and the flag below makes
		// getStockQuotes ignore calls made by late callbacks.
		if(m_handler_quotesupdate != null) {
			m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
			m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
			m_handler_quotesupdate = null;
		}


		m_b_request_quotes = false;

		Common.LOGD("LIFECYCLE [onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the drawer, then leaves edit mode, and only then counts toward leaving
		// the app.
		if(m_drawer_layout.isDrawerOpen(Gravity.START)) {
			m_drawer_layout.closeDrawer(Gravity.START);
		}
		else if(m_stockquotes_adapter.isEditMode()) {
			setEditMode();
		}
		else {

			long currenttime = System.currentTimeMillis();
			// Example: a press at t arms the flag and shows the toast; a press at t+2000 finishes;
			// a press at t+3500 re-arms instead.
			if(m_canfinish && (currenttime - m_canfinish_time < 3000)) {
				finish();
			}
			else {
				m_canfinish = true;
				m_canfinish_time = currenttime;

				Toast.makeText(MainActivity.this, R.string.toast_one_more_back_pressed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// In edit mode every item is hidden and false is returned, so the status bar colouring
		// below runs only when the normal menu is built.
		if(m_b_hide_menu) {
			int count = menu.size();
			for(int i = 0; i < count; i++) {
				menu.getItem(i).setVisible(false);
			}

			return false;
		}
		else {
			m_menuitem_search = menu.findItem(R.id.action_search);
			m_menuitem_delete = menu.findItem(R.id.action_delete);
			m_menuitem_settings = menu.findItem(R.id.action_settings);
		}





		if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.equals(m_menuitem_search)) {

			// In multi-window mode onPause keeps refreshes running, so they are stopped here
			// before the child screen opens; onActivityResult restarts them on return.
			if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
				boolean b = isInMultiWindowMode();
				if(b) {
					if(m_handler_quotesupdate != null) {
						m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
						m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
					}
				}
			}

			Intent intent = new Intent(this, SearchResultActivity.class);
			startActivityForResult(intent, REQUEST_SEARCH);
		}
		else if(item.equals(m_menuitem_settings)) {

			if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
				boolean b = isInMultiWindowMode();
				if(b) {
					if(m_handler_quotesupdate != null) {
						m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
						m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
					}
				}
			}

			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, REQUEST_SETTINGS);
		}
		else if(item.equals(m_menuitem_delete)) {

			// Delete does not remove anything by itself; it enters edit mode so rows can be
			// checked and removed with the bottom button.
			setEditMode();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onRefresh()
	{
		Common.LOGD("[MainActivity][onRefresh]");
		// The pull indicator is set on before the request so getStockQuotes does not also show the
		// spinner.
		m_srl_update.setRefreshing(true);

		if(m_handler_quotesupdate != null) {
			m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
		}
	}

	@Override
	public void onSelected() {
		// Pull-to-refresh is disabled while the swipe listener reports a selection and enabled
		// again when it reports a clear.
		if(m_srl_update != null) {
			m_srl_update.setEnabled(false);
		}
	}

	@Override
	public void onClear() {
		if(m_srl_update != null) {
			m_srl_update.setEnabled(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// After search, information or settings, a refresh is queued only when the selected
		// group's query returns a non-null list.
		if(requestCode == REQUEST_SEARCH) {
			String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
			ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
			if(simpledata != null) {
				if(m_handler_quotesupdate != null) {
					m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
					m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
				}
			}
		}
		else if(requestCode == REQUEST_SETTINGS) {
			// Settings can ask the app to close through KEYS_INTENT_FINISH. Before finishing, one
			// more than the largest group id is stored through Prefs.setGroupId: ids 1, 2 and 5
			// give 6, and no groups give 1.
			do {
				if(data == null) {
					break;
				}

				boolean bFinish = data.getBooleanExtra("KEYS_INTENT_FINISH", false);
				if(bFinish) {
					ArrayList<GroupData> datas = Db.getInstance().getGroups();
					int size = datas == null ? 0 : datas.size();

					int maxid = 0;
					for(int i = 0; i < size; i++) {
						GroupData data1 = datas.get(i);
						int nid = data1.getId();

						maxid = Math.max(maxid, nid);
					}

					Prefs.setGroupId(this, maxid+1);

					finish();
					return;
				}
			} while(false);

			// Pull-to-refresh is switched to match the auto update setting, which may have changed
			// in settings.
			boolean bQuotesUpdate = Prefs.isQuotesUpdate(this);
			if(bQuotesUpdate) {
				m_srl_update.setEnabled(false);
			}
			else {
				m_srl_update.setEnabled(true);
			}

			String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
			ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
			if(simpledata != null) {
				if(m_handler_quotesupdate != null) {
					m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
					m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
				}
			}
		}
		else if(requestCode == REQUEST_INFORMATION) {

			String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
			ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
			if(simpledata != null) {
				if(m_handler_quotesupdate != null) {
					m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
					m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
				}
			}
		}
		else if(requestCode == REQUEST_PERMISSION_DRAW_OVERLAY) {
			// Back from the system overlay settings: if the permission is now granted, the
			// floating service starts for the selected symbol and this screen finishes; otherwise
			// only a toast is shown.
			if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
				if(Settings.canDrawOverlays(this)) {
					if(m_selected_quotesdata == null) {
						Toast.makeText(MainActivity.this, R.string.toast_invalid_data, Toast.LENGTH_LONG).show();
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putString("KEYS_INTENT_STOCK_SYMBOL", m_selected_quotesdata.getsymbol());

					FloatingService.start(MainActivity.this, bundle);
					finish();
				}
				else {
					Toast.makeText(MainActivity.this, R.string.toast_permission_deny_draw_overlays, Toast.LENGTH_SHORT).show();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		// Collapses or expands the index row and swaps the arrow icon; the flag is flipped last so
		// the branch reads the state before the tap.
		if(v.getId() == R.id.main_iv_index_control) {
			if(m_b_index_show) {
				m_ll_index.setVisibility(View.GONE);
				m_iv_index_control.setImageResource(R.drawable.ic_drop_down);
			}
			else {
				m_ll_index.setVisibility(View.VISIBLE);
				m_iv_index_control.setImageResource(R.drawable.ic_drop_up);
			}

			m_b_index_show = !m_b_index_show;
		}
		else if(v.getId() == R.id.main_btn_delete) {
			// Checked rows are walked from the last key down, so symbols appear in reverse row
			// order: rows 0 (A) and 2 (C) give "C, A". Rows the adapter no longer has are skipped,
			// and with nothing collected a toast is shown instead of the dialog.
			StringBuilder builder = new StringBuilder();
			SparseBooleanArray array = m_stockquotes_adapter.getCheckedData();

			int count = array.size();
			for(int i = count - 1; i >= 0; i--) {
				boolean b = array.get(array.keyAt(i));
				if(b) {
					SimpleQuotesData data = m_stockquotes_adapter.getItem(array.keyAt(i));
					if(data == null) {
						continue;
					}

					if(builder.toString().length() > 0) {
						builder.append(", ");
					}

					builder.append(data.getsymbol());
				}
			}

			if(builder.toString().length() > 0) {
				showDeleteSymbol(builder.toString());
			}
			else {
				Toast.makeText(this, R.string.toast_delete_stock_symbol, Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.nav_tv_add) {
			showAdd();
		}
		else if(v.getId() == R.id.nav_tv_commodity) {
			// Launches the named package when it is installed, otherwise views its install page
			// through an ACTION_VIEW intent.
			boolean b = Common.checkInstalledApp(this, "com.example.commodity");
			if(b) {
				// A failed launch, for example a null launch intent, is caught and only logged.
				try {
					PackageManager manager = getPackageManager();
					Intent intent = manager.getLaunchIntentForPackage("com.example.commodity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.commodity"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Quote results replace the shared list wholesale; a null or empty result leaves the list and
	 * views untouched.
	 */
	public ISimpleQuotesListener m_simple_quotes_listener = new ISimpleQuotesListener()
	{
		@Override
		public void onError(String s)
		{
			lError(s);
		}

		@Override
		public void onNext(ArrayList<SimpleQuotesData> arrayList)
		{
			do {
				if(arrayList == null || arrayList.size() <= 0) {
					break;
				}

				synchronized(this) {
					m_stockquotes_datas.clear();
					m_stockquotes_datas.addAll(arrayList);
				}
				Common.LOGD("[IGFQuotesListener] STOCK SIZE = " + arrayList.size());

				lNext(0);
			} while(false);
		}
	};

	/**
	 * Errors show a toast and hide both progress indicators so the screen does not stay busy.
	 */
	private void lError(String s)
	{
		Common.LOGE("[lError] " + s);
		Toast.makeText(MainActivity.this, R.string.toast_quotes_not_response, Toast.LENGTH_LONG).show();

		m_spin_kit.setVisibility(View.GONE);
		m_srl_update.setRefreshing(false);
	}

	/**
	 * Redraws the list only when it has rows; both progress indicators are hidden either way.
	 */
	private void lNext(int which)
	{
		do {
			if(m_stockquotes_datas.size() <= 0) {
				break;
			}

			m_stockquotes_adapter.notifyDataSetChanged();
		} while(false);

		m_spin_kit.setVisibility(View.GONE);
		m_srl_update.setRefreshing(false);
	}

	/**
	 * An error, or any result with other than exactly three entries, hides both the index row and
	 * its toggle icon.
	 */
	public IGFIndexQuotesListener m_index_quotes_listener = new IGFIndexQuotesListener()
	{
		@Override
		public void onError(String s)
		{
			m_ll_index.setVisibility(View.GONE);
			m_iv_index_control.setVisibility(View.GONE);
		}

		@Override
		public void onNext(ArrayList<GFIndexQuotesData> arrayList)
		{
			do {
				if(arrayList == null || arrayList.size() != 3) {
					m_ll_index.setVisibility(View.GONE);
					m_iv_index_control.setVisibility(View.GONE);
					break;
				}

				// When expanded, both row and toggle are shown; when collapsed only the row stays
				// hidden and the toggle keeps its current visibility.
				if(m_b_index_show) {
					m_ll_index.setVisibility(View.VISIBLE);
					m_iv_index_control.setVisibility(View.VISIBLE);
				}
				else {
					m_ll_index.setVisibility(View.GONE);
				}

				GFIndexQuotesData data;
				// Entries are matched by symbol, not by position, and one matching none of the
				// three symbols is skipped. The change text reads value then percent in brackets,
				// such as "+12.3 (+0.5%)", on the down background when change contains NEGATIVE.
				for(int i = 0; i < 3; i++) {
					data = arrayList.get(i);
					Common.LOGD(data.toString());

					if(data.getsymbol().equals("000001")) {
						m_tv_sse_index.setText(data.getlast_value());

						StringBuilder valuechangebuilder = new StringBuilder(data.getvalue_change());
						valuechangebuilder.append(" (");
						valuechangebuilder.append(data.getpercent_change());
						valuechangebuilder.append(")");
						m_tv_sse_change.setText(valuechangebuilder.toString());

						if(data.getchange().contains("NEGATIVE")) {
							m_tv_sse_change.setBackgroundResource(R.drawable.background_down_rectround);
						}
						else {
							m_tv_sse_change.setBackgroundResource(R.drawable.background_up_rectround);
						}
					}
					else if(data.getsymbol().equals("399001")) {
						m_tv_szse_index.setText(data.getlast_value());

						StringBuilder valuechangebuilder = new StringBuilder(data.getvalue_change());
						valuechangebuilder.append(" (");
						valuechangebuilder.append(data.getpercent_change());
						valuechangebuilder.append(")");
						m_tv_szse_change.setText(valuechangebuilder.toString());

						if(data.getchange().contains("NEGATIVE")) {
							m_tv_szse_change.setBackgroundResource(R.drawable.background_down_rectround);
						}
						else {
							m_tv_szse_change.setBackgroundResource(R.drawable.background_up_rectround);
						}
					}
					else if(data.getsymbol().equals("HSI")) {
						m_tv_hsi_index.setText(data.getlast_value());

						StringBuilder valuechangebuilder = new StringBuilder(data.getvalue_change());
						valuechangebuilder.append(" (");
						valuechangebuilder.append(data.getpercent_change());
						valuechangebuilder.append(")");
						m_tv_hsi_change.setText(valuechangebuilder.toString());

						if(data.getchange().contains("NEGATIVE")) {
							m_tv_hsi_change.setBackgroundResource(R.drawable.background_down_rectround);
						}
						else {
							m_tv_hsi_change.setBackgroundResource(R.drawable.background_up_rectround);
						}
					}
				}
			} while(false);
		}
	};

	/**
	 * Toggles edit mode: the adapter flips its own state first, and that result decides whether
	 * the bottom button bar, the select-all action bar view and the hidden menu are shown or
	 * removed. Calling it again undoes it, which is how back, the drawer, the close icon and a
	 * finished delete all leave edit mode.
	 */
	private void setEditMode()
	{
		ActionBar ab = getSupportActionBar();
		// Without an action bar or adapter nothing is toggled, so the adapter and the views cannot
		// fall out of step.
		if(ab == null || m_stockquotes_adapter == null) {
			return;
		}

		m_stockquotes_adapter.setEditMode();
		if(m_stockquotes_adapter.isEditMode()) {

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
			m_ll_buttons.startAnimation(animation);
			m_ll_buttons.setVisibility(View.VISIBLE);

			// A new custom view is inflated on every entry; its checkbox checks or unchecks every
			// row at once.
			View view = LayoutInflater.from(this).inflate(R.layout.view_actionbar_choose, null);
			CheckBox cb = (CheckBox)view.findViewById(R.id.actionbar_cb_choose);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					m_stockquotes_adapter.setCheckedAll(isChecked);
					m_stockquotes_adapter.notifyDataSetChanged();
				}
			});

			View v = view.findViewById(R.id.actionbar_iv_close);
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setEditMode();
				}
			});

			// The menu is rebuilt through invalidateOptionsMenu, and onCreateOptionsMenu reads
			// this flag to hide all items.
			m_b_hide_menu = true;
			invalidateOptionsMenu();

			ab.setCustomView(view);
			ab.setDisplayShowCustomEnabled(true);
		}
		else {

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			m_ll_buttons.startAnimation(animation);
			m_ll_buttons.setVisibility(View.GONE);

			m_b_hide_menu = false;
			invalidateOptionsMenu();

			ab.setDisplayShowCustomEnabled(false);
		}

		m_stockquotes_adapter.notifyDataSetChanged();
	}

	private void getStockQuotes()
	{
		// Does nothing after onDestroy. Offline it only shows a toast and stops the indicators.
		// Otherwise it shows the spinner unless the pull indicator is already running, then sends
		// the index request and handles the selected group's rows.
		Common.LOGD("[getStockQuotes] " + m_b_request_quotes);
		if(!m_b_request_quotes) {
			return;
		}

		if(!Common.isNetworkConnected(MainActivity.this)) {
			Toast.makeText(this, R.string.toast_no_connect_internet, Toast.LENGTH_SHORT).show();
			m_spin_kit.setVisibility(View.GONE);
			m_srl_update.setRefreshing(false);
		}
		else {
			if(!m_srl_update.isRefreshing()) {

				m_spin_kit.setVisibility(View.VISIBLE);
			}



			StringBuilder builder = new StringBuilder();
			builder.append("/m/04xk2h|");
			builder.append("/m/064nx5v|");
			builder.append("/m/01nj9h");

			// Sent on every pass, including passes that end in a symbol search and later re-enter
			// this method.
			new RequestGFIndexQuotes(m_index_quotes_listener).execute(builder.toString());

			String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
			ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
			if(simpledata != null) {
				// the first entry whose id parses as a number is looked up by symbol instead
				int size = simpledata.size();
				for(int i = 0; i < size; i++) {
					try {
						Long.parseLong(simpledata.get(i).getmid());
						m_lookup_symbol = simpledata.get(i).getsymbol();
						new RequestGFSearch(m_searchresult_listener).execute(simpledata.get(i).getsymbol());
						return;
					}
					catch(NumberFormatException e) {
						// not numeric, keep checking
					}
				}

				// All ids joined with "|" and no trailing bar: ids a, b and c give "a|b|c".
				StringBuilder idbuilder = new StringBuilder();
				for(int i = 0; i < size; i++) {
					idbuilder.append(simpledata.get(i).getmid());
					if(i != size - 1) {
						idbuilder.append("|");
					}
				}


				new RequestGFQuotes(m_simple_quotes_listener).execute(idbuilder.toString());
			}
			else {
				// A null query result empties the list and stops both indicators, since no request
				// will call back.
				m_stockquotes_datas.clear();
				m_stockquotes_adapter.notifyDataSetChanged();
				m_spin_kit.setVisibility(View.GONE);
				m_srl_update.setRefreshing(false);
			}
		}
	}



	public ISearchResultListener m_searchresult_listener = new ISearchResultListener()
	{
		@Override
		public void onError(String s)
		{

			// Deletes the rows whose symbol equals the string passed to onError, with single
			// quotes doubled, then starts a new pass.
			String whereclause = "DB_RECORD_SYMBOL = '" + String.valueOf(s).replace("'", "''") + "'";
			Db.getInstance().deleteSimpleQuotebySelection(whereclause);

			getStockQuotes();
		}

		@Override
		public void onNext(ArrayList<SearchResultData> arrayList)
		{
			Common.LOGD("[ISearchResultListener] STOCK SIZE = " + arrayList.size());

			int size = arrayList.size();
			boolean bSearched = false;
			for(int i = 0; i < size; i++) {
				SearchResultData data = arrayList.get(i);

				// Only results listed on SHA, HKG or SHE are used. The first of these whose symbol
				// is the looked-up one gets its nf value written into that row's id.
				if(("SHA".equalsIgnoreCase(data.getx()) || "HKG".equalsIgnoreCase(data.getx()) || "SHE".equalsIgnoreCase(data.getx())) && String.valueOf(data.gett()).equals(m_lookup_symbol)) {
					// Quotes are doubled for the SQL literal, so O'X becomes 'O''X'. The first
					// stored row with that symbol gets its id replaced by the result's nf value
					// and is saved again through addSimpleQuotes.
					String whereclause = "DB_RECORD_SYMBOL = '" + String.valueOf(data.gett()).replace("'", "''") + "'";
					ArrayList<SimpleQuotesData> simpledatas = Db.getInstance().getSimpleQuotesbySelection(whereclause);
					if(simpledatas != null && simpledatas.size() > 0) {
						SimpleQuotesData simpledata = simpledatas.get(0);
						simpledata.setmid(data.getnf());
						Db.getInstance().addSimpleQuotes(simpledata);

						bSearched = true;
						break;
					}
				}
			}

			// If no result matched, even with an empty result list, the looked-up row is deleted,
			// as in onError, so the next pass does not search for it again.
			if(!bSearched) {
				String whereclause = "DB_RECORD_SYMBOL = '" + String.valueOf(m_lookup_symbol).replace("'", "''") + "'";
				Db.getInstance().deleteSimpleQuotebySelection(whereclause);
			}

			// Starts a new pass, which looks again for a row whose id still parses as a number
			// before the bulk quote request.
			getStockQuotes();

		}
	};

	/**
	 * Listener classes like this hold the activity only weakly, so a dialog that outlives the
	 * activity does nothing once the activity is gone.
	 */
	public static class addListener implements DialogInput.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public addListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which, String value)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onAdd(dialog, which, value);
			}
		}
	}

	/**
	 * A null or empty name adds nothing; the dialog is dismissed whichever button was pressed.
	 */
	private void onAdd(DialogInterface dialog, int which, String value)
	{
		if(which == DialogInterface.BUTTON_POSITIVE) {
			do {
				if(value == null || value.length() <= 0) {
					break;
				}

				// A new group is handed to Db.addGroup with id -1, and the drawer adapter reloads
				// so it appears.
				GroupData data = new GroupData();
				data.setGroupName(value);
				data.setId(-1);

				Db.getInstance().addGroup(data);
				if(m_navimenu_adapter != null) {
					m_navimenu_adapter.refresh();
				}
			} while(false);
		}

		dialog.dismiss();
	}

	private void showAdd()
	{
		// An existing dialog found by tag is reused, and a fresh listener is always bound so a
		// restored dialog reports to this activity instance.
		DialogInput input = (DialogInput)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_ADD_GROUP);
		if(input == null) {
			input = DialogInput.create(R.string.dialog_title_add,
					getString(R.string.dialog_add_group),
					0, InputType.TYPE_CLASS_TEXT,
					R.string.button_ok, R.string.button_cancel,
					true);
			input.show(getSupportFragmentManager(), TAG_DIALOG_ADD_GROUP);
		}

		input.setOnClickListener(new addListener(this));
	}

	public static class deleteSymbolListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public deleteSymbolListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onDeleteSymbol(dialog, which);
			}
		}
	}

	/**
	 * Each checked row is deleted by a where clause on its symbol alone. Afterwards checks are
	 * cleared, edit mode is left and, only if something was deleted, a refresh is queued after 100
	 * ms.
	 */
	private void onDeleteSymbol(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE) {

			SparseBooleanArray array = m_stockquotes_adapter.getCheckedData();

			boolean bDeleted = false;
			int count = array.size();
			for(int i = count - 1; i >= 0; i--) {
				boolean b = array.get(array.keyAt(i));
				if(b) {
					SimpleQuotesData data = m_stockquotes_adapter.getItem(array.keyAt(i));
					if(data == null) {
						continue;
					}

					String symbol = data.getsymbol();
					String whereclause = "DB_RECORD_SYMBOL = '" + String.valueOf(symbol).replace("'", "''") + "'";
					Db.getInstance().deleteSimpleQuotebySelection(whereclause);

					bDeleted = true;
				}
			}

			m_stockquotes_adapter.clearChecked();
			setEditMode();


			if(m_handler_quotesupdate != null && bDeleted) {
				m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
				m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 100);
			}
		}

		dialog.dismiss();
	}

	private void showDeleteSymbol(String value)
	{
		// The message lists the checked symbols through the format_delete_symbols string; a reused
		// dialog keeps its earlier text but gets a new listener.
		DialogMessage message = (DialogMessage)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DELETE_SYMBOL);
		if(message == null) {
			message = DialogMessage.create(R.string.dialog_title_delete,
					String.format(getString(R.string.format_delete_symbols), value),
					R.string.button_ok, R.string.button_cancel,
					false);
			message.show(getSupportFragmentManager(), TAG_DIALOG_DELETE_SYMBOL);
		}

		message.setOnClickListener(new deleteSymbolListener(this));
	}

	/**
	 * Cancelling the overlay dialog also opens the overlay settings screen, the same as pressing
	 * OK.
	 */
	public class olCancelListener implements DialogInterface.OnCancelListener
	{
		public WeakReference<MainActivity> ref;
		public olCancelListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.olCancel(dialog);
			}
		}
	}

	private void olCancel(DialogInterface dialog)
	{
		// Result arrives in onActivityResult under REQUEST_PERMISSION_DRAW_OVERLAY, which checks
		// the permission again.
		startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName())), REQUEST_PERMISSION_DRAW_OVERLAY);
	}

	public static class olPermissionListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public olPermissionListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onOLPermission(dialog, which);
			}
		}
	}

	/**
	 * Only OK opens the overlay settings for this package; the dialog is dismissed on any button.
	 */
	private void onOLPermission(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE) {
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())), REQUEST_PERMISSION_DRAW_OVERLAY);
		}

		dialog.dismiss();
	}

	private void showOLPermission()
	{
		// Created with a single OK button; both the click and cancel listeners are bound again on
		// every call.
		DialogMessage message = (DialogMessage)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_OVERLAY_PERMISSION);
		if(message == null) {
			message = DialogMessage.create(R.string.dialog_title_info,
					R.string.dialog_permission_require_draw_overlays,
					R.string.button_ok, 0, false);
			message.show(getSupportFragmentManager(), TAG_DIALOG_OVERLAY_PERMISSION);
		}

		message.setOnClickListener(new olPermissionListener(this));
		message.setOnCancelListener(new olCancelListener(this));
	}

	/**
	 * Dismisses the menu before forwarding, so it closes even when the activity is already gone.
	 */
	public static class symbolListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public symbolListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onSymbol(which);
			}
		}
	}

	/**
	 * Item 0 opens InformationActivity with the selected row; item 1 starts the floating service
	 * for its symbol and finishes. Offline, neither runs and only a toast is shown.
	 */
	private void onSymbol(int which)
	{
		do {
			if(!Common.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.toast_no_connect_internet, Toast.LENGTH_SHORT).show();
				break;
			}

			if(which == 0) {

				// In multi-window mode onPause keeps refreshes running, so they are stopped before
				// the information screen opens.
				if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
					boolean b = isInMultiWindowMode();
					if(b) {
						if(m_handler_quotesupdate != null) {
							m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
							m_handler_quotesupdate.removeMessages(HANDLER_SHOW_INTERSTITIAL_AD);
						}
					}
				}

				Intent intent = new Intent(MainActivity.this, InformationActivity.class);
				intent.putExtra("KEYS_INTENT_STOCK_ITEM", m_selected_quotesdata);
				startActivityForResult(intent, REQUEST_INFORMATION);
			}
			else if(which == 1) {
				// On Android M and later without overlay permission, the permission dialog is
				// shown instead; the start then completes in onActivityResult if the permission is
				// granted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						showOLPermission();
						break;
					}
				}

				Bundle bundle = new Bundle();
				bundle.putString("KEYS_INTENT_STOCK_SYMBOL", m_selected_quotesdata.getsymbol());
				// Started with the application context because this activity finishes immediately
				// afterwards.
				FloatingService.start(GlobalAppContext.getApplicationContext(), bundle);

				finish();
			}
		} while(false);
	}

	private void showSymbol()
	{
		// Unlike the other show methods, a dialog found by tag keeps its existing listener; one is
		// set only when the dialog is created.
		DialogList dlg = (DialogList)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_MENU_SYMBOL);
		if(dlg == null) {

			String[] items = {
					getString(R.string.action_label_info),
					getString(R.string.action_label_floating),
			};

			dlg = DialogList.create(0, items);
			dlg.setOnClickListener(new symbolListener(this));
			dlg.show(getSupportFragmentManager(), TAG_DIALOG_MENU_SYMBOL);
		}
	}

	public static class deleteGroupListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public deleteGroupListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onDeleteGroup(dialog, which);
			}
		}
	}

	/**
	 * Refuses with a toast and returns when the drawer holds one group or fewer, so at least one
	 * group always remains.
	 */
	private void onDeleteGroup(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE) {
			int size = m_navimenu_adapter.getItemCount();
			if(size <= 1) {
				Toast.makeText(this, R.string.toast_delete_group, Toast.LENGTH_SHORT).show();
				return;
			}

			// The group and every quote row with its id are deleted, then the drawer adapter
			// reloads.
			Db.getInstance().deleteGroup(m_selected_groupdata.getId());
			int groupid = m_selected_groupdata.getId();

			String whereclause = "DB_RECORD_GROUPID = " + groupid;
			Db.getInstance().deleteSimpleQuotebySelection(whereclause);

			m_navimenu_adapter.refresh();

			// If the deleted group was the selected one, the first remaining group becomes
			// selected and titles the bar, the list is cleared, a refresh is queued and the drawer
			// closes.
			if(m_selected_groupdata.getId() == Prefs.getSelectedGroupId(this)) {
				GroupData data = m_navimenu_adapter.getItem(0);
				getSupportActionBar().setTitle(data.getGroupName());
				Prefs.setSelectedGroupId(this, data.getId());

				m_stockquotes_datas.clear();
				m_stockquotes_adapter.notifyDataSetChanged();

				if(m_handler_quotesupdate != null) {
					m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
					m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, 300);
				}

				m_drawer_layout.closeDrawer(Gravity.START);
			}
		}

		dialog.dismiss();
	}

	private void showDeleteGroup()
	{
		DialogMessage message = (DialogMessage)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DELETE_GROUP);
		if(message == null) {
			// The message names the long-pressed group through format_delete_group; a reused
			// dialog keeps its earlier text.
			message = DialogMessage.create(R.string.dialog_title_delete,
					String.format(getString(R.string.format_delete_group), m_selected_groupdata.getGroupName()),
					R.string.button_ok, R.string.button_cancel,
					false);
			message.show(getSupportFragmentManager(), TAG_DIALOG_DELETE_GROUP);
		}

		message.setOnClickListener(new deleteGroupListener(this));
	}

	public static class renameListener implements DialogInput.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public renameListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which, String value)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onRename(dialog, which, value);
			}
		}
	}

	/**
	 * A non-empty name is written back through addGroup with the group's existing id. On OK the
	 * drawer reloads even when the name was empty; the dialog is dismissed on any button.
	 */
	private void onRename(DialogInterface dialog, int which, String value)
	{
		if(which == DialogInterface.BUTTON_POSITIVE) {
			do {
				if(value == null || value.length() <= 0) {
					break;
				}

				m_selected_groupdata.setGroupName(value);
				Db.getInstance().addGroup(m_selected_groupdata);
			} while(false);

			m_navimenu_adapter.refresh();
		}

		dialog.dismiss();
	}

	private void showRename()
	{
		DialogInput input = (DialogInput)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_RENAME_GROUP);
		if(input == null) {
			input = DialogInput.create(R.string.dialog_title_edit,
					getString(R.string.dialog_edit_group),
					0, InputType.TYPE_CLASS_TEXT,
					R.string.button_ok, R.string.button_cancel,
					true);
			input.show(getSupportFragmentManager(), TAG_DIALOG_RENAME_GROUP);
		}

		input.setOnClickListener(new renameListener(this));

	}

	public static class groupListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public groupListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onGroup(which);
			}
		}
	}

	/**
	 * Item 0 renames and item 1 deletes the long-pressed group; both are blocked when there is no
	 * network connection.
	 */
	private void onGroup(int which)
	{
		do {
			if(!Common.isNetworkConnected(MainActivity.this)) {
				Toast.makeText(MainActivity.this, R.string.toast_no_connect_internet, Toast.LENGTH_SHORT).show();
				break;
			}

			if(which == 0) {
				showRename();
			}
			else if(which == 1) {
				showDeleteGroup();
			}
		} while(false);
	}

	private void showGroup()
	{
		DialogList dlg = (DialogList)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_MENU_GROUP);
		if(dlg == null) {

			String[] items = {
					getString(R.string.action_label_edit),
					getString(R.string.action_label_delete),
			};

			dlg = DialogList.create(0, items);
			dlg.setOnClickListener(new groupListener(this));
			dlg.show(getSupportFragmentManager(), TAG_DIALOG_MENU_GROUP);
		}
	}

	/**
	 * Cancelling the access rights dialog counts as acknowledging it, the same as pressing OK.
	 */
	public class spCancelListener implements DialogInterface.OnCancelListener
	{
		public WeakReference<MainActivity> ref;
		public spCancelListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.spCancel(dialog);
			}
		}
	}

	private void spCancel(DialogInterface dialog)
	{
		// Storing the flag stops the dialog from appearing on later launches and lets onResume
		// schedule ads.
		Prefs.setShowAccessRights(MainActivity.this, true);

		String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
		ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
		if(simpledata == null) {
			Toast.makeText(this, R.string.toast_add_stock_symbol, Toast.LENGTH_LONG).show();
		}
	}

	public static class permissionListener implements DialogInterface.OnClickListener
	{
		public WeakReference<MainActivity> ref;
		public permissionListener(MainActivity activity)
		{
			ref = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			MainActivity activity = ref.get();
			if(activity != null) {
				activity.onPermission(dialog, which);
			}
		}
	}

	/**
	 * Only OK records the acknowledgement and shows the empty-group hint; the dialog is dismissed
	 * on any button.
	 */
	private void onPermission(DialogInterface dialog, int which)
	{
		do {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				Prefs.setShowAccessRights(MainActivity.this, true);

				String whereclause = "DB_RECORD_GROUPID = " +  Prefs.getSelectedGroupId(this);
				ArrayList<SimpleQuotesData> simpledata = Db.getInstance().getSimpleQuotesbySelection(whereclause);
				if(simpledata == null) {
					Toast.makeText(this, R.string.toast_add_stock_symbol, Toast.LENGTH_LONG).show();
				}
			}

			dialog.dismiss();
		} while(false);
	}

	private void showPermission()
	{
		DialogMessage message = (DialogMessage)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_SHOW_PERMISSION);
		if(message == null) {
			// Created with a single OK button; its click and cancel listeners are rebound to this
			// activity on every call.
			message = DialogMessage.create(R.string.dialog_title_rights, R.string.dialog_desc_access_rights, R.string.button_ok, 0, false);
			message.show(getSupportFragmentManager(), TAG_DIALOG_SHOW_PERMISSION);
		}

		message.setOnClickListener(new permissionListener(MainActivity.this));
		message.setOnCancelListener(new spCancelListener(MainActivity.this));

	}

	/**
	 * Runs one refresh and, with auto update on, queues the next after 10 seconds plus
	 * Prefs.getUpdatePeriod, taken as seconds: a period of 30 gives 40, so 40000 ms. With it off,
	 * no next refresh is queued and pull-to-refresh is enabled.
	 */
	private void quotesUpdateHandleMessage(Message msg)
	{
		if(msg.what == HANDLER_QUOTES_UPDATE) {
			getStockQuotes();

			int nsec=10, time;
			boolean bQuotesUpdate = Prefs.isQuotesUpdate(this);
			if(bQuotesUpdate) {
				m_srl_update.setEnabled(false);

				time = nsec + Prefs.getUpdatePeriod(this);

				if(m_handler_quotesupdate != null) {
					m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
					m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, time * 1000);
				}
			}
			else {
				m_srl_update.setEnabled(true);
			}
		}
		else if(msg.what == HANDLER_SHOW_INTERSTITIAL_AD) {
			// The ad is shown only when loaded; otherwise a new load is requested and nothing is
			// shown this time.
			Common.LOGD("[HANDLER] HANDLER_SHOW_INTERSTITIAL_AD " +
					m_ad_interstitial.isLoaded());
			if(m_ad_interstitial != null) {
				if(m_ad_interstitial.isLoaded()) {
					m_ad_interstitial.show();

					// These let onResume recognise the return from the ad and decide whether
					// enough time passed to refresh.
					m_b_show_interstitial = true;
					m_interstitial_time = System.currentTimeMillis();
				}
				else {
					m_ad_interstitial.request();
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so messages that arrive after it is collected are dropped. The
	 * no-argument constructor binds it to the looper of the creating thread, here the main thread
	 * in onCreate.
	 */
	public static class HandlerQuotesUpdate extends Handler
	{
		public final WeakReference<MainActivity> m_wrapper;

		public HandlerQuotesUpdate(MainActivity activity)
		{
			m_wrapper = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MainActivity activity = m_wrapper.get();
			if(activity != null) {
				activity.quotesUpdateHandleMessage(msg);
			}
		}
	}
}
