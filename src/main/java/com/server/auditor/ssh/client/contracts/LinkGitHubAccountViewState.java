/*
 * Moxy view state that sits between a presenter and its LinkGitHubAccountView instances and turns
 * each interface call into a ViewCommand. Every method runs the same steps: build the command, let
 * viewCommands.beforeApply record it under its strategy, stop if no view is attached, and
 * otherwise call every attached view and then run viewCommands.afterApply. A view that attaches
 * later replays the commands left in the queue. AddToEndSingleStrategy commands therefore restore
 * init and button state after the view is recreated. OneExecutionStateStrategy commands
 * (navigation, messages, closing) stay queued only until some view has run them once.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.ProgressButton;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class LinkGitHubAccountViewState extends MvpViewState<LinkGitHubAccountView> implements LinkGitHubAccountView {

    /**
     * The command is queued before any view is touched, so a view attached later still gets the
     * latest enabled flag. Calling this with false while detached leaves that value waiting for
     * replay.
     */
    @Override
    public void setSkipButtonEnabled(boolean enabled) {
        LinkGitHubUpdateSkipButtonEnabledCommand command = new LinkGitHubUpdateSkipButtonEnabledCommand(enabled);
        // beforeApply has to run first, because the early return below skips only the view calls
        // and afterApply, not the recording.
        viewCommands.beforeApply(command);
        // hasNotView is true when no view is attached. For one-shot commands, skipping afterApply
        // here is what keeps them queued until a view arrives.
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.setSkipButtonEnabled(enabled);
        // For an AddToEndSingleStrategy command, afterApply leaves it in the queue, so it is
        // replayed on the next attach.
        viewCommands.afterApply(command);
    }

    /**
     * Navigation is one-shot: it runs now if a view is attached, or else once on the next attach,
     * and a later reattach does not repeat it.
     */
    @Override
    public void navigateToNetworkErrorScreen() {
        LinkGitHubNavigateNetworkErrorCommand command = new LinkGitHubNavigateNetworkErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.navigateToNetworkErrorScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Uses the same one-shot handling as the navigation calls, so the message is not shown again
     * after reattaching.
     */
    @Override
    public void showUnknownErrorMessage() {
        LinkGitHubShowUnknownErrorCommand command = new LinkGitHubShowUnknownErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.showUnknownErrorMessage();
        viewCommands.afterApply(command);
    }

    /**
     * The result code travels inside the command, so a close requested with code 1 while detached
     * is delivered to the next view with 1.
     */
    @Override
    public void closeFlowWithResult(int resultCode) {
        LinkGitHubCloseFlowWithResultCommand command = new LinkGitHubCloseFlowWithResultCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.closeFlowWithResult(resultCode);
        viewCommands.afterApply(command);
    }

    /**
     * The url is stored with the command. As a one-shot, it opens the page once and does not
     * reopen it when a view reattaches.
     */
    @Override
    public void openLinkGitHubAccountSitePage(String url) {
        LinkGitHubOpenSitePageCommand command = new LinkGitHubOpenSitePageCommand(url);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.openLinkGitHubAccountSitePage(url);
        viewCommands.afterApply(command);
    }

    @Override
    public void showLinkGitHubAccountAccessDeniedErrorMessage() {
        LinkGitHubShowAccessDeniedCommand command = new LinkGitHubShowAccessDeniedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.showLinkGitHubAccountAccessDeniedErrorMessage();
        viewCommands.afterApply(command);
    }

    /**
     * Stays queued for replay. A second call removes the earlier entry and adds the new one at the
     * end, so on replay initView runs after button commands queued before it.
     */
    @Override
    public void initView() {
        LinkGitHubInitViewCommand command = new LinkGitHubInitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.initView();
        viewCommands.afterApply(command);
    }

    /**
     * Only the latest enabled flag for the link button stays queued; for example, calling true
     * then false replays just false.
     */
    @Override
    public void setLinkGitHubAccountButtonEnabled(boolean enabled) {
        LinkGitHubUpdateButtonEnabledCommand command = new LinkGitHubUpdateButtonEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.setLinkGitHubAccountButtonEnabled(enabled);
        viewCommands.afterApply(command);
    }

    /**
     * The command holds the offer object, so a navigation made while detached reaches the next
     * view with the same offer.
     */
    @Override
    public void navigateToCongratulationsScreen(IntroductoryOfferGranted offer) {
        LinkGitHubNavigateCongratulationsCommand command = new LinkGitHubNavigateCongratulationsCommand(offer);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.navigateToCongratulationsScreen(offer);
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToErrorScreen() {
        LinkGitHubNavigateErrorCommand command = new LinkGitHubNavigateErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.navigateToErrorScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Sets the link button's progress state. Like the enabled flag, only the latest call stays
     * queued for replay.
     */
    @Override
    public void setLinkGitHubAccountButtonState(ProgressButton.ButtonState state) {
        LinkGitHubUpdateButtonStateCommand command = new LinkGitHubUpdateButtonStateCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.setLinkGitHubAccountButtonState(state);
        viewCommands.afterApply(command);
    }

    /**
     * Skip-button counterpart of setLinkGitHubAccountButtonState; only the latest state is
     * replayed.
     */
    @Override
    public void setSkipButtonState(ProgressButton.ButtonState state) {
        LinkGitHubUpdateSkipButtonStateCommand command = new LinkGitHubUpdateSkipButtonStateCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LinkGitHubAccountView task : views) task.setSkipButtonState(state);
        viewCommands.afterApply(command);
    }

    /**
     * apply only forwards to the view; the strategy chosen in the constructor decides whether the
     * command outlives its first execution.
     */
    public class LinkGitHubInitViewCommand extends ViewCommand<LinkGitHubAccountView> {
        LinkGitHubInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * OneExecutionStateStrategy removes this command in afterApply, so once it has run it is not
     * replayed.
     */
    public class LinkGitHubNavigateErrorCommand extends ViewCommand<LinkGitHubAccountView> {
        LinkGitHubNavigateErrorCommand() {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.navigateToErrorScreen();
        }
    }

    public class LinkGitHubShowAccessDeniedCommand extends ViewCommand<LinkGitHubAccountView> {
        LinkGitHubShowAccessDeniedCommand() {
            super("showLinkGitHubAccountAccessDeniedErrorMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.showLinkGitHubAccountAccessDeniedErrorMessage();
        }
    }

    public class LinkGitHubNavigateCongratulationsCommand extends ViewCommand<LinkGitHubAccountView> {
        /**
         * Captured at construction, so the deferred apply uses the value from the original call.
         */
        public final IntroductoryOfferGranted offer;

        LinkGitHubNavigateCongratulationsCommand(IntroductoryOfferGranted offer) {
            super("navigateToCongratulationsScreen", OneExecutionStateStrategy.class);
            this.offer = offer;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.navigateToCongratulationsScreen(offer);
        }
    }

    public class LinkGitHubUpdateButtonEnabledCommand extends ViewCommand<LinkGitHubAccountView> {
        public final boolean enabled;

        LinkGitHubUpdateButtonEnabledCommand(boolean enabled) {
            // Shares its tag string with LinkGitHubUpdateButtonStateCommand, so the tag alone does
            // not tell the two commands apart.
            super("updateLinkGitHubAccountButtonState", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.setLinkGitHubAccountButtonEnabled(enabled);
        }
    }

    public class LinkGitHubUpdateButtonStateCommand extends ViewCommand<LinkGitHubAccountView> {
        public final ProgressButton.ButtonState state;

        LinkGitHubUpdateButtonStateCommand(ProgressButton.ButtonState state) {
            super("updateLinkGitHubAccountButtonState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.setLinkGitHubAccountButtonState(state);
        }
    }

    public class LinkGitHubUpdateSkipButtonEnabledCommand extends ViewCommand<LinkGitHubAccountView> {
        public final boolean enabled;

        LinkGitHubUpdateSkipButtonEnabledCommand(boolean enabled) {
            // Uses the same tag string as LinkGitHubUpdateSkipButtonStateCommand.
            super("updateSkipButtonState", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.setSkipButtonEnabled(enabled);
        }
    }

    public class LinkGitHubUpdateSkipButtonStateCommand extends ViewCommand<LinkGitHubAccountView> {
        public final ProgressButton.ButtonState state;

        LinkGitHubUpdateSkipButtonStateCommand(ProgressButton.ButtonState state) {
            super("updateSkipButtonState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.setSkipButtonState(state);
        }
    }

    public class LinkGitHubOpenSitePageCommand extends ViewCommand<LinkGitHubAccountView> {
        public final String url;

        LinkGitHubOpenSitePageCommand(String url) {
            super("openLinkGitHubAccountSitePage", OneExecutionStateStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.openLinkGitHubAccountSitePage(url);
        }
    }

    public class LinkGitHubNavigateNetworkErrorCommand extends ViewCommand<LinkGitHubAccountView> {
        LinkGitHubNavigateNetworkErrorCommand() {
            super("navigateToNetworkErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.navigateToNetworkErrorScreen();
        }
    }

    public class LinkGitHubCloseFlowWithResultCommand extends ViewCommand<LinkGitHubAccountView> {
        public final int resultCode;

        LinkGitHubCloseFlowWithResultCommand(int resultCode) {
            // One-shot, so closing the flow is not repeated for a view that attaches after it has
            // already closed.
            super("closeFlowWithResult", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.closeFlowWithResult(resultCode);
        }
    }

    public class LinkGitHubShowUnknownErrorCommand extends ViewCommand<LinkGitHubAccountView> {
        LinkGitHubShowUnknownErrorCommand() {
            super("showUnknownErrorMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LinkGitHubAccountView mvpView) {
            mvpView.showUnknownErrorMessage();
        }
    }
}
