/*
 * Before each test it points the back end and page at localhost port 1, starts MainActivity with
 * all permissions and clears the started-activity queue; after each test it stops the activity.
 */
package app.demo.com.faceapk;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Tests that begin with the app started, its back end and page at an address where nothing answers. */
public abstract class Started {
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void start() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        a = c.get();
        // Intents queued during start-up are dropped, so each test's getNextStartedActivity sees
        // only what the test caused.
        shadowOf(App.app()).clearNextStartedActivities();
    }

    @After
    public void stop() throws InterruptedException {
        App.stop(c);
    }
}
