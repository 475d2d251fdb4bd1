package cz.jalleria.mobile_id.ui.fragments.pinfragment;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

/**
 * Contract interface of the module.
 */
public interface PinContract {

    /**
     * Required methods for Presenter.
     */
    interface PinPresenter extends LifecycleListener {

        /**
         * Receives a PIN the view has already checked to lie in 0 to 65535.
         */
        void submitPin(int pin);

    }

    /**
     * Required methods for View.
     */
    interface PinView extends ListenerHost<PinPresenter> {}

}
