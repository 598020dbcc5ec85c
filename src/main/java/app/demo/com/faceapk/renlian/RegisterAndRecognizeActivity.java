/*
 * Opens the front camera, or camera 0 if none faces front, and shows its preview on a SurfaceView.
 * Once the surface exists it starts the camera's own face detection. Each preview frame replaces
 * frame. The first detection that reports a face while a frame is held converts that frame to a
 * Bitmap, posts it on the default EventBus as a MessageEvent and finishes; onDestroy then releases
 * the camera.
 */
package app.demo.com.faceapk.renlian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import app.demo.com.faceapk.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 人脸采集：打开相机预览并开启人脸检测，检测到人脸后把该帧发给 MainActivity 并关闭
 */
public class RegisterAndRecognizeActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.FaceDetectionListener {
    private Camera camera;
    /**
     * Holds the latest preview frame in NV21 layout; it stays null until the first onPreviewFrame.
     */
    private byte[] frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera.open throws a RuntimeException when the camera cannot be opened; that case and a
        // null return both end the screen before any view is set.
        try {
            camera = Camera.open(frontCameraId());
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
        // The callbacks are registered here, but frames and detections only start in
        // surfaceCreated, once the preview has a display.
        camera.setPreviewCallback(this);
        camera.setFaceDetectionListener(this);
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.startFaceDetection();
        } catch (Exception e) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        frame = data;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Checking isFinishing stops a later detection, arriving before the activity is destroyed,
        // from posting a second picture.
        if (faces == null || faces.length == 0 || frame == null || isFinishing()) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = nv21ToBitmap(frame, size.width, size.height);
        EventBus.getDefault().post(new MessageEvent(bitmap));
        finish();
    }

    /** 预览帧(NV21)转为 Bitmap */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        // NV21 holds width*height luma bytes, then one V,U byte pair per 2x2 pixel block.
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = 1192 * Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                // x & ~1 rounds x down to even and y >> 1 halves y, so all four pixels of a block
                // read the same pair; for example, x=5, y=3 reads offset w*h + w + 4.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Example: luma byte 235 with neutral chroma 128 gives luma 1192*219 = 261048 and
                // r = g = b = 254; luma byte 16 gives 0.
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Caps the value to 0..262143 and shifts it by 10, so every channel lands in 0..255;
        // 261048 becomes 254.
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Clearing the preview callback first stops frames from reaching this activity after
            // destruction; camera is null here when the open failed.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
