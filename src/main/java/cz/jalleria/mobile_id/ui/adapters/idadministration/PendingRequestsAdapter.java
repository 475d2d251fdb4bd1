/*
 * Lists pending identity requests under the id_pending_requests_header heading, using each entry's
 * label as the row title and its valid-from time, formatted as a dd.MM.yyyy date, as the
 * description.
 */
package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.content.Context;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class PendingRequestsAdapter extends BaseAdminRecyclerViewAdapter<IdEntry> {

    private static final String TAG = PendingRequestsAdapter.class.getSimpleName();

    Context context;

    public PendingRequestsAdapter(List<IdEntry> items, OnItemClickListener<IdEntry> listener, Context context) {
        super(items, listener);
        this.context = context;
    }



    String getIdNumber(IdEntry item)
    {
        return item.getLabel();
    }

    /**
     * The valid-from value is read as milliseconds since the epoch and formatted in the device's
     * default time zone; an entry with no valid-from value gets a null description.
     */
    String formatDate(IdEntry item)
    {
        String dateInString = null;
        if (item.getValidFrom() != null)
        {
            Date date = new Date(item.getValidFrom());
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            dateInString = formatter.format(date);
        }
        return dateInString;
    }



    @Override
    String getHeaderTitle() {
        return context.getString(R.string.id_pending_requests_header);
    }

    @Override
    String getTitle(IdEntry item) {
        return getIdNumber(item);
    }

    @Override
    String getDescription(IdEntry item) {
        return formatDate(item);
    }
}
