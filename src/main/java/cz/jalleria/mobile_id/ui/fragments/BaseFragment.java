/*
 * Base for the app's screen fragments: subclasses give a layout id and a title, and the base
 * inflates that layout and restores keyboard focus. On save it stores the id of the view focused
 * in the activity; on activity creation it refocuses that view, or on a fresh start the one from
 * getFocusViewId. It also implements the dialog listener with empty callbacks that subclasses
 * override.
 */
package cz.jalleria.mobile_id.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cz.jalleria.mobile_id.ui.dialogs.ListenableDialogFragment;
import cz.jalleria.mobile_id.ui.elements.CustomEditText;

public abstract class BaseFragment extends Fragment implements ListenableDialogFragment.DialogListener {

    public abstract String getTitle(Context context);
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View root = inflater.inflate(getLayoutId(), container, false);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getActivity().getCurrentFocus() != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                // A focused view without an id gives View.NO_ID, which equals -1, so restoring it
                // does nothing.
                outState.putInt("key_focus_id_extra", focusView.getId());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved id may belong to a view outside this fragment; findViewById then returns
            // null and focus is not restored.
            int focusViewId = savedInstanceState.getInt("key_focus_id_extra", -1);
            focusViewById(getView(), focusViewId);
        } else {
            focusViewById(getView(), getFocusViewId());
        }
    }

    /**
     * -1 means no view is focused on a fresh start.
     */
    public int getFocusViewId() {
        // Override in extended Fragment if some view needs focus.
        return -1;
    }

    /**
     * Empty so subclasses override only the dialog callbacks they need.
     */
    @Override
    public void onConfirm(DialogFragment dialog) {

    }

    @Override
    public void onDecline(DialogFragment dialog) {

    }

    @Override
    public void onDismissed(DialogFragment dialog) {

    }

    @Override
    public void onCancelled(DialogFragment dialog) {

    }

    /**
     * Popup keyboard for choosen edit text view.
     *
     * @param view View to search result view.
     * @param viewId Id of view from XML.
     */
    @SuppressWarnings("ConstantConditions")
    protected void focusViewById(final View view, int viewId) {
        // Only CustomEditText views get focus and the keyboard; other views and -1 are ignored.
        if (viewId != -1) {
            final View focusView = view.findViewById(viewId);
            if (focusView != null && focusView instanceof CustomEditText) {
                // Delayed by 300 ms so focus and the keyboard request run after the view is laid
                // out and attached to a window.
                focusView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(focusView, 0);
                    }
                }, 300);
            }
        }
    }

}
