/*
 * Wraps an indeterminate ProgressDialog showing the loading text in a DialogFragment, so the
 * fragment manager restores it across recreation.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.jalleria.mobile_id.R;

/**
 * Non-cancelable progress dialog shown while a request runs.
 */
public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        // Set in the constructor so back presses and outside touches cannot close it; whoever
        // shows it must dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }
}
