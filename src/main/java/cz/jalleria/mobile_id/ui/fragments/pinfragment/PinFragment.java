/*
 * Collects a numeric PIN, checks that it lies in 0 to 65535, has the presenter store it and closes
 * the host activity with RESULT_OK, while any other exit leaves RESULT_CANCELED. Creating the
 * fragment creates a PinPresenterImpl, whose constructor hands itself back through setPresenter,
 * so the presenter field is already set when onAttach forwards lifecycle calls to it. onCreateView
 * binds the views and only then wires the text watcher and the submit button, which read those
 * bound fields.
 */
package cz.jalleria.mobile_id.ui.fragments.pinfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

/**
 * PIN fragment.
 */
public class PinFragment extends BaseFragment implements PinContract.PinView {

    private final static String TAG = PinFragment.class.getSimpleName();

    @BindView(R.id.pin_edit_text)
    CustomEditText mPinEditText;

    @BindView(R.id.submit_pin)
    Button mSubmitPinButton;

    @BindView(R.id.focus_view)
    View mFocusView;

    private PinContract.PinPresenter presenter;

    /**
     * The new presenter is not kept here; its reference arrives through setPresenter while this
     * constructor runs.
     */
    public PinFragment() {
        new PinPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, rootView);

        // Default result, so backing out without a valid submit reports cancellation to the
        // calling activity.
        getActivity().setResult(Activity.RESULT_CANCELED);

        setupListeners();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        presenter.onDetached();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_fragment;
    }

    @Override
    public String getTitle(Context activityContext) {
        return activityContext.getString(R.string.enter_pin_title);
    }

    @Override
    public int getFocusViewId() {
        return R.id.pin_edit_text;
    }

    @Override
    public void setPresenter(PinContract.PinPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sets up the listeners of the input field and the submit button.
     */
    private void setupListeners() {
        mPinEditText.setFocusView(mFocusView);

        mPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on only at four or more characters, so "123" keeps it disabled
                // and "1234" enables it; the text is not checked to be numeric here.
                if (s.toString().length() >= 4) {
                    mSubmitPinButton.setEnabled(true);
                } else {
                    mSubmitPinButton.setEnabled(false);
                }
            }
        });

        mSubmitPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text that is not an int, including digits beyond int range, throws
                    // NumberFormatException and lands in the catch below, which clears the field
                    // and shows the same interval error.
                    int pin = Integer.parseInt(mPinEditText.getText().toString());
                    // A "70000" parses but exceeds 65535, and "-123" passes the four-character
                    // rule yet is negative; both clear the field and show the 0 to 65535 error
                    // instead of submitting.
                    if (pin < 0 || pin > 65535) {
                        mPinEditText.setText(null);
                        mPinEditText.setError(String.format(getString(R.string.error_interval), 0, 65535));
                    } else {
                        // The PIN is saved before the activity finishes, so the stored value
                        // already exists when the caller receives RESULT_OK.
                        presenter.submitPin(pin);
                        finishWithSuccess(pin);
                    }
                } catch (NumberFormatException ex) {
                    mPinEditText.setText(null);
                    mPinEditText.setError(String.format(getString(R.string.error_interval), 0, 65535));
                }
            }
        });

    }

    private void finishWithSuccess(long pin) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

}
