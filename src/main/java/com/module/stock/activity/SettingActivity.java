/*
 * Settings screen that stores preferences as the user changes them and copies the app database
 * file to and from external storage. Quote updates, update period and theme are written to Prefs
 * from view listeners. Export and import first check for storage permission, show an explanation
 * dialog when it is missing and request access after it is dismissed; once access is granted,
 * onRequestPermissionsResult re-enters the same write or read path. Import goes through a file
 * chooser activity and a confirmation dialog before dbHandle overwrites the app database. Dialog
 * callbacks reach the activity through listener objects holding a WeakReference.
 */
package com.module.stock.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.module.stock.config.Constants;
import com.module.stock.config.Prefs;
import com.module.stock.dlg.DialogList;
import com.module.stock.dlg.DialogMessage;
import com.module.stock.helper.Db;
import com.module.stock.utils.Common;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

import kr.co.galbenix.stock_cn_hk.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the file chooser; onActivityResult acts only on results carrying this code.
     */
    public static final int REQUEST_FILE_CHOOSER = 400;

    /**
     * Fragment tags let each show method find a dialog that is already attached, such as one
     * restored after recreation, instead of adding a second copy.
     */
    public static final String TAG_DIALOG_GET_PERMISSION = "TAG_DIALOG_GET_PERMISSION";
    public static final String TAG_DIALOG_DB_INIT = "TAG_DIALOG_DB_INIT";
    public static final String TAG_DIALOG_DB_IMPORT = "TAG_DIALOG_DB_IMPORT";
    public static final String TAG_DIALOG_THEME_SELECTION = "TAG_DIALOG_THEME_SELECTION";

    public TextView m_tv_buildversion, m_tv_theme;
    public SwitchCompat m_sc_quotes_update;

    public RelativeLayout m_rl_quotes_period;
    public IndicatorSeekBar m_isb_period;

    public RadioGroup m_rg_service;

    /**
     * Path returned by the file chooser; it is read by onImport when the confirmation dialog is
     * accepted.
     */
    public String m_chosen_file;

    /**
     * Request code reused for the permission dialog: the write request continues into export and
     * the read request into import once access is granted.
     */
    public int m_permission_type = Constants.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initToolbar(R.id.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.action_label_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        m_rl_quotes_period = findViewById(R.id.settings_rl_quotes_period);
        // The period row is shown only while quote updates are on; the switch listener below keeps
        // this in step with the saved flag.
        if(Prefs.isQuotesUpdate(this)) {
            m_rl_quotes_period.setVisibility(View.VISIBLE);
        } else {
            m_rl_quotes_period.setVisibility(View.GONE);
        }

        m_sc_quotes_update = findViewById(R.id.settings_sc_quotes_update);
        m_sc_quotes_update.setChecked(Prefs.isQuotesUpdate(this));
        m_sc_quotes_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Prefs.setQuotesUpdate(SettingActivity.this, isChecked);
                if(isChecked) {
                    m_rl_quotes_period.setVisibility(View.VISIBLE);
                } else {
                    m_rl_quotes_period.setVisibility(View.GONE);
                }
            }
        });

        m_isb_period = findViewById(R.id.settings_isb_quotes_period);
        // The seek bar starts at the stored period, and onSeeking saves every progress value while
        // dragging, so no separate save step is needed when tracking stops.
        m_isb_period.setProgress(Prefs.getUpdatePeriod(this));
        m_isb_period.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                Prefs.setUpdatePeriod(SettingActivity.this, seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        findViewById(R.id.settings_ll_db_init).setOnClickListener(this);
        findViewById(R.id.settings_ll_db_export).setOnClickListener(this);
        findViewById(R.id.settings_ll_db_import).setOnClickListener(this);
        findViewById(R.id.settings_ll_theme).setOnClickListener(this);
        findViewById(R.id.settings_rl_policy).setOnClickListener(this);

        m_tv_theme = findViewById(R.id.settings_tv_theme);
        int theme = Prefs.getTheme(this);
        // Stored theme values map to labels as 0 light, 1 night and 2 system default. The system
        // default label is set only above Android P, which matches the options that showTheme
        // offers.
        if(theme == 0) {
            m_tv_theme.setText(R.string.settings_theme_light);
        } else if(theme == 1) {
            m_tv_theme.setText(R.string.settings_theme_night);
        } else if(theme == 2) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                m_tv_theme.setText(R.string.settings_theme_system_default);
            }
        }

        m_tv_buildversion = findViewById(R.id.settings_tv_buildversion);
        m_tv_buildversion.setText(Common.getVersion(this));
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
    public void onConfigurationChanged (Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reached after onPermission or onCancel requests access with m_permission_type as the
        // code. The permission is checked again rather than reading grantResults. writePermission
        // and readPermission then require both permissions, so if only one was granted the
        // explanation dialog appears again.
        switch (requestCode) {
            case Constants.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    writePermission();
                }
            }
            break;
            case Constants.REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    readPermission();
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == REQUEST_FILE_CHOOSER) {
            if(resultCode == RESULT_OK) {
                // The extra key must match the one the chooser activity puts its selected path
                // under. Only a non-empty path leads on to the import confirmation.
                m_chosen_file = intent.getStringExtra("KEY_INTENT_FILE_VALUE");
                Common.LOGD("[onActivityResult] DB = " + m_chosen_file);
                if(m_chosen_file != null && m_chosen_file.length() > 0) {
                    showImport();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Export and import start at the permission check, not at the copy, so a missing
        // permission is handled before any file access.
        if(view.getId() == R.id.settings_ll_db_init) {
            showDBInit();
        } else if(view.getId() == R.id.settings_ll_db_export) {
            writePermission();
        } else if(view.getId() == R.id.settings_ll_db_import) {
            readPermission();
        } else if(view.getId() == R.id.settings_ll_theme) {
            showTheme();
        } else if(view.getId() == R.id.settings_rl_policy) {
            // Any exception from starting the viewer, such as no app being able to handle
            // ACTION_VIEW, is caught and nothing is shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy_policy.html"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the whole file in one direction: export reads the app database and writes filePath,
     * and import does the reverse. The copy runs only when the external storage root reports it
     * can be written; otherwise nothing is copied and no toast appears. Any exception is logged
     * and shown as the failure toast for that direction.
     */
    private void dbHandle(boolean isExport, String filePath) {
        try {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage.canWrite()) {
                Context context = getApplicationContext();
                String dbPath = context.getDatabasePath("stock_cn_hk.db").getPath();

                File dbFile = new File(dbPath);
                File externalDbFile = new File(filePath);

                FileChannel dbChannel, externalChannel;
                StringBuilder msg = new StringBuilder();
                if(isExport) {
                    dbChannel = new FileInputStream(dbFile).getChannel();
                    externalChannel = new FileOutputStream(externalDbFile).getChannel();
                    // FileOutputStream truncates an existing target, and transferFrom writes from
                    // position 0 for the source size, so the target becomes a copy of the source.
                    externalChannel.transferFrom(dbChannel, 0, dbChannel.size());

                    // The toast text is the quoted target path followed by the success string, for
                    // example "\"<dir>/StockCNHK/stock_cn_hk_T.db\"" and then the message.
                    msg.append("\"").append(filePath).append("\"").append(getString(R.string.toast_db_export_success));
                } else {
                    // The chosen file is opened first, so a file that cannot be read leaves the
                    // app database as it is.
                    externalChannel = new FileInputStream(externalDbFile).getChannel();
                    dbChannel = new FileOutputStream(dbFile).getChannel();
                    dbChannel.transferFrom(externalChannel, 0, externalChannel.size());

                    msg.append(getString(R.string.toast_rerun));
                }

                // Both channels are closed before the toast so the copied file is complete by the
                // time the user is told.
                dbChannel.close();
                externalChannel.close();

                Toast.makeText(this, msg.toString(), Toast.LENGTH_LONG).show();

                // After an import the selected group id goes back to 0, and the screen closes with
                // RESULT_OK and KEYS_INTENT_FINISH set to true. onDBInit returns the same result.
                if(!isExport) {
                    Prefs.setSelectedGroupId(this, 0);

                    Intent intent = new Intent();
                    intent.putExtra("KEYS_INTENT_FINISH", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            Common.LOGE("[dbHandle] Exception = " + e);
            Toast.makeText(this, isExport ? getString(R.string.toast_db_export_fail) : getString(R.string.toast_db_import_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both read and write access are needed, whichever direction the copy goes.
     */
    private boolean isAllowedPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void writePermission() { // from internal to external
        boolean hasPermissions = isAllowedPermission();
        if(!hasPermissions) {
            // The code is remembered so that granting access resumes export rather than import.
            m_permission_type = Constants.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE;
            showPermission();
        } else {
            // The builder first holds only the directory path, which is created if missing. The
            // same builder is then extended with the file name, giving EXTERNAL_PATH +
            // "/StockCNHK/stock_cn_hk_" + T + ".db" when currentTimeToDateTime returns T.
            StringBuilder stringBuilder = new StringBuilder(Constants.EXTERNAL_PATH).append("/StockCNHK");
            File directory = new File(stringBuilder.toString());
            if (!directory.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be created, opening
                // the output file in dbHandle throws and the export failure toast is shown.
                directory.mkdirs();
            }

            dbHandle(true, stringBuilder.append("/stock_cn_hk_").append(Common.currentTimeToDateTime()).append(".db").toString());
        }
    }

    private void readPermission() { // from external to internal
        boolean hasPermissions = isAllowedPermission();
        if(!hasPermissions) {
            m_permission_type = Constants.REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE;
            showPermission();
        } else {
            // Cleared before each chooser launch, so a cancelled or empty result leaves no earlier
            // path behind.
            m_chosen_file = "";
            Intent intent = new Intent(SettingActivity.this, FileChooserActivity.class);
            String dir = Constants.EXTERNAL_PATH + "/StockCNHK";
            File externalFile = new File(dir);
            // The chooser starts in the StockCNHK export folder when it exists, and in
            // EXTERNAL_PATH otherwise.
            if(!externalFile.exists()) {
                dir = Constants.EXTERNAL_PATH;
            }
            intent.putExtra("KEY_INTENT_DIR_START", dir);
            startActivityForResult(intent, REQUEST_FILE_CHOOSER);
        }
    }

    private void showDBInit() {
        // The click listener is set on the dialog that was found or on the newly created one, so a
        // restored dialog also calls back into this activity.
        DialogMessage dialogMessage = (DialogMessage) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DB_INIT);
        if(dialogMessage == null) {
            dialogMessage = DialogMessage.create(R.string.dialog_title_info, R.string.dialog_delete_all_stock_list, R.string.button_ok, R.string.button_cancel, false);
            dialogMessage.show(getSupportFragmentManager(), TAG_DIALOG_DB_INIT);
        }

        dialogMessage.setOnClickListener(new dbInitListener(this));
    }

    /**
     * Static nested listener holding only a weak reference, so the dialog does not keep the
     * activity alive. A click that arrives after the activity has been collected does nothing.
     */
    public static class dbInitListener implements DialogInterface.OnClickListener {
        public WeakReference<SettingActivity> ref;

        public dbInitListener(SettingActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            SettingActivity activity = ref.get();
            if (activity != null) {
                activity.onDBInit(dialogInterface, i);
            }
        }
    }

    private void onDBInit(DialogInterface dialogInterface, int which) {
        // Only the positive button clears data: the symbol index is reset, both tables are
        // deleted, Common.initDB runs, and the screen finishes with the same result as an import.
        // Any other button only dismisses the dialog.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Prefs.setSymbolIndex(this, 0);

            Db.getInstance().deleteTable("DB_TABLE_SIMPLEQUOTES");
            Db.getInstance().deleteTable("DB_TABLE_GROUP");
            Toast.makeText(this, R.string.toast_rerun, Toast.LENGTH_LONG).show();

            Common.initDB(this);

            Intent intent = new Intent();
            intent.putExtra("KEYS_INTENT_FINISH", true);
            setResult(RESULT_OK, intent);
            finish();
        }

        dialogInterface.dismiss();
    }

    private void showPermission() {
        DialogMessage dialogMessage = (DialogMessage) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_GET_PERMISSION);
        if(dialogMessage == null) {
            // A negative-button id of 0 gives this dialog only an OK button.
            dialogMessage = DialogMessage.create(R.string.dialog_title_info, R.string.dialog_permission_deny_write_or_read_external_storage, R.string.button_ok, 0, false);
            dialogMessage.show(getSupportFragmentManager(), TAG_DIALOG_GET_PERMISSION);
        }

        dialogMessage.setOnClickListener(new permissionListener(this));
        dialogMessage.setOnCancelListener(new cancelListener(this));
    }

    public static class permissionListener implements DialogInterface.OnClickListener {
        public WeakReference<SettingActivity> ref;

        public permissionListener(SettingActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            SettingActivity activity = ref.get();
            if (activity != null) {
                activity.onPermission(dialogInterface, i);
            }
        }
    }

    /**
     * Cancelling the permission dialog still requests access, with the code of the action that
     * opened it.
     */
    public class cancelListener implements DialogInterface.OnCancelListener {
        public WeakReference<SettingActivity> ref;

        public cancelListener(SettingActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            SettingActivity activity = ref.get();
            if (activity != null) {
                activity.onCancel(dialogInterface);
            }
        }
    }

    private void onPermission(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // m_permission_type is passed as the request code, which decides the branch that
            // onRequestPermissionsResult continues in.
            ActivityCompat.requestPermissions(this, Constants.REQUIRED_PERMISSIONS, m_permission_type);
        }

        dialogInterface.dismiss();
    }

    private void onCancel(DialogInterface dialogInterface) {
        ActivityCompat.requestPermissions(this, Constants.REQUIRED_PERMISSIONS, m_permission_type);
    }

    private void showTheme() {
        DialogList dialogList = (DialogList) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_THEME_SELECTION);
        if(dialogList == null) {
            String[] items;

            // Three choices are offered above Android P and two below. The chosen index is stored
            // as the theme value by onTheme, so item order must stay light, night, system default
            // to match 0, 1, 2.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                items = new String[] { getString(R.string.settings_theme_light), getString(R.string.settings_theme_night), getString(R.string.settings_theme_system_default) };
            } else {
                items = new String[] { getString(R.string.settings_theme_light), getString(R.string.settings_theme_night) };
            }

            // The stored theme preselects its item. Above Android P, a stored value of 2 selects
            // system default.
            dialogList = DialogList.createSingleChoice(R.string.settings_theme, items, Prefs.getTheme(this));

            dialogList.setOnClickListener(new themeListener(this));
            dialogList.show(getSupportFragmentManager(), TAG_DIALOG_THEME_SELECTION);
        }
    }

    public static class themeListener implements DialogInterface.OnClickListener {
        public WeakReference<SettingActivity> ref;

        public themeListener(SettingActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The dialog is dismissed before the activity is looked up, so it closes even when the
            // activity is gone.
            dialogInterface.dismiss();
            SettingActivity activity = ref.get();
            if (activity != null) {
                activity.onTheme(i);
            }
        }
    }

    private void onTheme(int theme) {
        // The theme is saved before it is applied, and the label is updated afterwards using the
        // same value mapping as onCreate.
        Prefs.setTheme(this, theme);
        Common.applyTheme(theme);

        if(theme == 0) {
            m_tv_theme.setText(R.string.settings_theme_light);
        } else if(theme == 1) {
            m_tv_theme.setText(R.string.settings_theme_night);
        } else if(theme == 2) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                m_tv_theme.setText(R.string.settings_theme_system_default);
            }
        }
    }

    /**
     * Asks for confirmation before dbHandle overwrites the app database with the chosen file.
     */
    private void showImport() {
        DialogMessage dialogMessage = (DialogMessage) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DB_IMPORT);
        if(dialogMessage == null) {
            dialogMessage = DialogMessage.create(R.string.dialog_title_info, R.string.dialog_desc_db_import, R.string.button_ok, R.string.button_cancel, false);
            dialogMessage.show(getSupportFragmentManager(), TAG_DIALOG_DB_IMPORT);
        }

        dialogMessage.setOnClickListener(new importListener(this));
    }

    public static class importListener implements DialogInterface.OnClickListener {
        public WeakReference<SettingActivity> ref;

        public importListener(SettingActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            SettingActivity activity = ref.get();
            if (activity != null) {
                activity.onImport(dialogInterface, i);
            }
        }
    }

    private void onImport(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // m_chosen_file was set in onActivityResult and is non-empty at this point, because
            // this dialog is only shown for a non-empty path.
            dbHandle(false, m_chosen_file);
        }

        dialogInterface.dismiss();
    }
}
