/*
 * Finds the ID row's name TextView by id in the item view and assigns it to the holder, throwing
 * if it is absent or of the wrong type. unbind nulls the field, and a second call throws because
 * the target is already cleared.
 */
package cz.jalleria.mobile_id.ui.adapters.mainscreen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class IdRecyclerViewAdapter$IdViewHolder_ViewBinding implements Unbinder {
  private IdRecyclerViewAdapter.IdViewHolder target;

  public IdRecyclerViewAdapter$IdViewHolder_ViewBinding(IdRecyclerViewAdapter.IdViewHolder target,
      View source) {
    this.target = target;

    target.mIdNameTextView = Utils.findRequiredViewAsType(source, R.id.id_name, "field 'mIdNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    IdRecyclerViewAdapter.IdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIdNameTextView = null;
  }
}
