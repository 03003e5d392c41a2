/*
 * Drives the group list in the navigation drawer and the watchlist's edit, delete and drag
 * features of MainActivity, and checks both what the screen shows and what Db stores. Each test
 * starts from launchMain, where group 0 holds nine rows. Dialogs are found by their fragment tag,
 * and the clock is moved on with advance so that the dialogs and list reloads take effect. The
 * helpers addGroup and typeAndConfirm fill in an input dialog and press its positive button.
 */
package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.activity.MainActivity;
import com.module.stock.config.Prefs;
import com.module.stock.data.GroupData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.dlg.DialogInput;
import com.module.stock.dlg.DialogMessage;
import com.module.stock.helper.Db;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

/**
 * A tall screen, so that the rows used here are laid out; a row dragged past the list's bottom
 * would also start ItemTouchHelper's auto-scroll, which Robolectric's frames never end.
 */
@Config(qualifiers = "h900dp")
public class GroupsAndRowsTest extends StockTestBase {

    @Test
    public void groupsCanBeAddedPickedRenamedAndDeleted() throws Exception {
        MainActivity activity = launchMain();
        RecyclerView groups = activity.m_recyclerview_navmenu;
        assertEquals(1, activity.m_navimenu_adapter.getItemCount());

        // An empty name adds nothing: the count stays at 1. Only "Tech" adds a row, and it becomes
        // adapter position 1.
        addGroup(activity, "");
        assertEquals(1, activity.m_navimenu_adapter.getItemCount());
        addGroup(activity, "Tech");
        assertEquals(2, activity.m_navimenu_adapter.getItemCount());
        assertEquals("Tech", activity.m_navimenu_adapter.getItem(1).getGroupName());

        // Tapping the group picks it. The title, the stored selected id (1) and the list all
        // follow, and the list is empty because the new group has no rows yet.
        tapRow(groups, 1);
        assertEquals("Tech", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, Prefs.getSelectedGroupId(activity));
        assertTrue(activity.m_stockquotes_datas.isEmpty());

        // A long press opens the group menu. In these tests item 0 leads to the rename dialog and
        // item 1 to the delete dialog.
        pressRow(groups, 1);
        clickDialogItem(activity, MainActivity.TAG_DIALOG_MENU_GROUP, 0);
        typeAndConfirm(activity, MainActivity.TAG_DIALOG_RENAME_GROUP, "Banks");
        // The rename is checked in the database by group id, not in the adapter.
        assertEquals("Banks", Db.getInstance().getGroupsbySelection("DB_RECORD_GROUPID = 1").get(0).getGroupName());

        // Deleting the selected group removes its rows and moves the selection to the first group left.
        SimpleQuotesData row = new SimpleQuotesData();
        row.setsymbol("600519");
        row.setexchange("SHA");
        row.setmid("/g/11bwc5hq3r");
        Db.getInstance().addSimpleQuotes(row);
        pressRow(groups, 1);
        clickDialogItem(activity, MainActivity.TAG_DIALOG_MENU_GROUP, 1);
        // The positive button confirms the delete. After it, both the group and its rows are gone
        // from Db.
        clickDialog(activity, MainActivity.TAG_DIALOG_DELETE_GROUP, DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.getInstance().getGroupsbySelection("DB_RECORD_GROUPID = 1"));
        assertNull(Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 1"));
        // The selection falls back to group 0, so the title and stored id change with it.
        assertEquals(0, Prefs.getSelectedGroupId(activity));
        assertEquals("Interest group 0", activity.getSupportActionBar().getTitle().toString());
        // The list reloads after the group changes, so the test waits for quotes before it counts
        // group 0's nine rows.
        advance(300);
        waitForQuotes(activity);
        assertEquals(9, activity.m_stockquotes_datas.size());
    }

    @Test
    public void lastGroupCannotBeDeleted() throws Exception {
        MainActivity activity = launchMain();
        pressRow(activity.m_recyclerview_navmenu, 0);
        clickDialogItem(activity, MainActivity.TAG_DIALOG_MENU_GROUP, 1);
        clickDialog(activity, MainActivity.TAG_DIALOG_DELETE_GROUP, DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.toast_delete_group), latestToast());
        ArrayList<GroupData> groups = Db.getInstance().getGroups();
        assertEquals(1, groups.size());
        assertEquals(9, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());
    }

    @Test
    public void checkedRowsAreDeletedAfterConfirming() throws Exception {
        MainActivity activity = launchMain();
        // The delete menu item turns on edit mode. The button bar shows, and so does the checkbox
        // on each row.
        clickMenu(activity, R.id.action_delete);
        assertTrue(activity.m_stockquotes_adapter.isEditMode());
        assertEquals(View.VISIBLE, activity.m_ll_buttons.getVisibility());
        assertEquals(View.VISIBLE, MainScreenTest.row(activity, 0).m_cb_choose.getVisibility());

        // Pressing Delete with nothing checked only shows a toast.
        activity.findViewById(R.id.main_btn_delete).performClick();
        assertEquals(string(R.string.toast_delete_stock_symbol), latestToast());

        // In edit mode each tap toggles a checkbox: row 0 on, row 3 on, row 2 on, then row 3 off.
        // That leaves rows 0 and 2 checked.
        tapRow(activity.m_recyclerview_stockquotes, 0);
        tapRow(activity.m_recyclerview_stockquotes, 3);
        tapRow(activity.m_recyclerview_stockquotes, 2);
        tapRow(activity.m_recyclerview_stockquotes, 3);
        assertTrue(MainScreenTest.row(activity, 2).m_cb_choose.isChecked());
        activity.findViewById(R.id.main_btn_delete).performClick();
        // The confirm dialog is added as a fragment, so the clock must move on before
        // findFragmentByTag can return it.
        advance(10);
        DialogMessage confirm = (DialogMessage) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DIALOG_DELETE_SYMBOL);
        // The message names the symbols of the two checked rows.
        assertEquals("Delete 603288, 601318?", confirm.getArguments().getString(DialogMessage.BUNDLE_MESSAGE_STRING));
        clickDialog(activity, MainActivity.TAG_DIALOG_DELETE_SYMBOL, DialogInterface.BUTTON_POSITIVE);

        // Confirming leaves edit mode, and the store keeps 9 − 2 = 7 rows.
        assertFalse(activity.m_stockquotes_adapter.isEditMode());
        assertEquals(7, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());
        advance(100);
        // The list reloads asynchronously. With rows 0 and 2 gone, the former row 1, 600276, comes
        // first.
        waitUntil("the reload", () -> activity.m_stockquotes_datas.size() == 7);
        assertEquals("600276", activity.m_stockquotes_datas.get(0).getsymbol());
    }

    @Test
    public void selectAllAndCloseInTheEditBar() throws Exception {
        MainActivity activity = launchMain();
        clickMenu(activity, R.id.action_delete);
        View bar = activity.getSupportActionBar().getCustomView();

        // The checkbox in the custom action bar view checks all nine rows at once.
        bar.findViewById(R.id.actionbar_cb_choose).performClick();
        for (int i = 0; i < 9; i++) {
            assertTrue(activity.m_stockquotes_adapter.isChecked(i));
        }
        // Closing the bar leaves edit mode and hides the buttons, and no row is deleted.
        bar.findViewById(R.id.actionbar_iv_close).performClick();
        assertFalse(activity.m_stockquotes_adapter.isEditMode());
        assertEquals(View.GONE, activity.m_ll_buttons.getVisibility());
        assertEquals(9, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());
    }

    @Test
    public void dragMovesARowAndTheNextLoadKeepsTheOrder() throws Exception {
        MainActivity activity = launchMain();
        RecyclerView list = activity.m_recyclerview_stockquotes;
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // These are the centre of row 0, used as the touch coordinates for the drag.
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        // A tap is no drag: it must not lift the row once the long-press time has passed.
        tapRow(list, 0);
        advance(1000);
        // After a plain tap, pull-to-refresh stays enabled.
        assertTrue(activity.m_srl_update.isEnabled());

        // pressRow returns the down time. Every later event reuses it as its downTime, so the
        // events form one gesture. While a row is lifted, pull-to-refresh is disabled.
        long down = pressRow(list, 0);
        assertFalse(activity.m_srl_update.isEnabled());
        // Six moves, each a fifth of a row height further and 16 ms apart, carry the finger 1.2
        // row heights down, into row 1.
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 5f, 0));
            advance(16);
        }
        // The release comes at 0.5 + 1.2 = 1.7 row heights, inside row 1, so rows 0 and 1 swap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 1.2f * first.getHeight(), 0));
        advance(500);

        // The new order shows in the list and is also written to Db, and pull-to-refresh is
        // enabled again.
        assertEquals("600276", activity.m_stockquotes_datas.get(0).getsymbol());
        assertEquals("601318", activity.m_stockquotes_datas.get(1).getsymbol());
        assertTrue(activity.m_srl_update.isEnabled());
        ArrayList<SimpleQuotesData> stored = Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0");
        assertEquals("600276", stored.get(0).getsymbol());
        assertEquals("601318", stored.get(1).getsymbol());

        // A refresh reloads from the store, and the moved row keeps its place.
        activity.onRefresh();
        advance(300);
        waitUntil("the reload", () -> !activity.m_srl_update.isRefreshing());
        assertEquals("600276", activity.m_stockquotes_datas.get(0).getsymbol());
    }

    /**
     * Opens the add-group dialog from the drawer and submits the name. An empty name goes through
     * the same path.
     */
    private static void addGroup(MainActivity activity, String name) {
        activity.findViewById(R.id.nav_tv_add).performClick();
        advance(10);
        typeAndConfirm(activity, MainActivity.TAG_DIALOG_ADD_GROUP, name);
    }

    /**
     * The first advance lets the dialog fragment commit before it is looked up by tag. The last
     * advance lets the result reach the screen.
     */
    private static void typeAndConfirm(MainActivity activity, String tag, String text) {
        advance(10);
        DialogInput input = (DialogInput) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) input.getDialog().findViewById(R.id.edittext)).setText(text);
        clickDialog(activity, tag, DialogInterface.BUTTON_POSITIVE);
        advance(10);
    }
}
