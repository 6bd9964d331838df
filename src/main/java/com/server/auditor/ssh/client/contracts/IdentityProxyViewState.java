/*
 * Records each call the presenter makes on the proxy editor view as a Moxy command, forwards it to
 * every attached view, and keeps a queue that a later view receives when it attaches. Every method
 * follows one order: build the command, let its strategy edit the queue in beforeApply, stop if no
 * view is attached, otherwise call each view and then afterApply. AddToEndSingleStrategy commands
 * drop any queued command of the same class. OneExecutionStateStrategy commands leave the queue
 * once applied. The empty-state and hide-progress commands share one tag and so replace each
 * other. That queue is the only state the methods share.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import proxy.Notice;

/**
 * Queues the proxy editor's commands while its view is away (an identity picker or the PIN screen
 * on top) and replays them on attach. The fields, the type, the identity, the errors and the
 * listener setup (close) are kept; the first fill of address and port, the result, the pickers
 * and the PIN screen run once. Showing and hiding the password share one tag, so only the last
 * of them is kept.
 */
public class IdentityProxyViewState extends MvpViewState<IdentityProxyView> implements IdentityProxyView {

    /**
     * Only the newest SetLoadingCommand stays queued. For example, if true and then false are sent
     * while no view is attached, the next view to attach receives only false.
     */
    @Override
    public void setLoading(boolean loading) {
        SetLoadingCommand setLoadingCommand = new SetLoadingCommand(loading);
        // beforeApply runs before the view check so the command enters the queue even when nothing
        // is attached; skipping this would lose every call made while the view is away.
        viewCommands.beforeApply(setLoadingCommand);

        // With no view the method ends here and afterApply is skipped, so the queued command,
        // one-time ones included, is what the next attaching view receives.
        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.setLoading(loading);
        }

        // afterApply lets the strategy tidy the queue after delivery; for this command's strategy
        // the entry stays, so it is replayed on the next attach.
        viewCommands.afterApply(setLoadingCommand);
    }

    /**
     * Kept by class, so a second showItem replaces the first in the queue and a reattached view
     * gets only the latest ConnectionInfo.
     */
    @Override
    public void showItem(ConnectionInfo item) {
        ShowItemCommand showItemCommand = new ShowItemCommand(item);
        viewCommands.beforeApply(showItemCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showItem(item);
        }

        viewCommands.afterApply(showItemCommand);
    }

    /**
     * One-time: applied to the views attached now and then dropped; if none are attached it waits
     * in the queue and reaches the next view once.
     */
    @Override
    public void selectProxy(Proxy proxy) {
        SelectProxyCommand selectProxyCommand = new SelectProxyCommand(proxy);
        viewCommands.beforeApply(selectProxyCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.selectProxy(proxy);
        }

        // For this command afterApply removes it from the queue, so a view that attaches later is
        // not asked to select the proxy again.
        viewCommands.afterApply(selectProxyCommand);
    }

    /**
     * Also one-time; the boxed id is passed on unchanged, null included, together with the
     * connected flag.
     */
    @Override
    public void updateIdentity(Long id, boolean connected) {
        UpdateIdentityCommand updateIdentityCommand = new UpdateIdentityCommand(id, connected);
        viewCommands.beforeApply(updateIdentityCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.updateIdentity(id, connected);
        }

        viewCommands.afterApply(updateIdentityCommand);
    }

    /**
     * Its command uses the passwordVisibility tag with the tag strategy, so queuing it removes a
     * queued HideProgressCommand, and the reverse.
     */
    @Override
    public void showEmptyState() {
        ShowEmptyStateCommand showEmptyStateCommand = new ShowEmptyStateCommand();
        viewCommands.beforeApply(showEmptyStateCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(showEmptyStateCommand);
    }

    /**
     * Shares the tag with showEmptyState. For example, showEmptyState then hideProgress while
     * detached leaves only HideProgressCommand to replay.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(hideProgressCommand);
    }

    /**
     * Kept after delivery, so every later attach calls showDialog again with the latest Notice.
     */
    @Override
    public void showDialog(Notice notice) {
        ShowDialogCommand showDialogCommand = new ShowDialogCommand(notice);
        viewCommands.beforeApply(showDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showDialog(notice);
        }

        viewCommands.afterApply(showDialogCommand);
    }

    /**
     * Kept by its own class, so the latest group, snippet and terminal items are each queued
     * independently and can all be replayed on one attach.
     */
    @Override
    public void showGroup(ConnectionInfo item) {
        ShowGroupCommand showGroupCommand = new ShowGroupCommand(item);
        viewCommands.beforeApply(showGroupCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showGroup(item);
        }

        viewCommands.afterApply(showGroupCommand);
    }

    /**
     * The queued snippet command is replaced only by another showSnippet call, not by showGroup or
     * showTerminal.
     */
    @Override
    public void showSnippet(ConnectionInfo item) {
        ShowSnippetCommand showSnippetCommand = new ShowSnippetCommand(item);
        viewCommands.beforeApply(showSnippetCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showSnippet(item);
        }

        viewCommands.afterApply(showSnippetCommand);
    }

    /**
     * Kept like showGroup; the latest terminal item is replayed on attach.
     */
    @Override
    public void showTerminal(ConnectionInfo item) {
        ShowTerminalCommand showTerminalCommand = new ShowTerminalCommand(item);
        viewCommands.beforeApply(showTerminalCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showTerminal(item);
        }

        viewCommands.afterApply(showTerminalCommand);
    }

    /**
     * Kept, so the latest identity and its connected flag are both replayed together on attach.
     */
    @Override
    public void showIdentity(Identity identity, boolean connected) {
        ShowIdentityCommand showIdentityCommand = new ShowIdentityCommand(identity, connected);
        viewCommands.beforeApply(showIdentityCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showIdentity(identity, connected);
        }

        viewCommands.afterApply(showIdentityCommand);
    }

    /**
     * Kept rather than one-time, so a view that attaches after close was called receives close
     * again during replay.
     */
    @Override
    public void close() {
        CloseCommand closeCommand = new CloseCommand();
        viewCommands.beforeApply(closeCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.close();
        }

        viewCommands.afterApply(closeCommand);
    }

    /**
     * One-time; the boxed count is forwarded as is, null included.
     */
    @Override
    public void showCount(Integer count) {
        ShowCountCommand showCountCommand = new ShowCountCommand(count);
        viewCommands.beforeApply(showCountCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showCount(count);
        }

        viewCommands.afterApply(showCountCommand);
    }

    /**
     * One-time, so a message reaches the views once and a reattached view does not receive it
     * again.
     */
    @Override
    public void showMessage(String message) {
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(message);
        viewCommands.beforeApply(showMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showMessage(message);
        }

        viewCommands.afterApply(showMessageCommand);
    }

    /**
     * Kept, so a reattached view is sent the latest position.
     */
    @Override
    public void showPosition(int position) {
        ShowPositionCommand showPositionCommand = new ShowPositionCommand(position);
        viewCommands.beforeApply(showPositionCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showPosition(position);
        }

        viewCommands.afterApply(showPositionCommand);
    }

    /**
     * One-time; if no view is attached it is applied once to the next one and then removed.
     */
    @Override
    public void showSuccess() {
        ShowSuccessCommand showSuccessCommand = new ShowSuccessCommand();
        viewCommands.beforeApply(showSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (IdentityProxyView view : views) {
            view.showSuccess();
        }

        viewCommands.afterApply(showSuccessCommand);
    }

    /**
     * Each command stores its call's arguments in final fields so the same values can be applied
     * again during replay.
     */
    public class SetLoadingCommand extends ViewCommand<IdentityProxyView> {

        public final boolean loading;

        SetLoadingCommand(boolean loading) {
            // The string is the command's tag; AddToEndSingleStrategy matches queued entries by
            // command class, not by this tag.
            super("setLoading", AddToEndSingleStrategy.class);
            this.loading = loading;
        }

        @Override
        public void apply(IdentityProxyView view) {
            // Replay calls apply on an attaching view, which repeats the original call with the
            // stored value.
            view.setLoading(loading);
        }
    }

    public class ShowItemCommand extends ViewCommand<IdentityProxyView> {

        public final ConnectionInfo item;

        ShowItemCommand(ConnectionInfo item) {
            super("showItem", AddToEndSingleStrategy.class);
            this.item = item;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showItem(item);
        }
    }

    public class SelectProxyCommand extends ViewCommand<IdentityProxyView> {

        public final Proxy proxy;

        SelectProxyCommand(Proxy proxy) {
            // OneExecutionStateStrategy removes this command in afterApply, once it has reached a
            // view.
            super("selectProxy", OneExecutionStateStrategy.class);
            this.proxy = proxy;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.selectProxy(proxy);
        }
    }

    public class UpdateIdentityCommand extends ViewCommand<IdentityProxyView> {

        public final Long id;

        public final boolean connected;

        UpdateIdentityCommand(Long id, boolean connected) {
            super("updateIdentity", OneExecutionStateStrategy.class);
            this.id = id;
            this.connected = connected;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.updateIdentity(id, connected);
        }
    }

    public class ShowEmptyStateCommand extends ViewCommand<IdentityProxyView> {
        ShowEmptyStateCommand() {
            // Same tag string as HideProgressCommand; AddToEndSingleTagStrategy removes queued
            // commands whose tag is equal, whatever their class.
            super("passwordVisibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showEmptyState();
        }
    }

    public class HideProgressCommand extends ViewCommand<IdentityProxyView> {
        HideProgressCommand() {
            // Tagged passwordVisibility as well, so only the later of this and
            // ShowEmptyStateCommand stays queued.
            super("passwordVisibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.hideProgress();
        }
    }

    public class ShowDialogCommand extends ViewCommand<IdentityProxyView> {

        public final Notice notice;

        ShowDialogCommand(Notice notice) {
            super("showDialog", AddToEndSingleStrategy.class);
            this.notice = notice;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showDialog(notice);
        }
    }

    public class ShowGroupCommand extends ViewCommand<IdentityProxyView> {

        public final ConnectionInfo item;

        ShowGroupCommand(ConnectionInfo item) {
            super("showGroup", AddToEndSingleStrategy.class);
            this.item = item;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showGroup(item);
        }
    }

    public class ShowSnippetCommand extends ViewCommand<IdentityProxyView> {

        public final ConnectionInfo item;

        ShowSnippetCommand(ConnectionInfo item) {
            super("showSnippet", AddToEndSingleStrategy.class);
            this.item = item;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showSnippet(item);
        }
    }

    public class ShowTerminalCommand extends ViewCommand<IdentityProxyView> {

        public final ConnectionInfo item;

        ShowTerminalCommand(ConnectionInfo item) {
            super("showTerminal", AddToEndSingleStrategy.class);
            this.item = item;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showTerminal(item);
        }
    }

    public class ShowIdentityCommand extends ViewCommand<IdentityProxyView> {

        public final Identity identity;

        public final boolean connected;

        ShowIdentityCommand(Identity identity, boolean connected) {
            super("showIdentity", AddToEndSingleStrategy.class);
            this.identity = identity;
            this.connected = connected;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showIdentity(identity, connected);
        }
    }

    public class CloseCommand extends ViewCommand<IdentityProxyView> {
        CloseCommand() {
            // AddToEndSingleStrategy keeps this command in the queue after it is applied.
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.close();
        }
    }

    public class ShowCountCommand extends ViewCommand<IdentityProxyView> {

        public final Integer count;

        ShowCountCommand(Integer count) {
            // One-time, so the count is not replayed after delivery.
            super("showCount", OneExecutionStateStrategy.class);
            this.count = count;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showCount(count);
        }
    }

    public class ShowMessageCommand extends ViewCommand<IdentityProxyView> {

        public final String message;

        ShowMessageCommand(String message) {
            // One-time like the other message-style commands here.
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showMessage(message);
        }
    }

    public class ShowPositionCommand extends ViewCommand<IdentityProxyView> {

        public final int position;

        ShowPositionCommand(int position) {
            // Kept; a new position replaces the queued one.
            super("showPosition", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showPosition(position);
        }
    }

    public class ShowSuccessCommand extends ViewCommand<IdentityProxyView> {
        ShowSuccessCommand() {
            // One-time: removed from the queue after it reaches a view.
            super("showSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IdentityProxyView view) {
            view.showSuccess();
        }
    }
}
