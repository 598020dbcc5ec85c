// Stand-in for Pgyer's SDK entry (com.pgyersdk, not served by any registry): keeps the app id.
package com.pgyersdk;

public class Pgyer {
    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }
}
