/*
 * Shows the new-connection step that reports a problem with a variable in a host snippet. It
 * displays an HTML-formatted message naming the variable, the snippet text, and a footer that
 * appears only in some cases. The Next button forwards to the presenter. showStep fills the views
 * and bindListeners wires the button, while the remaining interface methods pass straight to
 * ConnectionStepView.Defaults with this view as the target.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.binding.ConnectionFlowStepBinding;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

public final class HostSnippetStepView implements ConnectionStepView {
    /**
     * Holds the step layout's views: messageText, snippetText, footerText and nextButton.
     */
    private final ConnectionFlowStepBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public HostSnippetStepView(ConnectionFlowStepBinding connectionFlowStepBinding, NewConnectionFlowPresenter newConnectionFlowPresenter) {
        // These Kotlin checks throw at construction if either argument is null, so both fields are
        // non-null afterwards.
        Intrinsics.checkNotNullParameter(connectionFlowStepBinding, "binding");
        Intrinsics.checkNotNullParameter(newConnectionFlowPresenter, "presenter");
        this.binding = connectionFlowStepBinding;
        this.presenter = newConnectionFlowPresenter;
    }

    /**
     * The click listener calls this helper, which only forwards the click to the presenter's
     * onNextClicked.
     */
    private static final void onNextClicked$lambda$0(HostSnippetStepView hostSnippetStepView, View view) {
        Intrinsics.checkNotNullParameter(hostSnippetStepView, "this$0");
        hostSnippetStepView.presenter.onNextClicked();
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void disableInput() {
        ConnectionStepView.Defaults.disableInput(this);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void withInteractiveField(kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback) {
        ConnectionStepView.Defaults.withInteractiveField(this, callback);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep connectionFlowStep) {
        // This generic entry point casts to HostSnippetStep, so passing any other step type throws
        // ClassCastException.
        showStep((NewConnectionFlowDialog.ConnectionFlowStep.HostSnippetStep) connectionFlowStep);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void setEditHostVisible(boolean z) {
        ConnectionStepView.Defaults.setEditHostVisible(this, z);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void bindListeners() {
        // setOnClickListener replaces any listener already on the button, so calling bindListeners
        // more than once does not stack handlers.
        this.binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HostSnippetStepView.onNextClicked$lambda$0(HostSnippetStepView.this, view);
            }
        });
    }

    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep.HostSnippetStep hostSnippetStep) {
        Intrinsics.checkNotNullParameter(hostSnippetStep, "step");
        // The variable name is substituted into the string resource before HTML parsing, so any
        // markup in the resource is applied around the name.
        String string = this.binding.getRoot().getContext().getString(R.string.connection_flow_host_snippet_variable_error, hostSnippetStep.getVariableName());
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Flag 0 is HtmlCompat's legacy parsing mode.
        this.binding.messageText.setText(HtmlCompat.fromHtml(string, 0));
        this.binding.snippetText.setText(hostSnippetStep.getSnippetText());
        // The footer is only shown when the resolved text differs from the snippet text
        if (Intrinsics.areEqual(hostSnippetStep.getSnippetText(), hostSnippetStep.getResolvedText())) {
            // In this branch the highlighted text replaces the plain snippet set just above. The
            // footer is hidden with GONE (8), so it takes no layout space.
            this.binding.snippetText.setText(hostSnippetStep.getHighlightedText(), TextView.BufferType.SPANNABLE);
            TextView textView = this.binding.footerText;
            Intrinsics.checkNotNullExpressionValue(textView, "footerText");
            textView.setVisibility(8);
            return;
        }
        this.binding.snippetText.setText(hostSnippetStep.getSnippetText());
        CharSequence highlightedText = hostSnippetStep.getHighlightedText();
        // If there is no highlighted text, the footer falls back to the plain resolved text. For
        // example, a null highlight with a resolved text of "host-1" shows "host-1".
        this.binding.footerText.setText(highlightedText == null ? hostSnippetStep.getResolvedText() : highlightedText, TextView.BufferType.SPANNABLE);
        TextView textView2 = this.binding.footerText;
        Intrinsics.checkNotNullExpressionValue(textView2, "footerText");
        // VISIBLE (0) undoes a GONE that an earlier showStep call may have set on this reused
        // view.
        textView2.setVisibility(0);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void enableInput() {
        ConnectionStepView.Defaults.enableInput(this);
    }

    @Override // com.server.auditor.ssh.client.fragments.connection.ConnectionStepView
    public void runAction(Function0<kotlin.Unit> connectionFlowState) {
        ConnectionStepView.Defaults.runAction(this, connectionFlowState);
    }
}
