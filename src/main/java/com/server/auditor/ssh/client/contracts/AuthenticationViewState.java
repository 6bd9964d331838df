/*
 * Delivers each AuthenticationView call to whatever views are attached and keeps it in a command
 * queue, so that a view attached later, for example after a configuration change, is brought up to
 * date by replay. Every method follows the same order: build a command holding the arguments, hand
 * it to viewCommands.beforeApply, stop if no view is attached, call each view, then call
 * afterApply. The strategy class given to each command decides what stays queued. AddToEndSingle
 * keeps only the newest command of its class. AddToEndSingleTag keeps only the newest command with
 * its tag. OneExecutionState keeps a command only until it has run once.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for AuthenticationView. The e-mail hint, the field error, the throttle info and
 * the submit button keep their last call; the processing dialog shares one tag; the rest runs once.
 */
public class AuthenticationViewState extends MvpViewState<AuthenticationView> implements AuthenticationView {

    /**
     * Queued under AddToEndSingleStrategy, so calling this twice while detached leaves only the
     * second nickname to replay.
     */
    @Override
    public void showEmailHint(String nickname) {
        ShowEmailHintCommand command = new ShowEmailHintCommand(nickname);
        // The command is queued before the view check, so a call made with no view attached is not
        // lost and runs when a view attaches.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // actually receives it.
        if (hasNotView()) return;
        // Every attached view receives the same arguments the command holds, keeping live views
        // and later replay in step.
        for (AuthenticationView view : views) view.showEmailHint(nickname);
        // Lets the strategy act once the command has run; for OneExecutionStateStrategy this
        // removes it so a reattached view does not see it again.
        viewCommands.afterApply(command);
    }

    /**
     * One-execution: issued while detached, it is delivered once on the next attach and then
     * dropped, so the screen switch is not repeated on each rotation.
     */
    @Override
    public void showTwoFactor() {
        ShowTwoFactorCommand command = new ShowTwoFactorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showTwoFactor();
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginForm() {
        ShowLoginFormCommand command = new ShowLoginFormCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showLoginForm();
        viewCommands.afterApply(command);
    }

    /**
     * Like the other screen switches here, nothing keeps a record of which screen was last shown
     * once the command has run, so a reattached view relies on its own saved state.
     */
    @Override
    public void showRegistration() {
        ShowRegistrationCommand command = new ShowRegistrationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showRegistration();
        viewCommands.afterApply(command);
    }

    @Override
    public void showSignUpForm() {
        ShowSignUpFormCommand command = new ShowSignUpFormCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showSignUpForm();
        viewCommands.afterApply(command);
    }

    @Override
    public void showVerification() {
        ShowVerificationCommand command = new ShowVerificationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showVerification();
        viewCommands.afterApply(command);
    }

    /**
     * Only the newest value survives: setSubmitEnabled(false) then setSubmitEnabled(true) while
     * detached replays just true on attach.
     */
    @Override
    public void setSubmitEnabled(boolean state) {
        SetSubmitEnabledCommand command = new SetSubmitEnabledCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.setSubmitEnabled(state);
        viewCommands.afterApply(command);
    }

    @Override
    public void showWelcome() {
        ShowWelcomeCommand command = new ShowWelcomeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showWelcome();
        viewCommands.afterApply(command);
    }

    /**
     * Shares the "processing" tag with hideAuthForm, so whichever of the two was called last is
     * the only one left to replay.
     */
    @Override
    public void showForgotPassword() {
        ShowForgotPasswordCommand command = new ShowForgotPasswordCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showForgotPassword();
        viewCommands.afterApply(command);
    }

    /**
     * Example: showForgotPassword then hideAuthForm with no view attached leaves only
     * HideAuthFormCommand in the queue, so an attaching view runs only hideAuthForm.
     */
    @Override
    public void hideAuthForm() {
        HideAuthFormCommand command = new HideAuthFormCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.hideAuthForm();
        viewCommands.afterApply(command);
    }

    /**
     * The Integer is stored in the command and passed on without checks, so a view receives null
     * if null was given.
     */
    @Override
    public void showAttemptsLeft(Integer integer) {
        ShowAttemptsLeftCommand command = new ShowAttemptsLeftCommand(integer);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showAttemptsLeft(integer);
        viewCommands.afterApply(command);
    }

    /**
     * The model and message travel together in one command, so the view always receives them as a
     * pair from the same call.
     */
    @Override
    public void showAuthModel(AuthenticationModel model, String errorMessage) {
        ShowAuthModelCommand command = new ShowAuthModelCommand(model, errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showAuthModel(model, errorMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void clearPassword() {
        ClearPasswordCommand command = new ClearPasswordCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.clearPassword();
        viewCommands.afterApply(command);
    }

    /**
     * Show and hide of the auth progress use separate one-execution commands with no shared tag,
     * so neither removes the other; both run in call order if queued while detached.
     */
    @Override
    public void showAuthProgress() {
        ShowAuthProgressCommand command = new ShowAuthProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showAuthProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideAuthProgress() {
        HideAuthProgressCommand command = new HideAuthProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.hideAuthProgress();
        viewCommands.afterApply(command);
    }

    /**
     * The latest connection info is kept and handed again to each newly attached view.
     */
    @Override
    public void showAuthInfo(ConnectionInfo connectionInfo) {
        ShowAuthInfoCommand command = new ShowAuthInfoCommand(connectionInfo);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showAuthInfo(connectionInfo);
        viewCommands.afterApply(command);
    }

    /**
     * The checkbox state is replayed, so the last value set survives a view being recreated.
     */
    @Override
    public void setRememberChecked(boolean isChecked) {
        SetRememberCheckedCommand command = new SetRememberCheckedCommand(isChecked);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.setRememberChecked(isChecked);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailAuth(EmailAuthentication emailAuthentication, String errorMessage) {
        ShowEmailAuthCommand command = new ShowEmailAuthCommand(emailAuthentication, errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showEmailAuth(emailAuthentication, errorMessage);
        viewCommands.afterApply(command);
    }

    /**
     * One-execution: an error shown while detached appears once when a view attaches, not again on
     * later attaches.
     */
    @Override
    public void showAuthError(String errorMessage) {
        ShowAuthErrorCommand command = new ShowAuthErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showAuthError(errorMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void showUsernameError(String errorMessage) {
        ShowUsernameErrorCommand command = new ShowUsernameErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showUsernameError(errorMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailError(String errorMessage) {
        ShowEmailErrorCommand command = new ShowEmailErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showEmailError(errorMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void showTokenError(String errorMessage) {
        ShowTokenErrorCommand command = new ShowTokenErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showTokenError(errorMessage);
        viewCommands.afterApply(command);
    }

    /**
     * Unlike the username, e-mail and token errors, this one uses AddToEndSingleStrategy, so it is
     * replayed on every attach until another showPasswordError call replaces it.
     */
    @Override
    public void showPasswordError(String errorMessage) {
        ShowPasswordErrorCommand command = new ShowPasswordErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (AuthenticationView view : views) view.showPasswordError(errorMessage);
        viewCommands.afterApply(command);
    }

    /**
     * Each command keeps its call's arguments in final fields, so a replay hands the view the
     * values from the original call, not current ones.
     */
    public class ShowEmailHintCommand extends ViewCommand<AuthenticationView> {
        public final String nickname;
        ShowEmailHintCommand(String nickname) {
            // The string is the command's tag; AddToEndSingleStrategy matches earlier commands by
            // class, so the tag does not affect which ones it removes.
            super("showEmailHint", AddToEndSingleStrategy.class);
            this.nickname = nickname;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showEmailHint(nickname);
        }
    }

    /**
     * Carries no arguments; the call alone is the command.
     */
    public class ShowTwoFactorCommand extends ViewCommand<AuthenticationView> {
        ShowTwoFactorCommand() {
            super("showTwoFactor", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showTwoFactor();
        }
    }

    public class ShowLoginFormCommand extends ViewCommand<AuthenticationView> {
        ShowLoginFormCommand() {
            super("showLoginForm", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showLoginForm();
        }
    }

    public class ShowRegistrationCommand extends ViewCommand<AuthenticationView> {
        ShowRegistrationCommand() {
            super("showRegistration", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showRegistration();
        }
    }

    public class ShowSignUpFormCommand extends ViewCommand<AuthenticationView> {
        ShowSignUpFormCommand() {
            super("showSignUpForm", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showSignUpForm();
        }
    }

    public class ShowVerificationCommand extends ViewCommand<AuthenticationView> {
        ShowVerificationCommand() {
            super("showVerification", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showVerification();
        }
    }

    /**
     * A later SetSubmitEnabledCommand replaces this one in the queue, so at most one submit state
     * waits for a view.
     */
    public class SetSubmitEnabledCommand extends ViewCommand<AuthenticationView> {
        public final boolean state;
        SetSubmitEnabledCommand(boolean state) {
            super("setSubmitEnabled", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.setSubmitEnabled(state);
        }
    }

    public class ShowWelcomeCommand extends ViewCommand<AuthenticationView> {
        ShowWelcomeCommand() {
            super("showWelcome", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showWelcome();
        }
    }

    /**
     * Its tag is "processing", not its method name, and AddToEndSingleTagStrategy removes any
     * queued command with that tag, including HideAuthFormCommand.
     */
    public class ShowForgotPasswordCommand extends ViewCommand<AuthenticationView> {
        ShowForgotPasswordCommand() {
            super("processing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showForgotPassword();
        }
    }

    /**
     * Tagged "processing" as well, so adding it removes a queued ShowForgotPasswordCommand, and
     * the reverse.
     */
    public class HideAuthFormCommand extends ViewCommand<AuthenticationView> {
        HideAuthFormCommand() {
            super("processing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.hideAuthForm();
        }
    }

    /**
     * Runs once, so an attempts count is not shown again to a view attached after it was
     * delivered.
     */
    public class ShowAttemptsLeftCommand extends ViewCommand<AuthenticationView> {
        public final Integer integer;
        ShowAttemptsLeftCommand(Integer integer) {
            super("showAttemptsLeft", OneExecutionStateStrategy.class);
            this.integer = integer;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showAttemptsLeft(integer);
        }
    }

    /**
     * Both fields are captured together so a replay cannot pair a model with a message from a
     * different call.
     */
    public class ShowAuthModelCommand extends ViewCommand<AuthenticationView> {
        public final AuthenticationModel model;
        public final String errorMessage;
        ShowAuthModelCommand(AuthenticationModel model, String errorMessage) {
            super("showAuthModel", OneExecutionStateStrategy.class);
            this.model = model;
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showAuthModel(model, errorMessage);
        }
    }

    public class ClearPasswordCommand extends ViewCommand<AuthenticationView> {
        ClearPasswordCommand() {
            super("clearPassword", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.clearPassword();
        }
    }

    /**
     * Not tagged with HideAuthProgressCommand, so a show and a later hide queued while detached
     * both run, in that order, on attach.
     */
    public class ShowAuthProgressCommand extends ViewCommand<AuthenticationView> {
        ShowAuthProgressCommand() {
            super("showAuthProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showAuthProgress();
        }
    }

    public class HideAuthProgressCommand extends ViewCommand<AuthenticationView> {
        HideAuthProgressCommand() {
            super("hideAuthProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.hideAuthProgress();
        }
    }

    /**
     * Replaced only by a newer ShowAuthInfoCommand, so the connection info stays queued for every
     * future attach.
     */
    public class ShowAuthInfoCommand extends ViewCommand<AuthenticationView> {
        public final ConnectionInfo connectionInfo;
        ShowAuthInfoCommand(ConnectionInfo connectionInfo) {
            super("showAuthInfo", AddToEndSingleStrategy.class);
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showAuthInfo(connectionInfo);
        }
    }

    /**
     * Keeps the last isChecked value for replay; a newer call removes the older command.
     */
    public class SetRememberCheckedCommand extends ViewCommand<AuthenticationView> {
        public final boolean isChecked;
        SetRememberCheckedCommand(boolean isChecked) {
            super("setRememberChecked", AddToEndSingleStrategy.class);
            this.isChecked = isChecked;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.setRememberChecked(isChecked);
        }
    }

    /**
     * Runs once: the e-mail auth data and its message reach one view and are then removed from the
     * queue.
     */
    public class ShowEmailAuthCommand extends ViewCommand<AuthenticationView> {
        public final EmailAuthentication emailAuthentication;
        public final String errorMessage;
        ShowEmailAuthCommand(EmailAuthentication emailAuthentication, String errorMessage) {
            super("showEmailAuth", OneExecutionStateStrategy.class);
            this.emailAuthentication = emailAuthentication;
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showEmailAuth(emailAuthentication, errorMessage);
        }
    }

    /**
     * An error delivered once; a view attached later starts without it.
     */
    public class ShowAuthErrorCommand extends ViewCommand<AuthenticationView> {
        public final String errorMessage;
        ShowAuthErrorCommand(String errorMessage) {
            super("showAuthError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showAuthError(errorMessage);
        }
    }

    /**
     * One-execution like the e-mail and token errors, so after delivery a recreated view no longer
     * shows it.
     */
    public class ShowUsernameErrorCommand extends ViewCommand<AuthenticationView> {
        public final String errorMessage;
        ShowUsernameErrorCommand(String errorMessage) {
            super("showUsernameError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showUsernameError(errorMessage);
        }
    }

    public class ShowEmailErrorCommand extends ViewCommand<AuthenticationView> {
        public final String errorMessage;
        ShowEmailErrorCommand(String errorMessage) {
            super("showEmailError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showEmailError(errorMessage);
        }
    }

    public class ShowTokenErrorCommand extends ViewCommand<AuthenticationView> {
        public final String errorMessage;
        ShowTokenErrorCommand(String errorMessage) {
            super("showTokenError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showTokenError(errorMessage);
        }
    }

    /**
     * AddToEndSingleStrategy keeps this error queued after it runs, so each newly attached view
     * receives the latest password message again.
     */
    public class ShowPasswordErrorCommand extends ViewCommand<AuthenticationView> {
        public final String errorMessage;
        ShowPasswordErrorCommand(String errorMessage) {
            super("showPasswordError", AddToEndSingleStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.showPasswordError(errorMessage);
        }
    }
}
