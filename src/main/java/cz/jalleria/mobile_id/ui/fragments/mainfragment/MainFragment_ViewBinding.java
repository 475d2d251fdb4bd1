/*
 * Looks up the six views the main fragment uses in its inflated layout and writes them into the
 * fragment's fields. Each lookup is required, and a type is checked wherever a specific widget
 * class is expected. Unbind nulls the same six fields and the stored target, so a second call
 * throws IllegalStateException.
 */
package cz.jalleria.mobile_id.ui.fragments.mainfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class MainFragment_ViewBinding implements Unbinder {

    private MainFragment target;

    public MainFragment_ViewBinding(MainFragment target, View source){
        this.target = target;
        target.mGetNewIdButton = Utils.findRequiredViewAsType(source, R.id.get_new_id_button, "field 'mGetNewIdButton'", Button.class);
        target.mIdRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_recycler_view, "field 'mIdRecyclerView'", RecyclerView.class);
        target.mEnterPinButton = Utils.findRequiredViewAsType(source, R.id.enter_pin_button, "field 'mEnterPinButton'", Button.class);
        // The two containers are looked up without a type check because the fragment holds them as
        // plain View fields.
        target.mNfcStateContainer = Utils.findRequiredView(source, R.id.nfc_state_container, "field 'mNfcStateContainer'");
        target.mToastContainer = Utils.findRequiredView(source, R.id.toast_container, "field 'mToastContainer'");
        target.mNfcStateTextView = Utils.findRequiredViewAsType(source, R.id.nfc_state, "field 'mNfcStateTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so any later unbind stops at the check above
        // instead of running again.
        this.target = null;

        target.mGetNewIdButton = null;
        target.mIdRecyclerView = null;
        target.mEnterPinButton = null;
        target.mNfcStateContainer = null;
        target.mToastContainer = null;
        target.mNfcStateTextView = null;
    }
}
