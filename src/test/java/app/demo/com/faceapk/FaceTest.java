/*
 * Robolectric tests of the face capture flow, run with native graphics so that bitmaps hold real
 * pixels. The face screen is built by hand from the intent that startRenCamera causes. It is fed a
 * synthetic NV21 frame and a fake face, and the picture must reach the page callback as Base64
 * JPEG.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Base64;

import app.demo.com.faceapk.renlian.RegisterAndRecognizeActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest extends Started {
    /**
     * ShadowCamera has no cameras until one is added; without this, activation reports code 1.
     */
    private static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    private Intent faceScreen() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The screen starts asynchronously, so waitFor idles the looper until an intent appears.
        App.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(RegisterAndRecognizeActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void startRenCameraSendsTheMirroredFaceFrame() throws Exception {
        addFrontCamera();
        App.page(a).startRenCamera("cb");
        RegisterAndRecognizeActivity screen = Robolectric.buildActivity(RegisterAndRecognizeActivity.class, faceScreen()).setup().get();
        // camera is private, so reflection reads the instance the screen opened.
        Field field = RegisterAndRecognizeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 size is width*height luma bytes plus half as many chroma bytes; 128 everywhere
        // makes chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // The left half of every row gets luma 235, which converts to 254, and the right half
            // gets 16, which converts to 0.
            Arrays.fill(frame, y * size.width, y * size.width + size.width / 2, (byte) 235);
            Arrays.fill(frame, y * size.width + size.width / 2, (y + 1) * size.width, (byte) 16);
        }
        // With no faces and no frame yet, the call returns early and nothing reaches the page.
        screen.onFaceDetection(new Camera.Face[0], camera);
        shadowOf(camera).invokePreviewCallback(frame);
        assertNull(a.webView.getLastScript());
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(-100, -100, 100, 100);
        // The rectangle only makes a non-empty array; the screen never reads a face's bounds.
        screen.onFaceDetection(new Camera.Face[]{face}, camera);
        App.idle();
        assertTrue(screen.isFinishing());
        String js = a.webView.getLastScript();
        assertTrue(js, js.startsWith("javascript:cb('"));
        // Strips the javascript:cb(' prefix and the closing ') to get the Base64 text.
        byte[] jpeg = Base64.decode(js.substring("javascript:cb('".length(), js.length() - 2), Base64.DEFAULT);
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(size.width, shot.getWidth());
        // The left edge, bright in the frame, must be dark and the right edge bright, so the
        // picture arrives flipped left to right.
        assertTrue(Color.red(shot.getPixel(4, size.height / 2)) < 60);
        assertTrue(Color.red(shot.getPixel(size.width - 4, size.height / 2)) > 200);
    }

    @Test
    public void opensbButtonOpensTheFaceScreen() throws Exception {
        addFrontCamera();
        a.findViewById(R.id.opensb).performClick();
        faceScreen();
    }

    @Test
    public void noCameraOrNoPermissionFailsActivation() throws Exception {
        App.page(a).startRenCamera("cb");
        // With no camera added, activation reports code 1; after adding one with CAMERA denied, it
        // reports 2.
        App.waitFor(() -> "设备激活失败1".equals(ShadowToast.getTextOfLatestToast()));
        addFrontCamera();
        shadowOf(App.app()).denyPermissions(Manifest.permission.CAMERA);
        App.page(a).startRenCamera("cb");
        App.waitFor(() -> "设备激活失败2".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure starts the face screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
