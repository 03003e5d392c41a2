/*
 * Renders LocalFileData entries as a list of rows, each with a type icon and the file path. A
 * getDir() value of exactly 1 picks the folder icon; any other value picks the file icon. Items
 * come from the ArrayAdapter's own storage, filled through its add methods.
 */
package com.module.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.module.stock.data.LocalFileData;

import kr.co.galbenix.stock_cn_hk.R;

public class FileChooserAdapter extends ArrayAdapter<LocalFileData> {

    public Context m_context;

    public FileChooserAdapter(@NonNull Context context, int resource) {
        super(context, resource);

        this.m_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LocalFileData file = null;
        ImageView iv_type = null;
        TextView tv_file = null;

        // A recycled row is reused when one is passed in. Otherwise a new row is inflated with no
        // parent.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listview_popupitem_filechooser, null);
        }

        file = getItem(position);
        // A null item leaves the row as inflated or recycled, with no icon or text set.
        if (file != null) {
            iv_type = view.findViewById(R.id.popupsubtitleopen_iv_type);
            tv_file = view.findViewById(R.id.popupsubtitleopen_tv_file);

            if (file.getDir() == 1) {
                iv_type.setImageResource(R.drawable.ic_type_folder_blue);
            } else {
                iv_type.setImageResource(R.drawable.ic_type_file_blue);
            }

            tv_file.setText(file.getFilePath());
        }

        return view;
    }
}
