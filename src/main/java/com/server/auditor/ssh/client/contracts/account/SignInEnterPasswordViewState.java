/*
 * Keeps the commands a presenter sends to the password sign-in screen and forwards them to
 * whichever SignInEnterPasswordView instances are attached. Each interface method wraps its
 * arguments in a ViewCommand and passes it to viewCommands.beforeApply, so the command's Moxy
 * strategy can update the stored queue. It then calls the same method on every attached view and
 * finally calls afterApply. When no view is attached, the method stops after beforeApply, so the
 * command waits in the queue and Moxy replays it when a view attaches. The strategy chosen in each
 * command's constructor decides whether a command is kept for later views, replaced by a newer
 * one, or dropped after one run.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for SignInEnterPasswordView. Field states keep their last call for a view
 * that attaches again; progress shares one tag; navigation, keyboard and messages run once.
 */
public class SignInEnterPasswordViewState extends MvpViewState<SignInEnterPasswordView> implements SignInEnterPasswordView {

    /**
     * Every method below follows this pattern. beforeApply runs first, so
     * OneExecutionStateStrategy puts initForm in the queue even when no view is present. If
     * hasNotView is true, the method returns and afterApply is skipped, which leaves the command
     * queued until a view attaches and Moxy applies it there. With views present, each attached
     * view gets initForm and afterApply then removes the command, so a view attaching later does
     * not receive it again.
     */
    @Override
    public void initForm() {
        InitFormCommand command = new InitFormCommand();
        viewCommands.beforeApply(command);
        // Returning here without afterApply is what keeps a one-shot command pending while the
        // screen is detached; calling afterApply now would remove it before any view had applied
        // it.
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.initForm();
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.initView();
        viewCommands.afterApply(command);
    }

    /**
     * This is kept state. AddToEndSingleStrategy first removes any stored SetEmailVisibleCommand
     * and then appends this one, so only the latest value survives, in the position of its latest
     * call. Example: setEmailVisible(true), setTitle(x), setEmailVisible(false) leaves the queue
     * as setTitle then setEmailVisible(false), and a newly attached view receives exactly those
     * two calls.
     */
    @Override
    public void setEmailVisible(boolean visible) {
        SetEmailVisibleCommand command = new SetEmailVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.setEmailVisible(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void setSsoVisible(boolean visible) {
        SetSsoVisibleCommand command = new SetSsoVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.setSsoVisible(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The email argument is stored in the command, so a view attaching later gets setTitle with
     * the last email passed here without the presenter sending it again.
     */
    @Override
    public void setTitle(String email) {
        SetTitleCommand command = new SetTitleCommand(email);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.setTitle(email);
        viewCommands.afterApply(command);
    }

    @Override
    public void hideKeyboard() {
        HideKeyboardCommand command = new HideKeyboardCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.hideKeyboard();
        viewCommands.afterApply(command);
    }

    /**
     * Unlike the one-shot messages, the password error uses AddToEndSingleStrategy. The last
     * passwordError stays stored and is applied again to each view that attaches, until a newer
     * showPasswordError call replaces it.
     */
    @Override
    public void showPasswordError(ConnectionInfo passwordError) {
        ShowPasswordErrorCommand command = new ShowPasswordErrorCommand(passwordError);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showPasswordError(passwordError);
        viewCommands.afterApply(command);
    }

    /**
     * Stored like the other field states. If the presenter toggles the button several times while
     * detached, only the last enabled value reaches the next view.
     */
    @Override
    public void setSignInEnabled(boolean enabled) {
        SetSignInEnabledCommand command = new SetSignInEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.setSignInEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void showPasswordPrompt() {
        ShowPasswordPromptCommand command = new ShowPasswordPromptCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showPasswordPrompt();
        viewCommands.afterApply(command);
    }

    /**
     * Runs once even though it carries the whole form setup: authMode, authenticationModel and two
     * flags. After the attached views receive it, afterApply drops it. A view that attaches
     * afterwards gets the stored commands, such as setEmailVisible, setTitle and setSignInEnabled,
     * but not showForm.
     */
    @Override
    public void showForm(int authMode, AuthenticationModel authenticationModel, boolean ssoAllowed, boolean passwordRequired) {
        ShowFormCommand command = new ShowFormCommand(authMode, authenticationModel, ssoAllowed, passwordRequired);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showForm(authMode, authenticationModel, ssoAllowed, passwordRequired);
        viewCommands.afterApply(command);
    }

    @Override
    public void resetPasswordField() {
        ResetPasswordFieldCommand command = new ResetPasswordFieldCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.resetPasswordField();
        viewCommands.afterApply(command);
    }

    @Override
    public void showNoConnection() {
        ShowNoConnectionCommand command = new ShowNoConnectionCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showNoConnection();
        viewCommands.afterApply(command);
    }

    /**
     * Progress is stored under the shared tag progress with AddToEndSingleTagStrategy, which
     * removes any stored command with that tag before appending. Example: showProgress then
     * hideProgress leaves only HideProgressCommand, so a reattached view receives hideProgress
     * alone rather than both calls.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showProgress();
        viewCommands.afterApply(command);
    }

    /**
     * Shares the progress tag with showProgress, so each call replaces the other in the queue and
     * the pair behaves as a single on/off value.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.hideProgress();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a screen change is not repeated. If no view is attached, it waits in the queue,
     * runs on the first view that attaches, and is then removed.
     */
    @Override
    public void navigateForward() {
        NavigateForwardCommand command = new NavigateForwardCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.navigateForward();
        viewCommands.afterApply(command);
    }

    /**
     * The command holds emailAuthentication and encodedPassword in public fields until it is
     * applied. With no view attached, both stay referenced by the queue until the next attach.
     */
    @Override
    public void showEmailAuthyTokenError(EmailAuthentication emailAuthentication, String encodedPassword) {
        ShowEmailAuthyTokenErrorCommand command = new ShowEmailAuthyTokenErrorCommand(emailAuthentication, encodedPassword);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showEmailAuthyTokenError(emailAuthentication, encodedPassword);
        viewCommands.afterApply(command);
    }

    @Override
    public void showGenericError() {
        ShowGenericErrorCommand command = new ShowGenericErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showGenericError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showCredentials(AuthenticationModel authenticationModel, String encodedPassword) {
        ShowCredentialsCommand command = new ShowCredentialsCommand(authenticationModel, encodedPassword);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showCredentials(authenticationModel, encodedPassword);
        viewCommands.afterApply(command);
    }

    /**
     * Stored with AddToEndSingleStrategy rather than run once. The call with its throttleMessage
     * stays queued after it is shown, so each view that attaches later receives it again until
     * another showErrorDialog call takes its place.
     */
    @Override
    public void showErrorDialog(ConnectionInfo throttleMessage) {
        ShowErrorDialogCommand command = new ShowErrorDialogCommand(throttleMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showErrorDialog(throttleMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.navigateBack();
        viewCommands.afterApply(command);
    }

    @Override
    public void onPasswordResetSent() {
        OnPasswordResetSentCommand command = new OnPasswordResetSentCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.onPasswordResetSent();
        viewCommands.afterApply(command);
    }

    /**
     * errorMessage travels inside the command. As a one-shot, it reaches either the views attached
     * now or, if there are none, the next view to attach, and is then removed.
     */
    @Override
    public void showError(String errorMessage) {
        ShowErrorCommand command = new ShowErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignInEnterPasswordView view : views) view.showError(errorMessage);
        viewCommands.afterApply(command);
    }

    /**
     * Each nested command stores the call's arguments in final fields and repeats the call in
     * apply. The first super argument is the tag and the second is the strategy class. Here Moxy
     * adds the command on beforeApply and removes it on afterApply.
     */
    public class InitFormCommand extends ViewCommand<SignInEnterPasswordView> {
        InitFormCommand() {
            super("initForm", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.initForm();
        }
    }

    public class InitViewCommand extends ViewCommand<SignInEnterPasswordView> {
        InitViewCommand() {
            super("initView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * AddToEndSingleStrategy matches earlier commands by class. A new SetEmailVisibleCommand
     * therefore evicts the stored one whatever visible value either holds.
     */
    public class SetEmailVisibleCommand extends ViewCommand<SignInEnterPasswordView> {
        public final boolean visible;
        SetEmailVisibleCommand(boolean visible) {
            super("setEmailVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.setEmailVisible(visible);
        }
    }

    public class SetSsoVisibleCommand extends ViewCommand<SignInEnterPasswordView> {
        public final boolean visible;
        SetSsoVisibleCommand(boolean visible) {
            super("setSsoVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.setSsoVisible(visible);
        }
    }

    public class SetTitleCommand extends ViewCommand<SignInEnterPasswordView> {
        public final String email;
        SetTitleCommand(String email) {
            super("setTitle", AddToEndSingleStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.setTitle(email);
        }
    }

    public class HideKeyboardCommand extends ViewCommand<SignInEnterPasswordView> {
        HideKeyboardCommand() {
            super("hideKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.hideKeyboard();
        }
    }

    /**
     * The tag equals the method name, but AddToEndSingleStrategy matches by class, so the tag does
     * not decide which stored command is replaced.
     */
    public class ShowPasswordErrorCommand extends ViewCommand<SignInEnterPasswordView> {
        public final ConnectionInfo passwordError;
        ShowPasswordErrorCommand(ConnectionInfo passwordError) {
            super("showPasswordError", AddToEndSingleStrategy.class);
            this.passwordError = passwordError;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showPasswordError(passwordError);
        }
    }

    public class SetSignInEnabledCommand extends ViewCommand<SignInEnterPasswordView> {
        public final boolean enabled;
        SetSignInEnabledCommand(boolean enabled) {
            super("setSignInEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.setSignInEnabled(enabled);
        }
    }

    public class ShowPasswordPromptCommand extends ViewCommand<SignInEnterPasswordView> {
        ShowPasswordPromptCommand() {
            super("showPasswordPrompt", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showPasswordPrompt();
        }
    }

    /**
     * The four fields are captured when the presenter calls showForm. A command queued while
     * detached therefore applies the values from that call, not any newer ones.
     */
    public class ShowFormCommand extends ViewCommand<SignInEnterPasswordView> {
        public final int authMode;
        public final AuthenticationModel authenticationModel;
        public final boolean ssoAllowed;
        public final boolean passwordRequired;
        ShowFormCommand(int authMode, AuthenticationModel authenticationModel, boolean ssoAllowed, boolean passwordRequired) {
            super("showForm", OneExecutionStateStrategy.class);
            this.authMode = authMode;
            this.authenticationModel = authenticationModel;
            this.ssoAllowed = ssoAllowed;
            this.passwordRequired = passwordRequired;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showForm(authMode, authenticationModel, ssoAllowed, passwordRequired);
        }
    }

    public class ResetPasswordFieldCommand extends ViewCommand<SignInEnterPasswordView> {
        ResetPasswordFieldCommand() {
            super("resetPasswordField", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.resetPasswordField();
        }
    }

    public class ShowNoConnectionCommand extends ViewCommand<SignInEnterPasswordView> {
        ShowNoConnectionCommand() {
            super("showNoConnection", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showNoConnection();
        }
    }

    /**
     * Uses the tag progress instead of its method name. AddToEndSingleTagStrategy matches by tag,
     * so this command and HideProgressCommand evict each other. With different tags, both would
     * stay queued and replay in call order.
     */
    public class ShowProgressCommand extends ViewCommand<SignInEnterPasswordView> {
        ShowProgressCommand() {
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<SignInEnterPasswordView> {
        HideProgressCommand() {
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class NavigateForwardCommand extends ViewCommand<SignInEnterPasswordView> {
        NavigateForwardCommand() {
            super("navigateForward", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.navigateForward();
        }
    }

    /**
     * The encodedPassword string stays referenced by this command while it waits in the queue. The
     * queue stops referencing it once afterApply removes the command.
     */
    public class ShowEmailAuthyTokenErrorCommand extends ViewCommand<SignInEnterPasswordView> {
        public final EmailAuthentication emailAuthentication;
        public final String encodedPassword;
        ShowEmailAuthyTokenErrorCommand(EmailAuthentication emailAuthentication, String encodedPassword) {
            super("showEmailAuthyTokenError", OneExecutionStateStrategy.class);
            this.emailAuthentication = emailAuthentication;
            this.encodedPassword = encodedPassword;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showEmailAuthyTokenError(emailAuthentication, encodedPassword);
        }
    }

    public class ShowGenericErrorCommand extends ViewCommand<SignInEnterPasswordView> {
        ShowGenericErrorCommand() {
            super("showGenericError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showGenericError();
        }
    }

    public class ShowCredentialsCommand extends ViewCommand<SignInEnterPasswordView> {
        public final AuthenticationModel authenticationModel;
        public final String encodedPassword;
        ShowCredentialsCommand(AuthenticationModel authenticationModel, String encodedPassword) {
            super("showCredentials", OneExecutionStateStrategy.class);
            this.authenticationModel = authenticationModel;
            this.encodedPassword = encodedPassword;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showCredentials(authenticationModel, encodedPassword);
        }
    }

    /**
     * AddToEndSingleStrategy keeps this command after apply, so throttleMessage stays referenced
     * by the view state until a newer ShowErrorDialogCommand replaces it.
     */
    public class ShowErrorDialogCommand extends ViewCommand<SignInEnterPasswordView> {
        public final ConnectionInfo throttleMessage;
        ShowErrorDialogCommand(ConnectionInfo throttleMessage) {
            super("showErrorDialog", AddToEndSingleStrategy.class);
            this.throttleMessage = throttleMessage;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showErrorDialog(throttleMessage);
        }
    }

    public class NavigateBackCommand extends ViewCommand<SignInEnterPasswordView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class OnPasswordResetSentCommand extends ViewCommand<SignInEnterPasswordView> {
        OnPasswordResetSentCommand() {
            super("onPasswordResetSent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.onPasswordResetSent();
        }
    }

    public class ShowErrorCommand extends ViewCommand<SignInEnterPasswordView> {
        public final String errorMessage;
        ShowErrorCommand(String errorMessage) {
            super("showError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(SignInEnterPasswordView mvpView) {
            mvpView.showError(errorMessage);
        }
    }
}
