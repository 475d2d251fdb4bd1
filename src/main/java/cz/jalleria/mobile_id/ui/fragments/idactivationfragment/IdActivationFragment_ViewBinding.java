/*
 * Assigns the activation fragment's five view fields from the inflated layout and clears them
 * again on unbind. The four typed fields fail with an error naming the field if their view is
 * missing or has the wrong type.
 */
package cz.jalleria.mobile_id.ui.fragments.idactivationfragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;

public class IdActivationFragment_ViewBinding implements Unbinder {
	private IdActivationFragment target;

	public IdActivationFragment_ViewBinding(IdActivationFragment target, View source) {
		this.target = target;

		target.mInfo = Utils.findRequiredViewAsType(source, R.id.info
				, "field 'mInfo'", TextView.class);
		target.mActivationCode = Utils.findRequiredViewAsType(source, R.id.activation_code
				, "field 'mActivationCode'", CustomEditText.class);
		target.mActivateButton = Utils.findRequiredViewAsType(source, R.id.activate_button
				, "field 'mActivateButton'", Button.class);
		target.mDeleteIdRequestButton = Utils.findRequiredViewAsType(source, R.id.delete_request_button
				, "field 'mDeleteIdRequestButton'", Button.class);
		// Looked up as a plain View with no type check, since any view can take focus.
		target.mFocusView = Utils.findRequiredView(source, R.id.focus_view
				, "field 'mFocusView'");
	}

	@Override
	public void unbind() {
		IdActivationFragment target = this.target;
		// A second unbind throws, since target is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// All five fields are cleared so the fragment keeps no references to the old layout.
		target.mInfo = null;
		target.mActivationCode = null;
		target.mActivateButton = null;
		target.mDeleteIdRequestButton = null;
		target.mFocusView = null;
	}
}
