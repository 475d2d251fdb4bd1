package cz.jalleria.mobile_id.ui.adapters.idadministration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the identity administration lists. Row 0 is a header whose text comes from getHeaderTitle,
 * and each later row shows one element through getTitle and getDescription, so the list index is
 * always the adapter position minus one. While loading, the list is the header plus a single
 * loading row. Subclasses supply only the three text methods; setItems swaps the data and redraws
 * every row, and a click on an item row passes that element to the listener.
 */
public abstract class BaseAdminRecyclerViewAdapter<T>  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BaseAdminRecyclerViewAdapter.class.getSimpleName();


    public interface OnItemClickListener<T>
    {
        void onItemClick(T item);
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.header_title) TextView mHeaderTitleTextView;

        public HeaderViewHolder(View headerView)
        {
            super(headerView);
            ButterKnife.bind(this, headerView);
        }

        public TextView getTitleView()
        {
            return mHeaderTitleTextView;
        }
    }



    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_title) TextView mItemTitleTextView;

        @BindView(R.id.item_description) TextView mItemDescriptionTextView;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // A row has no position while the list has changed and is not laid out yet.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    {
                        // Subtracting one skips the header row, so a tap on row 3 reports
                        // items.get(2).
                        listener.onItemClick(items.get(getAdapterPosition()-1));
                    }
                }
            });
        }

        public TextView getTitleView()
        {
            return mItemTitleTextView;
        }

        public TextView getDescriptionView()
        {
            return mItemDescriptionTextView;
        }
    }



    public class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }



    abstract String getHeaderTitle();

    abstract String getTitle(T item);

    abstract String getDescription(T item);



    private static int viewTypeLoading = 0;

    private static final int viewTypeHeader = 1;

    private static final int viewTypeItem = 2;



    private OnItemClickListener<T> listener;

    /**
     * The adapter keeps its own list, filled by copying, so later changes to the caller's list do
     * not reach it until setItems is called.
     */
    private List<T> items = new ArrayList<>();

    private boolean loading = false;



    public BaseAdminRecyclerViewAdapter(List<T> items, OnItemClickListener<T> listener)
    {
        // A null list is treated as empty.
        if (items != null)
        {
            this.items.addAll(items);
        }
        this.listener = listener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // This stays null only for a view type other than the three constants, and getItemViewType
        // never returns such a type.
        RecyclerView.ViewHolder result = null;

        if (viewType == viewTypeLoading)
        {
            View loadingView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_holder, parent, false);
            result = new LoadingViewHolder(loadingView);
        }
        else if (viewType == viewTypeHeader)
        {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_id_header_view_holder, parent, false);
            result = new HeaderViewHolder(headerView);
        }
        else if (viewType == viewTypeItem)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_id_item_view_holder, parent, false);
            result = new ItemViewHolder(itemView);
        }
        return result;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The loading row has no data to bind.
        if (holder instanceof BaseAdminRecyclerViewAdapter.LoadingViewHolder)
        {
        }
        else if (holder instanceof BaseAdminRecyclerViewAdapter.HeaderViewHolder)
        {
            HeaderViewHolder headerVH = (HeaderViewHolder)holder;
            headerVH.getTitleView().setText(getHeaderTitle());
        }
        else if (holder instanceof BaseAdminRecyclerViewAdapter.ItemViewHolder)
        {
            ItemViewHolder itemVH = (ItemViewHolder)holder;
            // Position 0 always goes to the header holder, so position-1 is at least 0 here.
            itemVH.getTitleView().setText(getTitle(items.get(position-1)));
            itemVH.getDescriptionView().setText(getDescription(items.get(position-1)));

        }

    }


    @Override
    public int getItemCount()
    {
        // Loading gives exactly 2 rows: the header and the loading indicator. Otherwise an empty
        // list shows no rows at all, not even the header, and three items give four rows.
        return loading ? 2 : items.size() == 0 ? 0 : items.size() + 1;
    }



    @Override
    public int getItemViewType(int position)
    {
        // The header stays at position 0 even while loading, which matches the count of 2 above.
        if (position == 0)
        {
            return viewTypeHeader;
        }
        else
        {
            return loading ? viewTypeLoading : viewTypeItem;
        }
    }



    public void setItems(List<T> items)
    {
        this.items.clear();
        if (items != null)
        {
            this.items.addAll(items);
        }
        // New data always ends the loading state.
        loading = false;
        // A full refresh redraws every row, including the header.
        notifyDataSetChanged();
    }


}
