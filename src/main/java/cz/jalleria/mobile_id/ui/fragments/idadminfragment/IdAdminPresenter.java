/*
 * Connects IdAdminFragment to the event bus and the identity store. onAttached subscribes to
 * ResetEvent, answered with view.showProgress, and to SignalEvent, answered with view.showContent.
 * onDetached passes every stored handle to EventBus.dispose and empties the list. loadIds only
 * asks IdentityStore to load identities with the given context.
 */
package cz.jalleria.mobile_id.ui.fragments.idadminfragment;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.ui.bus.events.ResetEvent;
import cz.jalleria.mobile_id.ui.bus.events.SignalEvent;

import java.util.ArrayList;

public class IdAdminPresenter implements IdAdminContract.Presenter {

    private IdAdminContract.IdAdminView view;

    /**
     * Keeps every subscription handle so onDetached can pass them all to dispose.
     */
    ArrayList<Disposable> subscriptions = new ArrayList<>();

    private static final String TAG = IdAdminPresenter.class.getSimpleName();

    /**
     * setPresenter hands this object back to the view, so constructing it is the whole wiring
     * step.
     */
    public IdAdminPresenter(IdAdminContract.IdAdminView view) {

        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onAttached() {

        // subscribe to events
        subscribeEvents();
    }

    @Override
    public void onDetached() {

        // unsubscribe from
        // all events
        EventBus.getInstance().dispose(subscriptions);
        // Clearing after dispose means the next onAttached starts with only its own two new
        // handles.
        subscriptions.clear();
    }

    @Override
    public void loadIds(Context context) {

        IdentityStore.getInstance().loadIdentities(context);
    }

    /**
     * Called from onAttached; each call adds two handles to subscriptions, which onDetached clears.
     */
    private void subscribeEvents() {

        // shows progress
        subscriptions.add(EventBus.getInstance().subscribe(ResetEvent.class, new Consumer<ResetEvent>() {

            @Override
            public void accept(ResetEvent event) {

                view.showProgress();
            }
        }));

        // shows content
        subscriptions.add(EventBus.getInstance().subscribe(SignalEvent.class, new Consumer<SignalEvent>() {

            @Override
            public void accept(SignalEvent event) {

                view.showContent();
            }
        }));
    }
}
