/*
 * Presenter for the HTML screen; it keeps its view, registers itself through setPresenter and has
 * empty lifecycle callbacks.
 */
package cz.jalleria.mobile_id.ui.fragments.htmlfragment;

public class HtmlFragmentPresenter implements HtmlContract.HtmlPresenter {

    private static final String TAG = HtmlFragmentPresenter.class.getSimpleName();
    HtmlContract.HtmlView view;

    public HtmlFragmentPresenter(HtmlContract.HtmlView view) {
        this.view = view;
        // Registering here means creating the presenter is all it takes to wire the fragment.
        this.view.setPresenter(this);
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }
}
