package cz.jalleria.mobile_id.nfc.cardemulation.bus;

import a.a.d.d;
import a.a.d.e;
import a.a.d.g;
import a.a.h.b_2;

import java.util.List;

public class EventBus {
    private final b_2<Object> subject;

    private static EventBus instance = null;

    private EventBus() {
        this.subject = a.a.h.a_2.b();
    }

    /**
     * Created lazily on first call, without locking.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    /**
     * Only events whose runtime class equals clazz exactly are delivered; subclasses of clazz do
     * not match.
     */
    public <T> a.a.b.b_2 subscribe(final Class<T> clazz, d<T> action) {
        return subject
                .b(((a.a.g.a_2) null).a())
                .a(new g<Object>() {
                    @Override
                    public boolean a(Object object) {
                        return object.getClass().equals(clazz);
                    }
                })
                .a(new e<Object, T>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public T a(Object object) {
                        // This unchecked cast holds because the filter above passes only instances
                        // whose class is exactly T.
                        return (T) object;
                    }
                })
                .a(((a.a.a.b.a_2) null).a())
                .a(action);
    }

    /**
     * Pass the handles returned by subscribe to stop their delivery.
     */
    public void dispose(List<a.a.b.b_2> subscriptions) {
        for (a.a.b.b_2 subscription : subscriptions) {
            subscription.dispose();
        }
    }

    /** @param event event to post */
    public final void post(Object event) {
        subject.a(event);
    }
}
