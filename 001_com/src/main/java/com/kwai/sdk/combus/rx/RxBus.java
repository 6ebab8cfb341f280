/*
 * Provides an in-process event bus. Subscribing lazily creates one serialized PublishRelay per
 * integer key, and post pushes each event into every relay, highest key first. Subscribers filter
 * by class with ofType. A sticky subscriber can first receive the value held in stickyEvents for
 * its class. A small integer code picks the delivery scheduler. Access to relays is always
 * synchronized on the map itself, while stickyEvents is a concurrent map.
 */
package com.kwai.sdk.combus.rx;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.kwai.middleware.azeroth.async.Async;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unchecked", "unused"})
public class RxBus {

    public static final RxBus INSTANCE = new RxBus();
    // A TreeMap so post can walk the keys in order. It is not thread-safe, hence the
    // synchronization on every access.
    private final TreeMap<Integer, Relay<Object>> relays = new TreeMap<>();
    private final ConcurrentHashMap<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Scheduler backgroundScheduler = Schedulers
            .from(Async.newSingleThreadExecutor("rxbus-background-scheduler-thread"));

    public void post(Object object) {
        synchronized (relays) {
            // The walk is descending: with keys 0 and 5, relay 5 receives first. Subscribers with
            // no observeOn run while this lock is held.
            Collection<Relay<Object>> relayValues = relays.descendingMap().values();
            for (Relay<Object> relay : relayValues) {
                relay.accept(object);
            }
        }
    }

    public <T> Observable<T> toObservable(Class<T> clz, int thread) {
        // Uses key 0 and no sticky replay.
        return toObservableSticky(clz, thread, false, 0);
    }

    public <T> Observable<T> toObservableForKey(Class<T> clz, int thread,
            int key) {
        return toObservableSticky(clz, thread, false, key);
    }

    public <T> Observable<T> toObservableSticky(final Class<T> clz,
            final int thread, final boolean sticky, int key) {
        Relay<Object> relay;
        synchronized (relays) {
            // The same key reuses its relay, so all subscribers at a key share it, and relays are
            // never removed.
            relay = relays.get(key);
            if (relay == null) {
                // toSerialized makes the relay safe to feed from several threads at once.
                relay = PublishRelay.create().toSerialized();
                relays.put(key, relay);
            }
        }
        return createStream(relay, clz, thread, sticky);
    }

    private <T> Observable<T> createStream(Relay<Object> relay, final Class<T> clz,
            int thread, final boolean sticky) {
        // ofType drops events that are not instances of clz. Because post reaches every relay, the
        // key sets only delivery order, not which events arrive.
        Observable<T> observable = relay.ofType(clz);
        if (sticky) {
            // startWith emits the stored sticky value once at subscription. Its onComplete then
            // lets the live relay stream follow.
            observable = observable.startWith(new ObservableSource<T>() {
                @Override
                public void subscribe(@NonNull Observer<? super T> observer) {
                    Object event = stickyEvents.get(clz);
                    // isInstance skips a stored value of another type, and a missing entry goes
                    // straight to completion.
                    if (event != null && clz.isInstance(event)) {
                        T t = clz.cast(event);
                        if (t != null) {
                            observer.onNext(t);
                        }
                    }
                    observer.onComplete();
                }
            });
        }
        return observeOnThread(observable, thread);
    }

    // 1: shared scheduler, 2: main thread, 3: io, 4: bus background thread
    private <T> Observable<T> observeOnThread(Observable<T> observable, int thread) {
        switch (thread) {
            case 1:
                observable = observable.observeOn(SchedulerHolder.scheduler);
                break;
            case 2:
                observable = observable.observeOn(RxSchedulers.mainScheduler);
                break;
            case 3:
                observable = observable.observeOn(RxSchedulers.ioScheduler);
                break;
            case 4:
                observable = observable.observeOn(backgroundScheduler);
                break;
            // Any other code, for example 0, adds no observeOn, so events arrive on the thread
            // emitting into the relay.
            default:
                break;
        }
        return observable;
    }
}
