/*
 * Shows the connection log after a host connects, with continue and edit-host buttons.
 * showHostInfo sets continue's enabled state from the step, replaces the log, tells the presenter
 * the logs were shown, scrolls to the bottom and focuses one button. Both buttons report clicks to
 * the presenter. setEditHostVisible is its only visual hook, and runAction runs its callback
 * immediately.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.view.View;

import app.binding.HostInfoBinding;

import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

public final class HostInfoStepView implements ConnectionStepView {
    private final HostInfoBinding binding;
    private final NewConnectionFlowPresenter presenter;
    
    public HostInfoStepView(HostInfoBinding binding, NewConnectionFlowPresenter presenter) {
        super();
        this.binding = binding;
        this.presenter = presenter;
    }
    
    public void showHostInfo(NewConnectionFlowDialog.ConnectionFlowStep.ConnectedState step) {
        // The enabled state is reapplied from the step on every redraw, so a disabled continue
        // button is re-enabled only by a later step.
        binding.continueButton.setEnabled(step.isContinueEnabled());
        binding.logsText.setText(step.getLogs());
        // The presenter is notified after the text is set but before the deferred scroll runs.
        presenter.onLogsShown();
        // Scroll to the end once the new text is laid out
        binding.logsText.post(() -> binding.logsScrollView.fullScroll(View.FOCUS_DOWN));
        // Focus goes to edit host only when the step asks for it. If setEditHostVisible(false) has
        // made that button GONE, requestFocus does not move focus there.
        if (step.isEditHostFocused()) {
            binding.editHostButton.requestFocus();
        } else {
            binding.continueButton.requestFocus();
        }
    }
    
    @java.lang.Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        showHostInfo((NewConnectionFlowDialog.ConnectionFlowStep.ConnectedState) step);
    }
    
    @java.lang.Override
    public void setEditHostVisible(boolean visible) {
        View editHostButton = binding.editHostButton;
        // GONE removes the button from layout entirely, rather than leaving an empty gap as
        // INVISIBLE would.
        editHostButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    @java.lang.Override
    public void bindListeners() {
        binding.continueButton.setOnClickListener(view -> presenter.onContinueClicked());
        binding.editHostButton.setOnClickListener(view -> presenter.onEditHostClicked());
    }

    @java.lang.Override
    public void disableInput() {
        // Input toggles are no-ops here, so only the step's flag controls the continue button.
        ConnectionStepView.Defaults.disableInput(this);
    }

    @java.lang.Override
    public void withInteractiveField(kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback) {
        ConnectionStepView.Defaults.withInteractiveField(this, callback);
    }

    @java.lang.Override
    public void enableInput() {
        ConnectionStepView.Defaults.enableInput(this);
    }

    @java.lang.Override
    public void runAction(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        callback.invoke();
    }
}
