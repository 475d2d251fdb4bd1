/*
 * Assigns the title and message TextViews and the yes and no Buttons of the yes/no layout, found
 * by their ids, throwing if any is missing or of the wrong type. unbind nulls all four fields and
 * may be called once; a second call throws because the target is already null.
 */
package cz.jalleria.mobile_id.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class YesNoDialog_ViewBinding implements Unbinder {
  private YesNoDialog target;

  public YesNoDialog_ViewBinding(YesNoDialog target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", TextView.class);
    target.mYesButton = Utils.findRequiredViewAsType(source, R.id.yes_button, "field 'mYesButton'", Button.class);
    target.mNoButton = Utils.findRequiredViewAsType(source, R.id.no_button, "field 'mNoButton'", Button.class);
  }

  @Override
  public void unbind() {
    YesNoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mMessageTextView = null;
    target.mYesButton = null;
    target.mNoButton = null;
  }
}
