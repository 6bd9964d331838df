/*
 * Records each ChangePasswordView call as a Moxy command so the change-password screen gets it
 * even while no view is attached. Every method builds its command and passes it to
 * viewCommands.beforeApply so the strategy queues it. It then forwards the call to each attached
 * view and calls afterApply last. Every command except InitViewCommand uses the one-execution
 * strategy and is dropped after one delivery. InitViewCommand keeps its latest copy for replay.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ChangePasswordViewState
        extends MvpViewState<ChangePasswordView>
        implements ChangePasswordView {

    /**
     * The message is stored in the command before queueing, so a screen that is detached now still
     * shows this snack bar once it attaches.
     */
    @Override
    public void showErrorSnackBar(String message) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(message);
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, which leaves the one-execution command in the queue;
        // the next view to attach runs it, and only then is it removed.
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showErrorSnackBar(message);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Takes no argument, so the command only marks that the empty-token error must be shown once.
     */
    @Override
    public void showEmptyTokenError() {
        ShowEmptyTokenErrorCommand command = new ShowEmptyTokenErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showEmptyTokenError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Like every error here, it is removed after one delivery, so a view that reattaches later
     * does not see it again.
     */
    @Override
    public void showChangePasswordError() {
        ShowChangePasswordErrorCommand command = new ShowChangePasswordErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showChangePasswordError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Bad-request variant of the failure report, queued and forwarded in the same order as the
     * others.
     */
    @Override
    public void showBadRequestError() {
        ShowBadRequestErrorCommand command = new ShowBadRequestErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showBadRequestError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * A blocked-access report also leaves the queue once applied, so it is shown a single time.
     */
    @Override
    public void showChangePasswordBlocked() {
        ShowChangePasswordBlockedCommand command = new ShowChangePasswordBlockedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showChangePasswordBlocked();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Catch-all error, delivered once to every view attached at that moment.
     */
    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showUnexpectedError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Network failures use the same one-shot delivery; two calls made while detached queue two
     * commands that both run on attach.
     */
    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showNetworkError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The time value is saved in the command, so a view attaching later gets the same number: a 30
     * passed here is applied as showThrottlingError(30).
     */
    @Override
    public void showThrottlingError(int time) {
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(time);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showThrottlingError(time);
        }
        viewCommands.afterApply(command);
    }

    /**
     * A keyboard request made while detached waits in the queue instead of being lost, and runs
     * once.
     */
    @Override
    public void showKeyboard() {
        ShowKeyboardCommand command = new ShowKeyboardCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showKeyboard();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each call queues its own command, so with no view attached, true then false are both applied
     * in that order on attach and the button ends disabled.
     */
    @Override
    public void updateConfirmButtonState(boolean b) {
        UpdateConfirmButtonStateCommand command = new UpdateConfirmButtonStateCommand(b);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.updateConfirmButtonState(b);
        }
        viewCommands.afterApply(command);
    }


    /**
     * Show and hide are separate one-shot commands, so their queue order decides the dialog state
     * for a late view: show then hide leaves it hidden.
     */
    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.showProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Queued even when no show preceded it; the command is forwarded as is.
     */
    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.hideProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The error text is passed on as given, with no check for null or empty, to each view.
     */
    @Override
    public void updateInputFieldError(String s) {
        UpdateInputFieldErrorCommand command = new UpdateInputFieldErrorCommand(s);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.updateInputFieldError(s);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Declared through BaseView; it is the only call in this class kept for replay, as its command
     * uses AddToEndSingleStrategy.
     */
    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Comes through BaseView like navigateUp; both are one-shot, so success finishes the screen
     * once.
     */
    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand command = new FinishWithSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.finishWithSuccess();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ChangePasswordView view : views) {
            view.navigateUp();
        }
        viewCommands.afterApply(command);
    }


    /**
     * Constructors are package-private, so these commands are built inside the package, here by
     * the methods above.
     */
    public class ShowProgressDialogCommand
            extends ViewCommand<ChangePasswordView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        /**
         * apply is what the strategy's replay calls on a view that attaches after the method ran.
         */
        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand
            extends ViewCommand<ChangePasswordView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class ShowErrorSnackBarCommand
            extends ViewCommand<ChangePasswordView> {
        /**
         * Public final field so the replayed command shows the exact text it was created with.
         */
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    public class ShowEmptyTokenErrorCommand
            extends ViewCommand<ChangePasswordView> {
        ShowEmptyTokenErrorCommand() {
            super("showEmptyTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showEmptyTokenError();
        }
    }

    public class ShowChangePasswordErrorCommand
            extends ViewCommand<ChangePasswordView> {
        ShowChangePasswordErrorCommand() {
            super("showChangePasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showChangePasswordError();
        }
    }

    public class ShowBadRequestErrorCommand
            extends ViewCommand<ChangePasswordView> {
        ShowBadRequestErrorCommand() {
            super("showBadRequestError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showBadRequestError();
        }
    }

    public class ShowChangePasswordBlockedCommand
            extends ViewCommand<ChangePasswordView> {
        ShowChangePasswordBlockedCommand() {
            super("showChangePasswordBlocked", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showChangePasswordBlocked();
        }
    }

    public class ShowUnexpectedErrorCommand
            extends ViewCommand<ChangePasswordView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    public class ShowNetworkErrorCommand
            extends ViewCommand<ChangePasswordView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showNetworkError();
        }
    }

    public class ShowThrottlingErrorCommand
            extends ViewCommand<ChangePasswordView> {
        /**
         * code carries the value given as time to showThrottlingError and hands it back unchanged
         * in apply.
         */
        public final int code;

        ShowThrottlingErrorCommand(int code) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.code = code;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showThrottlingError(code);
        }
    }

    public class ShowKeyboardCommand
            extends ViewCommand<ChangePasswordView> {
        ShowKeyboardCommand() {
            super("showKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showKeyboard();
        }
    }

    public class UpdateInputFieldErrorCommand
            extends ViewCommand<ChangePasswordView> {
        /**
         * Kept as given, so the queued command applies the same text, null included.
         */
        public final String errorText;

        UpdateInputFieldErrorCommand(String errorText) {
            super("updateInputFieldError", OneExecutionStateStrategy.class);
            this.errorText = errorText;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.updateInputFieldError(errorText);
        }
    }

    public class UpdateConfirmButtonStateCommand
            extends ViewCommand<ChangePasswordView> {
        /**
         * Captured per command, so each queued state change replays its own flag.
         */
        public final boolean enabled;

        UpdateConfirmButtonStateCommand(boolean enabled) {
            super("updateConfirmButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.updateConfirmButtonState(enabled);
        }
    }

    /**
     * AddToEndSingleStrategy removes any earlier InitViewCommand before adding this one, so
     * repeated inits leave one queued entry.
     */
    public class InitViewCommand
            extends ViewCommand<ChangePasswordView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * One-shot: afterApply removes it after the first delivery, so a view attaching later is not
     * finished again.
     */
    public class FinishWithSuccessCommand
            extends ViewCommand<ChangePasswordView> {
        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    /**
     * Same one-shot delivery for navigating up; with no view attached it waits for the next one.
     */
    public class NavigateUpCommand
            extends ViewCommand<ChangePasswordView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.navigateUp();
        }
    }
}
