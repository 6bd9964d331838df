/*
 * Buffers calls to IntroductoryOfferSurveyView and forwards them through Moxy's view state, so a
 * presenter can call the view whether or not one is attached. Each method wraps its arguments in a
 * ViewCommand and hands it to viewCommands.beforeApply, so the command's strategy can queue or
 * replace it. Then, if views are attached, it calls the same method on each of them and finally
 * calls afterApply. Commands left in the queue are replayed on views that attach later, according
 * to each command's strategy.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SurveyViewState extends MvpViewState<IntroductoryOfferSurveyView> implements IntroductoryOfferSurveyView {
    @Override
    public void initView() {
        // beforeApply must come before the hasNotView check so the command is stored even with no
        // view attached and can be replayed on attach.
        InitViewCommand initViewCommand = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferSurveyView introductoryOfferSurveyView : this.views) {
            introductoryOfferSurveyView.initView();
        }
        // Lets the strategy drop or keep the command after a live delivery; the early return skips
        // it, so the command stays queued.
        this.viewCommands.afterApply(initViewCommand);
    }

    /**
     * AddToEndSingleStrategy keeps only the latest command with this tag, so repeated initView
     * calls replay once on reattach.
     */
    public class InitViewCommand extends ViewCommand<IntroductoryOfferSurveyView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferSurveyView introductoryOfferSurveyView) {
            introductoryOfferSurveyView.initView();
        }
    }

    @Override
    public void onAppUsageSelected(IntroductoryOfferSurvey.AppUsageType appUsageType) {
        SelectAppUsageTypeCommand selectAppUsageTypeCommand = new SelectAppUsageTypeCommand(appUsageType);
        this.viewCommands.beforeApply(selectAppUsageTypeCommand);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferSurveyView introductoryOfferSurveyView : this.views) {
            introductoryOfferSurveyView.onAppUsageSelected(appUsageType);
        }
        this.viewCommands.afterApply(selectAppUsageTypeCommand);
    }

    public class SelectAppUsageTypeCommand extends ViewCommand<IntroductoryOfferSurveyView> {
        /**
         * Kept on the command so a deferred replay passes the same value the original call
         * received.
         */
        public final IntroductoryOfferSurvey.AppUsageType appUsageType;

        SelectAppUsageTypeCommand(IntroductoryOfferSurvey.AppUsageType appUsageType) {
            // OneExecutionStateStrategy delivers the command once: it is removed after a live
            // call, or kept until the next attach if no view is present.
            super("selectAppUsageType", OneExecutionStateStrategy.class);
            this.appUsageType = appUsageType;
        }

        @Override
        public void apply(IntroductoryOfferSurveyView introductoryOfferSurveyView) {
            introductoryOfferSurveyView.onAppUsageSelected(this.appUsageType);
        }
    }

    @Override
    public void showSubmitProgress() {
        // With a one-shot strategy, a progress call made while no view is attached runs once when
        // a view attaches and is not replayed afterwards.
        NavigateToNextSurveyStageCommand navigateToNextSurveyStageCommand = new NavigateToNextSurveyStageCommand();
        this.viewCommands.beforeApply(navigateToNextSurveyStageCommand);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferSurveyView introductoryOfferSurveyView : this.views) {
            introductoryOfferSurveyView.showSubmitProgress();
        }
        this.viewCommands.afterApply(navigateToNextSurveyStageCommand);
    }

    public class NavigateToNextSurveyStageCommand extends ViewCommand<IntroductoryOfferSurveyView> {
        NavigateToNextSurveyStageCommand() {
            super("navigateToNextSurveyStage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferSurveyView introductoryOfferSurveyView) {
            introductoryOfferSurveyView.showSubmitProgress();
        }
    }

    @Override
    public void onAppUsageDeselected(IntroductoryOfferSurvey.AppUsageType appUsageType) {
        // Deselection is its own one-shot command, so a select and a deselect for the same type,
        // queued while detached, both run in call order.
        SendSelectedAppUsageTypeInfoCommand sendSelectedAppUsageTypeInfoCommand = new SendSelectedAppUsageTypeInfoCommand(appUsageType);
        this.viewCommands.beforeApply(sendSelectedAppUsageTypeInfoCommand);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferSurveyView introductoryOfferSurveyView : this.views) {
            introductoryOfferSurveyView.onAppUsageDeselected(appUsageType);
        }
        this.viewCommands.afterApply(sendSelectedAppUsageTypeInfoCommand);
    }

    public class SendSelectedAppUsageTypeInfoCommand extends ViewCommand<IntroductoryOfferSurveyView> {
        public final IntroductoryOfferSurvey.AppUsageType appUsageType;

        SendSelectedAppUsageTypeInfoCommand(IntroductoryOfferSurvey.AppUsageType appUsageType) {
            super("sendSelectedAppUsageTypeInfo", OneExecutionStateStrategy.class);
            this.appUsageType = appUsageType;
        }

        @Override
        public void apply(IntroductoryOfferSurveyView introductoryOfferSurveyView) {
            introductoryOfferSurveyView.onAppUsageDeselected(this.appUsageType);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // AddToEndSingleStrategy keeps only the latest enabled value for this tag, so a reattached
        // view sees the final button state, not every toggle.
        UpdateContinueButtonStateCommand updateContinueButtonStateCommand = new UpdateContinueButtonStateCommand(enabled);
        this.viewCommands.beforeApply(updateContinueButtonStateCommand);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferSurveyView introductoryOfferSurveyView : this.views) {
            introductoryOfferSurveyView.setSubmitEnabled(enabled);
        }
        this.viewCommands.afterApply(updateContinueButtonStateCommand);
    }

    public class UpdateContinueButtonStateCommand extends ViewCommand<IntroductoryOfferSurveyView> {
        public final boolean enabled;

        UpdateContinueButtonStateCommand(boolean enabled) {
            super("updateContinueButtonState", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IntroductoryOfferSurveyView introductoryOfferSurveyView) {
            introductoryOfferSurveyView.setSubmitEnabled(this.enabled);
        }
    }
}
