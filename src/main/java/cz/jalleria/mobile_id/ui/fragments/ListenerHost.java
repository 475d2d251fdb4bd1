package cz.jalleria.mobile_id.ui.fragments;

import android.content.Context;

/**
 * The view side that receives its presenter through setPresenter. getContext() matches Fragment's
 * method, so fragments implement it for free.
 */
public interface ListenerHost<T> {
    void setPresenter(T presenter);
    Context getContext();
}
