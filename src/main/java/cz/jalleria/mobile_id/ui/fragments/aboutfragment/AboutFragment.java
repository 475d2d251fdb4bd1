/*
 * About screen fragment that shows the app version. Its constructor creates a VersionPresenter,
 * which hands itself back through setPresenter, so the presenter exists before any lifecycle call.
 * onCreateView inflates the base layout, binds the version TextView and fills it from the
 * presenter, and attach and detach are forwarded to the presenter.
 */
package cz.jalleria.mobile_id.ui.fragments.aboutfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

public class AboutFragment extends BaseFragment implements AboutContract.AboutView {

    private static final String TAG = AboutFragment.class.getSimpleName();
    /**
     * Set only through setPresenter, which the presenter calls from its own constructor.
     */
    AboutContract.AboutPresenter presenter;

    @BindView(R.id.version) TextView mVersionTextView;

    /**
     * The presenter registers itself through setPresenter, so presenter is set before onAttach uses
     * it. The system also recreates fragments through this constructor.
     */
    public AboutFragment() {
        // Required empty public constructor
        new VersionPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before mVersionTextView is used; until then the field is null.
        ButterKnife.bind(this, root);

        // Uses the activity as context so the version text is resolved from its resources.
        mVersionTextView.setText(presenter.getVersionText(getActivity()));

        return root;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Forwarded after super so the fragment is attached when the presenter is notified.
        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetached();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_fragment;
    }

    @Override
    public String getTitle(Context context) {
        // Title comes from a string resource of the given context.
        return context.getString(R.string.about_app_title);
    }

    @Override
    public void setPresenter(AboutContract.AboutPresenter presenter) {
        this.presenter = presenter;
    }
}
