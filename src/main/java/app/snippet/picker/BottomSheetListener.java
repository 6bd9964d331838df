/*
 * Callback pair: the target picker adds its run-button bar on onShow and removes it on onDismiss.
 */
package app.snippet.picker;

public interface BottomSheetListener {

    void onShow();
    void onDismiss();
}
