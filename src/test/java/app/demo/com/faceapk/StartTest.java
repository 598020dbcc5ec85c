/*
 * Starts MainActivity under Robolectric with native graphics and checks its start-up path. It
 * covers the start image, fetched once from a local BackendServer and cached on external storage;
 * the splash screen; the fallback when the back end is down; the page load and status bar; the web
 * view cache mode; the local HTTP server and location client, which run until the activity is
 * destroyed; and the refused-permission path. Each test first writes the back-end and page
 * addresses with App.setting, then calls App.start, and stop() tears down whatever is still
 * running.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import app.demo.com.faceapk.Tool.StatusBarUtil;

import backend.BackendServer;

import com.amap.api.location.AMapLocationClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkPreferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * These are fields so stop() can shut them down even after a failed assertion.
     */
    private ActivityController<MainActivity> c;
    private HttpServer backend;

    @After
    public void stop() throws InterruptedException {
        if (c != null) App.stop(c);
        if (backend != null) backend.stop(0);
    }

    /**
     * Reads the centre pixel of the main start image, to compare with the colours the test files
     * were drawn in; it assumes the drawable is a BitmapDrawable.
     */
    static int shown(MainActivity a) {
        Bitmap b = ((BitmapDrawable) a.img.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void startImageComesFromBackEndOnceAndIsCached() throws Exception {
        // The back end lists img/ newest first by last-modified time. The test expects green, from
        // new.png, the file with the larger third argument.
        App.png(new File(folder.getRoot(), "img/old.png"), Color.RED, 1_000_000L);
        App.png(new File(folder.getRoot(), "img/new.png"), Color.GREEN, 2_000_000L);
        File cached = new File(Environment.getExternalStorageDirectory(), "faceapk_cache/new.png");
        // A red file already in the cache folder must not stop green from being shown and saved as
        // new.png.
        App.png(new File(cached.getParent(), "older.png"), Color.RED, 1_000_000L);
        // Port 0 lets the system pick a free port, which is read back on the next line.
        backend = BackendServer.start(0, folder.getRoot());
        String ip = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        App.setting(ip, ip + "index.html");
        c = App.start(App.PERMISSIONS);
        App.waitFor(() -> shown(c.get()) == Color.GREEN);
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "img/new.png").toPath()),
                Files.readAllBytes(cached.toPath()));
        App.stop(c);
        // On the back end new.png is now blue and newer, yet the view and the cache stay green:
        // the image is fetched only once.
        App.png(new File(folder.getRoot(), "img/new.png"), Color.BLUE, 3_000_000L);
        c = App.start(App.PERMISSIONS);
        // The sleep and idle give any fetch a chance to land before the check.
        Thread.sleep(500);
        App.idle();
        assertEquals(Color.GREEN, shown(c.get()));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(cached.getPath()).getPixel(1, 1));
    }

    @Test
    public void splashShowsStartImageFullScreenAndCloses() throws Exception {
        // Port 1 on localhost, where nothing answers.
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        Intent splash = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RSplashActivity.class.getName(), splash.getComponent().getClassName());
        RSplashActivity s = Robolectric.buildActivity(RSplashActivity.class, splash).setup().get();
        assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView img = (ImageView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // Same default start-image colour that backEndDownKeepsDefaultImageAndLoadsPage expects.
        assertEquals(0xFF1E88E5, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        // Two seconds of main-looper time is enough for the splash screen to finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(s.isFinishing());
    }

    @Test
    public void backEndDownKeepsDefaultImageAndLoadsPage() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        Thread.sleep(300);
        App.idle();
        assertEquals(0xFF1E88E5, shown(c.get()));
        assertEquals("http://127.0.0.1:1/index.html", c.get().webView.getUrl());
    }

    @Test
    public void pageLoadHidesStartScreenAndLeavesFullScreen() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        MainActivity a = c.get();
        // 200 ms of looper time lets the page-load callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, a.startImg.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(StatusBarUtil.STATUS_BAR_COLOR, a.getWindow().getStatusBarColor());
        assertTrue(((TextView) a.findViewById(R.id.progressBarTxt)).getText().toString().startsWith("检查到首次加载"));
        // The first load shows the first-load text and clears isFirstIn. The restart below, with
        // the flag now false, shows the loaded-100% text at once.
        assertFalse(a.pref.getBoolean("isFirstIn", true));
        App.stop(c);
        c = App.start(App.PERMISSIONS);
        assertEquals("已加载100%", ((TextView) c.get().findViewById(R.id.progressBarTxt)).getText().toString());
    }

    @Test
    public void webViewCachesOnlyOfflineAndIsNotDebuggable() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        // With a network present the cache mode is LOAD_DEFAULT. Removing the active network makes
        // the next start read from the cache first.
        assertEquals(WebSettings.LOAD_DEFAULT, c.get().webView.getSettings().getCacheMode());
        assertFalse(XWalkPreferences.getValue("remote-debugging"));
        App.stop(c);
        shadowOf(App.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        c = App.start(App.PERMISSIONS);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, c.get().webView.getSettings().getCacheMode());
    }

    @Test
    public void localServerAndLocationRunUntilDestroyed() throws Exception {
        App.setting("http://127.0.0.1:1/", "http://127.0.0.1:1/index.html");
        c = App.start(App.PERMISSIONS);
        MainActivity a = c.get();
        // mlocationClient is private, so it is read by reflection.
        Field client = MainActivity.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        AMapLocationClient location = (AMapLocationClient) client.get(a);
        assertTrue(location.isStarted());
        assertSame(JSService.class, App.page(a).getClass());
        App.waitFor(() -> a.asUtil.mServer.isRunning());
        // The local server listens on the fixed port 8080 and serves the app's assets under /web/;
        // the page must match the source file byte for byte.
        byte[] page = new URL("http://127.0.0.1:8080/web/index.html").openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/web/index.html").toPath()), page);
        App.stop(c);
        // Nulled so stop() does not stop the activity a second time.
        c = null;
        App.waitFor(() -> !a.asUtil.mServer.isRunning());
        App.waitFor(() -> !location.isStarted());
        // Once the activity is destroyed nothing listens on 8080, so connecting throws.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", 8080));
    }

    @Test
    public void refusedPermissionAsksForSettingsAndLoadsNothing() throws Exception {
        List<String> some = new ArrayList<>(Arrays.asList(App.PERMISSIONS));
        // Every permission except CAMERA is granted at start.
        some.remove(Manifest.permission.CAMERA);
        c = App.start(some.toArray(new String[0]));
        MainActivity a = c.get();
        Intent ask = shadowOf(App.app()).getNextStartedActivity();
        // Robolectric sends requestPermissions as a started activity. Answering it with these
        // extras delivers the CAMERA denial to the request's result handler.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        App.idle();
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("部分权限未正常授予，请手动授予权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // No URL was ever loaded, and the activity finishes after sending the user to settings.
        assertNull(a.webView.getUrl());
        assertTrue(a.isFinishing());
    }
}
