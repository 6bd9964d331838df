/*
 * Buffers BillingSiteView calls through Moxy so that views attaching later still get them. Each
 * method wraps its arguments in a command and lets the command's strategy queue it via
 * beforeApply. It then forwards the call to every attached view and lets the strategy settle the
 * queue in afterApply. Init is kept for replay, while opening the page and closing are delivered
 * once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class BillingSiteViewState extends MvpViewState<BillingSiteView> implements BillingSiteView {

    @Override
    public void openBillingSitePage(String url) {
        OpenBillingSitePageCommand command = new OpenBillingSitePageCommand(url);
        viewCommands.beforeApply(command);

        // With no view attached, afterApply is skipped, so the command stays queued and runs when
        // a view attaches.
        if (hasNotView()) {
            return;
        }

        for (BillingSiteView view : views) {
            view.openBillingSitePage(url);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BillingSiteView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeFlow() {
        CloseFlowCommand command = new CloseFlowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BillingSiteView view : views) {
            view.closeFlow();
        }

        viewCommands.afterApply(command);
    }


    /**
     * Carries the url so a queued open request can be applied later; the one-execution strategy
     * drops it after it runs once.
     */
    public class OpenBillingSitePageCommand
            extends ViewCommand<BillingSiteView> {
        public final String url;

        OpenBillingSitePageCommand(String url) {
            super("openBillingSitePage", OneExecutionStateStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(BillingSiteView mvpView) {
            mvpView.openBillingSitePage(url);
        }
    }


    public class CloseFlowCommand
            extends ViewCommand<BillingSiteView> {
        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BillingSiteView mvpView) {
            mvpView.closeFlow();
        }
    }


    /**
     * Uses AddToEndSingleStrategy so only the latest init stays queued and is replayed on every
     * reattach.
     */
    public class InitViewCommand
            extends ViewCommand<BillingSiteView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BillingSiteView mvpView) {
            mvpView.initView();
        }
    }
}
