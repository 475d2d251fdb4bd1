package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

/**
 * Binds the header_title TextView of a header row into HeaderViewHolder's field and fails if the
 * layout lacks that view; unbind clears the field again.
 */
public class BaseAdminRecyclerViewAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private BaseAdminRecyclerViewAdapter.HeaderViewHolder target;

  public BaseAdminRecyclerViewAdapter$HeaderViewHolder_ViewBinding(BaseAdminRecyclerViewAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.mHeaderTitleTextView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseAdminRecyclerViewAdapter.HeaderViewHolder target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitleTextView = null;
  }
}
