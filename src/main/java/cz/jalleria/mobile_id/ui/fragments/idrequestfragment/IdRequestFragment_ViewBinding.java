/*
 * Fills the fragment's view fields by looking up each ID in the inflated root and casting it to
 * the field's type. Utils.findRequiredViewAsType and findRequiredView fail with the field name in
 * the message if a view is missing. unbind only drops the reference to the fragment and leaves the
 * fields it assigned in place.
 */
package cz.jalleria.mobile_id.ui.fragments.idrequestfragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;

public class IdRequestFragment_ViewBinding implements Unbinder {

    private IdRequestFragment target;

    public IdRequestFragment_ViewBinding(IdRequestFragment target, View source) {

        this.target = target;

        target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
        target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailEditText'", CustomEditText.class);
        target.mCustomerNumberEditText = Utils.findRequiredViewAsType(source, R.id.customer_number, "field 'mCustomerNumberEditText'", CustomEditText.class);
        target.mRequestButton = Utils.findRequiredViewAsType(source, R.id.send_request, "field 'mRequestButton'", Button.class);
        target.mFocusView = Utils.findRequiredView(source, R.id.focus_view, "field 'mFocusView'");
    }

    @Override
    public void unbind() {
        // The view fields stay assigned after unbinding; only this binding's reference to the
        // fragment is cleared.
        target = null;
    }
}
