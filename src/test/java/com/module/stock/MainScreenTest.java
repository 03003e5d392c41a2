package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.module.stock.activity.MainActivity;
import com.module.stock.config.Prefs;
import com.module.stock.dlg.DialogMessage;
import com.module.stock.helper.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends StockTestBase {

    @Test
    public void firstStartSeedsTheDefaultGroupAndAsksForAccessRights() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Interest group 0", activity.getSupportActionBar().getTitle().toString());
        assertEquals(9, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());

        DialogMessage dialog = (DialogMessage) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DIALOG_SHOW_PERMISSION);
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        assertTrue(Prefs.isShowAccessRights(RuntimeEnvironment.getApplication()));

        waitUntil("the quotes", () -> activity.m_stockquotes_datas.size() == 9);
    }
}
