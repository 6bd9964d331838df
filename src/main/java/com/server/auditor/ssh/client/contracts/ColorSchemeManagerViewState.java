/*
 * Records DataEntryView calls in Moxy's command queue and forwards each one to every attached
 * view. A view that attaches later gets the queue replayed in order. The font dialog result uses
 * OneExecutionStateStrategy and is removed once delivered. The other six commands use
 * AddToEndSingleStrategy, which keeps one command per class. That applies to the list changes as
 * well as the selection, the dialog, the typeface and the empty state.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.List;

import app.charset.TypefaceModel;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for DataEntryView. The saved result runs once; every other command keeps only its latest
 * call, so a view that attaches again gets the last list, selection, preview and font.
 */
public class ColorSchemeManagerViewState extends MvpViewState<DataEntryView> implements DataEntryView {
    @Override
    public void removeItem(int position) {
        // Only the latest removal stays queued. Example: removeItem(2) then removeItem(5) while no
        // view is attached leaves just removeItem(5) to replay, placed after the other kept
        // commands.
        RemoveItemCommand removeItemCommand = new RemoveItemCommand(position);
        viewCommands.beforeApply(removeItemCommand);

        // Returning here skips afterApply. For the single strategy that changes nothing, since the
        // command is already kept.
        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.removeItem(position);
        }

        viewCommands.afterApply(removeItemCommand);
    }

    @Override
    public void showEmptyState() {
        ShowEmptyStateCommand showEmptyStateCommand = new ShowEmptyStateCommand();
        viewCommands.beforeApply(showEmptyStateCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(showEmptyStateCommand);
    }

    @Override
    public void onFontDialogResult(Integer id, String title, TypefaceModel model) {
        // Runs once. The command is kept while no view is attached, delivered on attach, then
        // dropped, so a later reattach does not see the same font result again.
        OnFontDialogResultCommand onFontDialogResultCommand = new OnFontDialogResultCommand(id, title, model);
        viewCommands.beforeApply(onFontDialogResultCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.onFontDialogResult(id, title, model);
        }

        viewCommands.afterApply(onFontDialogResultCommand);
    }

    @Override
    public void selectPosition(int position) {
        // Selecting twice keeps the last call. Example: selectPosition(1) then selectPosition(4)
        // replays only position 4.
        SelectPositionCommand selectPositionCommand = new SelectPositionCommand(position);
        viewCommands.beforeApply(selectPositionCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.selectPosition(position);
        }

        viewCommands.afterApply(selectPositionCommand);
    }

    @Override
    public void showDialog(List<String> items, String selectedId, int count, boolean stacked) {
        // All four arguments travel in one command. A newer showDialog replaces the whole set, not
        // single fields.
        ShowDialogCommand showDialogCommand = new ShowDialogCommand(items, selectedId, count, stacked);
        viewCommands.beforeApply(showDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.showDialog(items, selectedId, count, stacked);
        }

        viewCommands.afterApply(showDialogCommand);
    }

    @Override
    public void onTypefaceSelected(TypefaceModel model) {
        OnTypefaceSelectedCommand onTypefaceSelectedCommand = new OnTypefaceSelectedCommand(model);
        viewCommands.beforeApply(onTypefaceSelectedCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.onTypefaceSelected(model);
        }

        viewCommands.afterApply(onTypefaceSelectedCommand);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Like removeItem, only the last move is kept. Example: moveItem(0, 3) then moveItem(2, 1)
        // replays as moveItem(2, 1) alone.
        MoveItemCommand moveItemCommand = new MoveItemCommand(fromPosition, toPosition);
        viewCommands.beforeApply(moveItemCommand);

        if (hasNotView()) {
            return;
        }

        for (DataEntryView view : views) {
            view.moveItem(fromPosition, toPosition);
        }

        viewCommands.afterApply(moveItemCommand);
    }

    public class RemoveItemCommand extends ViewCommand<DataEntryView> {
        public final int position;

        RemoveItemCommand(int position) {
            super("removeItem", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.removeItem(position);
        }
    }

    public class ShowEmptyStateCommand extends ViewCommand<DataEntryView> {
        ShowEmptyStateCommand() {
            super("showEmptyState", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.showEmptyState();
        }
    }

    public class OnFontDialogResultCommand extends ViewCommand<DataEntryView> {
        public final Integer id;
        public final String title;
        public final TypefaceModel model;

        OnFontDialogResultCommand(Integer id, String title, TypefaceModel model) {
            // OneExecutionStateStrategy appends the command in beforeApply and removes it in
            // afterApply after the views have run it.
            super("onFontDialogResult", OneExecutionStateStrategy.class);
            this.id = id;
            this.title = title;
            this.model = model;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.onFontDialogResult(id, title, model);
        }
    }

    public class SelectPositionCommand extends ViewCommand<DataEntryView> {
        public final int position;

        SelectPositionCommand(int position) {
            super("selectPosition", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.selectPosition(position);
        }
    }

    public class ShowDialogCommand extends ViewCommand<DataEntryView> {
        public final List<String> items;
        public final String selectedId;
        public final int count;
        public final boolean stacked;

        ShowDialogCommand(List<String> items, String selectedId, int count, boolean stacked) {
            super("showDialog", AddToEndSingleStrategy.class);
            this.items = items;
            this.selectedId = selectedId;
            this.count = count;
            this.stacked = stacked;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.showDialog(items, selectedId, count, stacked);
        }
    }

    public class OnTypefaceSelectedCommand extends ViewCommand<DataEntryView> {
        public final TypefaceModel model;

        OnTypefaceSelectedCommand(TypefaceModel model) {
            // Replaced by class, so after several selections a reattaching view gets only the last
            // typeface.
            super("onTypefaceSelected", AddToEndSingleStrategy.class);
            this.model = model;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.onTypefaceSelected(model);
        }
    }

    public class MoveItemCommand extends ViewCommand<DataEntryView> {
        public final int fromPosition;
        public final int toPosition;

        MoveItemCommand(int fromPosition, int toPosition) {
            super("moveItem", AddToEndSingleStrategy.class);
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
        }

        @Override
        public void apply(DataEntryView mvpView) {
            mvpView.moveItem(fromPosition, toPosition);
        }
    }
}
