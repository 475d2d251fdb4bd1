/*
 * Backs the language screen: it registers itself with the given view when constructed and answers
 * both queries through LocaleHelper, using the view's context. Attach and detach do nothing.
 */
package cz.jalleria.mobile_id.ui.fragments.languagefragment;

import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.locale.model.LanguageItem;

import java.util.ArrayList;

public class LanguagePresenter implements LanguageContract.Presenter {

    LanguageContract.LanguageView view;

    public LanguagePresenter(LanguageContract.LanguageView view){
        this.view = view;
        // Runs in the constructor because the fragment gets its presenter only through this call.
        view.setPresenter(this);
    }

    @Override
    public void onAttached() {}
    @Override
    public void onDetached() {}

    @Override
    public ArrayList<LanguageItem> getLanguages() {
        return LocaleHelper.getAvailableLanguages(view.getContext());
    }

    @Override
    public String getCurrentLanguageTag() {
        return LocaleHelper.getSavedLanguage(view.getContext());
    }
}
