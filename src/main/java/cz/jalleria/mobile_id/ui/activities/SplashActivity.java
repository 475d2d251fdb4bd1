/*
 * Picks the first screen from the stored agreement flag and listens to the terms dialog. Agreeing
 * stores the flag and moves on, declining or cancelling closes the whole task, and a plain
 * dismissal does nothing.
 */
package cz.jalleria.mobile_id.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.dialogs.ListenableDialogFragment;
import cz.jalleria.mobile_id.ui.dialogs.TermsDialog;

/**
 * Launcher. Shows the licence terms until they are agreed, then opens the main screen; closing
 * the terms ends the app.
 */
public class SplashActivity extends BaseActivity implements ListenableDialogFragment.DialogListener {

    private static final String termsDialogTag = "terms_dialog_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the terms already agreed, no dialog is created and this activity finishes at once.
        if (AppPrefs.isTermsAgreed(this)) {
            openMainScreen();
            return;
        }

        // A dialog restored after recreation only needs this instance as its listener again.
        TermsDialog dialog = (TermsDialog) getSupportFragmentManager().findFragmentByTag(termsDialogTag);
        if (dialog == null) {
            dialog = new TermsDialog();
            dialog.show(getSupportFragmentManager(), termsDialogTag);
        }
        dialog.setListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.splash_activity;
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash, so back from the main screen does not return here.
        finish();
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        // Stored before navigating, so the next launch takes the early branch in onCreate.
        AppPrefs.setTermsAgreed(true, this);
        dialog.dismiss();
        openMainScreen();
    }

    @Override
    public void onDecline(DialogFragment dialog) {
        dialog.dismiss();
        // finishAffinity closes this activity and every one below it in the task, not just the
        // splash.
        finishAffinity();
    }

    @Override
    public void onCancelled(DialogFragment dialog) {
        finishAffinity();
    }

    @Override
    public void onDismissed(DialogFragment dialog) {
    }
}
