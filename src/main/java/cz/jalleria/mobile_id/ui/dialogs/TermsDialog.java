/*
 * Shows the license terms from a raw resource, rendered as HTML, in a scrollable dialog with agree
 * and close buttons. The whole resource is read each time onCreateDialog builds the dialog. Agree
 * sends onConfirm and close sends onDecline to the listener, which then has to dismiss the dialog.
 * With no listener set, either button simply dismisses it.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class TermsDialog extends ListenableDialogFragment {

    AlertDialog.Builder builder;

    @BindView(R.id.message) TextView mMessageTextView;
    @BindView(R.id.agree_button) Button mAgreeButton;
    @BindView(R.id.close_button) Button mCloseButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.terms_dialog, null);

        builder.setView(view);
        ButterKnife.bind(this, view);

        mMessageTextView.setMovementMethod(new ScrollingMovementMethod());

        // The resource is read in chunks of up to 1024 chars. Example: 2500 chars arrive as reads
        // of 1024, 1024 and 452, then -1 ends the loop.
        char[] arr = new char[1024];
        StringBuilder buffer = new StringBuilder();
        // The resource is decoded as Windows-1250, and a file saved in another encoding would show
        // wrong characters. The reader, and with it the resource stream, is closed after reading.
        try (Reader reader = new InputStreamReader(
                    getResources().openRawResource(R.raw.license_terms), "Windows-1250")) {
            int numChars;
            while ((numChars = reader.read(arr, 0, arr.length)) >= 0) buffer.append(arr, 0, numChars);
        }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        // Tags in the resource are interpreted, so it is written as HTML rather than plain text.
        mMessageTextView.setText(Html.fromHtml(buffer.toString()));

        final AlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it, so the terms stay until a button or the
        // back key is used.
        dialog.setCanceledOnTouchOutside(false);

        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(TermsDialog.this);
                }
                else dialog.dismiss();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDecline(TermsDialog.this);
                }
                else dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(TermsDialog.this);
        }
    }
}
