/*
 * Exercises the settings screen reached from the main screen's menu: the auto-update switch and
 * period, theme choice, database reset, export, import through the file chooser, and the
 * storage-permission dialog. openSettings launches main, selects the menu item and builds
 * SettingActivity from the intent main started for a result. It keeps that request and the
 * controller in fields, so backToMain can answer main with the settings result and a theme change
 * can reach the recreated activity. Before each test, storage empties the StockCNHK folder under
 * Constants.EXTERNAL_PATH; helpers then place database files there and grant storage permission. A
 * reset or a completed import ends with the app finishing and a new group id stored in Prefs.
 */
package com.module.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.module.stock.activity.FileChooserActivity;
import com.module.stock.activity.MainActivity;
import com.module.stock.activity.SettingActivity;
import com.module.stock.config.Constants;
import com.module.stock.config.Prefs;
import com.module.stock.helper.Db;
import com.module.stock.service.FloatingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

import kr.co.galbenix.stock_cn_hk.R;

public class SettingsTest extends StockTestBase {
    /**
     * STORAGE and GRANTED are parallel arrays passed to onRequestPermissionsResult, one grant per
     * requested permission.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Set by openSettings; settingsScreen.get() returns whichever SettingActivity is current,
     * including one recreated after a theme change.
     */
    MainActivity main;
    ShadowActivity.IntentForResult settingsRequest;
    ActivityController<SettingActivity> settingsScreen;
    File folder;

    /** Constants.EXTERNAL_PATH may name an earlier test's storage: made again, without StockCNHK. */
    @Before
    public void storage() throws Exception {
        folder = new File(Constants.EXTERNAL_PATH, "StockCNHK");
        // Files.walk yields a folder before its contents, so the reversed order deletes children
        // first, since File.delete fails on a non-empty directory; a plain file left in the
        // folder's place is deleted on its own.
        if (folder.exists()) {
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        new File(Constants.EXTERNAL_PATH).mkdirs();
    }

    /** From the main screen's menu, as a user does. */
    SettingActivity openSettings() throws Exception {
        main = launchMain();
        clickMenu(main, R.id.action_settings);
        // getNext removes the request from the queue; it is kept because backToMain must answer
        // with this same intent.
        settingsRequest = shadowOf(main).getNextStartedActivityForResult();
        settingsScreen = Robolectric.buildActivity(SettingActivity.class, settingsRequest.intent).setup();
        return settingsScreen.get();
    }

    /** Hands the closed settings screen's result back to the main screen. */
    void backToMain(SettingActivity settings) {
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(settingsRequest.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    /**
     * The tests expect 1 after a reset or after importing an empty database, and 4 after importing
     * the held copy, whose groups are 0 and 3.
     */
    void assertAppFinishedWithNextGroupId(SettingActivity settings, int next) {
        assertEquals(string(R.string.toast_rerun), latestToast());
        backToMain(settings);
        // Read through the application context, since the settings screen has already finished.
        assertEquals(next, Prefs.getGroupId(RuntimeEnvironment.getApplication()));
        assertTrue(main.isFinishing());
    }

    /** Taps Import and hands back what the chooser returns. */
    static void pick(SettingActivity settings, int resultCode, File file) {
        // The chooser activity is never built here: its result is faked with the file path under
        // its extra key, sent even with RESULT_CANCELED, so a cancelled pick differs only in its
        // result code.
        tap(settings, R.id.settings_ll_db_import);
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, resultCode, new Intent().putExtra(FileChooserActivity.KEY_INTENT_FILE_VALUE, file.getPath()));
        idle();
    }

    @Test
    public void autoUpdateSwitchAndPeriodDriveTheMainScreenAndTheFloatingWindow() throws Exception {
        SettingActivity settings = openSettings();
        // The period row shows only while the switch is on; the three clicks leave the switch on.
        assertEquals(View.GONE, settings.m_rl_quotes_period.getVisibility());
        settings.m_sc_quotes_update.performClick();
        assertEquals(View.VISIBLE, settings.m_rl_quotes_period.getVisibility());
        settings.m_sc_quotes_update.performClick();
        assertEquals(View.GONE, settings.m_rl_quotes_period.getVisibility());
        settings.m_sc_quotes_update.performClick();
        // With the bar at 20 the asserts below expect a 30-second period: no update by 29 s, a new
        // list by 30 s, on both the main screen and the floating window.
        settings.m_isb_period.setProgress(20);
        // Back closes settings with its result; main then turns pull-to-refresh off while
        // auto-update runs.
        settings.onBackPressed();
        backToMain(settings);

        assertFalse(main.m_srl_update.isEnabled());
        advance(300);
        waitForQuotes(main);
        Object before = main.m_stockquotes_datas.get(0);
        advance(29000);
        // An identity check: each update puts new objects in the list, so the same first element
        // means no update has run.
        assertTrue(main.m_stockquotes_datas.get(0) == before);
        advance(1000);
        waitUntil("the main screen's next update", () -> main.m_stockquotes_datas.get(0) != before);

        // The service is started directly with a symbol extra; its refresh button stays hidden
        // under auto-update, and clearing the symbol text marks when the next update writes it
        // again.
        Intent start = new Intent(main, FloatingService.class).setAction(FloatingService.ACTION_FLOATING_START);
        FloatingService floating = Robolectric.buildService(FloatingService.class, start.putExtra("KEYS_INTENT_STOCK_SYMBOL", "0700"))
                .create().startCommand(0, 1).get();
        assertEquals(View.GONE, floating.m_iv_refresh.getVisibility());
        waitUntil("the floating quote", () -> floating.m_tv_symbol.length() > 0);
        floating.m_tv_symbol.setText("");
        advance(29000);
        assertEquals(0, floating.m_tv_symbol.length());
        advance(1000);
        waitUntil("the floating window's next update", () -> floating.m_tv_symbol.length() > 0);
    }

    @Test
    public void themeChoiceIsAppliedAndShownAndTheRowsGiveVersionAndPrivacyLink() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals(string(R.string.settings_theme_system_default), settings.m_tv_theme.getText().toString());
        assertEquals("1.0.0", settings.m_tv_buildversion.getText().toString());

        tap(settings, R.id.settings_ll_theme);
        ListView items = dialog(settings, SettingActivity.TAG_DIALOG_THEME_SELECTION).getListView();
        assertEquals(3, items.getCount());
        // Item 2, system default, starts checked; picking item 1 chooses night.
        assertEquals(2, items.getCheckedItemPosition());
        clickDialogItem(settings, SettingActivity.TAG_DIALOG_THEME_SELECTION, 1);
        // AppCompat recreates the screen in night mode.
        SettingActivity night = settingsScreen.get();
        assertEquals(string(R.string.settings_theme_night), night.m_tv_theme.getText().toString());
        TypedValue background = new TypedValue();
        night.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // A background luminance under 0.5 shows a dark theme was resolved.
        assertTrue(Color.luminance(background.data) < 0.5f);

        tap(night, R.id.settings_rl_policy);
        Intent link = shadowOf(night).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://privacy.example/privacy_policy.html", link.getDataString());
    }

    @Test
    public void resetEmptiesAndReseedsBothTablesAndTheAppFinishes() throws Exception {
        SettingActivity settings = openSettings();
        Db db = Db.getInstance();
        // Removing 0700 and adding group 5 before the reset means the counts afterwards, one group
        // and nine quotes in group 0, prove both tables were reseeded.
        db.deleteSimpleQuotebySelection("DB_RECORD_SYMBOL = '0700'");
        db.rw().execSQL("INSERT INTO DB_TABLE_GROUP VALUES ('Five', 5)");

        tap(settings, R.id.settings_ll_db_init);
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_INIT, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, db.getGroups().size());
        assertEquals(9, db.getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());
        assertAppFinishedWithNextGroupId(settings, 1);
    }

    @Test
    public void exportAsksForStorageThenCopiesTheDatabase() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.id.settings_ll_db_export);
        // Without storage permission, export first shows an explaining dialog; its positive button
        // requests both storage permissions.
        clickDialog(settings, SettingActivity.TAG_DIALOG_GET_PERMISSION, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        grantStorage();
        // The grant is made in the shadow application first, and the callback is called by hand
        // with the recorded request code.
        settings.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);

        File[] exported = folder.listFiles();
        assertEquals(1, exported.length);
        File copy = exported[0];
        // The copy is named stock_cn_hk_ followed by the date and the time, including colons, with
        // a .db suffix.
        assertTrue(copy.getName().matches("stock_cn_hk_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.db"));
        assertEquals("\"" + copy.getPath() + "\"" + string(R.string.toast_db_export_success), latestToast());
        // The exported file must match the app's live database byte for byte.
        assertArrayEquals(Files.readAllBytes(settings.getDatabasePath(Constants.DB_NAME).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void importChoosesAFileReplacesTheDatabaseAndTheNextStartShowsIt() throws Exception {
        heldDatabase(new File(folder, "Held.db"));
        // Decoys: a .db file in a subfolder, a non-.db file, and a second .db file in the folder
        // itself.
        for (String name : new String[]{"archive/old.db", "notes.txt", "a.db"}) {
            touch(new File(folder, name));
        }
        grantStorage();
        SettingActivity settings = openSettings();

        tap(settings, R.id.settings_ll_db_import);
        ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(folder.getPath(), choose.intent.getStringExtra(FileChooserActivity.KEY_INTENT_DIR_START));
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
        // notes.txt is left out, the folder comes before the files, and a.db before Held.db shows
        // names are not ordered by raw character codes.
        assertEquals("[archive, a.db, Held.db]", names(chooser));
        chooser.m_lv_file.performItemClick(null, 0, 0);
        assertEquals("[old.db]", names(chooser));
        tap(chooser, R.id.popupsubtitleopen_iv_up);
        assertEquals("[archive, a.db, Held.db]", names(chooser));
        // Position 2 is Held.db; picking it sets the chooser's own result, which is handed back
        // unchanged.
        chooser.m_lv_file.performItemClick(null, 2, 2);

        shadowOf(settings).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_IMPORT, DialogInterface.BUTTON_POSITIVE);
        assertAppFinishedWithNextGroupId(settings, 4);

        // Dropping the Db singleton makes the next launch open the imported file from disk.
        closeDb();
        MainActivity next = launchMain();
        // Group 0 of the held copy keeps only the HKG rows, three of them, and the menu's two
        // items match its two groups.
        assertEquals(3, next.m_stockquotes_datas.size());
        assertEquals(2, next.m_navimenu_adapter.getItemCount());
    }

    @Test
    public void declinedDialogsAndTheChooserClosedUnpickedChangeNothing() throws Exception {
        grantStorage();
        File held = heldDatabase(new File(folder, "Held.db"));
        SettingActivity settings = openSettings();
        // Group 0 now holds 8 quotes; a reset would bring back 9 and an import would swap in the
        // held copy, so 8 at the end proves neither ran.
        Db.getInstance().deleteSimpleQuotebySelection("DB_RECORD_SYMBOL = '0700'");
        tap(settings, R.id.settings_ll_db_init);
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_INIT, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled pick must open no import dialog.
        pick(settings, Activity.RESULT_CANCELED, held);
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(SettingActivity.TAG_DIALOG_DB_IMPORT));
        pick(settings, Activity.RESULT_OK, held);
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_IMPORT, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(settings.isFinishing());
        // Reopening the database reads what is on disk rather than anything held in the old
        // instance.
        closeDb();
        assertEquals(8, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());
    }

    @Test
    public void permissionDialogLeadsToTheActionThatOpenedItEvenWhenCancelled() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.id.settings_ll_db_export);
        AlertDialog permission = dialog(settings, SettingActivity.TAG_DIALOG_GET_PERMISSION);
        // The dialog is made not cancelable, so back leaves it up.
        permission.onBackPressed();
        idle();
        assertTrue(permission.isShowing());
        permission.cancel();
        idle();
        // Even a cancelled dialog goes on to request permission, with export's code 405; the
        // import path below uses 406.
        assertEquals(405, shadowOf(settings).getLastRequestedPermission().requestCode);

        tap(settings, R.id.settings_ll_db_import);
        clickDialog(settings, SettingActivity.TAG_DIALOG_GET_PERMISSION, DialogInterface.BUTTON_POSITIVE);
        assertEquals(406, shadowOf(settings).getLastRequestedPermission().requestCode);
        grantStorage();
        settings.onRequestPermissionsResult(406, STORAGE, GRANTED);
        // Once storage is granted, the import path opens the chooser.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Without the StockCNHK folder, the chooser starts at the storage root.
        assertEquals(Constants.EXTERNAL_PATH, chooser.getStringExtra(FileChooserActivity.KEY_INTENT_DIR_START));
    }

    @Test
    public void unwritableFolderMissingFileOrAnotherAppsDatabaseLeaveTheAppWorking() throws Exception {
        // A one-byte file stands where the StockCNHK folder would be, so export cannot create its
        // copy there.
        touch(folder);
        grantStorage();
        SettingActivity settings = openSettings();
        tap(settings, R.id.settings_ll_db_export);
        assertEquals(string(R.string.toast_db_export_fail), latestToast());

        // gone.db does not exist: the import fails with a toast, the app keeps running and the
        // database keeps its 9 seeded rows in group 0.
        pick(settings, Activity.RESULT_OK, new File(Constants.EXTERNAL_PATH, "gone.db"));
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_IMPORT, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.toast_db_import_fail), latestToast());
        assertFalse(settings.isFinishing());
        closeDb();
        assertEquals(9, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());

        File other = new File(Constants.EXTERNAL_PATH, "other.db");
        // An empty SQLite file with none of the app's tables; importing it still finishes the app,
        // with 1 as the next group id.
        SQLiteDatabase.openOrCreateDatabase(other, null).close();
        pick(settings, Activity.RESULT_OK, other);
        clickDialog(settings, SettingActivity.TAG_DIALOG_DB_IMPORT, DialogInterface.BUTTON_POSITIVE);
        assertAppFinishedWithNextGroupId(settings, 1);
    }

    /** A copy of the seeded database, group 0 keeping the HKG rows and a group 3 the rest. */
    static File heldDatabase(File file) throws Exception {
        // The app's open helper is closed before its database file is copied.
        Db.getInstance().m_customdb_open_helper.close();
        file.getParentFile().mkdirs();
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(Constants.DB_NAME).toPath(), file.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO DB_TABLE_GROUP VALUES ('Mainland', 3)");
        // Every row outside HKG moves to group 3, so group 0 keeps only the HKG rows.
        db.execSQL("UPDATE DB_TABLE_SIMPLEQUOTES SET DB_RECORD_GROUPID = 3 WHERE DB_RECORD_MARKET <> 'HKG'");
        db.close();
        return file;
    }

    static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        // One byte, after making the parent folders; used for decoy files and for a plain file in
        // place of the folder.
        Files.write(file.toPath(), new byte[]{1});
    }

    static void grantStorage() {
        // Granted on the shadow application, so permission checks pass without any request being
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static String names(FileChooserActivity chooser) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < chooser.m_filechooser_adapter.getCount(); i++) {
            // The asserts show getFilePath yields bare names such as "a.db", not full paths.
            names.add(chooser.m_filechooser_adapter.getItem(i).getFilePath());
        }
        return names.toString();
    }
}
