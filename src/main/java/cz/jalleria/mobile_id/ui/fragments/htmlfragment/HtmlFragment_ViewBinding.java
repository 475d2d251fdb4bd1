/*
 * Assigns the HTML fragment's content TextView from the inflated layout and clears it again on
 * unbind.
 */
package cz.jalleria.mobile_id.ui.fragments.htmlfragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class HtmlFragment_ViewBinding implements Unbinder {
	private HtmlFragment target;

	public HtmlFragment_ViewBinding(HtmlFragment target, View source) {
		this.target = target;

		// Fails with an error naming the field if R.id.html_content is missing or is not a
		// TextView.
		target.mHtmlContentTextView = Utils.findRequiredViewAsType(source, R.id.html_content
				, "field 'mHtmlContentTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		HtmlFragment target = this.target;
		// A second unbind throws, since target is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mHtmlContentTextView = null;
	}
}
