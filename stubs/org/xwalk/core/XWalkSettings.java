// Stand-in for Crosswalk's XWalkSettings (org.xwalk.core): keeps the settings it is given.
package org.xwalk.core;

public class XWalkSettings {
    boolean javaScriptEnabled, javaScriptCanOpenWindowsAutomatically, domStorageEnabled;
    boolean allowContentAccess, allowFileAccess, allowFileAccessFromFileURLs, allowUniversalAccessFromFileURLs;
    /**
     * Until setCacheMode is called, getCacheMode gives 0 in this stub, while Crosswalk starts at
     * LOAD_DEFAULT (-1).
     */
    int cacheMode;

    public void setJavaScriptEnabled(boolean flag) {
        javaScriptEnabled = flag;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        javaScriptCanOpenWindowsAutomatically = flag;
    }

    public void setDomStorageEnabled(boolean flag) {
        domStorageEnabled = flag;
    }

    public void setAllowContentAccess(boolean allow) {
        allowContentAccess = allow;
    }

    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        allowFileAccessFromFileURLs = flag;
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        allowUniversalAccessFromFileURLs = flag;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public int getCacheMode() {
        return cacheMode;
    }
}
