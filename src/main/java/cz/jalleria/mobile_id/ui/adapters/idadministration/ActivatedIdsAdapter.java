/*
 * Lists activated identities under the id_activated_header heading, using each entry's label as
 * the row title and its valid-until time, formatted as a dd.MM.yyyy date, as the description.
 */
package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.content.Context;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class ActivatedIdsAdapter extends BaseAdminRecyclerViewAdapter<IdEntry> {

    private static final String TAG = ActivatedIdsAdapter.class.getSimpleName();

    Context context;


    public ActivatedIdsAdapter(List<IdEntry> items, OnItemClickListener<IdEntry> listener, Context context) {
        super(items, listener);
        this.context = context;
    }



    String getIdNumber(IdEntry item)
    {
        return item.getLabel();
    }

    /**
     * The valid-until value is read as milliseconds since the epoch and formatted in the device's
     * default time zone; an entry without one yields null.
     */
    String formatDate(IdEntry item)
    {
        String dateInString = null;
        if (item.getValidUntil() != null)
        {
            Date date = new Date(item.getValidUntil());
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            dateInString = formatter.format(date);
        }
        return dateInString;
    }



    @Override
    String getHeaderTitle() {
        return context.getString(R.string.id_activated_header);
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
