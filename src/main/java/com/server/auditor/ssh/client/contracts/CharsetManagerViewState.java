/*
 * Records ListSelectionView calls in Moxy's command queue and passes them on to every attached
 * view. All four commands use AddToEndSingleStrategy, which matches by command class. The queue
 * therefore holds at most one of each, in the order of their latest calls. A view that attaches
 * again is brought back to the last items, empty state, title and message.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.List;

import listeners.SelectionItem;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Moxy view state for ListSelectionView. Every command keeps only its latest call, so a view that
 * attaches again gets the last list, title and message.
 */
public class CharsetManagerViewState extends MvpViewState<ListSelectionView> implements ListSelectionView {
    @Override
    public void showItems(List<String> list, SelectionItem selection, String selectedValue) {
        ShowItemsCommand showItemsCommand = new ShowItemsCommand(list, selection, selectedValue);
        // The strategy places the command before the view check, so the call is kept even when no
        // view is attached and is replayed on attach.
        viewCommands.beforeApply(showItemsCommand);

        if (hasNotView()) {
            return;
        }

        for (ListSelectionView view : views) {
            view.showItems(list, selection, selectedValue);
        }

        // For this strategy afterApply leaves the queue as it is, and the command stays for the
        // next attach.
        viewCommands.afterApply(showItemsCommand);
    }

    @Override
    public void showEmpty() {
        // showItems and showEmpty are different classes, so neither removes the other. Example:
        // showItems, then showEmpty, replays as items then empty. A later showItems moves to the
        // end and is replayed last.
        ShowEmptyCommand showEmptyCommand = new ShowEmptyCommand();
        viewCommands.beforeApply(showEmptyCommand);

        if (hasNotView()) {
            return;
        }

        for (ListSelectionView view : views) {
            view.showEmpty();
        }

        viewCommands.afterApply(showEmptyCommand);
    }

    @Override
    public void showTitle(String message) {
        ShowTitleCommand showTitleCommand = new ShowTitleCommand(message);
        viewCommands.beforeApply(showTitleCommand);

        if (hasNotView()) {
            return;
        }

        for (ListSelectionView view : views) {
            view.showTitle(message);
        }

        viewCommands.afterApply(showTitleCommand);
    }

    @Override
    public void showMessage(String errorType) {
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(errorType);
        viewCommands.beforeApply(showMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (ListSelectionView view : views) {
            view.showMessage(errorType);
        }

        viewCommands.afterApply(showMessageCommand);
    }

    public class ShowItemsCommand extends ViewCommand<ListSelectionView> {
        public final List<String> list;
        public final SelectionItem selection;
        public final String selectedValue;

        ShowItemsCommand(List<String> list, SelectionItem selection, String selectedValue) {
            // Each command carries all three arguments. A newer showItems replaces the list, the
            // selection and the selected value together.
            super("showItems", AddToEndSingleStrategy.class);
            this.list = list;
            this.selection = selection;
            this.selectedValue = selectedValue;
        }

        @Override
        public void apply(ListSelectionView mvpView) {
            mvpView.showItems(list, selection, selectedValue);
        }
    }

    public class ShowEmptyCommand extends ViewCommand<ListSelectionView> {
        ShowEmptyCommand() {
            super("showEmpty", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ListSelectionView mvpView) {
            mvpView.showEmpty();
        }
    }

    public class ShowTitleCommand extends ViewCommand<ListSelectionView> {
        public final String message;

        ShowTitleCommand(String message) {
            super("showTitle", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ListSelectionView mvpView) {
            mvpView.showTitle(message);
        }
    }

    public class ShowMessageCommand extends ViewCommand<ListSelectionView> {
        public final String errorType;

        ShowMessageCommand(String errorType) {
            // With this strategy the command class decides what is replaced, not the tag text.
            super("showMessage", AddToEndSingleStrategy.class);
            this.errorType = errorType;
        }

        @Override
        public void apply(ListSelectionView mvpView) {
            mvpView.showMessage(errorType);
        }
    }
}
