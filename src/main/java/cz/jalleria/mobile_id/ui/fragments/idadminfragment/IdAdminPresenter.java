package cz.jalleria.mobile_id.ui.fragments.idadminfragment;

import android.content.Context;

import a.a.b.b_2;
import a.a.d.d;

import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.ui.bus.EventBus;
import cz.jalleria.mobile_id.ui.bus.events.ResetEvent;
import cz.jalleria.mobile_id.ui.bus.events.SignalEvent;

import java.util.ArrayList;

/**
 * While attached, forwards each ResetEvent to view.showProgress and each SignalEvent to
 * view.showContent.
 */
public class IdAdminPresenter implements IdAdminContract.Presenter {

    private IdAdminContract.View2 view;

    /**
     * Keeps every subscription handle so onDetached can pass them all to unsubscribeAll.
     */
    ArrayList<b_2> subscriptions = new ArrayList<>();

    private static final String TAG = IdAdminPresenter.class.getSimpleName();

    public IdAdminPresenter(IdAdminContract.View2 view) {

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
        EventBus.getInstance().unsubscribeAll(subscriptions);
    }

    @Override
    public void loadIds(Context context) {

        IdentityStore.getInstance().loadIdentities(context);
    }

    /**
     * Called from onAttached; each call adds two more handles to subscriptions.
     */
    private void subscribeEvents() {

        // shows progress
        subscriptions.add(EventBus.getInstance().subscribe(ResetEvent.class, new d<ResetEvent>() {

            @Override
            public void a(ResetEvent event) {

                view.showProgress();
            }
        }));

        // shows content
        subscriptions.add(EventBus.getInstance().subscribe(SignalEvent.class, new d<SignalEvent>() {

            @Override
            public void a(SignalEvent event) {

                view.showContent();
            }
        }));
    }
}
