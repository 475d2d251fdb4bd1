/*
 * Shows three lists built from IdentityStore: ID types that can still be requested, entries that
 * are not yet valid, and valid ones. onCreateView binds the views, then refreshViews creates the
 * adapters and fills them; identities are loaded only on a fresh creation. The presenter, created
 * in the constructor, subscribes in onAttach and calls showProgress or showContent on bus events,
 * and showContent re-reads the store. Tapping a request type opens the request screen with code 1,
 * tapping an entry opens the activation screen with code 2, and an OK result for either reloads
 * identities. Lists and adapters are rebuilt under lock.
 */
package cz.jalleria.mobile_id.ui.fragments.idadminfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.IdSummary;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import cz.jalleria.mobile_id.ui.adapters.dividers.InnerDividerDecoration;
import cz.jalleria.mobile_id.ui.adapters.idadministration.ActivatedIdsAdapter;
import cz.jalleria.mobile_id.ui.adapters.idadministration.BaseAdminRecyclerViewAdapter;
import cz.jalleria.mobile_id.ui.adapters.idadministration.PendingRequestsAdapter;
import cz.jalleria.mobile_id.ui.adapters.idadministration.RequestsAdapter;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationFragment;
import cz.jalleria.mobile_id.ui.fragments.idrequestfragment.IdRequestFragment;

import java.util.ArrayList;
import java.util.List;

public class IdAdminFragment extends BaseFragment implements IdAdminContract.IdAdminView {
    private static final String TAG = IdAdminFragment.class.getSimpleName();

    /**
     * Filled by IdAdminPresenter's constructor calling setPresenter, which the fragment
     * constructor triggers.
     */
    IdAdminContract.Presenter presenter;

    /**
     * Adapters stay null until setupRecyclerViews runs; reloadIds skips any that are still null.
     */
    private RequestsAdapter requestAdapter;

    private PendingRequestsAdapter pendingAdapter;

    private ActivatedIdsAdapter activeAdapter;

    @BindView(R.id.new_request_id_recycler_view)
    RecyclerView mNewRequestIdRecyclerView;

    @BindView(R.id.pending_request_id_recycler_view)
    RecyclerView mPendingRequestIdRecyclerView;

    @BindView(R.id.active_id_recycler_view)
    RecyclerView mActiveIdRecyclerView;

    @BindView(R.id.content_container)
    View mContentContainer;

    @BindView(R.id.progress_container)
    View mProgressContainer;

    /**
     * Each reloadIds assigns new lists rather than clearing these, then hands them to the adapters
     * through setItems.
     */
    ArrayList<IdEntry> activeIds;

    ArrayList<IdEntry> pendingIds;

    ArrayList<IdSummary> requestTypes;

    /**
     * Guards lists and adapters in refreshViews and reloadIds; Java monitors are reentrant, so
     * refreshViews can call reloadIds while holding it.
     */
    Object lock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, v);

        // Must follow bind, since refreshViews touches the bound RecyclerViews and containers.
        refreshViews();

        // After recreation from saved state no load is requested; refreshViews has already filled
        // the lists from what the store currently holds.
        if (savedInstanceState == null) {

            presenter.loadIds(getContext().getApplicationContext());
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The presenter exists since construction, so its event subscription can start here;
        // onDetach disposes it.
        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        presenter.onDetached();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 are those passed to startActivityForResult in setupRecyclerViews; other
        // codes, or a result other than RESULT_OK, leave the lists untouched.
        switch (requestCode) {
            // request new ID
            case 1 :

                // finished ok
                if (resultCode == Activity.RESULT_OK) {

                    // reload IDs
                    presenter.loadIds(getContext().getApplicationContext());
                }
                break;
            case 2 :

                // finished ok
                if (resultCode == Activity.RESULT_OK) {

                    // reload IDs
                    presenter.loadIds(getContext().getApplicationContext());
                }

                break;
        }
    }

    @Override
    public void setPresenter(IdAdminContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public IdAdminFragment() {

        new IdAdminPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.id_admin_fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.id_administration_title);
    }

    /**
     * Called from onCreateView for each newly inflated view; the visibility swap at the end
     * matches showContent.
     */
    private void refreshViews() {

        // Populates appropriate model data to adapters and hides progress
        synchronized (lock) {

            setupRecyclerViews();

            reloadIds();

            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each block runs only while its RecyclerView has no adapter, so a freshly inflated view gets
     * new adapters that replace the previous ones held in the fields.
     */
    private void setupRecyclerViews() {

        // Setup Available Request RecyclerView and it's decoration
        if (mNewRequestIdRecyclerView.getAdapter() == null) {

            requestAdapter =
                    new RequestsAdapter(requestTypes, new BaseAdminRecyclerViewAdapter.OnItemClickListener<IdSummary>() {
                @Override
                public void onItemClick(IdSummary entry) {
                    if (entry != null) {

                        Intent startIntent = new Intent(IdAdminFragment.this.getActivity(), FragmentActivity.class);
                        // FragmentActivity gets the chosen summary and the fragment class to show
                        // as extras; code 1 is what onActivityResult checks for requests.
                        startIntent.putExtra("key_parcelable_extra", entry);
                        startIntent.putExtra("key_extra_fragment_class", IdRequestFragment.class);

                        startActivityForResult(startIntent, 1);
                    }
                }
            }, getContext());

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            mNewRequestIdRecyclerView.setLayoutManager(llm);
            // Runs only while this view has no adapter, so dividers are added once per view; adding
            // again would stack another decoration.
            mNewRequestIdRecyclerView.addItemDecoration(new InnerDividerDecoration(getContext()));
            mNewRequestIdRecyclerView.setAdapter(requestAdapter);
        }

        // Setup Pending Requests RecyclerView and it's decoration
        if (mPendingRequestIdRecyclerView.getAdapter() == null) {

            pendingAdapter = new PendingRequestsAdapter(pendingIds,
                    new BaseAdminRecyclerViewAdapter.OnItemClickListener<IdEntry>() {

                @Override
                public void onItemClick(IdEntry entry) {
                    if (entry != null) {

                        Intent startIntent = new Intent(IdAdminFragment.this.getActivity(), FragmentActivity.class);
                        startIntent.putExtra("key_parcelable_extra", entry);
                        // Pending entries open the activation screen with code 2, which
                        // onActivityResult answers with a reload when the result is OK.
                        startIntent.putExtra("key_extra_fragment_class", IdActivationFragment.class);

                        startActivityForResult(startIntent, 2);
                    }
                }
            }, getContext());

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            mPendingRequestIdRecyclerView.setLayoutManager(llm);
            mPendingRequestIdRecyclerView.addItemDecoration(new InnerDividerDecoration(getContext()));
            mPendingRequestIdRecyclerView.setAdapter(pendingAdapter);
        }

        // Setup Active Ids RecyclerView and it's decoration
        if (mActiveIdRecyclerView.getAdapter() == null) {

            activeAdapter = new ActivatedIdsAdapter(activeIds,
                    new BaseAdminRecyclerViewAdapter.OnItemClickListener<IdEntry>() {

                @Override
                public void onItemClick(IdEntry entry) {

                    // Active entries open the same activation screen as pending ones, with the
                    // same code 2.
                    Intent startIntent = new Intent(IdAdminFragment.this.getActivity(), FragmentActivity.class);
                    startIntent.putExtra("key_parcelable_extra", entry);
                    startIntent.putExtra("key_extra_fragment_class", IdActivationFragment.class);

                    startActivityForResult(startIntent, 2);
                }
            }, getContext());

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            mActiveIdRecyclerView.setLayoutManager(llm);
            mActiveIdRecyclerView.addItemDecoration(new InnerDividerDecoration(getContext()));
            mActiveIdRecyclerView.setAdapter(activeAdapter);
        }
    }

    private void reloadIds() {

        // When called from refreshViews this re-enters the lock it already holds.
        synchronized (lock) {

            // Reset lists
            pendingIds = new ArrayList<>();
            activeIds = new ArrayList<>();

            List<IdEntry> identities = IdentityStore.getInstance().getIdentities();

            // splits the stored identities
            synchronized (identities) {

                // The enclosing lock on the store's own list keeps writers that also synchronize
                // on it from changing it during this loop.
                for (IdEntry entry : identities) {

                    // isValid alone decides the split, so every entry lands in exactly one of the
                    // two lists.
                    if (entry.isValid()) {
                        // valid ID

                        // add it to list of active IDs
                        activeIds.add(entry);

                    } else {
                        // invalid ID

                        // add it to list of pending IDs
                        pendingIds.add(entry);
                    }
                }
            }

            // rebuilds request types,
            // which depend on activeIds
            requestTypes = buildRequestTypes(activeIds);

            // A still-null adapter is skipped; the lists are rebuilt anyway and reach the adapters
            // when setupRecyclerViews creates them from these fields.
            if (requestAdapter != null) {
                requestAdapter.setItems(requestTypes);
            }

            if (pendingAdapter != null) {
                pendingAdapter.setItems(pendingIds);
            }

            // Pruning happens after buildRequestTypes has used the full list; since it can drop
            // only a FREE_ID, the standard-ID check is unaffected.
            if (activeAdapter != null) {

                // mutates activeIds
                activeIds = removeFreeIdIfStandard(activeIds);

                activeAdapter.setItems(activeIds);
            }
        }
    }

    // side effects
    private ArrayList<IdEntry> removeFreeIdIfStandard(ArrayList<IdEntry> entries) {

        // Example: [FREE_ID, valid STANDARD_ID, BUSINESS_ID] becomes [STANDARD_ID, BUSINESS_ID];
        // without a valid STANDARD_ID nothing changes. With several FREE_ID entries only the last
        // one seen is removed.
        IdEntry freeId = null;
        IdEntry standardId = null;

        for (IdEntry entry : entries) {

            if (entry.getIdType() == IdType.STANDARD_ID && entry.isValid()) {

                standardId = entry;
            } else if (entry.getIdType() == IdType.FREE_ID) {

                freeId = entry;
            }
        }

        if (standardId != null && freeId != null) {

            // Removing after the loop avoids altering the list while the for-each iterator walks
            // it.
            entries.remove(freeId);
        }

        // TODO: produces side effects
        return entries;
    }

    /**
     * Example: active IDs containing a STANDARD_ID yield just the business entry; otherwise the
     * standard entry comes first, then business, so the result is never empty.
     */
    private ArrayList<IdSummary> buildRequestTypes(ArrayList<IdEntry> activeIds) {

        boolean hasStandardId = false;

        for (IdEntry entry : activeIds) {

            if (entry.getIdType() == IdType.STANDARD_ID) {

                hasStandardId = true;
            }
        }

        ArrayList<IdSummary> data = new ArrayList<>();

        if (!hasStandardId) {

            data.add(new IdSummary(getString(R.string.request_standard_id),
                    getString(R.string.request_standard_id_desc),
                    IdType.STANDARD_ID));
        }

        data.add(new IdSummary(getString(R.string.request_business_id),
                getString(R.string.request_business_id_desc),
                IdType.BUSINESS_ID));

        return data;
    }

    @Override
    public void showProgress() {

        mProgressContainer.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {

        // Re-reads the store before revealing content, so the lists match the store at the moment
        // the presenter relays a SignalEvent.
        reloadIds();

        mProgressContainer.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.VISIBLE);
    }
}
