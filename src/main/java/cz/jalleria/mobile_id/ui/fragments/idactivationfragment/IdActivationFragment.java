package cz.jalleria.mobile_id.ui.fragments.idactivationfragment;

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
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.ui.dialogs.LoadingDialog;
import cz.jalleria.mobile_id.ui.dialogs.OkDialog;
import cz.jalleria.mobile_id.ui.dialogs.YesNoDialog;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Screen for activating an ID entry with a code or deleting it. onCreateView loads the entry from
 * the intent or saved state, marks the activity result as cancelled and sets up the views. User
 * actions go to the presenter, which reports back through the view methods. Dialogs are told apart
 * by their tag in the confirm, decline and cancel callbacks: the success dialog finishes the
 * activity with RESULT_OK, and the confirmation saved under "activation_failed_dialog_tag"
 * triggers deletion. The constructor creates an ActivationPresenter, which registers itself.
 */
public class IdActivationFragment extends BaseFragment implements IdActivationContract.IdActivationView {

    private static final String TAG = IdActivationFragment.class.getSimpleName();
    private IdActivationContract.IdActivationPresenter presenter;
    /**
     * The entry being shown; saved in onSaveInstanceState so it survives recreation.
     */
    private IdEntry idData;

    /**
     * Non-null only while the loading dialog is showing.
     */
    LoadingDialog progressDialog;

    @BindView(R.id.info) TextView mInfo;
    @BindView(R.id.activation_code) CustomEditText mActivationCode;
    @BindView(R.id.activate_button) Button mActivateButton;
    @BindView(R.id.delete_request_button) Button mDeleteIdRequestButton;
    @BindView(R.id.focus_view) View mFocusView;


    /**
     * The presenter registers itself through setPresenter, so presenter is set whenever the
     * fragment exists.
     */
    public IdActivationFragment() {
        // Required empty public constructor
        new ActivationPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);
        // Default result is cancelled; only the success paths change it to RESULT_OK before
        // finishing.
        getActivity().setResult(Activity.RESULT_CANCELED);

        if (savedInstanceState == null) {
            idData = getActivity().getIntent().getParcelableExtra("key_parcelable_extra");
        } else {
            idData = savedInstanceState.getParcelable("key_parcelable_extra");
            // Dialogs restored by the fragment manager would still call the old fragment; setting
            // the listener again routes their buttons to this instance.
            OkDialog activationSuccessDialog = (OkDialog) getFragmentManager().findFragmentByTag("activation_success_dialog_tag");
            if (activationSuccessDialog != null) {
                activationSuccessDialog.setListener(this);
            }
            YesNoDialog activationFailedDialog = (YesNoDialog) getFragmentManager().findFragmentByTag("activation_failed_dialog_tag");
            if (activationFailedDialog != null) {
                activationFailedDialog.setListener(this);
            }
        }

        // Called after idData is set, since setupViews reads it.
        setupViews();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_parcelable_extra", idData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.id_activation_fragment;
    }

    @Override
    public String getTitle(Context context) {
        // Null when no entry is loaded yet.
        return idData != null ? idData.getLabel() : null;
    }

    @Override
    public int getFocusViewId() {
        // On a fresh start the base class focuses the code field and opens the keyboard.
        return R.id.activation_code;
    }

    @Override
    public void setPresenter(IdActivationContract.IdActivationPresenter presenter) {
        this.presenter = presenter;
    }

    private void setupViews() {
        getActivity().setTitle(getTitle(getContext()));
        // Enter or Done in the code field moves focus to mFocusView and hides the keyboard.
        mActivationCode.setFocusView(mFocusView);
        // An entry that is already valid hides the code field and activate button and relabels the
        // delete button.
        if (idData.isValid()) {
            String validDate = "";
            if (idData.getValidFrom() != null) {
                // The value is taken as milliseconds since the epoch and formatted as
                // day.month.four-digit year; with no date the label ends in an empty string.
                Date validFromDate = new Date(idData.getValidFrom());
                validDate = new SimpleDateFormat("dd.MM.yyyy").format(validFromDate);
            }
            mInfo.setText(getString(R.string.activated) + " " + validDate);
            mActivationCode.setVisibility(View.GONE);
            mActivateButton.setVisibility(View.GONE);
            mDeleteIdRequestButton.setText(getString(R.string.remove_id));
        }

        // Deletion is turned off for entries of type FREE_ID.
        mDeleteIdRequestButton.setEnabled(idData.getIdType() != IdType.FREE_ID);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only while the code field has text, so an empty code cannot be sent.
                mActivateButton.setEnabled(!TextUtils.isEmpty(mActivationCode.getText().toString()));
            }
        };

        mActivationCode.addTextChangedListener(textWatcher);

        mActivateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is passed as typed, without trimming.
                presenter.activate(idData, mActivationCode.getText().toString());
            }
        });

        mDeleteIdRequestButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });
    }


    private void showDeleteConfirmation() {
        YesNoDialog dialog = new YesNoDialog();
        dialog.setTitle(getString(R.string.confirm));
        dialog.setMessage(getString(R.string.delete_id_question));
        dialog.setListener(IdActivationFragment.this);
        // Shown under "activation_failed_dialog_tag", the tag onConfirm and onDecline check to
        // delete or dismiss.
        dialog.show(getFragmentManager(), "activation_failed_dialog_tag");
    }

    private void showProgressDialog() {
        progressDialog = new LoadingDialog();
        // Not cancelable, so the user cannot dismiss it while the presenter works.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), LoadingDialog.class.getSimpleName());
    }

    private void hideProgressDialog() {
        // The null check makes repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showInvalidInputError() {
        // Posted to the UI thread, so the presenter may call this from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                OkDialog dialog = new OkDialog();
                dialog.setTitle(getString(R.string.error));
                dialog.setMessage(getString(R.string.invalid_activation_input));
                dialog.show(getFragmentManager(), OkDialog.class.getSimpleName());
            }
        });

    }

    @Override
    public void showActivationSuccess() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                OkDialog dialog = new OkDialog();
                dialog.setTitle(getString(R.string.success));
                dialog.setMessage(getString(R.string.id_activation_succeeded));
                // The listener is set so confirming or cancelling this dialog finishes the screen.
                dialog.setListener(IdActivationFragment.this);
                dialog.show(getFragmentManager(), "activation_success_dialog_tag");
            }
        });

    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void finishActivation() {
        // Hides the progress dialog, reports RESULT_OK and closes the activity.
        hideProgressDialog();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onConfirm(DialogFragment dialog) {
        super.onConfirm(dialog);
        // Confirming the success dialog finishes with RESULT_OK; confirming the delete question
        // asks the presenter to delete the entry.
        if (dialog.getTag().equals("activation_success_dialog_tag")) {
            dialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (dialog.getTag().equals("activation_failed_dialog_tag")) {
            dialog.dismiss();
            presenter.deleteId(idData);
        }
    }

    @Override
    public void onDecline(DialogFragment dialog) {
        super.onDecline(dialog);
        // Declining the delete question only closes it.
        if (dialog.getTag().equals("activation_failed_dialog_tag")) {
            dialog.dismiss();
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCancelled(DialogFragment dialog) {
        super.onCancelled(dialog);
        // Cancelling the success dialog still finishes with RESULT_OK, since activation already
        // succeeded; cancelling the delete question just closes it.
        if (dialog.getTag().equals("activation_success_dialog_tag")) {
            dialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (dialog.getTag().equals("activation_failed_dialog_tag")) {
            dialog.dismiss();
        }

    }
}
