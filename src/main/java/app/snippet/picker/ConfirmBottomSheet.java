/*
 * Shows a bottom sheet with confirm and cancel buttons and forwards each tap to a Callback given
 * through setListener. The view binding exists from onCreateView until onDismiss. onDismiss also
 * drops the listener, so the sheet stops reporting taps once it closes. The click handlers read
 * the listener field at tap time, so setListener works whether it is called before or after the
 * view is created.
 */
package app.snippet.picker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.onboarding.screens.BottomSheetBaseFragment;
import databinding.ConfirmSheetBinding;

public final class ConfirmBottomSheet extends BottomSheetBaseFragment {
    public static final Companion Companion = new Companion();
    private ConfirmSheetBinding binding;
    private Callback listener;

    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing both references on dismiss stops the sheet from keeping the caller and its
        // views after it closes. Any getBinding call after this throws.
        listener = null;
        binding = null;
        super.onDismiss(dialog);
    }

    /**
     * Throws IllegalStateException when called before onCreateView or after onDismiss, rather than
     * returning null.
     */
    private final ConfirmSheetBinding getBinding() {
        ConfirmSheetBinding currentBinding = binding;
        if (currentBinding != null) {
            return currentBinding;
        }
        throw new IllegalStateException();
    }

    private static final void handleConfirmClick(ConfirmBottomSheet confirmBottomSheet, View it) {
        // The listener is read when the tap happens, so a tap with no listener set does nothing.
        Callback callback = confirmBottomSheet.listener;
        if (callback != null) {
            callback.onConfirm();
        }
    }

    private static final void handleCancelClick(ConfirmBottomSheet confirmBottomSheet, View it) {
        Callback callback = confirmBottomSheet.listener;
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ConfirmSheetBinding.inflate(inflater, container, false);
        CoordinatorLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBinding().confirmButton.setOnClickListener(view1 -> handleConfirmClick(this, view1));
        getBinding().cancelButton.setOnClickListener(view1 -> handleCancelClick(this, view1));
    }

    public final void setListener(Callback callback) {
        listener = callback;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
