/*
 * Declares the view and presenter pair that IdAdminFragment and IdAdminPresenter implement: the
 * view swaps between progress and content, the presenter loads identities.
 */
package cz.jalleria.mobile_id.ui.fragments.idadminfragment;

import android.content.Context;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

public interface IdAdminContract {

    interface IdAdminView extends ListenerHost<Presenter> {

        void showProgress();

        void showContent();
    }

    interface Presenter extends LifecycleListener {

        void loadIds(Context context);
    }
}
