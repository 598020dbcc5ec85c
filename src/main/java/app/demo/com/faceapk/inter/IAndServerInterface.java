/*
 * Callback with one method, startSuccess, which takes and returns nothing.
 */
package app.demo.com.faceapk.inter;

public interface IAndServerInterface {
    void startSuccess();
}
