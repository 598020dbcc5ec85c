// Stand-in for Pgyer's PgyerActivityManager (com.pgyersdk): keeps the application the SDK works in.
package com.pgyersdk;

import android.app.Application;

public class PgyerActivityManager {
    private static Application application;

    public static void set(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
