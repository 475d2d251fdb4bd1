/*
 * Lists ID entries by label, greying out invalid ones, and shows one progress row in place of the
 * list while a loading flag is set. The flag starts true, so a new adapter shows the progress row
 * until setLoading(false) is called. setIds and setLoading each replace state and refresh every
 * row. Example: with five entries and loading true, getItemCount returns 1 and that row gets the
 * loading type; after setLoading(false) there are five rows of the item type. A tapped item row
 * reports its entry to an optional listener.
 */
package cz.jalleria.mobile_id.ui.adapters.mainscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;

import java.util.ArrayList;
import java.util.List;

public class IdRecyclerViewAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = IdRecyclerViewAdapter.class.getSimpleName();
    /**
     * The view type values are compared in onCreateViewHolder to choose which layout to inflate.
     */
    private static int VIEW_TYPE_LOADING = 0;
    private static int VIEW_TYPE_ITEM = 1;
    /**
     * Starts true, so the list stays hidden behind the progress row until loading is switched off.
     */
    private boolean loading = true;
    /**
     * Own copy of the entries; setIds clears and refills it rather than replacing the reference.
     */
    List<IdEntry> ids = new ArrayList<>();
    OnIdSelectedListener listener;
    private Context context;

    /**
     * A null list starts the adapter empty. The context is used to resolve text colours when
     * binding.
     */
    public IdRecyclerViewAdapter(List<IdEntry> ids, OnIdSelectedListener listener, Context context) {
        if (ids != null) this.ids.addAll(ids);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_view_holder, parent, false);
            holder = new LoadingViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.id_view_holder, parent, false);
            holder = new IdViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IdViewHolder idViewHolder;
        // The progress row has no data to fill.
        if (holder instanceof LoadingViewHolder) {
        }
        else if (holder instanceof IdViewHolder) {
            IdEntry idEntry = ids.get(position);
            idViewHolder = (IdViewHolder) holder;
            idViewHolder.getNameView().setText(idEntry.getLabel());
            // Invalid entries take a fixed dark grey from resources. Every entry sets its colour
            // here, because recycled holders keep the previous row's colour.
            if (!idEntry.isValid()) {
                idViewHolder.getNameView().setTextColor(ContextCompat
                        .getColor(context, R.color.grey_dark));
            }
            else {
                // Reads textColor from the id_item style, falling back to black when the style
                // does not set it. The TypedArray is recycled before the colour is applied.
                int[] attrs = {android.R.attr.textColor};
                TypedArray ta = context.obtainStyledAttributes(R.style.id_item, attrs);
                int color = ta.getColor(0, Color.BLACK);
                ta.recycle();
                idViewHolder.getNameView().setTextColor(color);
            }
        }
    }

    // While loading, a single progress row is shown instead of the items.
    @Override
    public int getItemCount() {
        return loading ? 1 : ids.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the flag, not the position, so all rows share one type at any
        // moment.
        return loading ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * A null list empties the adapter. While loading is true, the new entries stay hidden until
     * setLoading(false).
     */
    public void setIds(List<IdEntry> ids) {
        this.ids.clear();
        if (ids != null) this.ids.addAll(ids);
        notifyDataSetChanged();
    }

    /**
     * Refreshes every row, since both the row count and the view type change with the flag.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public interface OnIdSelectedListener {
        void onIdSelected(IdEntry idEntry);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class IdViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.id_name) TextView mIdNameTextView;

        public IdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was given, or while the row has no
                    // position (the list changed and is not laid out yet).
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Only item rows have this listener, so ids is not indexed from the
                        // progress row.
                        listener.onIdSelected(ids.get(getAdapterPosition()));
                    }
                }
            });
        }

        public TextView getNameView() {
            return mIdNameTextView;
        }
    }
}
