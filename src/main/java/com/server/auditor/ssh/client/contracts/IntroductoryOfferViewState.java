/*
 * Sits between a presenter and its IntroductoryOfferView instances, turning each view call into a
 * Moxy command so that calls made while no view is attached are kept and replayed later. Every
 * public method creates a command holding its arguments and registers it with
 * viewCommands.beforeApply. It then stops if no view is attached; otherwise it forwards the call
 * to each view in views and calls afterApply. The strategy class given to each command's
 * constructor decides what stays queued: one-execution commands are dropped after they run, while
 * the single add-to-end command is kept, one copy at a time, for views that attach later.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class IntroductoryOfferViewState extends MvpViewState<IntroductoryOfferView> implements IntroductoryOfferView {
    /**
     * Pattern shared by every method below: the early return skips afterApply, so a one-execution
     * command like this one stays queued and runs exactly once when a view next attaches; if views
     * are attached it runs now and is then dropped, so a view attaching afterwards never sees it.
     */
    @Override
    public void showStepTitle(int stringResId) {
        // The int argument is stored in the command's value field and handed back unchanged to
        // showStepTitle on replay.
        SetManageDevicesSurveyProgressBarMaxValueCommand command = new SetManageDevicesSurveyProgressBarMaxValueCommand(stringResId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showStepTitle(stringResId);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSkipButton() {
        // Nothing to capture; the queued command only re-issues showSkipButton when applied.
        NavigateToNetworkErrorScreenCommand command = new NavigateToNetworkErrorScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showSkipButton();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showStepIndex(int value) {
        // Calls made while detached accumulate: showStepIndex(1) then showStepIndex(2) queue two
        // commands, replayed in that order, so the view ends on 2.
        SetNeededToolsSurveyProgressBarMaxValueCommand command = new SetNeededToolsSurveyProgressBarMaxValueCommand(value);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showStepIndex(value);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showProgressValue(int value) {
        // Not coalesced: each call adds its own command, so on replay the view receives every
        // intermediate value, not only the last one.
        UpdateManageDevicesSurveyProgressBarCommand command = new UpdateManageDevicesSurveyProgressBarCommand(value);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showProgressValue(value);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showFinishButton() {
        // With views attached, each one gets showFinishButton in list order, and afterApply then
        // runs once for the shared command.
        NavigateToFreeForStudentsScreenCommand command = new NavigateToFreeForStudentsScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showFinishButton();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showOptionCount(int value) {
        // The value is captured at call time, so a later call does not alter a command that is
        // already queued.
        UpdateNeededToolsSurveyProgressBarCommand command = new UpdateNeededToolsSurveyProgressBarCommand(value);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showOptionCount(value);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showIntro() {
        // The only command here with the add-to-end-single strategy: afterApply leaves it queued,
        // so each view that attaches later gets showIntro again, and repeated calls keep one copy
        // instead of stacking.
        ShowIntroCommand command = new ShowIntroCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showIntro();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideIntro() {
        // Queuing this command leaves any earlier showIntro command in place, and since this one
        // is dropped after it runs, a view attaching afterwards replays showIntro but not
        // hideIntro.
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.hideIntro();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showAnswerIndex(int value) {
        // Forwards the int unchanged to showAnswerIndex on every attached view.
        UpdateAppUsageSurveyProgressBarCommand command = new UpdateAppUsageSurveyProgressBarCommand(value);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showAnswerIndex(value);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideNavigation() {
        // If several views are attached, each receives hideNavigation in list order before
        // afterApply runs once for the command.
        CloseFlowCommand command = new CloseFlowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.hideNavigation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showNavigation() {
        // showNavigation and hideNavigation use separate one-execution commands, so neither
        // cancels the other in the queue; a detached view replays both in call order and ends in
        // whichever state was requested last.
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showNavigation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showOfferDetails() {
        // No argument; the queued command re-issues showOfferDetails once.
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showOfferDetails();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showGrantedOffer(IntroductoryOfferGranted introductoryOfferGranted) {
        // The IntroductoryOfferGranted object is stored by reference in the command, and that same
        // instance reaches every attached view.
        NavigateToCongratulationsScreenCommand command = new NavigateToCongratulationsScreenCommand(introductoryOfferGranted);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showGrantedOffer(introductoryOfferGranted);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSurveyEnd() {
        // Queued like the others; if pending, it is replayed once, on the first view to attach.
        NavigateToErrorScreenCommand command = new NavigateToErrorScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showSurveyEnd();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorCode(int value) {
        // Any int is accepted and forwarded unchanged to showErrorCode.
        SetAppUsageSurveyProgressBarMaxValueCommand command = new SetAppUsageSurveyProgressBarMaxValueCommand(value);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (IntroductoryOfferView introductoryOfferView : views) {
            introductoryOfferView.showErrorCode(value);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Tagged initView with the add-to-end-single strategy; apply calls showIntro, and the command
     * is replayed to each newly attached view.
     */
    public class ShowIntroCommand extends ViewCommand<IntroductoryOfferView> {

        ShowIntroCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showIntro();
        }
    }

    /**
     * Argument-less one-execution command whose apply calls showFinishButton.
     */
    public class NavigateToFreeForStudentsScreenCommand extends ViewCommand<IntroductoryOfferView> {

        NavigateToFreeForStudentsScreenCommand() {
            super("navigateToFreeForStudentsScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showFinishButton();
        }
    }

    public class NavigateToCongratulationsScreenCommand extends ViewCommand<IntroductoryOfferView> {

        /**
         * Holds the object given to showGrantedOffer, which apply passes back to showGrantedOffer
         * on replay.
         */
        public final IntroductoryOfferGranted introductoryOfferGranted;

        NavigateToCongratulationsScreenCommand(IntroductoryOfferGranted introductoryOfferGranted1) {
            super("navigateToCongratulationsScreen", OneExecutionStateStrategy.class);
            introductoryOfferGranted = introductoryOfferGranted1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showGrantedOffer(introductoryOfferGranted);
        }
    }

    /**
     * One-execution command whose value goes to showAnswerIndex in apply.
     */
    public class UpdateAppUsageSurveyProgressBarCommand extends ViewCommand<IntroductoryOfferView> {

        /**
         * An int copied from the call argument, so replay always uses the value given at call
         * time.
         */
        public final int value;

        UpdateAppUsageSurveyProgressBarCommand(int value1) {
            super("updateAppUsageSurveyProgressBar", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showAnswerIndex(value);
        }
    }

    /**
     * One-execution command whose value goes to showProgressValue in apply.
     */
    public class UpdateManageDevicesSurveyProgressBarCommand extends ViewCommand<IntroductoryOfferView> {

        public final int value;

        UpdateManageDevicesSurveyProgressBarCommand(int value1) {
            super("updateManageDevicesSurveyProgressBar", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showProgressValue(value);
        }
    }

    /**
     * One-execution command whose value goes to showOptionCount in apply.
     */
    public class UpdateNeededToolsSurveyProgressBarCommand extends ViewCommand<IntroductoryOfferView> {

        public final int value;

        UpdateNeededToolsSurveyProgressBarCommand(int value1) {
            super("updateNeededToolsSurveyProgressBar", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showOptionCount(value);
        }
    }

    /**
     * One-execution command whose value goes to showErrorCode in apply.
     */
    public class SetAppUsageSurveyProgressBarMaxValueCommand extends ViewCommand<IntroductoryOfferView> {

        public final int value;

        SetAppUsageSurveyProgressBarMaxValueCommand(int value1) {
            super("setAppUsageSurveyProgressBarMaxValue", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showErrorCode(value);
        }
    }

    /**
     * One-execution command whose value goes to showStepTitle in apply.
     */
    public class SetManageDevicesSurveyProgressBarMaxValueCommand extends ViewCommand<IntroductoryOfferView> {

        public final int value;

        SetManageDevicesSurveyProgressBarMaxValueCommand(int value1) {
            super("setManageDevicesSurveyProgressBarMaxValue", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showStepTitle(value);
        }
    }

    /**
     * One-execution command whose value goes to showStepIndex in apply.
     */
    public class SetNeededToolsSurveyProgressBarMaxValueCommand extends ViewCommand<IntroductoryOfferView> {

        public final int value;

        SetNeededToolsSurveyProgressBarMaxValueCommand(int value1) {
            super("setNeededToolsSurveyProgressBarMaxValue", OneExecutionStateStrategy.class);
            value = value1;
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showStepIndex(value);
        }
    }

    /**
     * One-execution command whose apply calls hideIntro.
     */
    public class NavigateBackCommand extends ViewCommand<IntroductoryOfferView> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.hideIntro();
        }
    }

    /**
     * A nested class distinct from DatePickerViewState's CloseFlowCommand, though both use the
     * closeFlow tag; this one's apply calls hideNavigation.
     */
    public class CloseFlowCommand extends ViewCommand<IntroductoryOfferView> {

        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.hideNavigation();
        }
    }

    /**
     * One-execution command whose apply calls showSurveyEnd.
     */
    public class NavigateToErrorScreenCommand extends ViewCommand<IntroductoryOfferView> {

        NavigateToErrorScreenCommand() {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showSurveyEnd();
        }
    }

    /**
     * One-execution command whose apply calls showSkipButton.
     */
    public class NavigateToNetworkErrorScreenCommand extends ViewCommand<IntroductoryOfferView> {

        NavigateToNetworkErrorScreenCommand() {
            super("navigateToNetworkErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showSkipButton();
        }
    }

    /**
     * One-execution command whose apply calls showNavigation.
     */
    public class HideProgressDialogCommand extends ViewCommand<IntroductoryOfferView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showNavigation();
        }
    }

    /**
     * One-execution command whose apply calls showOfferDetails.
     */
    public class ShowProgressDialogCommand extends ViewCommand<IntroductoryOfferView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferView view) {
            view.showOfferDetails();
        }
    }
}
