/*
 * Static helpers for files and images: they list a folder's files oldest first, fetch an image
 * into a cache folder unless it is already there, and turn an image file or Bitmap into Base64
 * JPEG text.
 */
package app.demo.com.faceapk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {

    /**
     * 文件夹下所有文件的路径，按修改时间排序，最新的在最后
     */
    public static List<String> getFilesAllName(String path) {
        List<String> names = new ArrayList<String>();
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is not a readable directory; the caller then gets
        // an empty list.
        if (files == null) return names;
        // Sorts ascending by modification time, so the newest file ends up last; the object sort
        // is stable, so equal times keep listFiles' order.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (f.isFile()) names.add(f.getAbsolutePath());
        }
        return names;
    }

    /**
     * 缓存里有该图片则直接返回，否则下载到缓存
     */
    public static Map<String, Object> getImageURI(String name, String url, File cacheDir) {
        Map<String, Object> map = new HashMap<String, Object>();
        File file = new File(cacheDir, name);
        if (file.exists()) {
            map.put("exits", true);
            map.put("uri", Uri.fromFile(file));
            return map;
        }
        // Bytes go to name + ".part" and are renamed only after the copy ends, so an interrupted
        // download never lands under the name that the exists check above treats as cached.
        File part = new File(cacheDir, name + ".part");
        try (InputStream is = new URL(url).openStream(); FileOutputStream fos = new FileOutputStream(part)) {
            byte[] buff = new byte[4096];
            int len;
            while ((len = is.read(buff)) != -1) fos.write(buff, 0, len);
        } catch (Exception e) {
            // Any failure, including a malformed URL, drops the partial file and returns uri null
            // with "exits" false.
            part.delete();
            map.put("exits", false);
            map.put("uri", null);
            return map;
        }
        part.renameTo(file);
        map.put("exits", false);
        map.put("uri", Uri.fromFile(file));
        return map;
    }

    /**
     * 图片文件转base64
     */
    public static String bitmapToString(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : bitmapToBase64(bitmap);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 90; NO_WRAP yields one line with no newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
