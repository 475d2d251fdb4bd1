/*
 * Contract for activating an ID: the view shows errors, success, progress and can end the screen;
 * the presenter activates an entry with a code or deletes it.
 */
package cz.jalleria.mobile_id.ui.fragments.idactivationfragment;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

public interface IdActivationContract {
    interface IdActivationView extends ListenerHost<IdActivationPresenter> {
        void showInvalidInputError();
        void showActivationSuccess();
        void showProgress();
        void finishActivation();
    }

    interface IdActivationPresenter extends LifecycleListener {
        /**
         * Starts activation of idEntry with the code the user typed.
         */
        void activate(IdEntry idEntry, String code);
        void deleteId(IdEntry idEntry);
    }
}
