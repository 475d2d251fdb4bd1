package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

/**
 * Binds the item_title and item_description TextViews of an item row into ItemViewHolder's fields
 * and fails if either view is missing or is not a TextView; unbind nulls both fields.
 */
public class BaseAdminRecyclerViewAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BaseAdminRecyclerViewAdapter.ItemViewHolder target;

  public BaseAdminRecyclerViewAdapter$ItemViewHolder_ViewBinding(BaseAdminRecyclerViewAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mItemTitleTextView = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mItemTitleTextView'", TextView.class);
    target.mItemDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.item_description, "field 'mItemDescriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseAdminRecyclerViewAdapter.ItemViewHolder target = this.target;
    // unbind may run only once; after the first call target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemTitleTextView = null;
    target.mItemDescriptionTextView = null;
  }
}
