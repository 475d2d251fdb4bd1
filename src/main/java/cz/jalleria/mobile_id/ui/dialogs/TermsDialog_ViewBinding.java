/*
 * Assigns the message TextView and the agree and close Buttons of the terms layout, found by their
 * ids, throwing if any is missing or has another type. unbind nulls all three fields; calling it
 * again throws, because the target was cleared on the first call.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class TermsDialog_ViewBinding implements Unbinder {
  private TermsDialog target;

  public TermsDialog_ViewBinding(TermsDialog target, View source) {
    this.target = target;

    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", TextView.class);
    target.mAgreeButton = Utils.findRequiredViewAsType(source, R.id.agree_button, "field 'mAgreeButton'", Button.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'mCloseButton'", Button.class);
  }

  @Override
  public void unbind() {
    TermsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageTextView = null;
    target.mAgreeButton = null;
    target.mCloseButton = null;
  }
}
