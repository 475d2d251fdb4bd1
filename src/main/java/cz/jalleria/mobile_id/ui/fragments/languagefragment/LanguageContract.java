/*
 * Pairs the language screen's view with its presenter: the presenter supplies the selectable
 * languages and the saved language tag, and the view is handed the presenter.
 */
package cz.jalleria.mobile_id.ui.fragments.languagefragment;

import cz.jalleria.mobile_id.locale.model.LanguageItem;
import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

import java.util.ArrayList;

public interface LanguageContract {

    interface Presenter extends LifecycleListener {

        ArrayList<LanguageItem> getLanguages();
        String getCurrentLanguageTag();
    }

    interface LanguageView extends ListenerHost<LanguageContract.Presenter> {
    }
}
