/*
 * Drives the main screen: a list of identities, a button to request a new one, an NFC status area
 * and a PIN button. The presenter field is set only through setPresenter, and the constructor
 * creates a MainPresenter with this view. The presenter calls back into the view methods to show
 * loading, results, NFC state and PIN button style. The list is filled from IdentityStore,
 * filtered by the presenter, in onStart and again in refreshIds. The PIN and activation screens
 * are started for results that come back through onActivityResult under request codes 1 and 2.
 */
package cz.jalleria.mobile_id.ui.fragments.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.codec.ToastPositioner;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.ui.activities.BaseActivity;
import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import cz.jalleria.mobile_id.ui.adapters.mainscreen.IdRecyclerViewAdapter;
import cz.jalleria.mobile_id.ui.dialogs.LoadingDialog;
import cz.jalleria.mobile_id.ui.dialogs.OkDialog;
import cz.jalleria.mobile_id.ui.dialogs.YesNoDialog;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationFragment;
import cz.jalleria.mobile_id.ui.fragments.pinfragment.PinFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements IdRecyclerViewAdapter.OnIdSelectedListener, MainContract.MainView {

    public static final String logTag = MainFragment.class.getSimpleName();

    @BindView(R.id.get_new_id_button)   Button mGetNewIdButton;
    @BindView(R.id.id_recycler_view)    RecyclerView mIdRecyclerView;
    @BindView(R.id.enter_pin_button)    Button mEnterPinButton;
    @BindView(R.id.nfc_state_container) View mNfcStateContainer;
    @BindView(R.id.toast_container)     View mToastContainer;
    @BindView(R.id.nfc_state)           TextView mNfcStateTextView;

    private MainContract.Presenter presenter;
    /**
     * Null until setupViews creates it; showIdsLoading and refreshIds skip their work while it is
     * null, because initialize runs before setupViews.
     */
    IdRecyclerViewAdapter idAdapter;

    public MainFragment(){ new MainPresenter(this); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // On a fresh start the presenter is initialized with the application context, which
        // outlives this fragment's activity. After recreation it is not initialized again. Instead
        // the surviving NFC and result dialogs are found by tag and given this instance as
        // listener, so their buttons still reach a live fragment.
        if (savedInstanceState == null) {
            presenter.initialize(getContext().getApplicationContext());
        } else {
            YesNoDialog dialog = (YesNoDialog) getFragmentManager().findFragmentByTag("nfc_enable_tag");
            if (dialog != null) { dialog.setListener(this); }

            OkDialog resultDialog = (OkDialog) getFragmentManager().findFragmentByTag("get_new_id_result_tag");
            if (resultDialog != null) {resultDialog.setListener(this); }
        }

        setupViews();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onAttached();

        presenter.isNfcEnabled();
        // The identities are read from the store and filtered each time the fragment starts, so
        // changes made on screens opened from here show up on return.
        List<IdEntry> id = IdentityStore.getInstance().getIdentities();

        ArrayList filteredIds;
        filteredIds = presenter.filterIds(id);

        idAdapter.setIds(filteredIds);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onDetached();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The codes match the startActivityForResult calls for the PIN button (1) and onIdSelected
        // (2); non-OK results and any other code change nothing.
        switch (requestCode){
            // PIN obrazovka
            case 1:
                if (resultCode == Activity.RESULT_OK){
                    presenter.refreshPinState();
                }
                return;
            // aktivace identity
            case 2:
                if (resultCode == Activity.RESULT_OK){
                    // A successful activation reruns the same initialization as a fresh start.
                    presenter.initialize(getContext().getApplicationContext());
                }
                return;
            default:
                return;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    /**
     * Runs on every onCreateView. The click listeners are set each time, but the adapter and
     * layout manager are created only while idAdapter is null.
     */
    private void setupViews(){
        mGetNewIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestNewId();
            }
        });

        // The adapter starts with an empty list and no loading indicator; identities arrive later
        // through onStart or refreshIds.
        if (idAdapter == null){
            // recycler view s identitama
            idAdapter = new IdRecyclerViewAdapter(new ArrayList<>(), this, getContext());
            RecyclerView.LayoutManager idRecyclerView = new LinearLayoutManager(getContext());

            mIdRecyclerView.setLayoutManager(idRecyclerView);
            mIdRecyclerView.setAdapter(idAdapter);

            idAdapter.setLoading(false);
            mEnterPinButton.setVisibility(View.INVISIBLE);
        }
        // Called after the adapter exists, so presenter callbacks into showIdsLoading or
        // refreshIds can reach it.
        presenter.loadIds();

        // tlacitko na ziskani PIN obrazovky
        mEnterPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), FragmentActivity.class);
                intent2.putExtra("key_extra_fragment_class", PinFragment.class);
                // Request code 1 makes onActivityResult refresh the PIN state when the PIN screen
                // returns RESULT_OK.
                startActivityForResult(intent2, 1);
            }
        });
        // default schovana
        mEnterPinButton.setVisibility(View.INVISIBLE);

        // pokud je pritomen nejaky aktivni id, tak refresh pinScreenState
        if (presenter.hasActivatedId()){
            presenter.refreshPinState();
        }

        mNfcStateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is offered only while NFC is off; tapping the area when NFC is on
                // does nothing.
                if (!presenter.isNfcEnabled()){
                    YesNoDialog dialog = new YesNoDialog();
                    dialog.setTitle(getString(R.string.enable_nfc_title));
                    dialog.setMessage(getString(R.string.enable_nfc_message));
                    dialog.setListener(MainFragment.this);
                    dialog.show(getFragmentManager(), "nfc_enable_tag");
                }
            }
        });
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showNewIdLoading() {
        LoadingDialog dialog = new LoadingDialog();
        // Back and outside touches cannot close it; it closes only through dismissLoadingDialog.
        dialog.setCancelable(false);

        dialog.show(getFragmentManager(), "get_new_id_loading_tag");
    }

    void dismissLoadingDialog(){
        // DialogFragment.show commits its transaction asynchronously. Pending transactions are run
        // first, so a loading dialog whose show is still queued is found by its tag and dismissed,
        // instead of staying on screen when a result arrives right after showNewIdLoading.
        getFragmentManager().executePendingTransactions();

        LoadingDialog loadingDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("get_new_id_loading_tag");
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showNewIdResult(String title, String message) {
        dismissLoadingDialog();

        // Success and error dialogs share one tag, so onConfirm dismisses either one and
        // onCreateView reattaches either one after recreation.
        OkDialog successDialog = new OkDialog();
        successDialog.setTitle(title);
        successDialog.setMessage(message);
        successDialog.setListener(this);

        successDialog.show(getFragmentManager(), "get_new_id_result_tag");
    }

    @Override
    public void showNewIdError(String title, String message) {
        dismissLoadingDialog();

        OkDialog errorDialog = new OkDialog();
        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.setListener(this);

        errorDialog.show(getFragmentManager(), "get_new_id_result_tag");
    }

    @Override
    public void setIdListVisible(boolean visible) {
        // The new-id button and the list are never shown together: a visible list hides the
        // button, and a hidden list shows it.
        if (visible) {
            mGetNewIdButton.setVisibility(View.GONE);
            mIdRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mGetNewIdButton.setVisibility(View.VISIBLE);
            mIdRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPinStateChanged(int pinState) {
        // The passed state is not used; the presenter works out the PIN state again itself.
        presenter.refreshPinState();
    }

    @Override
    public void showIdSent(String activeIdUsername) {

        android.support.v4.app.FragmentActivity activity = getActivity();
        // The toast is shown only when the host is a BaseActivity that reports itself visible;
        // otherwise the message is dropped. For username abc the text is the id_sent string
        // followed by " (abc)".
        if (activity != null &&
                activity instanceof BaseActivity &&
                ((BaseActivity)activity).isVisible()) {

            String toastMessage = getString(R.string.id_sent)
                    + " (" + activeIdUsername + ")";

            Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG);
            ToastPositioner.positionToast(toast, mToastContainer, getActivity().getWindow(), 0);

            toast.show();
        }
    }

    @Override
    public void setPinButtonVisibility(int buttonState) {
        // Expects a View visibility constant such as View.VISIBLE or View.INVISIBLE.
        mEnterPinButton.setVisibility(buttonState);
    }

    @Override
    public void setNfcState(int labelResId, int colorResId) {
        mNfcStateTextView.setText(getString(labelResId));
        mNfcStateTextView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    @Override
    public void setPinButtonStyle(int labelResId, int backgroundResId) {
        mEnterPinButton.setText(getString(labelResId));
        // Sets a drawable background, whereas setPinButtonCountdown replaces it with a plain
        // colour.
        mEnterPinButton.setBackground(ContextCompat.getDrawable(getContext(), backgroundResId));
    }

    @Override
    public void setPinButtonCountdown(int labelResId, long value, int colorResId) {
        // The label resource needs a placeholder that accepts a long; for value 30 the placeholder
        // is filled with 30.
        mEnterPinButton.setText(String.format(getString(labelResId), value));
        mEnterPinButton.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    @Override
    public void showIdsLoading() {
        if (idAdapter != null) {
            idAdapter.setLoading(true);
        }
    }

    @Override
    public void refreshIds() {
        if (idAdapter != null) {
            List<IdEntry> id = IdentityStore.getInstance().getIdentities();
            // Does the same read-and-filter as onStart, then turns the loading indicator off.
            ArrayList filteredIds;
            filteredIds = presenter.filterIds(id);

            idAdapter.setIds(filteredIds);
            idAdapter.setLoading(false);
        }
    }

    @Override
    public void onIdSelected(IdEntry idEntry) {
        // Only entries that are not valid open the activation screen; selecting a valid entry does
        // nothing. The entry travels as a parcelable extra together with the fragment class the
        // hosting activity should show.
        if (!idEntry.isValid()) {

            Intent intent = new Intent(getActivity(), FragmentActivity.class);
            intent.putExtra("key_parcelable_extra", idEntry);
            intent.putExtra("key_extra_fragment_class", IdActivationFragment.class);
            startActivityForResult(intent, 2);

        }
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        super.onConfirm(dialog);

        if (dialog.getTag().equals("nfc_enable_tag")) {
            dialog.dismiss();

            // ACTION_NFC_SETTINGS exists from Jelly Bean on; older versions fall back to the
            // general wireless settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

        } else if (dialog.getTag().equals("get_new_id_result_tag")) {
            dialog.dismiss();
        }
    }
    @Override
    public void onDecline(DialogFragment dialog) {
        super.onDecline(dialog);
        // Declining the NFC dialog just closes it and leaves NFC as it is.
        if (dialog.getTag().equals("nfc_enable_tag")) {
            dialog.dismiss();
        }
    }
}
