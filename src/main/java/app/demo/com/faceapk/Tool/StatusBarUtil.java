/*
 * Colors an activity's status bar: transparencyBar makes it transparent, and setStatusBarColor
 * paints STATUS_BAR_COLOR without touching any window flags.
 */
package app.demo.com.faceapk.Tool;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    public static final int STATUS_BAR_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    /**
     * 透明状态栏
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status must be off and the window must draw bar backgrounds, or the color
        // set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏颜色
     */
    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(STATUS_BAR_COLOR);
    }
}
