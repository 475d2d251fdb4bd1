/*
 * Contract for the HTML screen, whose presenter only receives attach and detach callbacks.
 */
package cz.jalleria.mobile_id.ui.fragments.htmlfragment;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

public interface HtmlContract {
    interface HtmlView extends ListenerHost<HtmlPresenter> {
    }

    interface HtmlPresenter extends LifecycleListener {
    }
}
