/*
 * Shows the available languages in a list and asks for confirmation in a yes/no dialog when the
 * user picks one that differs from the saved language. The constructor creates the presenter,
 * which hands itself back through setPresenter, so the presenter is already set when onAttach and
 * onCreateView run. The picked item waits in pendingLanguage between the pick and the dialog
 * answer. It is written to and read back from the instance state, so a recreated fragment can
 * still apply it. Confirming updates the locale through LocaleHelper and posts a PingEvent on the
 * event bus; declining or cancelling drops the pending choice.
 */
package cz.jalleria.mobile_id.ui.fragments.languagefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.locale.model.LanguageItem;
import cz.jalleria.mobile_id.ui.adapters.dividers.ItemDividerDecoration;
import cz.jalleria.mobile_id.ui.adapters.language.LanguageRecyclerViewAdapter;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.ui.bus.events.PingEvent;
import cz.jalleria.mobile_id.ui.dialogs.YesNoDialog;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

public class LanguageFragment extends BaseFragment implements LanguageContract.LanguageView {

    /**
     * Tag the confirmation dialog is shown under and looked up by again; the dialog callbacks
     * compare against it to act only on this dialog.
     */
    private static String languageDialogTag = "changle_language_tag";

    @BindView(R.id.language_recycler_view)
    RecyclerView mLanguageRecyclerView;
    LanguageContract.Presenter presenter;
    LanguageRecyclerViewAdapter languageAdapter;
    /**
     * Language picked in the list and awaiting the dialog answer; null when nothing is pending or
     * after a decline or cancel.
     */
    LanguageItem pendingLanguage;

    /**
     * The presenter's constructor calls setPresenter on this fragment, which is the only place the
     * presenter field is assigned.
     */
    public LanguageFragment() { new LanguagePresenter(this); }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // After recreation the dialog is found again by its tag and given this new fragment as
        // listener, so its answer reaches the instance that holds the restored pendingLanguage.
        if (savedInstanceState != null){
            pendingLanguage = savedInstanceState.getParcelable("key_parcelable_extra");
            YesNoDialog languageDialog = (YesNoDialog) getFragmentManager().findFragmentByTag(languageDialogTag);
            if (languageDialog != null){ languageDialog.setListener(this); }
        }

        setupRecyclerView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key onCreateView reads back; when no change is pending, null is stored.
        outState.putParcelable("key_parcelable_extra", pendingLanguage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetached();
    }

    @Override
    protected int getLayoutId() { return R.layout.language_fragment; }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.language);
    }

    @Override
    public void setPresenter(LanguageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds the adapter from the presenter's language list; the anonymous listener below decides
     * whether a pick needs confirmation.
     */
    private void setupRecyclerView(){

        languageAdapter = new LanguageRecyclerViewAdapter(
                presenter.getLanguages(),
                new LanguageRecyclerViewAdapter.LanguageSelectionListener() {
                    @Override
                    public void onLanguageSelected(LanguageItem language) {
                        // The comparison ignores case, so picking the language already saved opens
                        // no dialog and leaves pendingLanguage as it was.
                        if (!presenter.getCurrentLanguageTag().equalsIgnoreCase(language.getCode())){

                            pendingLanguage = language;
                            YesNoDialog changeLanguageDialog = new YesNoDialog();
                            changeLanguageDialog.setTitle(getString(R.string.confirm));
                            // change_lang_question is a format string filled with the picked
                            // language's display name.
                            changeLanguageDialog.setMessage(String.format(getString(R.string.change_lang_question), language.getName()));
                            changeLanguageDialog.setListener(LanguageFragment.this);
                            changeLanguageDialog.show(getFragmentManager(), languageDialogTag);
                        }
                    }
                },
                getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mLanguageRecyclerView.setLayoutManager(layoutManager);
        mLanguageRecyclerView.addItemDecoration(new ItemDividerDecoration(getContext()));
        mLanguageRecyclerView.setAdapter(languageAdapter);
    }

    /**
     * Null is skipped, which is what pendingLanguage holds when no pick is pending.
     */
    private void changeLanguage(LanguageItem language){
        if (language != null){
            // zmenim nahuzeny jazyk
            LocaleHelper.updateLocale(getContext(), language.getCode());
            // a poslu PingEvent
            EventBus.getInstance().post(new PingEvent());
        }

    }

    // ------------------------------ DIALOGS CALLBACKS -----------------------------------------


    @Override
    public void onConfirm(DialogFragment dialog) {
        super.onConfirm(dialog);

        // Answers from dialogs with other tags are ignored here after the base class call.
        if (dialog.getTag().equals(languageDialogTag)){
            // pokud jazyk zmenil,
            dialog.dismiss();
            // a muzu ho zmenit, tak to udelam
            changeLanguage(pendingLanguage);

        }
    }

    @Override
    public void onDecline(DialogFragment dialog) {
        super.onDecline(dialog);
        // The pending choice is cleared so a later confirm cannot apply a language the user turned
        // down.
        if (dialog.getTag().equals(languageDialogTag)){
            // pokud jazyk nezmenil,
            // vymazu nahuzenej jazyk
            pendingLanguage = null;
            dialog.dismiss();

        }
    }

    @Override
    public void onCancelled(DialogFragment dialog) {
        super.onCancelled(dialog);
        // Cancelling is handled exactly like declining.
        if (dialog.getTag().equals(languageDialogTag)){
            // pokud jazyk nezmenil,
            // vymazu nahuzenej jazyk
            pendingLanguage = null;
            dialog.dismiss();
        }
    }
}
