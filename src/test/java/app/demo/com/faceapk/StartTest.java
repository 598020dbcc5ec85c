package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> c;

    @After
    public void stop() {
        if (c != null) c.pause().stop().destroy();
    }

    @Test
    public void loadsPageAndServesLocalSite() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        MainActivity a = c.get();
        assertEquals("http://127.0.0.1:1/index.html", a.webView.getUrl());
        assertNotNull(App.page(a));
        assertEquals(View.GONE, a.startImg.getVisibility());
        App.waitFor(() -> a.asUtil.mServer.isRunning());
        for (String u : new String[]{"/", "/web/index.html", "/index.html", "/index"}) { java.net.HttpURLConnection h = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8080" + u).openConnection(); System.out.println("DBG " + u + " " + h.getResponseCode()); }
        String local = new String(new URL("http://127.0.0.1:8080/index.html").openStream().readAllBytes(), "UTF-8");
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/web/index.html").toPath()), "UTF-8"), local);
    }
}
