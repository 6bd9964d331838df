/*
 * Declares one method that receives a float scale value from callers.
 */
package app.ui.badge;

public interface ScaleCallback {

    void setScale(float scale);
}
