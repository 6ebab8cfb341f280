/*
 * Exposes RxJava's computation scheduler through one shared field for the SDK.
 */
package com.kwai.sdk.combus.rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The shared scheduler (RxBus thread value 1).
 */
public class SchedulerHolder {
    public static final Scheduler scheduler = Schedulers.computation();
}
