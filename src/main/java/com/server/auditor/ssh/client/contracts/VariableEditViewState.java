/*
 * Moxy view state for a ProxyEditorView: each of its seven calls is wrapped in a command, queued
 * through that command's strategy, forwarded to all attached views, and then released. Command
 * classes pair with calls by what their apply invokes, not by their names; for example,
 * setProgressVisible travels in UpdateVariableNameRequiredErrorCommand. showError, showMessage and
 * close use the keep-one strategy and so are replayed to views that attach later. The progress,
 * save, form and data calls run once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import kotlin.Pair;

/***
 * Variable edit view state
 */

public class VariableEditViewState extends MvpViewState<ProxyEditorView> implements ProxyEditorView {

    /**
     * With no view attached the method returns after beforeApply, so the progress flag is
     * delivered once when a view attaches. Two calls made while detached, true then false, both
     * replay in that order.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        UpdateVariableNameRequiredErrorCommand updateVariableNameRequiredErrorCommand = new UpdateVariableNameRequiredErrorCommand(visible);
        viewCommands.beforeApply(updateVariableNameRequiredErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.setProgressVisible(visible);
        }

        viewCommands.afterApply(updateVariableNameRequiredErrorCommand);
    }

    @Override
    public void setSaveEnabled(boolean state) {
        UpdateVariableValueRequiredErrorCommand updateVariableValueRequiredErrorCommand = new UpdateVariableValueRequiredErrorCommand(state);
        viewCommands.beforeApply(updateVariableValueRequiredErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.setSaveEnabled(state);
        }

        viewCommands.afterApply(updateVariableValueRequiredErrorCommand);
    }

    /**
     * The error text is kept by a keep-one command, so only the latest error is replayed, and it
     * is replayed to every view that attaches afterwards.
     */
    @Override
    public void showError(String variableName) {
        UpdateVariableNameCommand updateVariableNameCommand = new UpdateVariableNameCommand(variableName);
        viewCommands.beforeApply(updateVariableNameCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.showError(variableName);
        }

        viewCommands.afterApply(updateVariableNameCommand);
    }

    @Override
    public void showData(Pair<String, String> result) {
        // The result pair is one-execution: it reaches the views attached now, or else the first
        // view to attach, and is not handed out again.
        ReturnResultCommand returnResultCommand = new ReturnResultCommand(result);
        viewCommands.beforeApply(returnResultCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.showData(result);
        }

        viewCommands.afterApply(returnResultCommand);
    }

    @Override
    public void setFormEnabled(boolean state) {
        UpdateSaveButtonStateCommand updateSaveButtonStateCommand = new UpdateSaveButtonStateCommand(state);
        viewCommands.beforeApply(updateSaveButtonStateCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.setFormEnabled(state);
        }

        viewCommands.afterApply(updateSaveButtonStateCommand);
    }

    @Override
    public void close() {
        // close is stored as InitViewsCommand with the keep-one strategy. It stays in the queue
        // after running, so a view attached later also receives close.
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.close();
        }

        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void showMessage(String message) {
        // Messages follow the keep-one rule: a later showMessage replaces the queued one, so a
        // reattaching view sees only the last message.
        UpdateVariableValueCommand updateVariableValueCommand = new UpdateVariableValueCommand(message);
        viewCommands.beforeApply(updateVariableValueCommand);

        if (hasNotView()) {
            return;
        }

        for (ProxyEditorView view : views) {
            view.showMessage(message);
        }

        viewCommands.afterApply(updateVariableValueCommand);
    }

    /**
     * apply calls showError with the stored text. The next showError replaces this command in the
     * queue.
     */
    public class UpdateVariableNameCommand extends ViewCommand<ProxyEditorView> {

        public final String variableName;

        UpdateVariableNameCommand(String variableName) {
            super("updateVariableName", AddToEndSingleStrategy.class);
            this.variableName = variableName;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.showError(variableName);
        }

    }

    public class UpdateVariableValueCommand extends ViewCommand<ProxyEditorView> {

        public final String variableValue;

        UpdateVariableValueCommand(String variableValue) {
            super("updateVariableValue", AddToEndSingleStrategy.class);
            this.variableValue = variableValue;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.showMessage(variableValue);
        }

    }

    /**
     * Carries the pair for a single delivery through showData.
     */
    public class ReturnResultCommand extends ViewCommand<ProxyEditorView> {

        public final Pair<String, String> result;

        ReturnResultCommand(Pair<String, String> result) {
            super("returnResult", OneExecutionStateStrategy.class);
            this.result = result;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.showData(result);
        }

    }

    public class InitViewsCommand extends ViewCommand<ProxyEditorView> {

        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.close();
        }

    }

    /**
     * The stored flag is passed to setFormEnabled when the command is applied.
     */
    public class UpdateSaveButtonStateCommand extends ViewCommand<ProxyEditorView> {

        public final boolean saveButtonEnabled;

        UpdateSaveButtonStateCommand(boolean saveButtonEnabled) {
            super("updateSaveButtonState", OneExecutionStateStrategy.class);
            this.saveButtonEnabled = saveButtonEnabled;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.setFormEnabled(saveButtonEnabled);
        }

    }

    /**
     * apply forwards the stored flag to setProgressVisible.
     */
    public class UpdateVariableNameRequiredErrorCommand extends ViewCommand<ProxyEditorView> {

        public final boolean nameRequiredError;

        UpdateVariableNameRequiredErrorCommand(boolean nameRequiredError) {
            super("updateVariableNameRequiredError", OneExecutionStateStrategy.class);
            this.nameRequiredError = nameRequiredError;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.setProgressVisible(nameRequiredError);
        }

    }

    /**
     * apply forwards the stored flag to setSaveEnabled. It is one-execution, like the other
     * boolean commands.
     */
    public class UpdateVariableValueRequiredErrorCommand extends ViewCommand<ProxyEditorView> {

        public final boolean valueRequiredError;

        UpdateVariableValueRequiredErrorCommand(boolean valueRequiredError) {
            super("updateVariableValueRequiredError", OneExecutionStateStrategy.class);
            this.valueRequiredError = valueRequiredError;
        }

        @Override
        public void apply(ProxyEditorView view) {
            view.setSaveEnabled(valueRequiredError);
        }

    }

}
