/*
 * Contract pairing the about screen view with a presenter that builds the version label text.
 */
package cz.jalleria.mobile_id.ui.fragments.aboutfragment;

import android.content.Context;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

public interface AboutContract {
    interface AboutView extends ListenerHost<AboutPresenter> {
    }

    interface AboutPresenter extends LifecycleListener {
        /**
         * Returns the text shown as the version label, built with the given context's resources.
         */
        String getVersionText(Context context);
    }
}
