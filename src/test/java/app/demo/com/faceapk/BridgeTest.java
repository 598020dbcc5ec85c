/*
 * Robolectric tests of the JSService calls the page makes and of MainActivity's own handlers:
 * location, phone call, back key, page loading, version, cache clearing and the mail chooser.
 * Results are read from the intents the app starts, the toasts it shows, and the last script or
 * URL of its web view.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends Started {
    /**
     * Builds a location from provider "gps" at longitude 116.39, latitude 39.9 with the given
     * error code; code 0 counts as success below.
     */
    private static AMapLocation location(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setErrorInfo(errorInfo);
        location.setLongitude(116.39);
        location.setLatitude(39.9);
        return location;
    }

    @Test
    public void getGPSGivesTheLastLocationAndShowsAnErrorOnce() {
        // getGPS returns an empty string before any location arrives.
        assertEquals("", App.page(a).getGPS());
        int toasts = ShadowToast.shownToastCount();
        a.onLocationChanged(location(12, "缺少定位权限"));
        a.onLocationChanged(location(12, "缺少定位权限"));
        // Two identical errors raise only one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("缺少定位权限"));
        assertEquals("", App.page(a).getGPS());
        a.onLocationChanged(location(0, "success"));
        // Longitude comes first, joined by a comma.
        assertEquals("116.39,39.9", App.page(a).getGPS());
    }

    @Test
    public void callTelNeedsCallPhone() {
        App.page(a).callTel("10086");
        Intent call = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://10086", call.getDataString());
        // Denying CALL_PHONE afterwards means the second call starts nothing.
        shadowOf(App.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        App.page(a).callTel("10086");
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void backKeyCallsThePagesHandler() throws Exception {
        String loaded = a.webView.getLastScript();
        // With no page handler registered, back is still consumed, returning true, and no new
        // script is run.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(loaded, a.webView.getLastScript());
        App.page(a).registerBackHand("onBack");
        // Wall-clock time passes before the second press.
        Thread.sleep(600);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A registered handler name is run as javascript:name().
        assertEquals("javascript:onBack()", a.webView.getLastScript());
    }

    @Test
    public void loadUrlShowsStartImageFullScreen() {
        App.page(a).loadUrl("http://127.0.0.1:1/other.html");
        // loadUrl also shows the start image and switches the window to full screen.
        assertEquals(View.VISIBLE, a.startImg.getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("http://127.0.0.1:1/other.html", a.webView.getUrl());
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals(1, App.page(a).getVersionCode());
        // getVersionName is compared as a number with zero tolerance.
        assertEquals(1.0, App.page(a).getVersionName(), 0);
    }

    @Test
    public void refreshReloadsAndClearCacheDropsTheDatabases() {
        App.page(a).loadUrl("http://127.0.0.1:1/other.html");
        App.page(a).refresh();
        assertEquals("http://127.0.0.1:1/index.html", a.webView.getUrl());
        // Both database files are created first, so that their removal by clearCache can be
        // checked.
        a.openOrCreateDatabase("webview.db", 0, null).close();
        a.openOrCreateDatabase("webviewCache.db", 0, null).close();
        App.page(a).clearCache();
        assertTrue(a.webView.isCacheCleared());
        assertFalse(a.getDatabasePath("webview.db").exists());
        assertFalse(a.getDatabasePath("webviewCache.db").exists());
    }

    @Test
    public void startEmailClientOffersMailApps() {
        App.page(a).startEmailClient("ads@example.com");
        Intent chooser = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择邮件类应用", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries a fixed subject and body after the address.
        assertEquals("mailto:ads@example.com?subject=广告位求租&body=请在此留下您的联系方式，我们会尽快和您取得联系！", mail.getDataString());
    }
}
