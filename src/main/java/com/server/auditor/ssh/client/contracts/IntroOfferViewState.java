/*
 * Forwards each intro-offer view call to the attached views and queues it as a Moxy command for
 * views that attach later. The retry count, the close and the granted offer keep only their latest
 * call and are replayed on every attach. The page change and hiding the loader are one-time and
 * leave the queue once they reach a view.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for IntroOfferView: what the congratulations screen shows is kept for a view that attaches again; closing runs once.
 */
public class IntroOfferViewState extends MvpViewState<IntroOfferView> implements IntroOfferView {

    @Override
    public void showRetryCount(Integer count) {
        ShowRetryCountCommand command = new ShowRetryCountCommand(count);
        viewCommands.beforeApply(command);
        // Returning before afterApply leaves the command queued, so even a one-time command sent
        // while detached reaches the next view.
        if (hasNotView()) return;
        for (IntroOfferView view : views) view.showRetryCount(count);
        viewCommands.afterApply(command);
    }

    /**
     * Kept with AddToEndSingleStrategy, so a view that attaches after close was called still
     * receives close.
     */
    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IntroOfferView view : views) view.close();
        viewCommands.afterApply(command);
    }

    /**
     * One-time. For example, showPage(2) with a view attached reaches it once and is then dropped,
     * so a later attach does not move the page.
     */
    @Override
    public void showPage(int currentItem) {
        ShowPageCommand command = new ShowPageCommand(currentItem);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IntroOfferView view : views) view.showPage(currentItem);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so every attach calls showIntroOffer again with the latest IntroductoryOfferGranted.
     */
    @Override
    public void showIntroOffer(IntroductoryOfferGranted introductoryOffer) {
        ShowIntroOfferCommand command = new ShowIntroOfferCommand(introductoryOffer);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IntroOfferView view : views) view.showIntroOffer(introductoryOffer);
        viewCommands.afterApply(command);
    }

    /**
     * One-time: the loader is hidden once per call, not again on reattach.
     */
    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IntroOfferView view : views) view.hideLoading();
        viewCommands.afterApply(command);
    }

    public class ShowRetryCountCommand extends ViewCommand<IntroOfferView> {
        public final Integer count;

        ShowRetryCountCommand(Integer count) {
            super("showRetryCount", AddToEndSingleStrategy.class);
            this.count = count;
        }

        @Override
        public void apply(IntroOfferView mvpView) {
            mvpView.showRetryCount(count);
        }
    }

    public class CloseCommand extends ViewCommand<IntroOfferView> {

        CloseCommand() {
            // AddToEndSingleStrategy keeps this command queued after it is applied.
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IntroOfferView mvpView) {
            mvpView.close();
        }
    }

    public class ShowPageCommand extends ViewCommand<IntroOfferView> {
        public final int currentItem;

        ShowPageCommand(int currentItem) {
            // afterApply removes this command once it has been applied.
            super("showPage", OneExecutionStateStrategy.class);
            this.currentItem = currentItem;
        }

        @Override
        public void apply(IntroOfferView mvpView) {
            mvpView.showPage(currentItem);
        }
    }

    public class ShowIntroOfferCommand extends ViewCommand<IntroOfferView> {
        public final IntroductoryOfferGranted introductoryOffer;

        ShowIntroOfferCommand(IntroductoryOfferGranted introductoryOffer) {
            super("showIntroOffer", AddToEndSingleStrategy.class);
            this.introductoryOffer = introductoryOffer;
        }

        @Override
        public void apply(IntroOfferView mvpView) {
            mvpView.showIntroOffer(introductoryOffer);
        }
    }

    public class HideLoadingCommand extends ViewCommand<IntroOfferView> {

        HideLoadingCommand() {
            // One-time, so this command does not remain for a later attach.
            super("hideLoading", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroOfferView mvpView) {
            mvpView.hideLoading();
        }
    }

}
