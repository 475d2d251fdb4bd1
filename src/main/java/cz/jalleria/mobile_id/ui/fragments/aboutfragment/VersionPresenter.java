/*
 * Presenter for the about screen; it keeps its view, registers itself with it on construction and
 * builds the version label.
 */
package cz.jalleria.mobile_id.ui.fragments.aboutfragment;

import android.content.Context;

import cz.jalleria.mobile_id.R;

public class VersionPresenter implements AboutContract.AboutPresenter {

    private static final String TAG = VersionPresenter.class.getSimpleName();
    AboutContract.AboutView view;

    public VersionPresenter(AboutContract.AboutView aboutView) {
        view = aboutView;
        // Registering here means creating the presenter is all it takes to wire the fragment.
        view.setPresenter(this);
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public String getVersionText(Context context) {
        // Resource text followed by a space and the fixed "1.00".
        return context.getString(R.string.version) + " 1.00";
    }
}
