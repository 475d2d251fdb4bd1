/*
 * Callbacks a presenter receives when its fragment is attached or detached.
 */
package cz.jalleria.mobile_id.ui.fragments;

public interface LifecycleListener {
    void onAttached();
    void onDetached();
}
