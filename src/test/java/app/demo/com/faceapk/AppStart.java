/*
 * Example run that starts the app with every permission and waits for its local server. It then
 * prints the view tree, the loaded page URL and the HTTP status of port 8080 before tearing the
 * activity down. It asserts nothing; the output is for reading.
 */
package app.demo.com.faceapk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** README's example: starts the app as the launcher does and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The back end address can be overridden with -Dbackend; the page URL is fixed to port
        // 8080.
        String backend = System.getProperty("backend", "http://127.0.0.1:8099/");
        App.setting(backend, "http://127.0.0.1:8080/web/index.html");
        ActivityController<MainActivity> c = App.start(App.PERMISSIONS);
        MainActivity a = c.get();
        App.waitFor(() -> a.asUtil.mServer.isRunning());
        // Advances the main looper clock by one second so that delayed posts run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(a.findViewById(android.R.id.content), "");
        System.out.println("web view loaded " + a.webView.getUrl() + ", AndroidJS: " + App.page(a));
        HttpURLConnection local = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection();
        System.out.println("local server on 8080: HTTP " + local.getResponseCode());
        c.pause().stop().destroy();
    }

    private static void print(View v, String indent) {
        // Views without an id have a non-positive id, and asking for their resource name would
        // throw, so they print an empty name.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        // The loop only runs for ViewGroups; each child is printed two spaces deeper.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
