/*
 * Edits the stored PIN lifetime inside FragmentActivity. The field starts from AppPrefs; Save
 * parses it, rejects anything below 1, stores the value and hands it back to the caller before
 * finishing. Leaving any other way reports RESULT_CANCELED.
 */
package cz.jalleria.mobile_id.ui.fragments.pinexpirationfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

/**
 * Edits the PIN expiry in seconds and returns it as "pin_expiration_extra" with RESULT_OK.
 */
public class PinExpirationFragment extends BaseFragment {

    CustomEditText mExpirationEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Set up front so leaving by back or up without saving reports a cancel; Save overwrites
        // it.
        getActivity().setResult(Activity.RESULT_CANCELED);

        mExpirationEditText = root.findViewById(R.id.pin_expiration_edit_text);
        mExpirationEditText.setFocusView(root.findViewById(R.id.focus_view));
        // Only on first creation, so a restored screen is not reset to the stored value over what
        // was typed.
        if (savedInstanceState == null) {
            mExpirationEditText.setText(String.valueOf(AppPrefs.getPinExpiration(getContext())));
        }

        Button saveButton = root.findViewById(R.id.save_pin_expiration);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty, non-numeric or out-of-range text leaves 0, which the check below rejects:
                // "90" saves 90, while "-5" and "abc" show the error.
                long seconds = 0;
                try {
                    seconds = Long.parseLong(mExpirationEditText.getText().toString());
                } catch (NumberFormatException ignored) { }

                // Only a positive number of seconds is accepted.
                if (seconds <= 0) {
                    mExpirationEditText.setError(getString(R.string.pin_expiration_invalid));
                    return;
                }
                // Saved here as well as returned, so the setting holds even when the caller
                // ignores the result.
                AppPrefs.setPinExpiration(seconds, getContext());
                Intent result = new Intent();
                // Put as a long, so the caller must read it with getLongExtra.
                result.putExtra("pin_expiration_extra", seconds);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_expiration_fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.pin_expiration_title);
    }

    @Override
    public int getFocusViewId() {
        return R.id.pin_expiration_edit_text;
    }
}
