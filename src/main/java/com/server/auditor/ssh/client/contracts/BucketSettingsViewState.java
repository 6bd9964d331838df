/*
 * Relays each BucketSettingsView call from a presenter to every attached view and records the call
 * as a Moxy command, so that views attaching later can be brought up to date. Each method builds
 * its matching inner command and hands it to viewCommands.beforeApply. It returns early when no
 * view is attached; otherwise it makes the same call on each view and then calls afterApply. Only
 * initView and setClearMenuVisible use AddToEndSingleStrategy, which keeps them for replay on
 * every attach. The other fourteen commands use OneExecutionStateStrategy, so each reaches a view
 * exactly once, either now or when a view next attaches.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.Iterator;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements the view interface itself, so a presenter can call this object in place of a real
 * view. The inherited views field holds the attached views, and viewCommands holds the queued
 * commands.
 */
public class BucketSettingsViewState extends MvpViewState<BucketSettingsView> implements BucketSettingsView {
    @Override
    public void setLoadingLayoutVisible(boolean visible) {
        UpdateLoadingLayoutVisibilityCommand command =
                new UpdateLoadingLayoutVisibilityCommand(visible);
        // beforeApply must run before any delivery so the strategy can put the command in the
        // queue; a one-execution command stays there until afterApply removes it.
        this.viewCommands.beforeApply(command);
        // With no view attached, the method stops after queueing and skips afterApply. The command
        // therefore waits and is delivered to the next view that attaches.
        if (this.hasNotView()) {
            return;
        }
        // views is iterated raw, hence the cast, and every attached view receives the same visible
        // flag.
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setLoadingLayoutVisible(visible);
        }
        // afterApply lets the one-execution strategy drop the command now that it has run. For
        // example, after setLoadingLayoutVisible(true) is delivered, a view that attaches
        // afterwards does not get this call from the queue.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void connectToBucket(HostBucketWrapper bucket) {
        // The command holds the bucket reference as passed, and the view receives that same object
        // whether it is delivered now or later from the queue.
        ConnectToBucketCommand command = new ConnectToBucketCommand(bucket);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.connectToBucket(bucket);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showOfflineError() {
        // When no view is attached the offline error stays queued, so it still appears once a view
        // attaches, and only once.
        ShowOfflineErrorCommand command = new ShowOfflineErrorCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.showOfflineError();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showRegionPickerDialog() {
        // Each call queues a separate request. Two calls made while no view is attached deliver
        // the region picker twice to the next view, because each queued command is applied and
        // then removed on its own.
        ShowRegionPickerDialogCommand command = new ShowRegionPickerDialogCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.showRegionPickerDialog();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setSecretToken(String token) {
        // The token is held in the command only while it waits in the queue. A view that attaches
        // after delivery gets no token from this state.
        SetSecretTokenValueCommand command = new SetSecretTokenValueCommand(token);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setSecretToken(token);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showRegionFieldError(String message) {
        // A field error message is delivered once, and a null message is passed through to the
        // view unchanged.
        ShowRegionFieldErrorMessageCommand command = new ShowRegionFieldErrorMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.showRegionFieldError(message);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSecretTokenFieldError(String message) {
        ShowSecretTokenFieldErrorMessageCommand command = new ShowSecretTokenFieldErrorMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.showSecretTokenFieldError(message);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setSpecificBucketValue(String value) {
        // Like the other field values, the bucket value is not reapplied to a view that attaches
        // after delivery.
        SetSpecificBucketValueCommand command = new SetSpecificBucketValueCommand(value);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setSpecificBucketValue(value);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void navigateToBucketsList(List<? extends HostBucketWrapper> buckets) {
        // The list is held by reference, so changes made to it before a queued command is
        // delivered are what the view sees.
        NavigateToBucketsListCommand command = new NavigateToBucketsListCommand(buckets);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.navigateToBucketsList(buckets);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showAccessKeyFieldError(String message) {
        ShowAccessKeyFieldErrorMessageCommand command = new ShowAccessKeyFieldErrorMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.showAccessKeyFieldError(message);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        // Under AddToEndSingleStrategy this command stays queued after afterApply and keeps only
        // the latest InitViewCommand, so initView runs again on each view that attaches.
        InitViewCommand command = new InitViewCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.initView();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void navigateUp() {
        // Navigation up is one-time. If no view is attached, it waits and fires on the next attach
        // rather than being lost.
        NavigateUpCommand command = new NavigateUpCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.navigateUp();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void openClearPopupMenu() {
        // Opening the clear popup is delivered once and is not reopened on a later attach.
        OpenClearPopupMenuCommand command = new OpenClearPopupMenuCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.openClearPopupMenu();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setAccessKeyValue(String value) {
        // The access key value is not replayed. A view that attaches after delivery needs another
        // setAccessKeyValue call to show it.
        SetAccessKeyValueCommand command = new SetAccessKeyValueCommand(value);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setAccessKeyValue(value);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setRegionValue(String value) {
        // The region value follows the same one-time delivery as the other field values.
        SetRegionValueCommand command = new SetRegionValueCommand(value);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setRegionValue(value);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setClearMenuVisible(boolean visible) {
        // This is the second replayed command. For example, calls with true and then false leave a
        // single false in the queue, and that value is reapplied to each newly attached view.
        UpdateClearMenuVisibilityCommand command = new UpdateClearMenuVisibilityCommand(visible);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            BucketSettingsView view = (BucketSettingsView)iterator.next();
            view.setClearMenuVisible(visible);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Queue entry for initView, created only in this package because the constructor is
     * package-private.
     */
    public class InitViewCommand extends ViewCommand<BucketSettingsView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        /**
         * The queue calls apply when replaying to a view, so it must make the same call that
         * initView makes directly.
         */
        public void apply(BucketSettingsView mvpView) {
            mvpView.initView();
        }
    }

    public class UpdateClearMenuVisibilityCommand extends ViewCommand<BucketSettingsView> {
        /**
         * The flag is captured at creation, so a replay reapplies the value from the call that
         * queued it.
         */
        public final boolean visible;

        UpdateClearMenuVisibilityCommand(boolean visible) {
            // The tag reads updateClearMenuVisibility, not the method name. It is a label for the
            // queue.
            super("updateClearMenuVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setClearMenuVisible(this.visible);
        }
    }

    public class NavigateUpCommand extends ViewCommand<BucketSettingsView> {
        NavigateUpCommand() {
            // One-execution strategy: removed from the queue once applied to a view.
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class ShowRegionPickerDialogCommand extends ViewCommand<BucketSettingsView> {
        ShowRegionPickerDialogCommand() {
            super("showRegionPickerDialog", OneExecutionStateStrategy.class);
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.showRegionPickerDialog();
        }
    }

    public class SetRegionValueCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        SetRegionValueCommand(String value) {
            // The strategy used here does not match on the tag, so successive region values queue
            // up separately instead of replacing each other.
            super("setRegionValue", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setRegionValue(this.value);
        }
    }

    public class SetSpecificBucketValueCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        SetSpecificBucketValueCommand(String value) {
            super("setSpecificBucketValue", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setSpecificBucketValue(this.value);
        }
    }

    public class SetAccessKeyValueCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        SetAccessKeyValueCommand(String value) {
            super("setAccessKeyValue", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setAccessKeyValue(this.value);
        }
    }

    public class SetSecretTokenValueCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        SetSecretTokenValueCommand(String value) {
            // The tag says setSecretTokenValue while apply calls setSecretToken. Searching by tag
            // will not match the method name.
            super("setSecretTokenValue", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setSecretToken(this.value);
        }
    }

    public class ShowAccessKeyFieldErrorMessageCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        ShowAccessKeyFieldErrorMessageCommand(String value) {
            // Each error message is captured in value and shown once through apply.
            super("showAccessKeyFieldErrorMessage", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.showAccessKeyFieldError(this.value);
        }
    }

    public class ShowSecretTokenFieldErrorMessageCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        ShowSecretTokenFieldErrorMessageCommand(String value) {
            super("showSecretTokenFieldErrorMessage", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.showSecretTokenFieldError(this.value);
        }
    }

    public class ShowRegionFieldErrorMessageCommand extends ViewCommand<BucketSettingsView> {
        public final String value;

        ShowRegionFieldErrorMessageCommand(String value) {
            super("showRegionFieldErrorMessage", OneExecutionStateStrategy.class);
            this.value = value;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.showRegionFieldError(this.value);
        }
    }

    public class OpenClearPopupMenuCommand extends ViewCommand<BucketSettingsView> {
        OpenClearPopupMenuCommand() {
            super("openClearPopupMenu", OneExecutionStateStrategy.class);
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.openClearPopupMenu();
        }
    }

    public class ShowOfflineErrorCommand extends ViewCommand<BucketSettingsView> {
        ShowOfflineErrorCommand() {
            super("showOfflineError", OneExecutionStateStrategy.class);
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.showOfflineError();
        }
    }

    public class NavigateToBucketsListCommand extends ViewCommand<BucketSettingsView> {
        /**
         * Keeps the list passed to navigateToBucketsList for a delivery that may happen after an
         * attach.
         */
        public final List<? extends HostBucketWrapper> buckets;

        NavigateToBucketsListCommand(List<? extends HostBucketWrapper> buckets) {
            super("navigateToBucketsList", OneExecutionStateStrategy.class);
            this.buckets = buckets;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.navigateToBucketsList(this.buckets);
        }
    }

    public class ConnectToBucketCommand extends ViewCommand<BucketSettingsView> {
        public final HostBucketWrapper bucket;

        ConnectToBucketCommand(HostBucketWrapper bucket) {
            // One-execution, so a queued connect request is performed by one attach only, not by
            // every later view.
            super("connectToBucket", OneExecutionStateStrategy.class);
            this.bucket = bucket;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.connectToBucket(this.bucket);
        }
    }

    public class UpdateLoadingLayoutVisibilityCommand extends ViewCommand<BucketSettingsView> {
        public final boolean visible;

        UpdateLoadingLayoutVisibilityCommand(boolean visible) {
            // Unlike the clear-menu flag, loading visibility uses the one-execution strategy, so a
            // view attached after delivery starts without this call.
            super("updateLoadingLayoutVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        public void apply(BucketSettingsView mvpView) {
            mvpView.setLoadingLayoutVisible(this.visible);
        }
    }
}
