/*
 * Runs the biometric approval step of the connection flow. showStep casts the step and opens a
 * system BiometricPrompt on the activity that ActivityTracker reports as current, authenticating
 * with the crypto object kept in TermiusStorage. Success and terminal errors both clear that
 * stored object and then notify the presenter. The input hooks delegate to the interface's no-op
 * defaults, while runAction invokes its callback at once.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.app.Activity;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.binding.BiometricBinding;
import core.ActivityTracker;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import java.util.Objects;

/**
 * Step view for the biometric approval step: it shows a system biometric prompt bound to the
 * crypto object held in TermiusStorage and reports the outcome to the presenter.
 */
public final class BiometricStepView implements ConnectionStepView {
    private final BiometricBinding binding;
    private final NewConnectionFlowPresenter presenter;
    
    public BiometricStepView(BiometricBinding binding, NewConnectionFlowPresenter presenter) {
        super();
        this.binding = binding;
        this.presenter = presenter;
    }
    
    /**
     * If no activity is tracked, the method returns without showing a prompt or notifying the
     * presenter. The current activity must be a FragmentActivity, or the cast throws
     * ClassCastException.
     */
    public void showBiometricPrompt(NewConnectionFlowDialog.ConnectionFlowStep.BiometricApprovalState step) {
        Activity activity = ActivityTracker.INSTANCE.getCurrentActivity();
        if (activity != null) {
            BiometricPrompt prompt = new BiometricPrompt((FragmentActivity) activity,
                    ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
                @java.lang.Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Both terminal outcomes clear the stored crypto object before reporting, so
                    // after either one the storage holds none until it is set again.
                    TermiusStorage.getInstance().setBiometricCryptoObject(null);
                    presenter.onBiometricAuthenticationError();
                }

                // A single unrecognised attempt leaves the prompt open and the stored object in
                // place, so only a later success or error ends the step.
                @java.lang.Override
                public void onAuthenticationFailed() {
                }

                @java.lang.Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    TermiusStorage.getInstance().setBiometricCryptoObject(null);
                    presenter.onBiometricAuthenticationSucceeded();
                }
            });
            // 15 allows strong biometrics only
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(binding.getRoot().getContext().getString(R.string.app_name))
                    .setNegativeButtonText(binding.getRoot().getContext().getString(android.R.string.cancel))
                    .setAllowedAuthenticators(15).build();
            // The crypto object must already be stored in TermiusStorage before this step is shown. If
            // it is missing, the check throws before the prompt is displayed.
            BiometricPrompt.CryptoObject cryptoObject = TermiusStorage.getInstance().getBiometricCryptoObject();
            Objects.requireNonNull(cryptoObject);
            prompt.authenticate(promptInfo, cryptoObject);
        }
    }
    
    @java.lang.Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        // The caller must pass a BiometricApprovalState; any other step type makes this cast throw
        // ClassCastException.
        showBiometricPrompt((NewConnectionFlowDialog.ConnectionFlowStep.BiometricApprovalState) step);
    }
    
    @java.lang.Override
    public void bindListeners() {
    }

    @java.lang.Override
    public void disableInput() {
        ConnectionStepView.Defaults.disableInput(this);
    }

    @java.lang.Override
    public void withInteractiveField(kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback) {
        ConnectionStepView.Defaults.withInteractiveField(this, callback);
    }

    @java.lang.Override
    public void setEditHostVisible(boolean visible) {
        ConnectionStepView.Defaults.setEditHostVisible(this, visible);
    }

    @java.lang.Override
    public void enableInput() {
        ConnectionStepView.Defaults.enableInput(this);
    }

    @java.lang.Override
    public void runAction(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // Unlike the fingerprint and password views, this runs the callback immediately.
        callback.invoke();
    }
}
