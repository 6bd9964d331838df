/*
 * Collects a typed reply to the prompt that a step supplies. showPasswordStep shows the prompt and
 * clears the field. The submit button sends the raw text to the presenter, then replaces it with a
 * mask of equal length. An editor action key triggers the same submit path. Cancel reports to the
 * presenter, the enable and disable hooks toggle the input layout, and withInteractiveField hands
 * out the live EditText.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.binding.PasswordBinding;

import we.PasswordMasker;

public final class PasswordStepView implements ConnectionStepView {
    private final PasswordBinding binding;
    private final NewConnectionFlowPresenter presenter;
    
    public PasswordStepView(PasswordBinding binding, NewConnectionFlowPresenter presenter) {
        super();
        this.binding = binding;
        this.presenter = presenter;
    }
    
    public void showPasswordStep(NewConnectionFlowDialog.ConnectionFlowStep.InteractiveState step) {
        binding.promptText.setText(step.getPrompt());
        // Clearing the field keeps the previous reply from showing under a new prompt. The
        // password transformation set on submit is not reset here, so later replies also display
        // masked.
        binding.interactiveInputField.setText(null);
    }
    
    @java.lang.Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        showPasswordStep((NewConnectionFlowDialog.ConnectionFlowStep.InteractiveState) step);
    }
    
    @java.lang.Override
    public void bindListeners() {
        binding.submitButton.setOnClickListener(view -> {
            // The real text reaches the presenter before the field is masked. Reversing these
            // steps would submit the mask.
            presenter.onInteractiveInputSubmitted(String.valueOf(binding.interactiveInputField.getText()));
            // The transformation is set before the text is replaced, so the mask is drawn as
            // hidden characters. A 6-character reply becomes PasswordMasker.mask(6).
            binding.interactiveInputField.setTransformationMethod(new PasswordTransformationMethod());
            TextInputEditText inputField = binding.interactiveInputField;
            CharSequence text = inputField.getText();
            // Replace the submitted value with a mask of the same length
            inputField.setText(text != null ? PasswordMasker.mask(text.length()) : null);
        });
        binding.cancelButton.setOnClickListener(view -> presenter.onInteractiveCancelClicked());
        binding.interactiveInputField.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            // Soft-keyboard actions arrive with a null event. For key events, only ACTION_DOWN
            // passes, so one Enter press submits once, not again on key-up.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Masking with 6 lets every id from 2 to 7 through (GO, SEARCH, SEND, NEXT, DONE and
            // PREVIOUS), while 1 (NONE) fails. The value 0 is what a hardware Enter key reports.
            if ((actionId & 6) != 0 || actionId == 0) {
                binding.submitButton.performClick();
                handled = true;
            }
            return handled;
        });
    }

    @java.lang.Override
    public void disableInput() {
        // Disabling the whole layout turns off the field and its decorations together.
        binding.interactiveInputLayout.setEnabled(false);
    }

    @java.lang.Override
    public void withInteractiveField(kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback) {
        TextInputEditText inputField = binding.interactiveInputField;
        // The callback receives the live field, so any change it makes shows on screen.
        callback.invoke(inputField);
    }

    @java.lang.Override
    public void setEditHostVisible(boolean visible) {
        ConnectionStepView.Defaults.setEditHostVisible(this, visible);
    }

    @java.lang.Override
    public void enableInput() {
        binding.interactiveInputLayout.setEnabled(true);
    }

    @java.lang.Override
    public void runAction(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // The default drops the callback, so actions routed to this step never run.
        ConnectionStepView.Defaults.runAction(this, callback);
    }
}
