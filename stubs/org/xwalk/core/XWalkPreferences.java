// Stand-in for Crosswalk's XWalkPreferences (org.xwalk.core): keeps the values it is given.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    /**
     * A key that was never set throws NullPointerException on unboxing here. Crosswalk answers
     * each of its known keys with that key's default.
     */
    public static boolean getValue(String key) {
        return VALUES.get(key);
    }
}
