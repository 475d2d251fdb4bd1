/*
 * Sets out what the settings screen needs: the current language name and PIN expiration to
 * display, and a getter and setter for each of three boolean preferences. The view side only has
 * to accept its presenter through ListenerHost.
 */
package cz.jalleria.mobile_id.ui.fragments.settingsfragment;

import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

/**
 * Contract interface of the module.
 */
public interface SettingsContract {

    /**
     * Required methods for Presenter.
     */
    interface SettingsPresenter extends LifecycleListener {

        String getLanguage();

        long getPinExpiration();

        boolean isLockedUnlock();

        void setLockedUnlock(boolean isChecked);

        boolean isAcusticSignalization();

        void setAcusticSignalization(boolean isChecked);

        boolean isShowPinButton();

        void setShowPinButton(boolean isChecked);

    }

    /**
     * Required methods for View.
     */
    interface SettingsView extends ListenerHost<SettingsPresenter> {}

}
