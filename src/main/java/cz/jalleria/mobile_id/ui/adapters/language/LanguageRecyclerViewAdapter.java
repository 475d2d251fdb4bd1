/*
 * Shows languages as checkable rows with the saved language checked, and passes a tapped row's
 * language to an optional listener. The adapter copies the list once at construction. Each row
 * holder is bound to its view through ButterKnife. Being an inner class, the holder reads the
 * adapter's list and listener at click time. Binding reads the saved language from LocaleHelper on
 * each call, so a row shows a changed saved language only after it is bound again.
 */
package cz.jalleria.mobile_id.ui.adapters.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.locale.model.LanguageItem;

import java.util.ArrayList;

public class LanguageRecyclerViewAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy, so later changes to the caller's list do not reach the rows.
     */
    ArrayList<LanguageItem> languages = new ArrayList<>();
    LanguageSelectionListener listener;
    Context context;

    /**
     * A null list gives an adapter with zero rows. The context is kept for reading the saved
     * language during binding.
     */
    public LanguageRecyclerViewAdapter(ArrayList<LanguageItem> languages,
                                       LanguageSelectionListener listener, Context context) {
        if (languages != null) this.languages.addAll(languages);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_view_holder, parent, false);
        // Every view type gets this holder, so the instanceof check in onBindViewHolder always
        // passes.
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolder) {
            // The position indexes the copied list directly, one row per item.
            LanguageItem languageItem = languages.get(position);
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            languageViewHolder.getNameView().setText(languageItem.getName());
            // The comparison ignores case, so a saved code that differs only in case still checks
            // the row; every other row is unchecked, as holders are reused.
            languageViewHolder.getNameView().setChecked(
                    LocaleHelper.getSavedLanguage(context).equalsIgnoreCase(languageItem.getCode()));
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public interface LanguageSelectionListener {
        void onLanguageSelected(LanguageItem language);
    }

    /**
     * Not static, so the click handler below can reach the enclosing adapter's listener and list.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.language_name) CheckedTextView mLanguageName;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            // Fills mLanguageName through the matching ViewBinding class; the returned unbinder is
            // not kept.
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was given, or while the row has no
                    // position (the list changed and is not laid out yet).
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read at click time rather than at bind time, so the
                        // reported item matches the row's current place.
                        listener.onLanguageSelected(languages.get(getAdapterPosition()));
                    }
                }
            });
        }

        public CheckedTextView getNameView() {
            return mLanguageName;
        }
    }
}
