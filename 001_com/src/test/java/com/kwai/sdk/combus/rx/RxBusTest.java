/*
 * Robolectric tests for RxBus delivery order and threads, and for RxSchedulers.applySchedulers.
 * listen subscribes to a stream and records each event as name:event@thread, writing "main" when
 * the callback runs on the main looper. All subscriptions go into one CompositeDisposable disposed
 * after each test, because RxBus.INSTANCE outlives the test and would otherwise keep earlier
 * subscribers.
 */
package com.kwai.sdk.combus.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Copy-on-write, so callbacks on several threads can add entries while the test thread reads
     * the list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @After
    public void dispose() {
        subscriptions.dispose();
    }

    private void listen(Observable<?> stream, String name) {
        subscriptions.add(stream.subscribe(event -> seen.add(name + ":" + event + "@"
                + (Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName()))));
    }

    @Test
    public void postReachesEachSubscriberOfTheClassHighestKeyFirst() {
        RxBus bus = RxBus.INSTANCE;
        listen(bus.toObservable(String.class, 0), "key0");
        listen(bus.toObservableForKey(String.class, 0, 7), "key7");
        listen(bus.toObservableForKey(Integer.class, 0, 3), "int3");
        listen(bus.toObservableSticky(String.class, 0, true, 5), "sticky5");
        bus.post("hi");
        // The Integer subscriber gets nothing. The String subscribers run synchronously on the
        // posting main thread, highest key first: 7, then 5, then 0.
        assertEquals("[key7:hi@main, sticky5:hi@main, key0:hi@main]", seen.toString());
    }

    @Test
    public void threadsChooseWhereEventsArrive() throws Exception {
        RxBus bus = RxBus.INSTANCE;
        // The second argument picks the delivery thread: 1 the computation pool, 2 the main
        // looper, 3 an async-cached pool and 4 a single background thread.
        listen(bus.toObservableForKey(String.class, 1, 10), "shared");
        listen(bus.toObservableForKey(String.class, 2, 11), "main");
        listen(bus.toObservableForKey(String.class, 3, 12), "io");
        listen(bus.toObservableForKey(String.class, 4, 13), "bg");
        Thread poster = new Thread(() -> bus.post("e"), "poster");
        poster.start();
        poster.join();
        // Idles the main looper while waiting so the main-thread subscriber can run, stopping
        // after 2 s or four events.
        for (int i = 0; i < 200 && seen.size() < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(seen.toString(), seen.toString().matches(".*shared:e@RxComputationThreadPool-\\d+.*"));
        assertTrue(seen.toString(), seen.contains("main:e@main"));
        assertTrue(seen.toString(), seen.toString().matches(".*io:e@async-cached-\\d+.*"));
        assertTrue(seen.toString(), seen.contains("bg:e@rxbus-background-scheduler-thread-1"));
    }

    @Test
    public void applySchedulersWorksOnIoAndAnswersOnMain() throws Exception {
        listen(Observable.fromCallable(() -> Thread.currentThread().getName())
                .compose(RxSchedulers.applySchedulers()), "work");
        for (int i = 0; i < 200 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The callable ran on an async-cached thread, and its result reached the subscriber on the
        // main thread.
        assertTrue(seen.toString(), seen.get(0).matches("work:async-cached-\\d+@main"));
    }
}
