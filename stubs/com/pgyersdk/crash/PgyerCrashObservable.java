// Stand-in for Pgyer's PgyerCrashObservable (com.pgyersdk.crash): keeps the observers and tells them of a crash.
package com.pgyersdk.crash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PgyerCrashObservable {
    private static final PgyerCrashObservable INSTANCE = new PgyerCrashObservable();
    private final List<PgyerObserver> observers = new CopyOnWriteArrayList<>();

    public static PgyerCrashObservable get() {
        return INSTANCE;
    }

    public void attach(PgyerObserver observer) {
        observers.add(observer);
    }

    void notifyObservers(Thread t, Throwable e) {
        for (PgyerObserver observer : observers) observer.receivedCrash(t, e);
    }
}
