/*
 * Robolectric tests, with native graphics, of the page calls that pick or read files: the photo
 * picker, the system camera, the file browser, imgPathToBase64 and filePathToString. Pickers are
 * real screens built from the started intents and driven by clicks. Their results are fed back to
 * MainActivity, and the answer is read from the script it runs on the page callback cb.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.study.fileselectlibrary.AllFileActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest extends Started {
    /**
     * Decodes the Base64 JPEG and samples pixel (2,2), inside the 8x8 images that App.png writes.
     */
    static int pixel(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(2, 2);
    }

    /**
     * Each channel may differ by up to 15, because JPEG coding shifts colors slightly.
     */
    static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
    }

    /** The JSON handed to the page's callback cb. */
    static List<Map<String, Object>> answer(MainActivity a) {
        String js = a.webView.getLastScript();
        assertTrue(js, js.startsWith("javascript:cb('"));
        String json = js.substring("javascript:cb('".length(), js.length() - 2);
        // A single result comes as one JSON object and several as an array; wrapping the object in
        // brackets lets both parse as a list of maps.
        return new Gson().fromJson(json.startsWith("[") ? json : "[" + json + "]",
                new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    /** Plays the user on a list screen: ticks the rows, taps the button above the list; the result goes back. */
    private void pick(Class<? extends Activity> screen, int requestCode, int... rows) {
        // Takes the next activity started for a result; the request code tells which picker was
        // asked for.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent open = started.intent;
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, open).setup().get();
        // The picker's content root holds the confirm button at index 0 and the list at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int row : rows) list.performItemClick(null, row, row);
        root.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // receiveResult hands the picker's result code and intent to MainActivity's
        // onActivityResult.
        shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void getPhotoReturnsChosenImages() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        App.png(new File(pictures, "a.png"), Color.RED, 1000L);
        App.png(new File(pictures, "b.png"), Color.GREEN, 1000L);
        App.png(new File(pictures, "c.png"), Color.BLUE, 1000L);
        // The second argument caps the selection: three rows are ticked below but only two come
        // back.
        App.page(a).getPhoto("cb", 2);
        pick(PhotoPickerActivity.class, 233, 0, 1, 2);
        List<Map<String, Object>> photos = answer(a);
        assertEquals(2, photos.size());
        assertEquals(new File(pictures, "a.png").getPath(), photos.get(0).get("path"));
        assertTrue(near(pixel((String) photos.get(0).get("base64")), Color.RED));
        assertTrue(near(pixel((String) photos.get(1).get("base64")), Color.GREEN));
    }

    @Test
    public void startCameraReturnsTheShotAndNothingWhenCancelled() throws Exception {
        App.page(a).startCamera("cb");
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must write into the image folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "image").getPath(), new File(out.getPath()).getParent());
        // A cancelled shot sends nothing to the page.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(a.webView.getLastScript());
        // The photo file is written only now, as the camera app would, before success is reported.
        App.png(new File(out.getPath()), Color.BLUE, 1000L);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Map<String, Object> shot = answer(a).get(0);
        assertEquals(out.getPath(), shot.get("path"));
        assertTrue(near(pixel((String) shot.get("base64")), Color.BLUE));
    }

    @Test
    public void openFileFolderReturnsChosenFilesAndNothingWhenLeft() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(root, "b.pdf").toPath(), "b".getBytes());
        App.page(a).openFileFolder("cb");
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(AllFileActivity.class, open).setup().get();
        // Leaving the browser with back returns a result that must not call the page.
        picker.onBackPressed();
        shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNull(a.webView.getLastScript());
        App.page(a).openFileFolder("cb");
        // 201 is the file browser's request code; of the two ticked rows, the second answer must
        // be b.pdf with its full path.
        pick(AllFileActivity.class, 201, 0, 1);
        List<Map<String, Object>> files = answer(a);
        assertEquals(2, files.size());
        assertEquals("b.pdf", files.get(1).get("name"));
        assertEquals(new File(root, "b.pdf").getPath(), files.get(1).get("path"));
    }

    @Test
    public void imgPathToBase64KeepsAppDataPrivate() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "x.png");
        App.png(image, Color.RED, 1000L);
        assertTrue(near(pixel(App.page(a).imgPathToBase64(image.getPath())), Color.RED));
        File data = new File(a.getApplicationInfo().dataDir);
        App.png(new File(data, "files/x.png"), Color.RED, 1000L);
        // A file under the app's data folder yields null even though it is a valid image.
        assertNull(App.page(a).imgPathToBase64(new File(data, "files/x.png").getPath()));
        // The same file reached by climbing out of external storage with .. segments also yields
        // null.
        assertNull(App.page(a).imgPathToBase64(image.getParent() + "/.." + new File(data, "files/x.png").getPath().replaceFirst("^/", "/../../../../../../../../")));
        Files.write(new File(image.getParent(), "not-image.png").toPath(), "text".getBytes());
        // Text saved under a .png name is not an image and yields null.
        assertNull(App.page(a).imgPathToBase64(new File(image.getParent(), "not-image.png").getPath()));
    }

    @Test
    public void filePathToStringReadsTextButNotAppData() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(text.toPath(), "你好, faceapk".getBytes(StandardCharsets.UTF_8));
        // Text is read as UTF-8, so the Chinese characters survive.
        assertEquals("你好, faceapk", App.page(a).filePathToString(text.getPath()));
        File secret = new File(a.getFilesDir(), "secret.txt");
        Files.write(secret.toPath(), "secret".getBytes());
        // A file under getFilesDir is refused, and a missing file yields null as well.
        assertNull(App.page(a).filePathToString(secret.getPath()));
        assertNull(App.page(a).filePathToString(new File(text.getParent(), "missing.txt").getPath()));
    }
}
