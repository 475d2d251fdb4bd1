/*
 * Shows the stored settings and lets the user change them: three switches write straight through
 * the presenter to preferences, while the language and PIN-expiration rows open FragmentActivity
 * for a result. As on the PIN screen, constructing the fragment creates a SettingsPresenterImpl
 * that hands itself back through setPresenter. onCreateView fills every view from the presenter
 * first and attaches listeners afterwards, and onActivityResult refreshes the expiration text when
 * the edit screen returns OK.
 */
package cz.jalleria.mobile_id.ui.fragments.settingsfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;
import cz.jalleria.mobile_id.ui.fragments.languagefragment.LanguageFragment;
import cz.jalleria.mobile_id.ui.fragments.pinexpirationfragment.PinExpirationFragment;

/**
 * Settings fragment.
 */
public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView {

    private final static String TAG = SettingsFragment.class.getSimpleName();

    @BindView(R.id.language_container)
    View mLanguageContainer;

    @BindView(R.id.pin_expiration_container)
    View mPinExpirationContainer;

    @BindView(R.id.language)
    TextView mLanguageTextView;

    @BindView(R.id.pin_expiration)
    TextView mPinExpirationTextView;

    @BindView(R.id.switch_locked_unlock)
    SwitchCompat mSwitchLockedUnlock;

    @BindView(R.id.switch_acustic_signalization)
    SwitchCompat mSwitchAcusticSignalization;

    @BindView(R.id.switch_show_pin_button)
    SwitchCompat mSwitchShowPinButton;

    private SettingsContract.SettingsPresenter presenter;

    public SettingsFragment() {
        new SettingsPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, rootView);

        // Initial values are applied before any change listener exists, so the setChecked calls
        // here neither write preferences back nor post a FlagEvent.
        mLanguageTextView.setText(presenter.getLanguage());
        mPinExpirationTextView.setText(String.format(getString(R.string.second_format), presenter.getPinExpiration()));
        mSwitchLockedUnlock.setChecked(presenter.isLockedUnlock());
        mSwitchAcusticSignalization.setChecked(presenter.isAcusticSignalization());
        mSwitchShowPinButton.setChecked(presenter.isShowPinButton());

        mLanguageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startLanguageList = new Intent(getActivity(), FragmentActivity.class);
                // The fragment Class goes in as a Serializable extra; request code 1 marks this
                // launch and has no case in onActivityResult, so its result leaves this view
                // unchanged.
                startLanguageList.putExtra("key_extra_fragment_class", LanguageFragment.class);
                startActivityForResult(startLanguageList, 1);
            }
        });

        mPinExpirationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startPinExpirationEdit = new Intent(getActivity(), FragmentActivity.class);
                startPinExpirationEdit.putExtra("key_extra_fragment_class", PinExpirationFragment.class);
                // Request code 2 is the one onActivityResult matches to refresh the expiration
                // label.
                startActivityForResult(startPinExpirationEdit, 2);
            }
        });

        mSwitchLockedUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step on this screen.
                presenter.setLockedUnlock(isChecked);

            }
        });

        mSwitchAcusticSignalization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setAcusticSignalization(isChecked);
            }
        });

        mSwitchShowPinButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other two switches, this one also makes the presenter post a
                // FlagEvent.
                presenter.setShowPinButton(isChecked);
            }
        });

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 2 is handled, and only with RESULT_OK; any other request or result code
        // changes nothing.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is missing, the stored expiration from the presenter is shown
                    // instead; an extra of 120 shows 120 through second_format.
                    long pinExpirationTime = data.getLongExtra("pin_expiration_extra", presenter.getPinExpiration());
                    mPinExpirationTextView.setText(String.format(getString(R.string.second_format), pinExpirationTime));
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment;
    }

    @Override
    public String getTitle(Context activityContext) {
        return activityContext.getString(R.string.settings_title);
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenter presenter) {
        // Called from the SettingsPresenterImpl constructor while this fragment is still being
        // constructed, so presenter is non-null by onAttach and onCreateView.
        this.presenter = presenter;
    }

}
