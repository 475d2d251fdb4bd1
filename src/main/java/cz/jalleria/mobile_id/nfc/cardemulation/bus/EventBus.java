/*
 * Process-wide publish/subscribe channel for card-emulation events. post feeds any object into one
 * shared PublishSubject. Each subscribe call filters that stream down to objects of exactly the
 * requested class, casts them, and delivers them on the Android main thread. Events posted before
 * a subscription are not seen by it. Each returned Disposable stops its own pipeline, and dispose
 * cancels a list of them in one pass.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EventBus {
    private final PublishSubject<Object> subject;

    private static EventBus instance = null;

    private EventBus() {
        this.subject = PublishSubject.create();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    public <T> Disposable subscribe(final Class<T> clazz, Consumer<T> action) {
        return subject
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object object) {
                        // Exact class match: a subclass instance is not passed to a subscriber of
                        // its parent class.
                        return object.getClass().equals(clazz);
                    }
                })
                .map(new Function<Object, T>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public T apply(Object object) {
                        return (T) object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    public void dispose(List<Disposable> subscriptions) {
        for (Disposable subscription : subscriptions) {
            subscription.dispose();
        }
    }

    /** @param event event to post */
    public final void post(Object event) {
        subject.onNext(event);
    }
}
