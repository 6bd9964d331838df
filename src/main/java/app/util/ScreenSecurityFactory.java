/*
 * Builds a ScreenSecurityController from the window of a fragment's host activity and the
 * fragment's own lifecycle.
 */
package app.util;

import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.server.auditor.ssh.client.utils.ScreenSecurityController;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for creating [[ScreenSecurityController]] instances from Android types
 */
public abstract class ScreenSecurityFactory {

    @NotNull
    public static final ScreenSecurityController createScreenSecurityController(@NotNull Fragment fragment) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while it is.
        final Window window = fragment.requireActivity().getWindow();
        final Lifecycle lifecycle = fragment.getLifecycle();

        return new ScreenSecurityController(window, lifecycle);
    }
}
