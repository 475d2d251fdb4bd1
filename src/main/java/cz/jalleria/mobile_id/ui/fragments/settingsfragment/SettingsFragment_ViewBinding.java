/*
 * Connects SettingsFragment's seven bound fields to views in the inflated layout and releases them
 * again, giving onCreateView filled fields after ButterKnife.bind.
 */
package cz.jalleria.mobile_id.ui.fragments.settingsfragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

/**
 * ButterKnife implementation.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
    private SettingsFragment target;

    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;

        // The two containers only need to be Views because they serve as click targets, while the
        // text views and switches are cast to their declared types; a missing id makes the lookup
        // fail with a message naming the field.
        target.mLanguageContainer = Utils.findRequiredView(source, R.id.language_container, "field 'mLanguageContainer'");
        target.mPinExpirationContainer = Utils.findRequiredView(source, R.id.pin_expiration_container, "field 'mPinExpirationContainer'");
        target.mLanguageTextView = Utils.findRequiredViewAsType(source, R.id.language, "field 'mLanguageTextView'", TextView.class);
        target.mPinExpirationTextView = Utils.findRequiredViewAsType(source, R.id.pin_expiration, "field 'mPinExpirationTextView'", TextView.class);
        target.mSwitchLockedUnlock = Utils.findRequiredViewAsType(source, R.id.switch_locked_unlock, "field 'mSwitchLockedUnlock'", SwitchCompat.class);
        target.mSwitchAcusticSignalization = Utils.findRequiredViewAsType(source, R.id.switch_acustic_signalization, "field 'mSwitchAcusticSignalization'", SwitchCompat.class);
        target.mSwitchShowPinButton = Utils.findRequiredViewAsType(source, R.id.switch_show_pin_button, "field 'mSwitchShowPinButton'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target before the fields makes unbind a one-shot: a repeat call hits the null
        // check and returns.
        this.target = null;

        // Nulling every field drops the fragment's references to the view tree.
        target.mLanguageContainer = null;
        target.mPinExpirationContainer = null;
        target.mLanguageTextView = null;
        target.mPinExpirationTextView = null;
        target.mSwitchLockedUnlock = null;
        target.mSwitchAcusticSignalization = null;
        target.mSwitchShowPinButton = null;
    }
}
