package com.drasara.safetyplan.safetyplan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a text, such as the help, with one button that closes it. The text is kept in the
 * arguments, so it survives the dialog being recreated.
 */
public class TextDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";

    /**
     * Must run before the dialog is shown. onCreateDialog reads the message only from these
     * arguments, and without any, getArguments() returns null.
     */
    public void setMessage(String message) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE, message);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button still closes the dialog, so no handler is needed.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
