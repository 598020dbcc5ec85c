/*
 * Shows the start image full screen in a single ImageView that is built in code and cropped to
 * fill the window. It then closes itself after 1500 ms.
 */
package app.demo.com.faceapk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 过度动画：全屏显示启动图，稍后自行关闭
 */
public class RSplashActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageResource(R.mipmap.start);
        setContentView(img);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Passing 0, 0 right after finish suppresses the close transition, so the screen
                // underneath appears at once.
                overridePendingTransition(0, 0);
            }
        }, 1500);
    }
}
