/*
 * Connects PinFragment's three bound fields to views in the inflated layout and releases them
 * again. The constructor looks up each id in source, casting where a type is given, and the string
 * names the field in the failure message when a view is missing. unbind clears target before the
 * fields, so a second call returns early, and nulling the fields drops the fragment's hold on the
 * view tree.
 */
package cz.jalleria.mobile_id.ui.fragments.pinfragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;

/**
 * ButterKnife implementation.
 */
public class PinFragment_ViewBinding implements Unbinder {
    private PinFragment target;

    public PinFragment_ViewBinding(PinFragment target, View source) {
        this.target = target;

        target.mPinEditText = Utils.findRequiredViewAsType(source, R.id.pin_edit_text, "field 'mPinEditText'", CustomEditText.class);
        target.mSubmitPinButton = Utils.findRequiredViewAsType(source, R.id.submit_pin, "field 'mSubmitPinButton'", Button.class);
        target.mFocusView = Utils.findRequiredView(source, R.id.focus_view, "field 'mFocusView'");
    }

    @Override
    public void unbind() {
        PinFragment target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mPinEditText = null;
        target.mSubmitPinButton = null;
        target.mFocusView = null;
    }
}
