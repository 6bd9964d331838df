/*
 * Shows a host's key fingerprint and lets the user accept it. showStep fills the text from the
 * step's host, key type and fingerprint, and the accept button wired in bindListeners reports
 * acceptance to the presenter. enableInput and disableInput toggle only that button; the other
 * hooks are the interface's no-op defaults.
 */
package com.server.auditor.ssh.client.fragments.connection;

import androidx.core.text.HtmlCompat;

import app.binding.FingerprintBinding;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

public final class FingerprintStepView implements ConnectionStepView {
    private final FingerprintBinding binding;
    private final NewConnectionFlowPresenter presenter;
    
    public FingerprintStepView(FingerprintBinding binding, NewConnectionFlowPresenter presenter) {
        super();
        this.binding = binding;
        this.presenter = presenter;
    }
    
    public void showFingerprintRequest(NewConnectionFlowDialog.ConnectionFlowStep.FingerprintState step) {
        // The resource is formatted with three arguments in a fixed order: host, key type, then
        // fingerprint.
        String string = binding.getRoot().getContext()
                .getString(R.string.connection_flow_host_fingerprint_request, step.getHost(), step.getKeyType(), step.getFingerprint());
        // Flag 0 is HtmlCompat's legacy mode, so markup in the formatted string is rendered rather
        // than shown as text.
        binding.fingerprintText.setText(HtmlCompat.fromHtml(string, 0));
        // Focus moves to the accept button each time a request is drawn.
        binding.acceptButton.requestFocus();
    }
    
    @java.lang.Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        // Passing any step other than FingerprintState throws ClassCastException.
        showFingerprintRequest((NewConnectionFlowDialog.ConnectionFlowStep.FingerprintState) step);
    }
    
    @java.lang.Override
    public void bindListeners() {
        // Each click calls the presenter again, unless disableInput has turned the button off.
        binding.acceptButton.setOnClickListener(view -> presenter.onFingerprintAccepted());
    }

    @java.lang.Override
    public void disableInput() {
        binding.acceptButton.setEnabled(false);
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
        binding.acceptButton.setEnabled(true);
    }

    @java.lang.Override
    public void runAction(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // The default drops the callback without running it, unlike the biometric and host info
        // views.
        ConnectionStepView.Defaults.runAction(this, callback);
    }
}
