/*
 * Shows a text-input alert dialog built from arguments that create stores in the fragment's
 * Bundle. onCreateDialog inflates the layout and fills the EditText. After a 300 ms delay it
 * optionally selects all the text and opens the soft keyboard. The fragment itself watches text
 * changes and button clicks. The positive button is enabled only while the text is non-empty, and
 * this is rechecked on every change and in onResume. A click on either button hides the keyboard
 * and passes the current text to the listener set through setOnClickListener.
 */
package com.module.stock.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kr.co.galbenix.stock_cn_hk.R;

public class DialogInput extends DialogFragment implements TextWatcher, DialogInterface.OnClickListener {

    public static final String BUNDLE_TITLE_RES_ID = "BUNDLE_TITLE_RES_ID";
    public static final String BUNDLE_MESSAGE_RES_ID = "BUNDLE_MESSAGE_RES_ID";
    public static final String BUNDLE_INPUT_INIT_TEXT = "BUNDLE_INPUT_INIT_TEXT";
    public static final String BUNDLE_INPUT_HINT_TEXT = "BUNDLE_INPUT_HINT_TEXT";
    public static final String BUNDLE_INPUT_TYPE = "BUNDLE_INPUT_TYPE";
    public static final String BUNDLE_POSITIVE_BUTTON_RES_ID = "BUNDLE_POSITIVE_BUTTON_RES_ID";
    public static final String BUNDLE_NEGATIVE_BUTTON_RES_ID = "BUNDLE_NEGATIVE_BUTTON_RES_ID";
    public static final String BUNDLE_SELECTION = "BUNDLE_SELECTION";

    /**
     * Shared by both buttons: which is the DialogInterface button constant and text is the input
     * content at the moment of the click.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialog, int which, String text);
    }

    public EditText editText;
    /**
     * A plain field that is not kept in the arguments, so a fragment recreated by the system has
     * no listener until one is set again.
     */
    public OnClickListener m_click_listener;

    public void setOnClickListener(OnClickListener listener) {
        m_click_listener = listener;
    }

    /**
     * A zero hint id, input type or button id leaves that part out. initText must not be null,
     * because onCreateDialog reads its length. No message id is stored here, so the message lookup
     * later reads 0 and no message is shown.
     */
    public static DialogInput create(int titleResId, String initText, int hintResId, int inputType, int positiveBtnResId, int negativeBtnResId, boolean selection) {
        DialogInput dialog = new DialogInput();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_RES_ID, titleResId);
        args.putString(BUNDLE_INPUT_INIT_TEXT, initText);
        args.putInt(BUNDLE_INPUT_HINT_TEXT, hintResId);
        args.putInt(BUNDLE_INPUT_TYPE, inputType);
        args.putInt(BUNDLE_POSITIVE_BUTTON_RES_ID, positiveBtnResId);
        args.putInt(BUNDLE_NEGATIVE_BUTTON_RES_ID, negativeBtnResId);
        args.putBoolean(BUNDLE_SELECTION, selection);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);

        Bundle args = getArguments();
        int titleResId = args.getInt(BUNDLE_TITLE_RES_ID);
        int messageResId = args.getInt(BUNDLE_MESSAGE_RES_ID, 0);
        int positiveBtnResId = args.getInt(BUNDLE_POSITIVE_BUTTON_RES_ID, 0);
        int negativeBtnResId = args.getInt(BUNDLE_NEGATIVE_BUTTON_RES_ID, 0);
       String initText = args.getString(BUNDLE_INPUT_INIT_TEXT);
        int hintResId = args.getInt(BUNDLE_INPUT_HINT_TEXT, 0);
        int inputType = args.getInt(BUNDLE_INPUT_TYPE, 0);
        final boolean selection = args.getBoolean(BUNDLE_SELECTION, false);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dlg_input, null, false);

        editText = view.findViewById(R.id.edittext);
        editText.setText(initText);
        // The cursor goes to the end first; with selection set, the delayed task below then
        // selects the whole text.
        editText.setSelection(initText.length());
        if (hintResId != 0)
            editText.setHint(hintResId);

        if (inputType != 0)
            editText.setInputType(inputType);

        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the dialog with a full-screen
        // editor in landscape.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.requestFocus();
        // The task runs 300 ms later, once the dialog window is up. The isAdded check ends it
        // early if the fragment was removed in the meantime, because getActivity would then return
        // null.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DialogInput.this.isAdded())
                    return;

                if (selection)
                    editText.setSelection(0, editText.getText().length());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);

        // The watcher is attached after setText, so filling in the initial text does not fire
        // onTextChanged.
        editText.addTextChangedListener(this);

        builder.setView(view);

        if (titleResId != 0)
            builder.setTitle(titleResId);

        if (messageResId != 0)
            builder.setMessage(messageResId);

        if (positiveBtnResId != 0)
            builder.setPositiveButton(positiveBtnResId, this);

        if (negativeBtnResId != 0)
            builder.setNegativeButton(negativeBtnResId, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before the listener is told, for the positive and the negative
        // button alike.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        if (m_click_listener != null) {
            String text = null;
            if (editText != null)
                text = editText.getText().toString();
            m_click_listener.onClick(dialog, which, text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updatePositiveButtonEnabled();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaching the watcher stops text changes from reaching this fragment once its dialog is
        // gone.
        editText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePositiveButtonEnabled();
    }

    /**
     * Does nothing while the dialog or its positive button does not exist, for example when no
     * positive button id was given. Empty text disables the button, and typing a single character
     * enables it again.
     */
    private void updatePositiveButtonEnabled() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (positive != null)
                positive.setEnabled(editText.getText().length() > 0);
        }
    }
}
