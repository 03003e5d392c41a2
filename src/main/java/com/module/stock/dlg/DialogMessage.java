/*
 * Shows an alert dialog with an optional title, an optional message and up to two buttons. Its
 * settings are arguments stored by one of two create overloads, one taking the message as a
 * resource id and the other as a string. onCreateDialog reads those arguments, leaves out any part
 * whose id is 0 or whose string is empty, and applies the cancelable flag to both the dialog and
 * the fragment. Button presses and cancellation go to listeners set on the fragment; these are
 * plain fields and are not kept in the arguments.
 */
package com.module.stock.dlg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kr.co.galbenix.stock_cn_hk.R;

public class DialogMessage extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String BUNDLE_TITLE_RES_ID = "BUNDLE_TITLE_RES_ID";
    public static final String BUNDLE_MESSAGE_RES_ID = "BUNDLE_MESSAGE_RES_ID";
    public static final String BUNDLE_MESSAGE_STRING = "BUNDLE_MESSAGE_STRING";
    public static final String BUNDLE_POSITIVE_BUTTON_RES_ID = "BUNDLE_POSITIVE_BUTTON_RES_ID";
    public static final String BUNDLE_NEGATIVE_BUTTON_RES_ID = "BUNDLE_NEGATIVE_BUTTON_RES_ID";
    public static final String BUNDLE_CANCELABLE = "BUNDLE_CANCELABLE";

    public static DialogMessage create(int titleResId, int messageResId, int positiveBtnResId, int negativeBtnResId, boolean isCancelable) {
        DialogMessage dialog = new DialogMessage();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_RES_ID, titleResId);
        args.putInt(BUNDLE_MESSAGE_RES_ID, messageResId);
        args.putInt(BUNDLE_POSITIVE_BUTTON_RES_ID, positiveBtnResId);
        args.putInt(BUNDLE_NEGATIVE_BUTTON_RES_ID, negativeBtnResId);
        args.putBoolean(BUNDLE_CANCELABLE, isCancelable);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null messageTxt reads back as the "" default in onCreateDialog, so no message is shown.
     */
    public static DialogMessage create(int titleResId, String messageTxt, int positiveBtnResId, int negativeBtnResId, boolean isCancelable) {
        DialogMessage dialog = new DialogMessage();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_RES_ID, titleResId);
        args.putString(BUNDLE_MESSAGE_STRING, messageTxt);
        args.putInt(BUNDLE_POSITIVE_BUTTON_RES_ID, positiveBtnResId);
        args.putInt(BUNDLE_NEGATIVE_BUTTON_RES_ID, negativeBtnResId);
        args.putBoolean(BUNDLE_CANCELABLE, isCancelable);
        dialog.setArguments(args);
        return dialog;
    }

    public DialogInterface.OnClickListener m_click_listener;
    public DialogInterface.OnCancelListener m_cancel_listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleResId = args.getInt(BUNDLE_TITLE_RES_ID, 0);
        int messageResId = args.getInt(BUNDLE_MESSAGE_RES_ID, 0);
        // The int overload stores no string, so this reads "" and the resource id supplies the
        // message.
        String messageTxt = args.getString(BUNDLE_MESSAGE_STRING, "");
        int positiveBtnResId = args.getInt(BUNDLE_POSITIVE_BUTTON_RES_ID, 0);
        int negativeBtnResId = args.getInt(BUNDLE_NEGATIVE_BUTTON_RES_ID, 0);
        // Cancelable defaults to true when the argument is absent.
        boolean isCancelable = args.getBoolean(BUNDLE_CANCELABLE, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        if (titleResId != 0)
            builder.setTitle(titleResId);

        if (messageResId != 0)
            builder.setMessage(messageResId);

        // When both an id and a string are present, the string wins because it is set last.
        if(!messageTxt.isEmpty())
            builder.setMessage(messageTxt);

        if (positiveBtnResId != 0)
            builder.setPositiveButton(positiveBtnResId, this);

        if (negativeBtnResId != 0)
            builder.setNegativeButton(negativeBtnResId, this);

        builder.setCancelable(isCancelable);
        // The fragment applies its own flag to the dialog once created, so it is set there too.
        setCancelable(isCancelable);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener a press does nothing more, and the AlertDialog still closes itself
        // after a button click.
        if (m_click_listener != null)
            m_click_listener.onClick(dialog, which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (m_cancel_listener != null)
            m_cancel_listener.onCancel(dialog);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        m_click_listener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        m_cancel_listener = listener;
    }
}
