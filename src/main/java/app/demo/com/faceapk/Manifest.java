/*
 * Exposes one custom permission name as a string constant for code.
 */
package app.demo.com.faceapk;

public final class Manifest {
	public static final class permission {
		public static final String faceapk = "getui.permission.GetuiService.app.demo.com.faceapk";
	}
}
