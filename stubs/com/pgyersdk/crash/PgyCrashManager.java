// Stand-in for Pgyer's PgyCrashManager (com.pgyersdk.crash): register() catches uncaught exceptions,
// tells PgyerCrashObservable's observers and hands them on to the handler that was there before
// (or prints it, as Java does).
// Nothing is sent anywhere.
package com.pgyersdk.crash;

public class PgyCrashManager {
    private static boolean registered;

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            PgyerCrashObservable.get().notifyObservers(t, e);
            if (previous != null) previous.uncaughtException(t, e);
            else {
                System.err.print("Exception in thread \"" + t.getName() + "\" ");
                e.printStackTrace();
            }
        });
    }
}
