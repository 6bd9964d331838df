/*
 * Records every TagsView call as a Moxy command before forwarding it, so tag screens that attach,
 * detach or are recreated still receive what the presenter sent. Each override builds the matching
 * command and hands it to the queue. It returns early when no view is attached; otherwise it calls
 * the same method on every attached view and then lets the command's strategy settle it. Only
 * close() uses AddToEndSingleStrategy and stays for replay. Every other call is one-shot and
 * leaves the queue once it has reached a view.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TagViewState extends MvpViewState<TagsView> implements TagsView {
    @Override
    public void showTagEdit(TagDBModel model) {
        TagShowEditDialogCommand showTagEditDialogCommand = new TagShowEditDialogCommand(model);
        // beforeApply runs before the view check, so the command is kept even when nothing is
        // attached. A view that attaches later then receives showTagEdit with this model.
        viewCommands.beforeApply(showTagEditDialogCommand);

        // With no attached view this returns without afterApply, so the one-shot command stays
        // queued until a view attaches and consumes it.
        if (hasNotView()) {
            return;
        }

        // Every attached view gets the call with the same model reference.
        for (TagsView view : views) {
            view.showTagEdit(model);
        }

        // For OneExecutionStateStrategy commands, afterApply removes them now, so later attaches
        // do not see this edit again.
        viewCommands.afterApply(showTagEditDialogCommand);
    }

    @Override
    public void showEmptyTags() {
        TagDismissDialogCommand dismissTagDialogCommand = new TagDismissDialogCommand();
        viewCommands.beforeApply(dismissTagDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.showEmptyTags();
        }

        viewCommands.afterApply(dismissTagDialogCommand);
    }

    @Override
    public void showLoading() {
        TagShowCreationDialogCommand showTagCreationDialogCommand = new TagShowCreationDialogCommand();
        viewCommands.beforeApply(showTagCreationDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(showTagCreationDialogCommand);
    }

    @Override
    public void close() {
        TagInitViewCommand initViewCommand = new TagInitViewCommand();
        // Unlike the other methods, this command is not removed after delivery, so close() is
        // replayed to each view attached afterwards. A second close() replaces the one already
        // queued rather than adding another.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.close();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void updateTag(TagDBModel model, int position) {
        // The model and the position are captured in the command, so a delayed replay calls
        // updateTag with the values from this call.
        TagUpdateListAfterDeleteCommand updateTagListAfterDeleteCommand = new TagUpdateListAfterDeleteCommand(model, position);
        viewCommands.beforeApply(updateTagListAfterDeleteCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.updateTag(model, position);
        }

        viewCommands.afterApply(updateTagListAfterDeleteCommand);
    }

    @Override
    public void removeTag(TagDBModel model) {
        TagUpdateListAfterEditCommand updateTagListAfterEditCommand = new TagUpdateListAfterEditCommand(model);
        viewCommands.beforeApply(updateTagListAfterEditCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.removeTag(model);
        }

        viewCommands.afterApply(updateTagListAfterEditCommand);
    }

    @Override
    public void showTags(List<? extends TagDBModel> tags) {
        // The command keeps the list reference it is given. Changes made to that list before a
        // queued replay therefore show up when showTags finally runs.
        TagInitListAdapterCommand initListAdapterCommand = new TagInitListAdapterCommand(tags);
        viewCommands.beforeApply(initListAdapterCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.showTags(tags);
        }

        viewCommands.afterApply(initListAdapterCommand);
    }

    @Override
    public void setSearchEnabled(boolean visible) {
        TagSetFabButtonVisibleCommand setFabButtonVisibleCommand = new TagSetFabButtonVisibleCommand(visible);
        viewCommands.beforeApply(setFabButtonVisibleCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.setSearchEnabled(visible);
        }

        viewCommands.afterApply(setFabButtonVisibleCommand);
    }

    @Override
    public void showFilteredTags(List<? extends TagDBModel> tagList) {
        // Filtered results are also one-shot and added to the end of the queue. If several arrive
        // while no view is attached, each one is replayed in order, not just the last.
        TagUpdateListAfterCreationCommand updateTagListAfterCreationCommand = new TagUpdateListAfterCreationCommand(tagList);
        viewCommands.beforeApply(updateTagListAfterCreationCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.showFilteredTags(tagList);
        }

        viewCommands.afterApply(updateTagListAfterCreationCommand);
    }

    @Override
    public void hideLoading() {
        TagShowNotEnoughPermissionsCommand showNotEnoughPermissionsToEditAlertDialogCommand = new TagShowNotEnoughPermissionsCommand();
        viewCommands.beforeApply(showNotEnoughPermissionsToEditAlertDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.hideLoading();
        }

        viewCommands.afterApply(showNotEnoughPermissionsToEditAlertDialogCommand);
    }

    @Override
    public void showTagCount(int messageId) {
        // messageId is passed through unchanged, with no check on its value here.
        TagShowEditTextFieldErrorCommand showEditTextFieldErrorCommand = new TagShowEditTextFieldErrorCommand(messageId);
        viewCommands.beforeApply(showEditTextFieldErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TagsView view : views) {
            view.showTagCount(messageId);
        }

        viewCommands.afterApply(showEditTextFieldErrorCommand);
    }

    /**
     * apply is what the queue calls when it replays the command. It maps the command back to
     * close() on the given view.
     */
    public class TagInitViewCommand extends ViewCommand<TagsView> {
        TagInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.close();
        }
    }

    public class TagInitListAdapterCommand extends ViewCommand<TagsView> {
        /**
         * Fixed at construction, so the replay uses exactly the list from the original call.
         */
        public final List<? extends TagDBModel> tags;

        TagInitListAdapterCommand(List<? extends TagDBModel> tags) {
            super("initListAdapter", OneExecutionStateStrategy.class);
            this.tags = tags;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showTags(tags);
        }
    }

    public class TagShowCreationDialogCommand extends ViewCommand<TagsView> {
        TagShowCreationDialogCommand() {
            super("showTagCreationDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showLoading();
        }
    }

    public class TagShowEditDialogCommand extends ViewCommand<TagsView> {
        public final TagDBModel model;

        TagShowEditDialogCommand(TagDBModel model) {
            super("showTagEditDialog", OneExecutionStateStrategy.class);
            this.model = model;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showTagEdit(model);
        }
    }

    /**
     * Commands with no arguments, like this one, replay the bare call with no captured state.
     */
    public class TagDismissDialogCommand extends ViewCommand<TagsView> {
        TagDismissDialogCommand() {
            super("dismissTagDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showEmptyTags();
        }
    }

    public class TagUpdateListAfterCreationCommand extends ViewCommand<TagsView> {
        public final List<? extends TagDBModel> tags;

        TagUpdateListAfterCreationCommand(List<? extends TagDBModel> tags) {
            super("updateTagListAfterCreation", OneExecutionStateStrategy.class);
            this.tags = tags;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showFilteredTags(tags);
        }
    }

    public class TagUpdateListAfterEditCommand extends ViewCommand<TagsView> {
        public final TagDBModel model;

        TagUpdateListAfterEditCommand(TagDBModel model) {
            super("updateTagListAfterEdit", OneExecutionStateStrategy.class);
            this.model = model;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.removeTag(model);
        }
    }

    public class TagUpdateListAfterDeleteCommand extends ViewCommand<TagsView> {
        public final TagDBModel model;
        /**
         * The position is passed back unchanged on replay. Nothing here checks it against the size
         * of the view's list.
         */
        public final int position;

        TagUpdateListAfterDeleteCommand(TagDBModel model, int position) {
            super("updateTagListAfterDelete", OneExecutionStateStrategy.class);
            this.model = model;
            this.position = position;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.updateTag(model, position);
        }
    }

    public class TagShowEditTextFieldErrorCommand extends ViewCommand<TagsView> {
        public final int messageId;

        TagShowEditTextFieldErrorCommand(int messageId) {
            // The string is the command's tag. Nothing in this class reads it; only the strategy
            // class decides how the command is queued and removed.
            super("showEditTextFieldError", OneExecutionStateStrategy.class);
            this.messageId = messageId;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.showTagCount(messageId);
        }
    }

    public class TagSetFabButtonVisibleCommand extends ViewCommand<TagsView> {
        /**
         * Captures the flag as passed, so a replay restores exactly that enabled state.
         */
        public final boolean visible;

        TagSetFabButtonVisibleCommand(boolean visible) {
            super("setFabButtonVisible", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.setSearchEnabled(visible);
        }
    }

    /**
     * Carries no data; apply only calls hideLoading on the view.
     */
    public class TagShowNotEnoughPermissionsCommand extends ViewCommand<TagsView> {
        TagShowNotEnoughPermissionsCommand() {
            super("showNotEnoughPermissionsToEditAlertDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TagsView mvpView) {
            mvpView.hideLoading();
        }
    }
}
