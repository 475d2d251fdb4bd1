/*
 * Assigns the title and message TextViews and the OK Button of the OK dialog layout, found by
 * their ids, throwing if any is missing or of another type. unbind nulls all three fields and may
 * run only once; a second call throws.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class OkDialog_ViewBinding implements Unbinder {
  private OkDialog target;

  public OkDialog_ViewBinding(OkDialog target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", TextView.class);
    target.mOkButton = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'mOkButton'", Button.class);
  }

  @Override
  public void unbind() {
    OkDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mMessageTextView = null;
    target.mOkButton = null;
  }
}
