/*
 * Buffers calls made on the subscription offer view so they still reach a screen that is not
 * attached yet, using Moxy's view-state pattern. Each interface method wraps its arguments in a
 * command and registers it with the command queue. It then forwards the call to every attached
 * view and lets the queue react once the call has run. Each command's apply replays the same view
 * method with the stored arguments, so a view that attaches later receives what it missed. Every
 * command except the one from hideProgress is applied once; that one stays queued and is replayed
 * on each attach.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;
import com.server.auditor.ssh.client.billing.BillingSubscriptionType;
import com.server.auditor.ssh.client.presenters.IntroductoryOfferPresenter;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Every method below follows the same four steps in the same order; only the command class and the
 * captured arguments differ.
 */
public class SubscriptionPurchaseViewState extends MvpViewState<SubscriptionOfferView> implements SubscriptionOfferView {


    @Override
    public void showLoading() {
        // The command is built before any view check, so the call is recorded even when nothing is
        // attached.
        HideProcessingPurchaseDialogCommand command = new HideProcessingPurchaseDialogCommand();
        // beforeApply hands the command to its strategy first; for the one-execution strategy this
        // queues it, and that queued entry is how a later view receives the call.
        viewCommands.beforeApply(command);

        // With no view attached, return here and skip afterApply: the command stays queued and is
        // applied when a view attaches.
        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showLoading();

        // afterApply runs only after every attached view has handled the call; for the
        // one-execution strategy it removes the command, so a view that attaches later does not
        // see it again.
        viewCommands.afterApply(command);
    }

    @Override
    public void showAcknowledgeSubscription(AcknowledgeSubscriptionInfo info) {
        // info is held by reference inside the command, so a late view receives the same object
        // passed here.
        AcknowledgePurchasedSubscriptionCommand command = new AcknowledgePurchasedSubscriptionCommand(info);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showAcknowledgeSubscription(info);

        viewCommands.afterApply(command);
    }

    @Override
    public void showIntroductoryOffer(IntroductoryOfferPresenter.TrialType offer) {
        // offer is forwarded unchanged, both now and on a later replay.
        SelectIntroductoryOfferCommand command = new SelectIntroductoryOfferCommand(offer);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showIntroductoryOffer(offer);

        viewCommands.afterApply(command);
    }

    @Override
    public void showSubscriptionError() {
        // Carries no arguments; only the fact that the call happened is queued.
        ShowCantRestoreSubscriptionErrorMessageCommand command = new ShowCantRestoreSubscriptionErrorMessageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showSubscriptionError();

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Unlike every other method here, the command built in this method outlives the call; see
        // InitViewCommand for how it is kept.
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.hideProgress();

        viewCommands.afterApply(command);
    }

    @Override
    public void showPurchaseError(int code, String month, String title) {
        // If showPurchaseError(3, m, t) is called while no view is attached, a command holding 3,
        // m and t is queued and applied once when the view attaches.
        UpdateAnnualIntroductoryOfferButtonCommand command
                = new UpdateAnnualIntroductoryOfferButtonCommand(code, month, title);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showPurchaseError(code, month, title);

        viewCommands.afterApply(command);
    }

    @Override
    public void showIntroductoryOfferEnd(Calendar date) {
        // date is stored as a reference, so changes made to that Calendar before a replay show up
        // in what the view receives.
        NavigateToCongratulationsScreenCommand command
                = new NavigateToCongratulationsScreenCommand(date);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showIntroductoryOfferEnd(date);

        viewCommands.afterApply(command);
    }

    @Override
    public void setProgressVisible(boolean surveyEnabled) {
        // The same boolean goes to setProgressVisible now and to any replay.
        NavigateToBeforeSurveyScreenCommand command
                = new NavigateToBeforeSurveyScreenCommand(surveyEnabled);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.setProgressVisible(surveyEnabled);

        viewCommands.afterApply(command);
    }

    @Override
    public void showProSubscription(BillingSubscriptionType.Pro plan) {
        // plan is captured so the view gets the same Pro value if it attaches after this call.
        BuySubscriptionCommand command = new BuySubscriptionCommand(plan);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showProSubscription(plan);

        viewCommands.afterApply(command);
    }

    @Override
    public void showSubscriptionCancelled() {
        // With no view attached, each call adds another argument-free command, so two calls queue
        // two replays.
        RestoreSubscriptionCommand command = new RestoreSubscriptionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showSubscriptionCancelled();

        viewCommands.afterApply(command);
    }

    @Override
    public void showPurchaseSuccess() {
        // Routes to showPurchaseSuccess on the view, both now and on replay.
        ShowBillingServicesUnavailableMessageCommand command
                = new ShowBillingServicesUnavailableMessageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showPurchaseSuccess();

        viewCommands.afterApply(command);
    }

    @Override
    public void showRestoreResult() {
        // Routes to showRestoreResult on the view, both now and on replay.
        OpenSupportSitePageCommand command = new OpenSupportSitePageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showRestoreResult();

        viewCommands.afterApply(command);
    }

    @Override
    public void showTrialEnd() {
        // Routes to showTrialEnd on the view, both now and on replay.
        ShowProcessingPurchaseDialogCommand command = new ShowProcessingPurchaseDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showTrialEnd();

        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorCode(int code, String message) {
        // code and message travel together in one command, so a replay cannot pair a code with a
        // different message.
        UpdateMonthlyIntroductoryOfferButtonCommand command
                = new UpdateMonthlyIntroductoryOfferButtonCommand(code, message);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showErrorCode(code, message);

        viewCommands.afterApply(command);
    }

    @Override
    public void showTrialStart(Calendar chargeDate) {
        // chargeDate is kept by reference until the command is applied.
        UpdatePaymentChargeInfoCommand command = new UpdatePaymentChargeInfoCommand(chargeDate);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        //noinspection ConstantConditions
        for (SubscriptionOfferView view : views)
            view.showTrialStart(chargeDate);

        viewCommands.afterApply(command);
    }

    /**
     * Replays hideProgress. It is the only command here whose strategy keeps it after execution.
     */
    public class InitViewCommand extends ViewCommand<SubscriptionOfferView> {

        InitViewCommand() {
            // AddToEndSingleStrategy drops any earlier queued command of this class, appends this
            // one and leaves it queued after apply. Only the latest hideProgress call survives,
            // and it is reapplied on every attach, for example after the screen is recreated.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class UpdateAnnualIntroductoryOfferButtonCommand extends ViewCommand<SubscriptionOfferView> {
        /**
         * The public final fields hold the arguments captured at call time; apply reads them, so a
         * replay uses the original values.
         */
        public final int code;
        public final String month;
        public final String title;

        UpdateAnnualIntroductoryOfferButtonCommand(int code, String month, String title) {
            // OneExecutionStateStrategy applies the command at once if a view is attached and then
            // removes it; otherwise it holds the command until the next attach and applies it
            // there once.
            super("updateAnnualIntroductoryOfferButton", OneExecutionStateStrategy.class);
            this.code = code;
            this.month = month;
            this.title = title;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showPurchaseError(code, month, title);
        }
    }

    /**
     * Holds the code and message for showErrorCode and has the same one-shot lifecycle as the
     * command above.
     */
    public class UpdateMonthlyIntroductoryOfferButtonCommand extends ViewCommand<SubscriptionOfferView> {
        public final int code;
        public final String message;

        UpdateMonthlyIntroductoryOfferButtonCommand(int code, String message) {
            super("updateMonthlyIntroductoryOfferButton", OneExecutionStateStrategy.class);
            this.code = code;
            this.message = message;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showErrorCode(code, message);
        }
    }

    /**
     * Holds the charge date that showTrialStart receives.
     */
    public class UpdatePaymentChargeInfoCommand extends ViewCommand<SubscriptionOfferView> {
        public final Calendar chargeDate;

        UpdatePaymentChargeInfoCommand(Calendar chargeDate) {
            super("updatePaymentChargeInfo", OneExecutionStateStrategy.class);
            this.chargeDate = chargeDate;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showTrialStart(chargeDate);
        }
    }

    /**
     * Stores whatever TrialType the caller passed, for a single replay.
     */
    public class SelectIntroductoryOfferCommand extends ViewCommand<SubscriptionOfferView> {
        public final IntroductoryOfferPresenter.TrialType offer;

        SelectIntroductoryOfferCommand(IntroductoryOfferPresenter.TrialType offer) {
            super("selectIntroductoryOffer", OneExecutionStateStrategy.class);
            this.offer = offer;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showIntroductoryOffer(offer);
        }
    }

    /**
     * Holds the Pro plan that showProSubscription receives.
     */
    public class BuySubscriptionCommand extends ViewCommand<SubscriptionOfferView> {
        public final BillingSubscriptionType.Pro plan;

        BuySubscriptionCommand(BillingSubscriptionType.Pro plan) {
            super("buySubscription", OneExecutionStateStrategy.class);
            this.plan = plan;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showProSubscription(plan);
        }
    }

    /**
     * Holds the acknowledgement info that showAcknowledgeSubscription receives.
     */
    public class AcknowledgePurchasedSubscriptionCommand extends ViewCommand<SubscriptionOfferView> {
        public final AcknowledgeSubscriptionInfo info;

        AcknowledgePurchasedSubscriptionCommand(AcknowledgeSubscriptionInfo info) {
            super("acknowledgePurchasedSubscription", OneExecutionStateStrategy.class);
            this.info = info;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showAcknowledgeSubscription(info);
        }
    }

    /**
     * Carries no data, so instances are interchangeable; queuing one twice before an attach makes
     * showSubscriptionCancelled run twice.
     */
    public class RestoreSubscriptionCommand extends ViewCommand<SubscriptionOfferView> {

        RestoreSubscriptionCommand() {
            super("restoreSubscription", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showSubscriptionCancelled();
        }
    }

    /**
     * Replays showTrialEnd once and carries no arguments.
     */
    public class ShowProcessingPurchaseDialogCommand extends ViewCommand<SubscriptionOfferView> {

        ShowProcessingPurchaseDialogCommand() {
            super("showProcessingPurchaseDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showTrialEnd();
        }
    }

    /**
     * Replays showLoading once; nothing from the original call needs to be stored.
     */
    public class HideProcessingPurchaseDialogCommand extends ViewCommand<SubscriptionOfferView> {

        HideProcessingPurchaseDialogCommand() {
            super("hideProcessingPurchaseDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showLoading();
        }
    }

    /**
     * Holds the Calendar that showIntroductoryOfferEnd receives.
     */
    public class NavigateToCongratulationsScreenCommand extends ViewCommand<SubscriptionOfferView> {
        public final Calendar date;

        NavigateToCongratulationsScreenCommand(Calendar date) {
            super("navigateToCongratulationsScreen", OneExecutionStateStrategy.class);
            this.date = date;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showIntroductoryOfferEnd(date);
        }
    }

    /**
     * Stores the flag for setProgressVisible; false is replayed just as true is.
     */
    public class NavigateToBeforeSurveyScreenCommand extends ViewCommand<SubscriptionOfferView> {
        public final boolean surveyEnabled;

        NavigateToBeforeSurveyScreenCommand(boolean surveyEnabled) {
            super("navigateToBeforeSurveyScreen", OneExecutionStateStrategy.class);
            this.surveyEnabled = surveyEnabled;
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.setProgressVisible(surveyEnabled);
        }
    }

    /**
     * Replays showSubscriptionError once and carries no arguments.
     */
    public class ShowCantRestoreSubscriptionErrorMessageCommand extends ViewCommand<SubscriptionOfferView> {

        ShowCantRestoreSubscriptionErrorMessageCommand() {
            super("showCantRestoreSubscriptionErrorMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showSubscriptionError();
        }
    }

    /**
     * Replays showRestoreResult once and carries no arguments.
     */
    public class OpenSupportSitePageCommand extends ViewCommand<SubscriptionOfferView> {

        OpenSupportSitePageCommand() {
            super("openSupportSitePage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showRestoreResult();
        }
    }

    /**
     * Replays showPurchaseSuccess once. Like every command class here, it is non-static and its
     * constructor is package-private, so it can only be created from this package.
     */
    public class ShowBillingServicesUnavailableMessageCommand extends ViewCommand<SubscriptionOfferView> {

        ShowBillingServicesUnavailableMessageCommand() {
            super("showBillingServicesUnavailableMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionOfferView mvpView) {
            mvpView.showPurchaseSuccess();
        }
    }

}
