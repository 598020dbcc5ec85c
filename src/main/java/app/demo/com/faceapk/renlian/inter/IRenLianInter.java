/*
 * Receives an activation result code; RenLianMain passes 0, NO_CAMERA or NO_CAMERA_PERMISSION.
 */
package app.demo.com.faceapk.renlian.inter;

public interface IRenLianInter {
    void activeComplete(int what);
}
