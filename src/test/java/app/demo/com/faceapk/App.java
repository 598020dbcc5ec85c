/*
 * Shared driver for the tests. It stores the page settings, launches the manifest's launcher
 * activity with chosen permissions, drives the main looper, waits on conditions, writes small PNG
 * files and reaches the page bridge. Time-based steps go through idle or waitFor, so that
 * main-thread work runs before assertions.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does and plays the page and the user. */
final class App {
    /**
     * Passing these to start grants install, location, camera, storage and phone permissions in
     * one go.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The back end and the page at these addresses. */
    static void setting(String interfaceIP, String webURL) {
        // commit writes synchronously, so the values are stored before start launches the
        // activity.
        app().getSharedPreferences("MainActivityName", 0).edit()
                .putString("interfaceIP", interfaceIP).putString("webURL", webURL).commit();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start(String... granted) throws Exception {
        shadowOf(app()).grantPermissions(granted);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the launch intent, so the test runs whatever the manifest marks as
        // launcher. The cast is unchecked and fails only when the activity is used as a
        // MainActivity.
        Class<MainActivity> main = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(main, launch).setup();
        idle();
        return c;
    }

    /** Closes the app and waits for its local server's thread to end, so that its last messages come now. */
    static void stop(ActivityController<MainActivity> c) throws InterruptedException {
        c.pause().stop().destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Server threads are matched by class name, and each gets up to 5 seconds to end.
            if (t.getClass().getName().equals("com.yanzhenjie.andserver.CoreThread")) t.join(5000);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 20 ms sleep, about 20 seconds, before failing; idling first
        // lets main-thread posts settle before each check.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void png(File file, int color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream closes, because writing would reset the modification time.
        file.setLastModified(modified);
    }

    static JSService page(MainActivity a) {
        // Returns the object registered on the activity's web view under the name AndroidJS.
        return (JSService) a.webView.getJavascriptInterface("AndroidJS");
    }
}
