/*
 * Builds an ID request form whose fields depend on the ID type carried by the launching intent,
 * and passes the entered email and customer number to the presenter. The presenter is created in
 * the constructor, is told about attach and detach, and answers through the show methods, which
 * open OkDialog or LoadingDialog instances. The send button is enabled only while the required
 * fields are filled. It is disabled during a request and re-enabled by every error path. The
 * activity result stays RESULT_CANCELED until the success dialog is confirmed or cancelled, which
 * sets RESULT_OK and finishes the activity.
 */
package cz.jalleria.mobile_id.ui.fragments.idrequestfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdSummary;
import cz.jalleria.mobile_id.ui.dialogs.LoadingDialog;
import cz.jalleria.mobile_id.ui.dialogs.OkDialog;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

public class IdRequestFragment extends BaseFragment implements IdRequestContract.RequestView {

    private static final String TAG = IdRequestFragment.class.getSimpleName();

    private IdRequestContract.RequestPresenter presenter;

    private IdSummary requestData;

    @BindView(R.id.info) TextView mInfo;
    @BindView(R.id.email) CustomEditText mEmailEditText;
    @BindView(R.id.customer_number) CustomEditText mCustomerNumberEditText;
    @BindView(R.id.send_request) Button mRequestButton;
    @BindView(R.id.focus_view) View mFocusView;

    /**
     * The presenter calls setPresenter on this fragment from its own constructor, so the presenter
     * field is set before onAttach uses it.
     */
    public IdRequestFragment() {
        new RequestPresenterImpl(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);

        // Cancelled is the default result; only the success dialog handlers replace it with
        // RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);

        // On first creation the summary comes from the activity intent. After recreation, the
        // summary and the button state come from the bundle written by onSaveInstanceState under
        // the same keys.
        if (savedInstanceState == null) {
            requestData = getActivity().getIntent().getParcelableExtra("key_parcelable_extra");
        } else {
            requestData = savedInstanceState.getParcelable("key_parcelable_extra");
            mRequestButton.setEnabled(savedInstanceState.getBoolean("key_boolean_extra"));

            // A success dialog found by its tag is pointed back at this fragment instance, so
            // confirming it still reaches onConfirm here.
            OkDialog dialog = (OkDialog) getFragmentManager().findFragmentByTag("request_success_dialog_tag");
            if (dialog != null)
                dialog.setListener(this);
        }
        // setupViews reads requestData, so it must run after requestData has been assigned.
        setupViews();

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {

        super.onSaveInstanceState(savedState);

        savedState.putParcelable("key_parcelable_extra", requestData);
        // The enabled state is saved because the button is disabled while a request is pending,
        // and a recreated fragment should not allow resending it.
        savedState.putBoolean("key_boolean_extra", mRequestButton.isEnabled());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter subscribes to bus events here and disposes of them in onDetach, so it only
        // handles events while the fragment is attached.
        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetached();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.id_request_fragment;
    }

    @Override
    public String getTitle(Context context) {
        // Returns null when there is no summary or the type is neither case; setupViews then sets
        // that null as the activity title.
        if (requestData != null) {
            switch (requestData.getIdType()) {
                case STANDARD_ID:
                    return getString(R.string.acquire_standard_id);
                case BUSINESS_ID:
                    return getString(R.string.acquire_business_id);
            }
        }
        return null;
    }

    @Override
    public int getFocusViewId() {
        return R.id.email;
    }


    @Override
    public void setPresenter(IdRequestContract.RequestPresenter presenter) {
        this.presenter = presenter;
    }


    private void setupViews() {

        getActivity().setTitle(getTitle(getContext()));

        // For STANDARD_ID the customer number field is hidden and email becomes the last field
        // with a Done action. For BUSINESS_ID both fields stay visible and the number field gets
        // the focus view.
        switch (requestData.getIdType()) {
            case STANDARD_ID:
                mInfo.setText(getString(R.string.fill_email_without_number));
                mEmailEditText.setFocusView(mFocusView);
                mEmailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mCustomerNumberEditText.setVisibility(View.GONE);
                break;
            case BUSINESS_ID:
                mInfo.setText(getString(R.string.fill_email_customer_number));
                mCustomerNumberEditText.setFocusView(mFocusView);
                break;
        }

        // One watcher serves both fields and re-checks isInputEmpty after every edit, so the
        // button follows the required fields of the current ID type.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                mRequestButton.setEnabled(!isInputEmpty());
            }
        };

        mEmailEditText.addTextChangedListener(watcher);
        mCustomerNumberEditText.addTextChangedListener(watcher);

        mRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled before submitting to block repeated taps. The three error methods
                // re-enable it; showSuccess does not, because the screen finishes afterwards.
                mRequestButton.setEnabled(false);

                switch (requestData.getIdType()) {
                    case STANDARD_ID:
                        presenter.submitEmail(mEmailEditText.getText().toString());
                        break;
                    case BUSINESS_ID:
                        presenter.submitEmailAndNumber(mEmailEditText.getText().toString(), mCustomerNumberEditText.getText().toString());
                        break;
                }
            }
        });
    }


    @Override
    public void showEmailError(String title, String message) {

        OkDialog dialog = new OkDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show(getFragmentManager(), OkDialog.class.getSimpleName());

        // Validation errors are raised before showLoading, so there is no loading dialog to hide.
        // Focus moves to the rejected field instead.
        mEmailEditText.requestFocus();
        mRequestButton.setEnabled(true);
    }

    @Override
    public void showCustomerNumberError(String title, String message) {

        OkDialog dialog = new OkDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show(getFragmentManager(), OkDialog.class.getSimpleName());

        mCustomerNumberEditText.requestFocus();
        mRequestButton.setEnabled(true);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showSuccess() {

        // Hides the loading dialog opened by showLoading before the success dialog appears.
        hideLoadingDialog();

        OkDialog dialog = new OkDialog();
        dialog.setTitle(getString(R.string.success));
        dialog.setMessage(getString(R.string.soap_response_success));
        dialog.setListener(this);
        // This tag lets onCreateView, onConfirm and onCancelled recognise the success dialog;
        // error dialogs use the class name as their tag.
        dialog.show(getFragmentManager(), "request_success_dialog_tag");
    }

    @Override
    public void showError(String title, String message) {

        hideLoadingDialog();

        OkDialog dialog = new OkDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show(getFragmentManager(), OkDialog.class.getSimpleName());

        mRequestButton.setEnabled(true);
    }


    private void showLoadingDialog() {
        LoadingDialog loadingDialog = new LoadingDialog();
        // Not cancelable, so the user cannot dismiss it while the request runs; it is found again
        // by its tag in hideLoadingDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.show(getFragmentManager(), "request_loading_tag");
    }


    private void hideLoadingDialog() {
        // Flushes a pending show() so a loading dialog that was just committed can be found by its
        // tag and dismissed, rather than staying on screen after a fast reply.
        getFragmentManager().executePendingTransactions();
        LoadingDialog loadingDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("request_loading_tag");
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }


    @Override
    public void onConfirm(DialogFragment dialog) {
        super.onConfirm(dialog);

        // Only the success dialog ends the screen with RESULT_OK; error dialogs simply close.
        if (dialog.getTag().equals("request_success_dialog_tag")) {
            dialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }


    @Override
    public void onCancelled(DialogFragment dialog) {
        super.onCancelled(dialog);

        // Cancelling the success dialog is treated like confirming it.
        if (dialog.getTag().equals("request_success_dialog_tag")) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }


    private boolean isInputEmpty() {

        boolean isEmpty = TextUtils.isEmpty(mEmailEditText.getText().toString());
        boolean isNumberEmpty = TextUtils.isEmpty(mCustomerNumberEditText.getText().toString());

        // the customer number is only required for business IDs
        switch (requestData.getIdType()) {
            case BUSINESS_ID:
                isEmpty |= isNumberEmpty;
                break;
        }

        return isEmpty;
    }
}
