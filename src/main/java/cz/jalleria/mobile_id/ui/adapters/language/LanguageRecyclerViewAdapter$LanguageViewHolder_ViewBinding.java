/*
 * Looks up the language row's CheckedTextView by id in the inflated item view and stores it in the
 * holder's field, throwing if the view is missing or of another type. unbind nulls that field and
 * works once only, since a second call finds no target and throws.
 */
package cz.jalleria.mobile_id.ui.adapters.language;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class LanguageRecyclerViewAdapter$LanguageViewHolder_ViewBinding implements Unbinder {
  private LanguageRecyclerViewAdapter.LanguageViewHolder target;

  public LanguageRecyclerViewAdapter$LanguageViewHolder_ViewBinding(
      LanguageRecyclerViewAdapter.LanguageViewHolder target, View source) {
    this.target = target;

    target.mLanguageName = Utils.findRequiredViewAsType(source, R.id.language_name, "field 'mLanguageName'", CheckedTextView.class);
  }

  @Override
  public void unbind() {
    LanguageRecyclerViewAdapter.LanguageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLanguageName = null;
  }
}
