/*
 * Moxy view state for SurveyView that turns each call into a ViewCommand so the presenter can
 * drive the survey screen while no view is attached. Each method files its command with
 * viewCommands, delivers it to every attached view, then runs the after-delivery step. With no
 * view attached it returns before that step, so the command stays queued and Moxy replays it
 * through apply() on attach. initView and updateContinueButtonState keep their latest command for
 * every later attach. The six category button updates, the devices hand-off and both navigations
 * are delivered once and then removed.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SurveyViewState2 extends MvpViewState<SurveyView> implements SurveyView {

    /**
     * AddToEndSingleStrategy matches by class, so the queue keeps only the newest InitViewCommand
     * and keeps it after delivery, letting each reattached view rebuild itself.
     */
    public class InitViewCommand extends ViewCommand<SurveyView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        // Files the command by its strategy before delivery, so the queue is correct even when the
        // loop below never runs.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, which leaves even a one-shot command queued until a
        // view attaches.
        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.initView();
        }

        // For this command the strategy leaves it queued; for one-shot commands this is where they
        // leave the queue.
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: delivered once and then removed, so a view attaching afterwards is not sent back
     * again.
     */
    public class NavigateBackCommand extends ViewCommand<SurveyView> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.navigateBack();
        }
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, unlike the continue button. With no view, updateOnPremiseServersButtonState(true)
     * then (false) queues both, and both are applied in that order on attach. After delivery they
     * are gone, so a later reattach does not restore this button's state from the queue.
     */
    public class UpdateOnPremiseServersButtonStateCommand extends ViewCommand<SurveyView> {

        /**
         * Stored per command so each queued call replays the value it was made with.
         */
        public final boolean enabled;

        UpdateOnPremiseServersButtonStateCommand(boolean enabled) {
            super("updateOnPremiseServersButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateOnPremiseServersButtonState(enabled);
        }
    }

    @Override
    public void updateOnPremiseServersButtonState(boolean enabled) {
        UpdateOnPremiseServersButtonStateCommand command = new UpdateOnPremiseServersButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateOnPremiseServersButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, handled the same way as the on-premise servers button.
     */
    public class UpdateCloudInfrastructureButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateCloudInfrastructureButtonStateCommand(boolean enabled) {
            super("updateCloudInfrastructureButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateCloudInfrastructureButtonState(enabled);
        }
    }

    @Override
    public void updateCloudInfrastructureButtonState(boolean enabled) {
        UpdateCloudInfrastructureButtonStateCommand command = new UpdateCloudInfrastructureButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateCloudInfrastructureButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, handled the same way as the on-premise servers button.
     */
    public class UpdateNetworkDevicesButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateNetworkDevicesButtonStateCommand(boolean enabled) {
            super("updateNetworkDevicesButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateNetworkDevicesButtonState(enabled);
        }
    }

    @Override
    public void updateNetworkDevicesButtonState(boolean enabled) {
        UpdateNetworkDevicesButtonStateCommand command = new UpdateNetworkDevicesButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateNetworkDevicesButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, handled the same way as the on-premise servers button.
     */
    public class UpdateIoTDevicesButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateIoTDevicesButtonStateCommand(boolean enabled) {
            super("updateIoTDevicesButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateIoTDevicesButtonState(enabled);
        }
    }

    @Override
    public void updateIoTDevicesButtonState(boolean enabled) {
        UpdateIoTDevicesButtonStateCommand command = new UpdateIoTDevicesButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateIoTDevicesButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, handled the same way as the on-premise servers button.
     */
    public class UpdateHardwareButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateHardwareButtonStateCommand(boolean enabled) {
            super("updateHardwareButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateHardwareButtonState(enabled);
        }
    }

    @Override
    public void updateHardwareButtonState(boolean enabled) {
        UpdateHardwareButtonStateCommand command = new UpdateHardwareButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateHardwareButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, handled the same way as the on-premise servers button.
     */
    public class UpdateOtherButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateOtherButtonStateCommand(boolean enabled) {
            super("updateOtherButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateOtherButtonState(enabled);
        }
    }

    @Override
    public void updateOtherButtonState(boolean enabled) {
        UpdateOtherButtonStateCommand command = new UpdateOtherButtonStateCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateOtherButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy, unlike the six category buttons, so only the newest continue-button
     * state is kept and it survives delivery. For example, with no view, (false) then (true)
     * leaves just the true command queued, and every later attach re-applies true.
     */
    public class UpdateContinueButtonStateCommand extends ViewCommand<SurveyView> {

        public final boolean enabled;

        UpdateContinueButtonStateCommand(boolean enabled) {
            // Replacement is by command class, so any older continue-button command is dropped
            // here whatever its enabled value.
            super("updateContinueButtonState", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.updateContinueButtonState(enabled);
        }
    }

    @Override
    public void updateContinueButtonState(boolean enabled) {
        UpdateContinueButtonStateCommand command = new UpdateContinueButtonStateCommand(enabled);
        // Drops any earlier continue-button command from the queue before this one is added.
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.updateContinueButtonState(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the picked devices are handed to a view once and are not re-sent on reattach.
     */
    public class SendCheckedManageDevicesInfoCommand extends ViewCommand<SurveyView> {

        /**
         * Holds the object passed at call time, which a delayed replay hands to the view
         * unchanged.
         */
        public final IntroductoryOfferSurvey.ManageDevices devices;

        SendCheckedManageDevicesInfoCommand(IntroductoryOfferSurvey.ManageDevices devices) {
            super("sendCheckedManageDevicesInfo", OneExecutionStateStrategy.class);
            this.devices = devices;
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.sendCheckedManageDevicesInfo(devices);
        }
    }

    @Override
    public void sendCheckedManageDevicesInfo(IntroductoryOfferSurvey.ManageDevices devices) {
        SendCheckedManageDevicesInfoCommand command = new SendCheckedManageDevicesInfoCommand(devices);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.sendCheckedManageDevicesInfo(devices);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so moving to the next stage happens once even if a view attaches again later.
     */
    public class NavigateToNextSurveyStageCommand extends ViewCommand<SurveyView> {

        NavigateToNextSurveyStageCommand() {
            super("navigateToNextSurveyStage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SurveyView mvpView) {
            mvpView.navigateToNextSurveyStage();
        }
    }

    @Override
    public void navigateToNextSurveyStage() {
        // Has no payload, so replaying it through apply() is the same as the live call below.
        NavigateToNextSurveyStageCommand command = new NavigateToNextSurveyStageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SurveyView view : views) {
            view.navigateToNextSurveyStage();
        }

        // Removes the one-shot command after it has reached the attached views, so it is not
        // replayed.
        viewCommands.afterApply(command);
    }
}
