/*
 * Checks on a background thread whether the device has any camera and holds the CAMERA permission.
 * It then reports a code to the IRenLianInter on the activity's UI thread: NO_CAMERA is tested
 * first, NO_CAMERA_PERMISSION second, and 0 means both hold.
 */
package app.demo.com.faceapk.renlian;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import app.demo.com.faceapk.MainActivity;
import app.demo.com.faceapk.renlian.inter.IRenLianInter;

/**
 * 人脸引擎：设备相机自带的人脸检测
 */
public class RenLianMain {
    /** 没有相机 */
    public static final int NO_CAMERA = 1;
    /** 没有相机权限 */
    public static final int NO_CAMERA_PERMISSION = 2;

    private final MainActivity activity;
    private IRenLianInter renLianInter;

    public RenLianMain(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be set before activeEngine's result arrives, because the UI-thread callback calls
     * renLianInter without a null check.
     */
    public void setInterface(IRenLianInter renLianInter) {
        this.renLianInter = renLianInter;
    }

    /**
     * 激活引擎：在子线程检查相机与权限，结果在主线程回调
     */
    public void activeEngine(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code;
                if (Camera.getNumberOfCameras() == 0) {
                    code = NO_CAMERA;
                } else if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    code = NO_CAMERA_PERMISSION;
                } else {
                    code = 0;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renLianInter.activeComplete(code);
                    }
                });
            }
        }).start();
    }
}
