// Stand-in for Baidu mobads' MobadsPermissionSettings (com.baidu.mobads, an ad service not rebuilt here):
// keeps the values it is given.
package com.baidu.mobads;

public class MobadsPermissionSettings {
    private static boolean readDeviceID;
    private static boolean appList;

    public static void setPermissionReadDeviceID(boolean permission) {
        readDeviceID = permission;
    }

    public static void setPermissionAppList(boolean permission) {
        appList = permission;
    }
}
