/*
 * Records each InputDialogView call as a Moxy ViewCommand so a presenter can issue it whether or
 * not a view is attached. Each interface method builds its command and lets viewCommands file it
 * by the command's strategy. It then forwards the call directly to every attached view and lets
 * viewCommands run the strategy's after-delivery step. With no view attached it returns before
 * that step, so the command waits in the queue until Moxy replays it through apply() when a view
 * attaches. initView stays queued for every later attach, and the other six calls are delivered
 * once and then dropped.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class InputDialogViewState extends MvpViewState<InputDialogView> implements InputDialogView {

    /**
     * AddToEndSingleStrategy keeps at most one InitViewCommand in the queue, matched by class. A
     * newer one replaces the older one, and it stays queued after delivery, so each newly attached
     * view runs initView again.
     */
    public class InitViewCommand extends ViewCommand<InputDialogView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        // Runs before any delivery so the strategy decides what the queue keeps, even when no view
        // is attached.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so the queued command waits for the next attach instead
        // of being treated as delivered.
        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.initView();
        }

        // Under AddToEndSingleStrategy this leaves the command queued; under
        // OneExecutionStateStrategy it removes it.
        viewCommands.afterApply(command);
    }

    /**
     * One-shot strategy: it stays queued only until one delivery. For example, showProgressDialog
     * and then hideProgressDialog with no view leaves both queued, and they reach the view in that
     * order on attach.
     */
    public class ShowProgressDialogCommand extends ViewCommand<InputDialogView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same one-shot handling as the show command, so both stay paired in call order while no view
     * is attached.
     */
    public class HideProgressDialogCommand extends ViewCommand<InputDialogView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a view that attaches after the navigation has already been delivered is not
     * sent up a second time.
     */
    public class NavigateUpCommand extends ViewCommand<InputDialogView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the keyboard request is not repeated on later re-attaches.
     */
    public class ShowKeyboardCommand extends ViewCommand<InputDialogView> {

        ShowKeyboardCommand() {
            super("showKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.showKeyboard();
        }
    }

    @Override
    public void showKeyboard() {
        ShowKeyboardCommand command = new ShowKeyboardCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.showKeyboard();
        }

        viewCommands.afterApply(command);
    }

    public class UpdateInputFieldErrorCommand extends ViewCommand<InputDialogView> {

        /**
         * Captured at construction, so a replayed command passes the message given at call time. A
         * null argument is forwarded unchanged.
         */
        public final String errorMessage;

        UpdateInputFieldErrorCommand(String errorMessage) {
            super("updateInputFieldError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.updateInputFieldError(errorMessage);
        }
    }

    @Override
    public void updateInputFieldError(String errorMessage) {
        UpdateInputFieldErrorCommand command = new UpdateInputFieldErrorCommand(errorMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.updateInputFieldError(errorMessage);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot like the rest: with no view, updateConfirmButtonState(false) then (true) queues
     * both commands, and they are applied in that order on attach.
     */
    public class UpdateConfirmButtonStateCommand extends ViewCommand<InputDialogView> {

        public final boolean enabled;

        UpdateConfirmButtonStateCommand(boolean enabled) {
            super("updateConfirmButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.updateConfirmButtonState(enabled);
        }
    }

    @Override
    public void updateConfirmButtonState(boolean enabled) {
        UpdateConfirmButtonStateCommand command = new UpdateConfirmButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.updateConfirmButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the success result reaches a view once and is not replayed to one that attaches
     * afterwards.
     */
    public class FinishWithSuccessCommand extends ViewCommand<InputDialogView> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InputDialogView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand command = new FinishWithSuccessCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (InputDialogView view : views) {
            view.finishWithSuccess();
        }

        viewCommands.afterApply(command);
    }
}
