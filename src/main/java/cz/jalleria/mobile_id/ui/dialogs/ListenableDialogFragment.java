/*
 * Base for dialogs that report events to a single DialogListener. Dismiss and cancel are forwarded
 * after the framework's own handling. Subclasses call onConfirm and onDecline on the same field
 * from their buttons. With no listener set, no events are reported.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public abstract class ListenableDialogFragment extends DialogFragment {

    /**
     * Package-visible so subclasses in this package can call it; may be null.
     */
    DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(ListenableDialogFragment.this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled(ListenableDialogFragment.this);
        }
    }

    public interface DialogListener {
        void onConfirm(DialogFragment dialog);
        void onDecline(DialogFragment dialog);
        void onCancelled(DialogFragment dialog);
        void onDismissed(DialogFragment dialog);
    }
}
