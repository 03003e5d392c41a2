/*
 * Shows an alert dialog listing strings, either as plain rows or as radio-button rows with one row
 * preselected, using arguments stored by the two factory methods. In both modes a
 * ListDialogAdapter goes to setSingleChoiceItems, with the fragment as the click handler. Tapping
 * a row forwards its index to the listener set through setOnClickListener, or dismisses the dialog
 * when no listener is set. The adapter's selectedPosition, not the builder, decides which radio is
 * drawn checked.
 */
package com.module.stock.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kr.co.galbenix.stock_cn_hk.R;

public class DialogList extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String BUNDLE_SINGLE_CHOICE = "BUNDLE_SINGLE_CHOICE";
    public static final String BUNDLE_TITLE_RES_ID = "BUNDLE_TITLE_RES_ID";
    public static final String BUNDLE_MESSAGE_RES_ID = "BUNDLE_MESSAGE_RES_ID";
    public static final String BUNDLE_ARRAY = "BUNDLE_ARRAY";
    public static final String BUNDLE_SELECTED_INDEX = "BUNDLE_SELECTED_INDEX";

    public static final String BUNDLE_POSITIVE_BUTTON_RES_ID = "BUNDLE_POSITIVE_BUTTON_RES_ID";
    public static final String BUNDLE_NEGATIVE_BUTTON_RES_ID = "BUNDLE_NEGATIVE_BUTTON_RES_ID";
    public static final String BUNDLE_CANCELABLE = "BUNDLE_CANCELABLE";

    /**
     * Stores no selected index, so onCreateDialog reads 0 for it and passes 0 to the builder.
     */
    public static DialogList create(int titleResId, String[] arr) {
        DialogList dialog = new DialogList();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_RES_ID, titleResId);
        args.putStringArray(BUNDLE_ARRAY, arr);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * selected_idx is used twice: as the builder's checked item and as the adapter's
     * selectedPosition for the radio state.
     */
    public static DialogList createSingleChoice(int titleResId, String[] arr, int selected_idx) {
        DialogList dialog = new DialogList();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_SINGLE_CHOICE, true);
        args.putInt(BUNDLE_TITLE_RES_ID, titleResId);
        args.putStringArray(BUNDLE_ARRAY, arr);
        args.putInt(BUNDLE_SELECTED_INDEX, selected_idx);
        dialog.setArguments(args);
        return dialog;
    }

    public DialogInterface.OnClickListener m_click_listener;

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        m_click_listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        Bundle args = getArguments();
        if (args != null) {
            int titleResId = args.getInt(BUNDLE_TITLE_RES_ID, 0);
            String[] arrItem = args.getStringArray(BUNDLE_ARRAY);
            // Falls back to 0 when absent, as it is for lists made by create.
            int selected_idx = args.getInt(BUNDLE_SELECTED_INDEX);
            boolean isSingleChoice = args.getBoolean(BUNDLE_SINGLE_CHOICE, false);

            if (titleResId != 0)
                builder.setTitle(titleResId);

            // A null or empty array leaves the dialog showing only its title.
            if (arrItem != null && arrItem.length > 0) {
                if (isSingleChoice) {
                    ListDialogAdapter adapter = createAdapter(getContext(), arrItem, true);
                    adapter.setSelectedPosition(selected_idx);
                    builder.setSingleChoiceItems(adapter, selected_idx, this);

                } else
                    builder.setSingleChoiceItems(createAdapter(getContext(), arrItem, false), selected_idx, this);
            }
        }
        return builder.create();
    }

    public ListDialogAdapter createAdapter(Context context, String[] arrItem, boolean isSingleChoice) {
        return new ListDialogAdapter(context, arrItem, isSingleChoice);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A single-choice row tap does not close the AlertDialog on its own, so with a listener
        // set the dialog stays open unless the listener dismisses it.
        if (m_click_listener != null) {
            m_click_listener.onClick(dialog, which);
        } else {
            dialog.dismiss();
        }
    }

    public class ListDialogAdapter extends ArrayAdapter<String> {

        /**
         * Index of the row whose radio is drawn checked; it stays 0 unless setSelectedPosition is
         * called.
         */
        public int selectedPosition;

        public ListDialogAdapter(@NonNull Context context, String[] objects, boolean isSingleChoice) {
            // Each row layout must contain a view with id text1, which ArrayAdapter fills with the
            // string for that row.
            super(context, isSingleChoice ? R.layout.dlg_item_single_choice : R.layout.dlg_item, android.R.id.text1, objects);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View text = view.findViewById(android.R.id.text1);
            // Rows whose text1 view is not a RadioButton are returned exactly as ArrayAdapter
            // built them.
            if (text instanceof RadioButton) {
                // views are recycled, so the checked state is set again for every position
                RadioButton radio = (RadioButton)text;
                radio.setChecked(position == selectedPosition);
            }
            return view;
        }
    }

}
