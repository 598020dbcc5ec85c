/*
 * A FileProvider subclass with no changes, usable under its own name.
 */
package app.demo.com.faceapk;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
