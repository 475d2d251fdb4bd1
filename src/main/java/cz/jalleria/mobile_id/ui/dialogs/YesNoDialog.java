/*
 * Builds a two-button question dialog from a custom layout, with an optional title and message
 * kept across recreation. Set the texts before showing. onCreateDialog reads them, or the saved
 * copies on recreation, and hides each text view whose value is null. Yes sends onConfirm and No
 * sends onDecline to the listener, which is then responsible for dismissing. Without a listener
 * either button just dismisses the dialog.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;

public class YesNoDialog extends ListenableDialogFragment {

    AlertDialog.Builder builder;

    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.message) TextView mMessageTextView;
    @BindView(R.id.yes_button) Button mYesButton;
    @BindView(R.id.no_button) Button mNoButton;

    /**
     * Null hides the matching view. Both values are written to saved state so they survive
     * recreation.
     */
    String title = null;
    String message = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.yes_no_dialog, null);

        builder.setView(view);
        // Binding has to follow inflation, since the views are used right after.
        ButterKnife.bind(this, view);

        mMessageTextView.setMovementMethod(new ScrollingMovementMethod());

        if (savedInstanceState != null) {
            // Saved values take precedence over the setters after recreation; a null saved value
            // leaves the view hidden.
            title = savedInstanceState.getString("key_string_extra", null);
            message = savedInstanceState.getString("key_string_extra_1", null);
        }

        if (title == null) mTitleTextView.setVisibility(View.GONE);
        else mTitleTextView.setText(title);

        if (message == null) mMessageTextView.setVisibility(View.GONE);
        else mMessageTextView.setText(message);

        final AlertDialog dialog = builder.create();
        // Outside touches cannot cancel, so the user must answer or use the back key.
        dialog.setCanceledOnTouchOutside(false);

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here when a listener exists.
                if (listener != null) {
                    listener.onConfirm(YesNoDialog.this);
                }
                else dialog.dismiss();
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDecline(YesNoDialog.this);
                }
                else dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("key_string_extra", title);
        outState.putString("key_string_extra_1", message);
    }

    /**
     * Takes effect only if called before the dialog is created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same timing as setTitle; null hides the message view.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(YesNoDialog.this);
        }
    }
}
