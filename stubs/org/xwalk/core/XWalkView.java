// Stand-in for Crosswalk's XWalkView (org.xwalk.core, not served by any registry): a renderer, so a
// plain View. It keeps the objects given to addJavascriptInterface under their names and the last
// "javascript:" script it was given, as the page would run them; any other URL is reported to its
// XWalkResourceClient as loaded (onLoadStarted, onProgressChanged up to 100, onLoadFinished).
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends View {
    private final XWalkSettings settings = new XWalkSettings();
    private final Map<String, Object> interfaces = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XWalkResourceClient resourceClient;
    private String url;
    private String lastScript;
    private boolean cacheCleared;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }

    /** The object the page reaches under this name. */
    public Object getJavascriptInterface(String name) {
        return interfaces.get(name);
    }

    public String getUrl() {
        return url;
    }

    /** The last "javascript:" script the page has run. */
    public String getLastScript() {
        return lastScript;
    }

    public boolean isCacheCleared() {
        return cacheCleared;
    }

    /**
     * content is never read here. Crosswalk shows a non-null content as the page, with url as its
     * base.
     */
    public void load(String url, String content) {
        if (url.startsWith("javascript:")) {
            lastScript = url;
            return;
        }
        this.url = url;
        handler.post(() -> {
            XWalkResourceClient client = resourceClient;
            if (client == null) return;
            client.onLoadStarted(this, url);
            for (int p = 50; p <= 100; p += 50) client.onProgressChanged(this, p);
            client.onLoadFinished(this, url);
        });
    }

    public void loadUrl(String url) {
        load(url, null);
    }

    /**
     * The headers are dropped here, while Crosswalk sends them with the request.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        load(url, null);
    }

    public void clearCache(boolean includeDiskFiles) {
        cacheCleared = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * pauseTimers, resumeTimers, onHide and onShow do nothing here. Crosswalk pauses and resumes
     * the page's timers and rendering.
     */
    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDestroy() {
        resourceClient = null;
    }
}
