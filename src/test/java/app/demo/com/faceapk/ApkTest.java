/*
 * Robolectric tests for the page's downloadApk and for the update check at startup. A local
 * BackendServer serves a temporary folder, so the download has a real HTTP source. The tests
 * follow the progress dialog, the saved file and the install intent, or the error toast when
 * nothing listens.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkTest extends Started {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null unless a test starts a server; stopBackend stops it with no delay after each test.
     */
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop(0);
    }

    @Test
    public void downloadApkSavesTheFileAndOpensTheInstaller() throws Exception {
        // Fills 300 KiB from a fixed seed, so every run compares the same content.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        Files.write(folder.newFile("app.apk").toPath(), apk);
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        backend = BackendServer.start(0, folder.getRoot());
        App.page(a).downloadApk("http://127.0.0.1:" + backend.getAddress().getPort() + "/app.apk");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog closing marks the end of the download; waitFor idles the main looper so that
        // its posts run.
        App.waitFor(() -> !dialog.isShowing());
        Intent install = shadowOf(App.app()).getNextStartedActivity();
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "faceapk.apk").toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's fileprovider authority rather than a
        // file path, together with read permission.
        assertEquals("content://app.demo.com.faceapk.fileprovider/external/faceapk.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadApkWithoutServerSaysNetworkError() throws Exception {
        // Port 1 has no listener, so the download fails; the test waits for the dialog to close
        // and for a toast starting with 网络异常.
        App.page(a).downloadApk("http://127.0.0.1:1/app.apk");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        App.waitFor(() -> !dialog.isShowing() && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常"));
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void updateCheckFailsQuietlyAfterPageLoad() throws Exception {
        // Reads the first log under tag pgyer, so the failed update check must already have run
        // during startup, before this body.
        assertTrue(ShadowLog.getLogsForTag("pgyer").get(0).msg.startsWith("check update failed"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
