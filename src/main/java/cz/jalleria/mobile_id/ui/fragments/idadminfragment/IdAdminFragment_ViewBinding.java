/*
 * ButterKnife.bind in IdAdminFragment.onCreateView creates this class, which assigns the
 * fragment's five view fields from the views with matching ids in the inflated layout. Each lookup
 * goes through ButterKnife's required finders, which report the named field if its id is absent,
 * and the three list views are also checked to be RecyclerViews. unbind sets the same fields back
 * to null.
 */
package cz.jalleria.mobile_id.ui.fragments.idadminfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class IdAdminFragment_ViewBinding implements Unbinder {
    private IdAdminFragment target;

    public IdAdminFragment_ViewBinding(IdAdminFragment target, View source) {
        this.target = target;

        target.mProgressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgressContainer'");
        target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
        target.mNewRequestIdRecyclerView = Utils.findRequiredViewAsType(source, R.id.new_request_id_recycler_view, "field 'mNewRequestIdRecyclerView'", RecyclerView.class);
        target.mPendingRequestIdRecyclerView = Utils.findRequiredViewAsType(source, R.id.pending_request_id_recycler_view, "field 'mPendingRequestIdRecyclerView'", RecyclerView.class);
        target.mActiveIdRecyclerView = Utils.findRequiredViewAsType(source, R.id.active_id_recycler_view, "field 'mActiveIdRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        IdAdminFragment target = this.target;
        // target is cleared before the fields, so a second unbind reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressContainer = null;
        target.mContentContainer = null;
        target.mNewRequestIdRecyclerView = null;
        target.mPendingRequestIdRecyclerView = null;
        target.mActiveIdRecyclerView = null;
    }
}
