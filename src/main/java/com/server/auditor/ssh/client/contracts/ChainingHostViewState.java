/*
 * Queues ChainingHostView calls in Moxy's command list and forwards each one to every attached
 * view, so a view that attaches later, or again, gets the queue replayed in order. Each method
 * builds a command, lets its strategy place it in the queue with beforeApply, calls the views
 * directly, and then lets afterApply drop the command if the strategy says so. The description,
 * the host list, loading, the empty state, the message and the offer keep only their latest call
 * per command class. Closing, the chain to show and the selected ids run once.
 */
package com.server.auditor.ssh.client.contracts;

import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.ChainingHost;

import java.util.ArrayList;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import osmodel.OsModelTypeMapper;

/**
 * Moxy view state for ChainingHostView. What the editor shows (its views, the destination, the
 * chain) is kept and replayed to a view that attaches again, as after coming back from the host
 * picker; opening the picker, handing the chain back and closing run once.
 */
public class ChainingHostViewState extends MvpViewState<ChainingHostView> implements ChainingHostView {

    @Override
    public void close() {
        // The command is built even when no view is attached, because it is what gets queued and
        // later replayed through its apply.
        CloseCommand closeCommand = new CloseCommand();
        // beforeApply runs the strategy first, so the queue already holds this call if the method
        // returns early below.
        viewCommands.beforeApply(closeCommand);

        // With no view, afterApply is skipped. A one-shot command such as this one stays queued
        // until a view attaches, is replayed once, and only then is removed by Moxy.
        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.close();
        }

        // For OneExecutionStateStrategy, this removes the command that was just delivered, so a
        // later reattach does not close the screen again.
        viewCommands.afterApply(closeCommand);
    }

    @Override
    public void showChainingHost(ChainingHost chainingHost) {
        // Runs once, like close. The command is queued while no view is attached and dropped after
        // the views have it, so a reattaching view is not handed the same chain twice.
        ShowChainingHostCommand showChainingHostCommand = new ShowChainingHostCommand(chainingHost);
        viewCommands.beforeApply(showChainingHostCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showChainingHost(chainingHost);
        }

        viewCommands.afterApply(showChainingHostCommand);
    }

    @Override
    public void showDescription(SpannableStringBuilder description) {
        ShowDescriptionCommand showDescriptionCommand = new ShowDescriptionCommand(description);
        viewCommands.beforeApply(showDescriptionCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showDescription(description);
        }

        viewCommands.afterApply(showDescriptionCommand);
    }

    @Override
    public void showEmptyState() {
        ShowEmptyStateCommand showEmptyStateCommand = new ShowEmptyStateCommand();
        viewCommands.beforeApply(showEmptyStateCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(showEmptyStateCommand);
    }

    @Override
    public void showHostList(ArrayList hosts) {
        ShowHostListCommand showHostListCommand = new ShowHostListCommand(hosts);
        viewCommands.beforeApply(showHostListCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showHostList(hosts);
        }

        viewCommands.afterApply(showHostListCommand);
    }

    @Override
    public void showLoading() {
        // Loading and the empty state are separate command classes, so both can sit in the queue.
        // Example: showLoading, then showEmptyState, then showLoading again replays as the empty
        // state followed by loading. The second loading call removes the first and goes to the
        // end.
        ShowLoadingCommand showLoadingCommand = new ShowLoadingCommand();
        viewCommands.beforeApply(showLoadingCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(showLoadingCommand);
    }

    @Override
    public void showMessage(String message) {
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(message);
        viewCommands.beforeApply(showMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showMessage(message);
        }

        viewCommands.afterApply(showMessageCommand);
    }

    @Override
    public void showOffer(OsModelTypeMapper.OsModelType osModelType) {
        ShowOfferCommand showOfferCommand = new ShowOfferCommand(osModelType);
        viewCommands.beforeApply(showOfferCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.showOffer(osModelType);
        }

        viewCommands.afterApply(showOfferCommand);
    }

    @Override
    public void updateSelectedIds(long[] selectedIds, Long currentId) {
        // The ids and currentId travel together and run once. They are kept while no view is
        // attached and dropped after delivery, so a view that attaches afterwards sees only what a
        // newer call sends.
        UpdateSelectedIdsCommand updateSelectedIdsCommand = new UpdateSelectedIdsCommand(selectedIds, currentId);
        viewCommands.beforeApply(updateSelectedIdsCommand);

        if (hasNotView()) {
            return;
        }

        for (ChainingHostView view : views) {
            view.updateSelectedIds(selectedIds, currentId);
        }

        viewCommands.afterApply(updateSelectedIdsCommand);
    }

    /**
     * Tag "close" with OneExecutionStateStrategy. The command is appended by beforeApply and
     * removed by afterApply once a view has run it.
     */
    public class CloseCommand extends ViewCommand<ChainingHostView> {
        CloseCommand() {
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChainingHostView view) {
            view.close();
        }
    }

    public class ShowChainingHostCommand extends ViewCommand<ChainingHostView> {
        public final ChainingHost chainingHost;

        ShowChainingHostCommand(ChainingHost chainingHost) {
            super("showChainingHost", OneExecutionStateStrategy.class);
            this.chainingHost = chainingHost;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showChainingHost(chainingHost);
        }
    }

    public class ShowDescriptionCommand extends ViewCommand<ChainingHostView> {
        public final SpannableStringBuilder description;

        ShowDescriptionCommand(SpannableStringBuilder description) {
            // AddToEndSingleStrategy matches by command class. A new description removes the older
            // ShowDescriptionCommand and goes to the end of the queue.
            super("showDescription", AddToEndSingleStrategy.class);
            this.description = description;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showDescription(description);
        }
    }

    public class ShowEmptyStateCommand extends ViewCommand<ChainingHostView> {
        ShowEmptyStateCommand() {
            super("showEmptyState", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showEmptyState();
        }
    }

    public class ShowHostListCommand extends ViewCommand<ChainingHostView> {
        public final ArrayList hosts;

        ShowHostListCommand(ArrayList hosts) {
            super("showHostList", AddToEndSingleStrategy.class);
            this.hosts = hosts;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showHostList(hosts);
        }
    }

    public class ShowLoadingCommand extends ViewCommand<ChainingHostView> {
        ShowLoadingCommand() {
            super("showLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showLoading();
        }
    }

    public class ShowMessageCommand extends ViewCommand<ChainingHostView> {
        public final String message;

        ShowMessageCommand(String message) {
            // The message is kept like state. After a reattach, the last message is shown again,
            // not only when it was first sent.
            super("showMessage", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showMessage(message);
        }
    }

    public class ShowOfferCommand extends ViewCommand<ChainingHostView> {
        public final OsModelTypeMapper.OsModelType osModelType;

        ShowOfferCommand(OsModelTypeMapper.OsModelType osModelType) {
            super("showOffer", AddToEndSingleStrategy.class);
            this.osModelType = osModelType;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.showOffer(osModelType);
        }
    }

    public class UpdateSelectedIdsCommand extends ViewCommand<ChainingHostView> {
        public final long[] selectedIds;
        public final Long currentId;

        UpdateSelectedIdsCommand(long[] selectedIds, Long currentId) {
            super("updateSelectedIds", OneExecutionStateStrategy.class);
            this.selectedIds = selectedIds;
            this.currentId = currentId;
        }

        @Override
        public void apply(ChainingHostView view) {
            view.updateSelectedIds(selectedIds, currentId);
        }
    }
}
