/*
 * Reads and writes the settings screen's values through AppPrefs and LocaleHelper, using the
 * view's context for each call. The constructor hands itself to the view, and the lifecycle
 * callbacks do nothing. Only the show-PIN setter does more than store a preference, as it also
 * posts a FlagEvent on the shared EventBus.
 */
package cz.jalleria.mobile_id.ui.fragments.settingsfragment;

import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.locale.model.LanguageItem;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.ui.bus.events.FlagEvent;

import java.util.ArrayList;

/**
 * Implementation of the Presenter.
 */
public class SettingsPresenterImpl implements SettingsContract.SettingsPresenter {

    private SettingsContract.SettingsView view;

    public SettingsPresenterImpl(SettingsContract.SettingsView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onAttached() {}

    @Override
    public void onDetached() {}

    @Override
    public String getLanguage() {
        // Turns the saved language code into a display name by scanning the available languages.
        ArrayList<LanguageItem> localeList = LocaleHelper.getAvailableLanguages(view.getContext());
        String language = "";
        String code = LocaleHelper.getSavedLanguage(view.getContext());
        // The loop has no break, so if several items match, the last one's name wins; with no
        // match, or a null saved code, the empty string set above is returned.
        for (LanguageItem item : localeList) {
            // Matching ignores case, so codes that differ only in letter case count as equal.
            if (item.getCode().equalsIgnoreCase(code)) {
                language = item.getName();
            }
        }
        return language;
    }

    @Override
    public long getPinExpiration() {
        return AppPrefs.getPinExpiration(view.getContext());
    }

    @Override
    public boolean isLockedUnlock() {
        return AppPrefs.isLockedIdentification(view.getContext());
    }

    @Override
    public void setLockedUnlock(boolean isChecked) {
        AppPrefs.setLockedIdentification(isChecked, view.getContext());
    }

    @Override
    public boolean isAcusticSignalization() {
        return AppPrefs.isAcousticSignal(view.getContext());
    }

    @Override
    public void setAcusticSignalization(boolean isChecked) {
        AppPrefs.setAcousticSignal(isChecked, view.getContext());
    }

    @Override
    public boolean isShowPinButton() {
        // The stored value, so the show-PIN switch starts as it was saved.
        return AppPrefs.isPinButtonVisible(view.getContext());
    }

    @Override
    public void setShowPinButton(boolean isChecked) {
        // The new visibility is saved first, then the FlagEvent carries the switch's new state.
        AppPrefs.setPinButtonVisible(isChecked, view.getContext());
        EventBus.getInstance().post(new FlagEvent(isChecked));
    }

}
