// Stand-in for Pgyer's crash observer (com.pgyersdk.crash).
package com.pgyersdk.crash;

public interface PgyerObserver {
    void receivedCrash(Thread t, Throwable e);
}
