/*
 * Stores a submitted PIN together with when it was accepted and when it expires, while the
 * lifecycle callbacks do nothing. The constructor registers itself with its view, which is how
 * PinFragment obtains it.
 */
package cz.jalleria.mobile_id.ui.fragments.pinfragment;

import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.settings.AppPrefs;

/**
 * Implementation of the Presenter.
 */
public class PinPresenterImpl implements PinContract.PinPresenter {

    private PinContract.PinView view;

    public PinPresenterImpl(PinContract.PinView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onAttached() {}

    @Override
    public void onDetached() {}

    @Override
    public void submitPin(int pin) {
        long acceptTime = System.currentTimeMillis();
        // The stored expiration is scaled by 1000L into milliseconds in long arithmetic, so a
        // stored 300 gives acceptTime + 300000.
        long expirationTime = acceptTime + (AppPrefs.getPinExpiration(view.getContext()) * 1000L);
        Pin applicationPin = new Pin(pin, acceptTime, expirationTime);
        AppPrefs.savePin(applicationPin, view.getContext());
    }

}
