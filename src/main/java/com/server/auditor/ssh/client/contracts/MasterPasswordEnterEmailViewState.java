/*
 * Records and forwards the calls made to MasterPasswordEnterEmailView, so the e-mail screen can be
 * rebuilt for a view that detaches and attaches again. Each method queues a command through
 * viewCommands.beforeApply, calls every attached view, then lets viewCommands.afterApply run the
 * strategy's clean-up. A newly attached view receives the queued commands in queue order.
 * setEmail, setLoginEnabled and showHelpDialog keep only their last call, showProgress and
 * hideProgress replace each other through one shared tag, and every other command is one-shot: it
 * runs once, on the views attached now or on the next one, and is then dropped.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for MasterPasswordEnterEmailView. The e-mail, the button and the error label
 * keep their last call; progress shares one tag; the rest runs once.
 */
public class MasterPasswordEnterEmailViewState extends MvpViewState<MasterPasswordEnterEmailView> implements MasterPasswordEnterEmailView {

    @Override
    public void onViewReady() {
        // If onViewReady is called while no view is attached, it runs once on the next attach and
        // is then removed, so a further attach does not run it again.
        OnViewReadyCommand command = new OnViewReadyCommand();
        // Queuing comes first, so the early return below cannot lose the call.
        viewCommands.beforeApply(command);
        // Without a view, afterApply is skipped, and a one-shot command stays queued until a view
        // attaches.
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.onViewReady();
        // For a one-shot command this removes it from the queue after every attached view has run
        // it.
        viewCommands.afterApply(command);
    }

    @Override
    public void setEmail(String email) {
        // Only the last e-mail stays queued. Example: setEmail with one address, then with a
        // second, leaves a single command, and a reattached view shows the second address.
        SetEmailCommand command = new SetEmailCommand(email);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.setEmail(email);
        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyboard() {
        // showKeyboard and hideKeyboard are separate one-shot commands. While detached, both can
        // queue and then run in call order on attach, so the last call decides whether the
        // keyboard ends up shown.
        ShowKeyboardCommand command = new ShowKeyboardCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showKeyboard();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideKeyboard() {
        HideKeyboardCommand command = new HideKeyboardCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.hideKeyboard();
        viewCommands.afterApply(command);
    }

    @Override
    public void setLoginEnabled(boolean value) {
        // Kept as the last value. Example: false then true leaves one command holding true, so the
        // next view gets the button enabled.
        SetLoginEnabledCommand command = new SetLoginEnabledCommand(value);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.setLoginEnabled(value);
        viewCommands.afterApply(command);
    }

    @Override
    public void showHelpDialog(ConnectionInfo connectionInfo) {
        // Unlike most calls here, this one is kept: each view that attaches runs showHelpDialog
        // again with the same connectionInfo until a newer showHelpDialog call replaces it.
        ShowHelpDialogCommand command = new ShowHelpDialogCommand(connectionInfo);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showHelpDialog(connectionInfo);
        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorText(ConnectionInfo connectionInfo) {
        // showErrorText is one-shot, so a view that attaches after it has run gets no call with
        // this connectionInfo.
        ShowErrorTextCommand command = new ShowErrorTextCommand(connectionInfo);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showErrorText(connectionInfo);
        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Progress commands share the tag "progress", so each show or hide removes the earlier
        // one. Example: showProgress then hideProgress leaves only the hide queued, and a
        // reattached view is not left showing progress.
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // hideProgress removes a queued showProgress in the same way, so at most one progress
        // command is ever queued.
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.hideProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToEnterPassword(AuthenticationModel authenticationModel) {
        // The navigation runs once. If it is queued while detached, it runs on the next attach
        // with the same AuthenticationModel and is then dropped, so returning to the screen does
        // not navigate again.
        NavigateToEnterPasswordCommand command = new NavigateToEnterPasswordCommand(authenticationModel);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.navigateToEnterPassword(authenticationModel);
        viewCommands.afterApply(command);
    }

    @Override
    public void openSsoUrl(String url) {
        // The url is stored as given and handed to the view once; a later attach does not open it
        // again.
        OpenSsoUrlCommand command = new OpenSsoUrlCommand(url);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.openSsoUrl(url);
        viewCommands.afterApply(command);
    }

    @Override
    public void showRecaptcha() {
        ShowRecaptchaCommand command = new ShowRecaptchaCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showRecaptcha();
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToLogoutFlow() {
        // One-shot and argument-free; two calls while detached queue two commands, and the
        // attaching view runs both.
        NavigateToLogoutFlowCommand command = new NavigateToLogoutFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.navigateToLogoutFlow();
        viewCommands.afterApply(command);
    }

    @Override
    public void onFinishFlow() {
        OnFinishFlowCommand command = new OnFinishFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.onFinishFlow();
        viewCommands.afterApply(command);
    }

    @Override
    public void showThrottledError(int time) {
        // time is copied into the command when the call is made; a replay passes that same number
        // and does not recompute it. It is stored with no check, so zero or negative values reach
        // the view unchanged.
        ShowThrottledErrorCommand command = new ShowThrottledErrorCommand(time);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showThrottledError(time);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEnterpriseUserNotExist() {
        ShowEnterpriseUserNotExistCommand command = new ShowEnterpriseUserNotExistCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showEnterpriseUserNotExist();
        viewCommands.afterApply(command);
    }

    @Override
    public void showEnterpriseUserNotMigrated() {
        ShowEnterpriseUserNotMigratedCommand command = new ShowEnterpriseUserNotMigratedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showEnterpriseUserNotMigrated();
        viewCommands.afterApply(command);
    }

    @Override
    public void showInternetAvailable() {
        ShowInternetAvailableCommand command = new ShowInternetAvailableCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showInternetAvailable();
        viewCommands.afterApply(command);
    }

    @Override
    public void showGenericError() {
        // The error calls from here on are one-shot with no arguments, so repeating one while
        // detached queues one command per call, and each runs on attach.
        ShowGenericErrorCommand command = new ShowGenericErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showGenericError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showUnexpectedError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String errorMessage) {
        // The text is passed and stored as given, null included, and shown once.
        ShowMessageCommand command = new ShowMessageCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MasterPasswordEnterEmailView view : views) view.showMessage(errorMessage);
        viewCommands.afterApply(command);
    }

    public class OnViewReadyCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        OnViewReadyCommand() {
            // OneExecutionStateStrategy removes this command after it has been applied.
            super("onViewReady", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.onViewReady();
        }
    }

    public class SetEmailCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        public final String email;
        SetEmailCommand(String email) {
            // AddToEndSingleStrategy: an earlier SetEmailCommand is removed before this one is
            // added at the end.
            super("setEmail", AddToEndSingleStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.setEmail(email);
        }
    }

    public class ShowKeyboardCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowKeyboardCommand() {
            super("showKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showKeyboard();
        }
    }

    public class HideKeyboardCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        HideKeyboardCommand() {
            super("hideKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.hideKeyboard();
        }
    }

    public class SetLoginEnabledCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        public final boolean value;
        SetLoginEnabledCommand(boolean value) {
            // Same rule as SetEmailCommand: at most one of these is queued, holding the last
            // value.
            super("setLoginEnabled", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.setLoginEnabled(value);
        }
    }

    public class ShowHelpDialogCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        /**
         * Kept for every replay while the command stays queued.
         */
        public final ConnectionInfo connectionInfo;
        ShowHelpDialogCommand(ConnectionInfo connectionInfo) {
            super("showHelpDialog", AddToEndSingleStrategy.class);
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showHelpDialog(connectionInfo);
        }
    }

    public class ShowErrorTextCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        public final ConnectionInfo connectionInfo;
        ShowErrorTextCommand(ConnectionInfo connectionInfo) {
            // One-shot, unlike ShowHelpDialogCommand, which takes the same kind of argument but
            // stays queued.
            super("showErrorText", OneExecutionStateStrategy.class);
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showErrorText(connectionInfo);
        }
    }

    public class ShowProgressCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowProgressCommand() {
            // The tag "progress" is shared with HideProgressCommand. AddToEndSingleTagStrategy
            // matches on this tag rather than on the class, so the two replace each other.
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        HideProgressCommand() {
            // Same tag as ShowProgressCommand; if the two strings differed, both commands could
            // stay queued and both would be replayed.
            super("progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class NavigateToEnterPasswordCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        /**
         * Holds the model passed to the call; replay hands that same reference to the view.
         */
        public final AuthenticationModel authenticationModel;
        NavigateToEnterPasswordCommand(AuthenticationModel authenticationModel) {
            super("navigateToEnterPassword", OneExecutionStateStrategy.class);
            this.authenticationModel = authenticationModel;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.navigateToEnterPassword(authenticationModel);
        }
    }

    public class OpenSsoUrlCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        public final String url;
        OpenSsoUrlCommand(String url) {
            super("openSsoUrl", OneExecutionStateStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.openSsoUrl(url);
        }
    }

    public class ShowRecaptchaCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowRecaptchaCommand() {
            super("showRecaptcha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showRecaptcha();
        }
    }

    public class NavigateToLogoutFlowCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        NavigateToLogoutFlowCommand() {
            super("navigateToLogoutFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.navigateToLogoutFlow();
        }
    }

    public class OnFinishFlowCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        OnFinishFlowCommand() {
            super("onFinishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.onFinishFlow();
        }
    }

    public class ShowThrottledErrorCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        /**
         * Stored as passed, with no range check.
         */
        public final int time;
        ShowThrottledErrorCommand(int time) {
            super("showThrottledError", OneExecutionStateStrategy.class);
            this.time = time;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showThrottledError(time);
        }
    }

    public class ShowEnterpriseUserNotExistCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowEnterpriseUserNotExistCommand() {
            super("showEnterpriseUserNotExist", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showEnterpriseUserNotExist();
        }
    }

    public class ShowEnterpriseUserNotMigratedCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowEnterpriseUserNotMigratedCommand() {
            super("showEnterpriseUserNotMigrated", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showEnterpriseUserNotMigrated();
        }
    }

    public class ShowInternetAvailableCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowInternetAvailableCommand() {
            super("showInternetAvailable", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showInternetAvailable();
        }
    }

    public class ShowGenericErrorCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowGenericErrorCommand() {
            super("showGenericError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showGenericError();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    public class ShowMessageCommand extends ViewCommand<MasterPasswordEnterEmailView> {
        /**
         * Kept only until the command has been applied once.
         */
        public final String errorMessage;
        ShowMessageCommand(String errorMessage) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(MasterPasswordEnterEmailView mvpView) {
            mvpView.showMessage(errorMessage);
        }
    }
}
