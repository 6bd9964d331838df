/*
 * Buffers and forwards every SurveyView2 call through Moxy's view-state so views that attach later
 * still get them. Each overriding method wraps its arguments in a ViewCommand and registers it
 * with viewCommands.beforeApply. If no view is attached, it returns at that point and leaves the
 * command queued for replay. Otherwise it calls the same method on each attached view and then
 * calls viewCommands.afterApply. Each command's apply method calls one SurveyView2 method with the
 * stored value, and that method is the one a replay reaches.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Acts both as the proxy a presenter calls and as the holder of the command queue. The views list
 * and viewCommands come from MvpViewState and are shared by every method below.
 */
public class ConnectionOptionsViewState extends MvpViewState<SurveyView2>
        implements SurveyView2 {
    @Override
    public void setFirstOptionChecked(boolean enabled) {
        UpdateAgentForwardingButtonStateCommand command = new UpdateAgentForwardingButtonStateCommand(enabled);
        // This is registered before the view check, so a call made while no view is attached is
        // still recorded under the command's strategy.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // attaches and receives it.
        if (hasNotView()) {
            return;
        }

        // Every attached view gets the call directly; the queued command is not used for this
        // delivery.
        for (SurveyView2 view : views) {
            view.setFirstOptionChecked(enabled);
        }

        // Lets the strategy act on an executed command; for OneExecutionStateStrategy, Moxy drops
        // the command here so a reattached view does not see it again.
        viewCommands.afterApply(command);
    }

    @Override
    public void setSecondOptionChecked(boolean enabled) {
        // Same buffering pattern as setFirstOptionChecked; the command's apply calls
        // setSecondOptionChecked.
        UpdateJumpHostsButtonStateCommand command = new UpdateJumpHostsButtonStateCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.setSecondOptionChecked(enabled);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setThirdOptionChecked(boolean enabled) {
        UpdateSshCertificatesButtonStateCommand command = new UpdateSshCertificatesButtonStateCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.setThirdOptionChecked(enabled);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNeededTools(IntroductoryOfferSurvey.NeededTools tools) {
        // The tools object is held by reference in the command, so a replay delivers that same
        // object.
        SendCheckedNeededToolsInfoCommand command = new SendCheckedNeededToolsInfoCommand(tools);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.showNeededTools(tools);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSurvey() {
        // Uses AddToEndSingleStrategy, unlike the others, so this call remains queued after
        // execution and is replayed to every view that attaches.
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.showSurvey();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showThanks() {
        // One-execution: a view that attaches after this was delivered will not see showThanks
        // again.
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.showThanks();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // The command built here is the one whose apply calls setSubmitEnabled, so queueing and
        // replay stay matched to this method.
        UpdateSerialCableButtonStateCommand command = new UpdateSerialCableButtonStateCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.setSubmitEnabled(enabled);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setSkipVisible(boolean enabled) {
        // Replay of the queued command calls setSkipVisible with the same flag.
        UpdateHttpSocksButtonStateCommand command = new UpdateHttpSocksButtonStateCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.setSkipVisible(enabled);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // Replay of the queued command calls setNextEnabled with the same flag.
        UpdateFIDO2KeysButtonStateCommand command = new UpdateFIDO2KeysButtonStateCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (SurveyView2 view : views) {
            view.setNextEnabled(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries the tools argument of showNeededTools so a view that attaches later can receive it.
     */
    public class SendCheckedNeededToolsInfoCommand extends ViewCommand<SurveyView2> {
        public final IntroductoryOfferSurvey.NeededTools tools;

        SendCheckedNeededToolsInfoCommand(IntroductoryOfferSurvey.NeededTools tools) {
            // The string is the command's tag for Moxy, and the strategy class decides how it is
            // kept in the queue.
            super("sendCheckedNeededToolsInfo", OneExecutionStateStrategy.class);
            this.tools = tools;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.showNeededTools(tools);
        }
    }

    public class InitViewCommand extends ViewCommand<SurveyView2> {
        InitViewCommand() {
            // With AddToEndSingleStrategy, a new InitViewCommand replaces any earlier one of its
            // class, so at most one stays queued.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SurveyView2 view) {
            view.showSurvey();
        }
    }

    public class NavigateBackCommand extends ViewCommand<SurveyView2> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SurveyView2 view) {
            view.showThanks();
        }
    }

    /**
     * Carries the flag for setFirstOptionChecked.
     */
    public class UpdateAgentForwardingButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateAgentForwardingButtonStateCommand(boolean enabled) {
            super("updateAgentForwardingButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setFirstOptionChecked(enabled);
        }
    }

    /**
     * Carries the flag for setThirdOptionChecked.
     */
    public class UpdateSshCertificatesButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateSshCertificatesButtonStateCommand(boolean enabled) {
            super("updateSshCertificatesButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setThirdOptionChecked(enabled);
        }
    }

    /**
     * Carries the flag for setSecondOptionChecked.
     */
    public class UpdateJumpHostsButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateJumpHostsButtonStateCommand(boolean enabled) {
            super("updateJumpHostsButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setSecondOptionChecked(enabled);
        }
    }

    /**
     * Carries the flag for setNextEnabled.
     */
    public class UpdateFIDO2KeysButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateFIDO2KeysButtonStateCommand(boolean enabled) {
            super("updateFIDO2KeysButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setNextEnabled(enabled);
        }
    }

    /**
     * Carries the flag for setSubmitEnabled.
     */
    public class UpdateSerialCableButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateSerialCableButtonStateCommand(boolean enabled) {
            super("updateSerialCableButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setSubmitEnabled(enabled);
        }
    }

    /**
     * Carries the flag for setSkipVisible, and like the other flag commands it is applied only
     * once per queued call.
     */
    public class UpdateHttpSocksButtonStateCommand extends ViewCommand<SurveyView2> {
        public final boolean enabled;

        UpdateHttpSocksButtonStateCommand(boolean enabled) {
            super("updateHttpSocksButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SurveyView2 view) {
            view.setSkipVisible(enabled);
        }
    }
}
