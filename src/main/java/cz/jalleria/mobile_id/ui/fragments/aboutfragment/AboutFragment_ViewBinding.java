/*
 * Assigns the about fragment's bound view field from the inflated layout and clears it again on
 * unbind.
 */
package cz.jalleria.mobile_id.ui.fragments.aboutfragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class AboutFragment_ViewBinding implements Unbinder {
	private AboutFragment target;

	public AboutFragment_ViewBinding(AboutFragment target, View source) {
		this.target = target;

		// Fails with an error naming the field if R.id.version is missing or is not a TextView.
		target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.version
				, "field 'mVersionTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		AboutFragment target = this.target;
		// A second unbind throws, since target is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mVersionTextView = null;
	}
}
