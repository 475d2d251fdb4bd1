/*
 * Declares the view and presenter pair for the ID request screen: the view shows errors, loading,
 * and success as dialogs, and the presenter validates submitted input and reports whether it was
 * accepted.
 */
package cz.jalleria.mobile_id.ui.fragments.idrequestfragment;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

public interface IdRequestContract {

    interface RequestView extends ListenerHost<RequestPresenter> {
        void showEmailError(String title, String message);
        void showCustomerNumberError(String title, String message);
        void showLoading();
        void showError(String title, String message);
        void showSuccess();
    }

    interface RequestPresenter extends LifecycleListener {
        boolean submitEmail(String email);
        boolean submitEmailAndNumber(String email, String number);
    }
}
