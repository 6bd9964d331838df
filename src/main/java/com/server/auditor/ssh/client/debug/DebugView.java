/*
 * Declares the screen operations a debug presenter can drive through a Moxy MvpView, covering
 * connection state, refresh, input, progress, dialogs and closing the screen, plus a static helper
 * that supplies a default snackbar message before delegating to the view.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;

public interface DebugView extends MvpView {
    void setConnected(boolean connected);
    void setRefreshing(boolean refreshing);
    void showInfoSnackbar(String message);
    void setSaveEnabled(boolean enabled);
    void showMessageRes(int messageRes);
    void clearInput();
    void showEmptyView();
    void setVisible(boolean visibility);
    void hideDialog();
    void setTitleVisible(boolean visibility);
    void showLoading();
    void finishScreen();
    void setExpanded(boolean expanded);
    void hideKeyboard();
    void setProgressVisible(boolean visible);
    void showProgress();

    public abstract static class DefaultImpls {
        // Bit 0 of the mask means the message argument was omitted and defaults to "".
        public static void showInfoSnackbar(DebugView debugView, String message, int mask, Object marker) {
            // Only a null marker is accepted; any non-null marker throws instead of showing
            // anything.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showInfoSnackbar");
            } else {
                // Other bits are ignored, so a mask of 1 or 3 shows "", while a mask of 0 passes
                // the given message through unchanged, even if it is null.
                if ((mask & 1) != 0) {
                    message = "";
                }

                debugView.showInfoSnackbar(message);
            }
        }
    }
}
