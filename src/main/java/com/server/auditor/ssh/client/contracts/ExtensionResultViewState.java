/*
 * Queues and forwards the extension-result view calls so a presenter can make them whether or not
 * a view is attached. Each method wraps its call in a command, passes it to the command queue's
 * strategy in beforeApply, forwards the call to every attached view, then calls afterApply. With
 * no view attached the method returns after beforeApply and leaves the command queued, so Moxy
 * replays it when a view attaches. initView uses AddToEndSingleStrategy and stays queued for later
 * views; the other six use OneExecutionStateStrategy and leave the queue once they have been
 * delivered.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ExtensionResultViewState extends MvpViewState<com.server.auditor.ssh.client.contracts.ExtensionResultView> implements com.server.auditor.ssh.client.contracts.ExtensionResultView {

    @Override
    public void showExtensionNotAllowedMessage() {
        // The command is built before the view check so it can be queued even when no view is
        // attached.
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.ShowExtensionNotAllowedMessageCommand showExtensionNotAllowedMessageCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.ShowExtensionNotAllowedMessageCommand();
        // Under OneExecutionStateStrategy this appends the command to the queue, where it stays
        // until afterApply removes it.
        this.viewCommands.beforeApply(showExtensionNotAllowedMessageCommand);

        // Returning here skips afterApply, so the message stays queued and reaches the next view
        // that attaches, once, through the queue rather than this loop.
        if (hasNotView()) return;

        // Every attached view is called, not only the first; delivery happens while the command is
        // still in the queue.
        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.showExtensionNotAllowedMessage();
        }

        // Removes the one-shot command after delivery, so a view that attaches later does not show
        // the message again.
        this.viewCommands.afterApply(showExtensionNotAllowedMessageCommand);
    }

    @Override
    public void initView() {
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.InitViewCommand initViewCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.InitViewCommand();
        // AddToEndSingleStrategy removes an already queued InitViewCommand and appends this one,
        // so the queue holds at most one and a re-attached view is set up once, not once per call.
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.initView();
        }

        // For this strategy afterApply leaves the command in the queue, which is what lets
        // initView be replayed to each view that attaches later.
        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void closeFlow() {
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.CloseFlowCommand closeFlowCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.CloseFlowCommand();
        // One-shot: closeFlow is queued until delivered, so a flow closed while detached still
        // closes when a view attaches.
        this.viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.closeFlow();
        }

        this.viewCommands.afterApply(closeFlowCommand);
    }

    @Override
    public void completeProgressView() {
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.CompleteProgressViewCommand completeProgressViewCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.CompleteProgressViewCommand();
        // Same one-shot pattern: progress completion is delivered once, either now or to the next
        // attached view.
        this.viewCommands.beforeApply(completeProgressViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.completeProgressView();
        }

        this.viewCommands.afterApply(completeProgressViewCommand);
    }

    @Override
    public void navigateToExtensionRejectedScreen() {
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToExtensionRejectedScreenCommand navigateToExtensionRejectedScreenCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToExtensionRejectedScreenCommand();
        // A rejection requested while no view is attached is kept and delivered once on attach.
        this.viewCommands.beforeApply(navigateToExtensionRejectedScreenCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.navigateToExtensionRejectedScreen();
        }

        this.viewCommands.afterApply(navigateToExtensionRejectedScreenCommand);
    }

    @Override
    public void navigateToSuccessScreen(Calendar calendar) {
        // The Calendar reference is stored in the command, not copied, so a replay after attach
        // delivers the same object, including any changes made to it after this call.
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToSuccessScreenCommand navigateToSuccessScreenCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToSuccessScreenCommand(calendar);
        this.viewCommands.beforeApply(navigateToSuccessScreenCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            // Attached views receive the same Calendar that the queued command holds.
            view.navigateToSuccessScreen(calendar);
        }

        this.viewCommands.afterApply(navigateToSuccessScreenCommand);
    }

    @Override
    public void navigateToErrorScreen() {
        com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToErrorScreenCommand navigateToErrorScreenCommand = new com.server.auditor.ssh.client.contracts.ExtensionResultViewState.NavigateToErrorScreenCommand();
        // One-shot like the other navigation commands, so the error screen opens once.
        this.viewCommands.beforeApply(navigateToErrorScreenCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.ExtensionResultView view : this.views) {
            view.navigateToErrorScreen();
        }

        this.viewCommands.afterApply(navigateToErrorScreenCommand);
    }

    /**
     * Replays initView on a view; the tag is the method name and the strategy class decides how
     * the queue treats repeated calls.
     */
    public class InitViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * Carries the Calendar argument so a navigation queued while no view was attached can be
     * replayed with the value it was called with.
     */
    public class NavigateToSuccessScreenCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {
        /**
         * Public and final, so it is set once by the constructor and readable from outside the
         * command.
         */
        public final Calendar calendar;

        NavigateToSuccessScreenCommand(Calendar calendar) {
            // OneExecutionStateStrategy: after a replay delivers this to a view the command is
            // removed, so a second attach does not navigate again.
            super("navigateToSuccessScreen", OneExecutionStateStrategy.class);
            this.calendar = calendar;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.navigateToSuccessScreen(calendar);
        }
    }

    /**
     * One-shot command for the error screen, applied to a single view at a time when the queue
     * replays it.
     */
    public class NavigateToErrorScreenCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        NavigateToErrorScreenCommand() {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.navigateToErrorScreen();
        }
    }

    /**
     * One-shot command for finishing the progress view.
     */
    public class CompleteProgressViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        CompleteProgressViewCommand() {
            super("completeProgressView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.completeProgressView();
        }
    }

    /**
     * One-shot command for the rejected screen.
     */
    public class NavigateToExtensionRejectedScreenCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        NavigateToExtensionRejectedScreenCommand() {
            super("navigateToExtensionRejectedScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.navigateToExtensionRejectedScreen();
        }
    }

    /**
     * One-shot command for closing the flow.
     */
    public class CloseFlowCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.closeFlow();
        }
    }

    /**
     * One-shot command for the not-allowed message; because it carries no arguments, a replay
     * calls the same method with nothing else to restore.
     */
    public class ShowExtensionNotAllowedMessageCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.ExtensionResultView> {

        ShowExtensionNotAllowedMessageCommand() {
            super("showExtensionNotAllowedMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.ExtensionResultView mvpView) {
            mvpView.showExtensionNotAllowedMessage();
        }
    }
}
