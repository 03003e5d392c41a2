/*
 * Lets the user browse device folders and pick a database file, then hands the file's absolute
 * path back to the caller. onCreate picks a start folder from the intent, falling back to external
 * storage and then to the root, splits that path into segments, and fills the list through
 * loadFileList. Tapping a readable folder pushes its name onto the segments and reloads, the up
 * button pops the last segment and trims the path, and tapping a file ends the activity with
 * RESULT_OK. m_f_path, m_dirs_list and m_file_list must move together, and setCurrentDirInfo
 * rebuilds the header from the segments after each move.
 */
package com.module.stock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.module.stock.adapter.FileChooserAdapter;
import com.module.stock.config.Constants;
import com.module.stock.data.LocalFileData;
import com.module.stock.utils.Common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.galbenix.stock_cn_hk.R;

public class FileChooserActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_INTENT_CHOOSE_FILE = "SELECT_FILE_ACTION";
    public static final String KEY_INTENT_FILE_VALUE = "KEY_INTENT_FILE_VALUE";
    public static final String KEY_INTENT_DIR_START = "KEY_INTENT_DIR_START";
    public static final String KEY_INTENT_CHOOSE_DIR = "KEY_INTENT_CHOOSE_DIR";
    public static final String KEY_INTENT_CURRENT_ACTION = "KEY_INTENT_CURRENT_ACTION";

    /**
     * A file is listed only if its name ends with one of these suffixes; directories are listed
     * whatever their name.
     */
    public static final String[] m_filter_db = Constants.DB_EXTENSION;
    /**
     * Holds the segments of m_f_path: "/storage/emulated/0" gives "", "storage", "emulated", "0",
     * which setCurrentDirInfo shows as "/storage/emulated/0/".
     */
    public ArrayList<String> m_dirs_list = new ArrayList<>();

    public TextView m_tv_current_folder;
    public FileChooserAdapter m_filechooser_adapter;
    public ListView m_lv_file;

    public List<LocalFileData> m_file_list = new ArrayList<>();
    public File m_f_path = null;
    public String m_chosen_file;

    /**
     * Set by loadFileList when the current folder produced no entries, and checked before a tapped
     * file is returned.
     */
    public boolean m_show_dir_empty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_option_menu_subtitle_open);

        String dir_start = getIntent().getStringExtra(KEY_INTENT_DIR_START);

        Common.LOGD("[FileChooserActivity]DIR_START = " + dir_start);

        // The extra is used only if it names an existing directory; otherwise the fallback below
        // chooses the folder.
        if (dir_start != null && dir_start.length() > 0) {
            File filestart = new File(dir_start);

            if (filestart.isDirectory())
                m_f_path = filestart;
        }

        if (m_f_path == null) {
            if (Environment.getExternalStorageDirectory().isDirectory() && Environment.getExternalStorageDirectory().canRead())
                m_f_path = Environment.getExternalStorageDirectory();
            else
                m_f_path = new File("/");
        }

        m_dirs_list.clear();
        // "/".split("/") returns an empty array, so starting at the root leaves no segments and
        // disables the up button.
        String[] dirs = m_f_path.getAbsolutePath().split("/");
        for (String s_dir : dirs)
            m_dirs_list.add(s_dir);

        loadFileList();

        m_tv_current_folder = findViewById(R.id.popupsubtitleopen_tv_dir);
        findViewById(R.id.popupsubtitleopen_iv_up).setOnClickListener(this);

        m_lv_file = findViewById(R.id.popupsubtitleopen_lv_folder);
        m_lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Entries store only the name, so the full path is built by joining it to the
                // current folder.
                m_chosen_file = m_file_list.get(position).getFilePath();

                File local_file = new File(m_f_path + "/" + m_chosen_file);
                if (local_file.isDirectory()) {
                    // An unreadable folder is ignored and the current listing stays.
                    if (local_file.canRead()) {
                        m_dirs_list.add(m_chosen_file);
                        m_f_path = new File(local_file + "");

                        loadFileList();
                        // The adapter holds its own copy of the entries, so it is cleared and
                        // refilled after each reload of m_file_list.
                        m_filechooser_adapter.clear();
                        m_filechooser_adapter.addAll(m_file_list);
                        m_filechooser_adapter.notifyDataSetChanged();
                        setCurrentDirInfo();
                    }
                } else {
                    // Choose a File and Exit Activity
                    if (!m_show_dir_empty) {
                        Intent intent = new Intent();
                        // The caller reads the chosen path from this extra.
                        intent.putExtra(KEY_INTENT_FILE_VALUE, local_file.getAbsolutePath());

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        // Created after loadFileList has run in onCreate, so the first listing is added right
        // away.
        m_filechooser_adapter = new FileChooserAdapter(this, R.layout.listview_popupitem_filechooser);
        m_filechooser_adapter.addAll(m_file_list);
        m_lv_file.setAdapter(m_filechooser_adapter);

        setCurrentDirInfo();
    }

    @Override
    public void onResume() {
        // Passing 0 for both resources turns off the enter and exit animations.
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

    private void setCurrentDirInfo() {
        String dir = "";
        for (int i = 0; i < m_dirs_list.size(); i++)
            dir += m_dirs_list.get(i) + "/";

        // No segments means the root: the up button is disabled and the header shows "/".
        if (m_dirs_list.size() == 0) {
            findViewById(R.id.popupsubtitleopen_iv_up).setEnabled(false);
            dir = "/";
        } else
            findViewById(R.id.popupsubtitleopen_iv_up).setEnabled(true);

        m_tv_current_folder.setText(dir);
    }

    private void loadFileList() {
        try {
            // Creates the current folder if it does not exist; a SecurityException is swallowed so
            // listing is still attempted.
            m_f_path.mkdirs();
        } catch (SecurityException e) {
            // Ignored: the directory may not be writable
        }

        m_file_list.clear();
        if (m_f_path.exists() && m_f_path.canRead()) {

            // Accept directories and files with one of the database extensions
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);

                    if (sel.isFile()) {
                        for (int i = 0; i < m_filter_db.length; i++) {
                            if (sel.getName().endsWith(m_filter_db[i]))
                                return true;
                        }
                        return false;
                    }
                    return true;
                }
            };

            String[] fList = m_f_path.list(filter);
            m_show_dir_empty = false;
            // list() gives null when the folder can't be listed; it then shows as empty.
            for (int i = 0; fList != null && i < fList.length; i++) {

                // Convert into file path
                File sel = new File(m_f_path, fList[i]);

                // The directory and readability flags are stored as 1 or 0; DirComparator relies
                // on the directory flag.
                m_file_list.add(i, new LocalFileData(fList[i], sel.isDirectory() ? 1 : 0, sel.canRead() ? 1 : 0));
            }

            if (m_file_list.size() == 0)
                m_show_dir_empty = true;
            else {
                // Collections.sort is stable, so sorting by name and then by the directory flag
                // puts folders first with each group still in alphabetical order: with folders "A"
                // and "c" and file "b.db", the result is A, c, b.db.
                Collections.sort(m_file_list, new FileNameComparator());
                Collections.sort(m_file_list, new DirComparator());
            }
        }
    }

    public class DirComparator implements Comparator<LocalFileData> {
        private DirComparator() {}

        @Override
        public int compare(LocalFileData a, LocalFileData b) {
            if (a.getDir() == b.getDir())
                return 0;

            // An entry whose directory flag is 1 sorts before a file.
            return a.getDir() == 1 ? -1 : 1;
        }
    }

    public class FileNameComparator implements Comparator<LocalFileData> {
        private FileNameComparator() {}

        @Override
        public int compare(LocalFileData a, LocalFileData b) {
            return a.getFilePath().toLowerCase().compareTo(b.getFilePath().toLowerCase());
        }
    }

    @Override
    public void onClick(View iv) {
        if (iv.getId() == R.id.popupsubtitleopen_iv_up) {
            // Going up pops the last segment and cuts m_f_path at that segment's last occurrence:
            // removing "0" from "/storage/emulated/0" leaves "/storage/emulated/".
            String mdir = m_dirs_list.remove(m_dirs_list.size() - 1);
            m_f_path = new File(m_f_path.toString().substring(0, m_f_path.toString().lastIndexOf(mdir)));

            loadFileList();

            m_filechooser_adapter.clear();
            m_filechooser_adapter.addAll(m_file_list);
            m_filechooser_adapter.notifyDataSetChanged();

            setCurrentDirInfo();
        }
    }
}
