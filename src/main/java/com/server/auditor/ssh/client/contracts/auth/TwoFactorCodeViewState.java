/*
 * Queues each TwoFactorCodeView call as a Moxy ViewCommand and forwards it to every attached view,
 * so a presenter can call the view while none is attached. Each override builds a command and
 * hands it to viewCommands.beforeApply so its strategy updates the queue. It then returns if no
 * view is attached; otherwise it calls the views directly and lets afterApply finish the strategy.
 * When a view attaches later, Moxy replays the queue: showCodeError and setSubmitEnabled keep only
 * their newest call, and the progress pair replace each other under one tag. Every other command
 * runs once and is then dropped.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for TwoFactorCodeView. The code error and the submit button keep their last
 * call; progress shares one tag; the rest runs once.
 */
public class TwoFactorCodeViewState extends MvpViewState<TwoFactorCodeView> implements TwoFactorCodeView {

    @Override
    public void setupView() {
        SetupViewCommand command = new SetupViewCommand();
        // beforeApply runs before the view check, so the command enters the queue even when
        // nothing is attached. A setup call made while detached is therefore still waiting when
        // the view attaches.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, which keeps a one-execution command in the queue until
        // a view attaches and the replay applies it.
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.setupView();
        // For OneExecutionStateStrategy, afterApply removes the command once the loop has run it,
        // so a later reattach does not run setupView a second time.
        viewCommands.afterApply(command);
    }

    @Override
    public void showCodeInput() {
        ShowCodeInputCommand command = new ShowCodeInputCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // Uses the same one-execution strategy as setupView: after a direct call the command is
        // removed. This command therefore binds the listeners either here or in one replay, and is
        // not repeated on later attaches.
        for (TwoFactorCodeView view : views) view.showCodeInput();
        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Shares the "progress" tag with HideProgressCommand, so beforeApply drops any queued
        // hide. For example, calling showProgress, hideProgress, showProgress while detached
        // leaves a single showProgress, and the new view only receives that call.
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Likewise removes a queued showProgress, so after a request finishes, a reattached view
        // gets hideProgress rather than a stale showProgress.
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.hideProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void showCodeError(String error) {
        // The command stores error, null included, so the replay restores exactly the last shown
        // or hidden state. Calling showCodeError("x") then showCodeError(null) while detached
        // replays only the null.
        ShowCodeErrorCommand command = new ShowCodeErrorCommand(error);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showCodeError(error);
        viewCommands.afterApply(command);
    }

    @Override
    public void showGenericError() {
        ShowGenericErrorCommand command = new ShowGenericErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showGenericError();
        viewCommands.afterApply(command);
    }

    @Override
    public void enableInput() {
        // Runs once: if called while detached, the command waits in the queue, is applied on the
        // next attach and is then removed.
        EnableInputCommand command = new EnableInputCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.enableInput();
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginError(LoginErrorContainer errorModel) {
        // The command captures errorModel, so a view that attaches later is handed this same
        // object rather than a later one.
        ShowLoginErrorCommand command = new ShowLoginErrorCommand(errorModel);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showLoginError(errorModel);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyCodeError() {
        ShowEmptyCodeErrorCommand command = new ShowEmptyCodeErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showEmptyCodeError();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideConnectionProgress() {
        HideConnectionProgressCommand command = new HideConnectionProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.hideConnectionProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // The boolean is stored on the command, and AddToEndSingleStrategy removes earlier
        // SetSubmitEnabledCommand entries. Toggling true, false, true while detached therefore
        // replays only true.
        SetSubmitEnabledCommand command = new SetSubmitEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.setSubmitEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void onLoginSuccess() {
        OnLoginSuccessCommand command = new OnLoginSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.onLoginSuccess();
        viewCommands.afterApply(command);
    }

    @Override
    public void showAuthDetails(AuthenticationModel authenticationModel, String encodedPassword) {
        // Both values are held on the command until it is applied, so a detached view still
        // receives the model and the encoded password on attach. afterApply then drops the
        // command.
        ShowAuthDetailsCommand command = new ShowAuthDetailsCommand(authenticationModel, encodedPassword);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showAuthDetails(authenticationModel, encodedPassword);
        viewCommands.afterApply(command);
    }

    @Override
    public void showInvalidOtpError() {
        ShowInvalidOtpErrorCommand command = new ShowInvalidOtpErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showInvalidOtpError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String message) {
        // message is passed through unchanged. Like most calls here it runs once, so a message
        // queued while detached is shown on attach but not again later.
        ShowMessageCommand command = new ShowMessageCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) view.showMessage(message);
        viewCommands.afterApply(command);
    }

    /**
     * Each command class pairs a tag with a strategy class and repeats its call through apply. The
     * tag matches the method name everywhere except for the two progress commands.
     */
    public class SetupViewCommand extends ViewCommand<TwoFactorCodeView> {
        SetupViewCommand() {
            super("setupView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.setupView();
        }
    }

    public class ShowCodeInputCommand extends ViewCommand<TwoFactorCodeView> {
        ShowCodeInputCommand() {
            super("showCodeInput", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showCodeInput();
        }
    }

    public class ShowProgressCommand extends ViewCommand<TwoFactorCodeView> {
        ShowProgressCommand() {
            // Under AddToEndSingleTagStrategy the shared tag, not the class, decides replacement.
            // Renaming it here but not in HideProgressCommand would leave one show and one hide
            // queued side by side.
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<TwoFactorCodeView> {
        HideProgressCommand() {
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowCodeErrorCommand extends ViewCommand<TwoFactorCodeView> {
        public final String error;
        ShowCodeErrorCommand(String error) {
            // AddToEndSingleStrategy matches by command class, so each new error replaces the
            // previously queued one whatever its value.
            super("showCodeError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showCodeError(error);
        }
    }

    public class ShowGenericErrorCommand extends ViewCommand<TwoFactorCodeView> {
        ShowGenericErrorCommand() {
            super("showGenericError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showGenericError();
        }
    }

    public class EnableInputCommand extends ViewCommand<TwoFactorCodeView> {
        EnableInputCommand() {
            super("enableInput", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.enableInput();
        }
    }

    public class ShowLoginErrorCommand extends ViewCommand<TwoFactorCodeView> {
        public final LoginErrorContainer errorModel;
        ShowLoginErrorCommand(LoginErrorContainer errorModel) {
            // Runs once, so an error handed to the password step is not repeated on later
            // attaches.
            super("showLoginError", OneExecutionStateStrategy.class);
            this.errorModel = errorModel;
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showLoginError(errorModel);
        }
    }

    public class ShowEmptyCodeErrorCommand extends ViewCommand<TwoFactorCodeView> {
        ShowEmptyCodeErrorCommand() {
            super("showEmptyCodeError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showEmptyCodeError();
        }
    }

    public class HideConnectionProgressCommand extends ViewCommand<TwoFactorCodeView> {
        HideConnectionProgressCommand() {
            super("hideConnectionProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.hideConnectionProgress();
        }
    }

    public class SetSubmitEnabledCommand extends ViewCommand<TwoFactorCodeView> {
        public final boolean enabled;
        SetSubmitEnabledCommand(boolean enabled) {
            super("setSubmitEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.setSubmitEnabled(enabled);
        }
    }

    public class OnLoginSuccessCommand extends ViewCommand<TwoFactorCodeView> {
        OnLoginSuccessCommand() {
            super("onLoginSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.onLoginSuccess();
        }
    }

    public class ShowAuthDetailsCommand extends ViewCommand<TwoFactorCodeView> {
        public final AuthenticationModel authenticationModel;
        public final String encodedPassword;
        ShowAuthDetailsCommand(AuthenticationModel authenticationModel, String encodedPassword) {
            super("showAuthDetails", OneExecutionStateStrategy.class);
            this.authenticationModel = authenticationModel;
            this.encodedPassword = encodedPassword;
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showAuthDetails(authenticationModel, encodedPassword);
        }
    }

    public class ShowInvalidOtpErrorCommand extends ViewCommand<TwoFactorCodeView> {
        ShowInvalidOtpErrorCommand() {
            super("showInvalidOtpError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showInvalidOtpError();
        }
    }

    /**
     * Moxy calls apply on replay, and it uses the stored message, so the text shown on attach is
     * the one from the original call.
     */
    public class ShowMessageCommand extends ViewCommand<TwoFactorCodeView> {
        public final String message;
        ShowMessageCommand(String message) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TwoFactorCodeView mvpView) {
            mvpView.showMessage(message);
        }
    }
}
