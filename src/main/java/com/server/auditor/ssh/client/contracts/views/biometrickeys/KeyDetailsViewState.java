/*
 * Relays KeyDetailsView calls to attached views and records each as a command that Moxy replays to
 * a view when it attaches. Every override builds its command, files it with beforeApply, returns
 * if no view is attached, calls each view and finishes with afterApply. Each nested class stores
 * the call's arguments and pairs a tag equal to the method name with a strategy that decides
 * whether the entry outlives delivery.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for KeyDetailsView. Screens and pickers opened are delivered once; every other command
 * keeps its last call, which a view that attaches again receives.
 */
public class KeyDetailsViewState extends MvpViewState<KeyDetailsView> implements KeyDetailsView {

    /**
     * One-shot: the key model goes to the views attached now, or to the next one to attach, and is
     * then dropped, so a re-attached view does not receive showKey again.
     */
    @Override
    public void showKey(SshKeyDBModel key) {
        // The command is filed in the queue before the no-view check, which is what lets a
        // detached call reach the next view.
        ShowKeyCommand command = new ShowKeyCommand(key);
        viewCommands.beforeApply(command);
        // An early return skips afterApply, so a one-shot command made while detached stays queued
        // until a view attaches.
        if (hasNotView()) return;
        // Live calls go straight to each view, while replay goes through the command's apply, so
        // both must pass the same arguments.
        for (KeyDetailsView view : views) view.showKey(key);
        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy: the entry stays after delivery and is replayed on each attach; the
     * next showLoadingState call moves it to the end of the queue.
     */
    @Override
    public void showLoadingState() {
        ShowLoadingStateCommand command = new ShowLoadingStateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showLoadingState();
        viewCommands.afterApply(command);
    }

    /**
     * The latest value wins: setEditable(true) then setEditable(false) leaves one queued command
     * holding false.
     */
    @Override
    public void setEditable(boolean state) {
        SetEditableCommand command = new SetEditableCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.setEditable(state);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot and independent of showLoadingState, whose queued entry it does not touch.
     */
    @Override
    public void showGenerateProgress() {
        ShowGenerateProgressCommand command = new ShowGenerateProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showGenerateProgress();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: runs once and is not repeated on re-attach.
     */
    @Override
    public void hideKeyDetails() {
        HideKeyDetailsCommand command = new HideKeyDetailsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.hideKeyDetails();
        viewCommands.afterApply(command);
    }

    /**
     * showKeyCopied and showCopySuccess are separate one-shot commands; each call produces one
     * delivery.
     */
    @Override
    public void showKeyCopied() {
        ShowKeyCopiedCommand command = new ShowKeyCopiedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showKeyCopied();
        viewCommands.afterApply(command);
    }

    /**
     * Navigation is one-shot, so a view attaching later is not sent to the list again.
     */
    @Override
    public void navigateToKeyList() {
        NavigateToKeyListCommand command = new NavigateToKeyListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.navigateToKeyList();
        viewCommands.afterApply(command);
    }

    @Override
    public void showCopySuccess() {
        ShowCopySuccessCommand command = new ShowCopySuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showCopySuccess();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, with the position captured at call time; two calls made while detached deliver
     * both positions, in order, to the next view.
     */
    @Override
    public void showKeyPosition(int position) {
        ShowKeyPositionCommand command = new ShowKeyPositionCommand(position);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showKeyPosition(position);
        viewCommands.afterApply(command);
    }

    /**
     * Kept with the latest flag, so an attaching view receives the passphrase visibility from the
     * last call.
     */
    @Override
    public void setPassphraseVisible(boolean isNeedShow) {
        SetPassphraseVisibleCommand command = new SetPassphraseVisibleCommand(isNeedShow);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.setPassphraseVisible(isNeedShow);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: shown once, not on every re-attach.
     */
    @Override
    public void showError() {
        ShowErrorCommand command = new ShowErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.showError();
        viewCommands.afterApply(command);
    }

    /**
     * Pending and idle are separate AddToEndSingleStrategy classes, so both can be queued, and
     * replay runs them in the order of their latest calls. Pending then idle replays pending,
     * idle; a further pending call moves it to the end, giving idle, pending.
     */
    @Override
    public void onKeyGenerationPending() {
        OnKeyGenerationPendingCommand command = new OnKeyGenerationPendingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.onKeyGenerationPending();
        viewCommands.afterApply(command);
    }

    /**
     * A call here moves the idle entry behind any queued pending entry, so idle is the last of the
     * pair that a new view receives.
     */
    @Override
    public void onKeyGenerationIdle() {
        OnKeyGenerationIdleCommand command = new OnKeyGenerationIdleCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyDetailsView view : views) view.onKeyGenerationIdle();
        viewCommands.afterApply(command);
    }

    /**
     * Holds the model for the single replay that may follow a detached call.
     */
    public class ShowKeyCommand extends ViewCommand<KeyDetailsView> {
        public final SshKeyDBModel key;
        ShowKeyCommand(SshKeyDBModel key) {
            super("showKey", OneExecutionStateStrategy.class);
            this.key = key;
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showKey(key);
        }
    }

    public class ShowLoadingStateCommand extends ViewCommand<KeyDetailsView> {
        ShowLoadingStateCommand() {
            super("showLoadingState", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showLoadingState();
        }
    }

    /**
     * Stores the flag for replay; later instances replace it because the strategy matches by
     * class.
     */
    public class SetEditableCommand extends ViewCommand<KeyDetailsView> {
        public final boolean state;
        SetEditableCommand(boolean state) {
            super("setEditable", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.setEditable(state);
        }
    }

    public class ShowGenerateProgressCommand extends ViewCommand<KeyDetailsView> {
        ShowGenerateProgressCommand() {
            super("showGenerateProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showGenerateProgress();
        }
    }

    public class HideKeyDetailsCommand extends ViewCommand<KeyDetailsView> {
        HideKeyDetailsCommand() {
            super("hideKeyDetails", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.hideKeyDetails();
        }
    }

    public class ShowKeyCopiedCommand extends ViewCommand<KeyDetailsView> {
        ShowKeyCopiedCommand() {
            super("showKeyCopied", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showKeyCopied();
        }
    }

    public class NavigateToKeyListCommand extends ViewCommand<KeyDetailsView> {
        NavigateToKeyListCommand() {
            super("navigateToKeyList", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.navigateToKeyList();
        }
    }

    public class ShowCopySuccessCommand extends ViewCommand<KeyDetailsView> {
        ShowCopySuccessCommand() {
            super("showCopySuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showCopySuccess();
        }
    }

    /**
     * The int is fixed at construction, so replay uses the position from the original call.
     */
    public class ShowKeyPositionCommand extends ViewCommand<KeyDetailsView> {
        public final int position;
        ShowKeyPositionCommand(int position) {
            super("showKeyPosition", OneExecutionStateStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showKeyPosition(position);
        }
    }

    /**
     * Keeps the flag, so replay repeats the last setPassphraseVisible call.
     */
    public class SetPassphraseVisibleCommand extends ViewCommand<KeyDetailsView> {
        public final boolean isNeedShow;
        SetPassphraseVisibleCommand(boolean isNeedShow) {
            super("setPassphraseVisible", AddToEndSingleStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.setPassphraseVisible(isNeedShow);
        }
    }

    public class ShowErrorCommand extends ViewCommand<KeyDetailsView> {
        ShowErrorCommand() {
            super("showError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.showError();
        }
    }

    /**
     * Has no fields; on replay only its position in the queue relative to
     * OnKeyGenerationIdleCommand matters.
     */
    public class OnKeyGenerationPendingCommand extends ViewCommand<KeyDetailsView> {
        OnKeyGenerationPendingCommand() {
            super("onKeyGenerationPending", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.onKeyGenerationPending();
        }
    }

    /**
     * Has the same shape as the pending command but a different class, so AddToEndSingleStrategy
     * never lets one replace the other.
     */
    public class OnKeyGenerationIdleCommand extends ViewCommand<KeyDetailsView> {
        OnKeyGenerationIdleCommand() {
            super("onKeyGenerationIdle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyDetailsView mvpView) {
            mvpView.onKeyGenerationIdle();
        }
    }
}
