/*
 * Lists identity requests under the id_requests_header heading, using each IdSummary's title as
 * the row title and its subtitle as the description; the context is used only for the header
 * string.
 */
package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.content.Context;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdSummary;

import java.util.List;

public class RequestsAdapter extends BaseAdminRecyclerViewAdapter<IdSummary>
{
    private static final String TAG = RequestsAdapter.class.getSimpleName();

    Context context;

    public RequestsAdapter(List<IdSummary> items, OnItemClickListener<IdSummary> listener, Context context)
    {
        super(items, listener);
        this.context = context;
    }



    String getRequestId(IdSummary item)
    {
        return item.getTitle();
    }

    /**
     * The summary's subtitle, not a separate field, fills the row's description text.
     */
    String getRequestTitle(IdSummary item)
    {
        return item.getSubtitle();
    }



    @Override
    String getHeaderTitle() {
        return context.getString(R.string.id_requests_header);
    }

    @Override
    String getTitle(IdSummary item) {
        return getRequestId(item);
    }

    @Override
    String getDescription(IdSummary item) {
        return getRequestTitle(item);
    }

}
