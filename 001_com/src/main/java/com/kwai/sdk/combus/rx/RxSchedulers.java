/*
 * Holds the shared main-thread and io schedulers and a transformer pairing them.
 */
package com.kwai.sdk.combus.rx;

import com.kwai.middleware.azeroth.async.Async;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static final Scheduler mainScheduler = AndroidSchedulers.mainThread();

    /**
     * Backed by Async's cached thread pool and assigned in the static block.
     */
    public static final Scheduler ioScheduler;

    static {
        // the api and upload schedulers are created here but never kept
        Schedulers.from(Async.newFixedThreadPoolExecutor("retrofit-api-thread", 4));
        ioScheduler = Schedulers.from(Async.getCacheThreadPoolExecutor());
        Schedulers.from(Async.newFixedThreadPoolExecutor("retrofit-upload-thread", 4));
    }

    /**
     * Each call returns a new transformer: subscription work runs on ioScheduler and results are
     * delivered on the Android main thread, which is why reportActive's consumers run on main.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable
                        .subscribeOn(ioScheduler)
                        .observeOn(mainScheduler);
            }
        };
    }
}
