/*
 * Looks up the language list view in the inflated layout and assigns it to the fragment's field.
 * Unbind clears that field and the stored target.
 */
package cz.jalleria.mobile_id.ui.fragments.languagefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.jalleria.mobile_id.R;

public class LanguageFragment_ViewBinding implements Unbinder{

    private LanguageFragment target;

    public LanguageFragment_ViewBinding(LanguageFragment target, View source){
        this.target = target;
        target.mLanguageRecyclerView = Utils.findRequiredViewAsType(source, R.id.language_recycler_view, "field 'mLanguageRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind(){
        LanguageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means a second unbind fails at the check above.
        this.target = null;

        target.mLanguageRecyclerView = null;
    }
}
