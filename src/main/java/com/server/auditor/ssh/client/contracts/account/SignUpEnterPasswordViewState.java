/*
 * Relays the presenter's calls for the sign-up password screen to the attached
 * SignUpEnterPasswordView instances and keeps what a view attaching later must still receive. Each
 * method builds a ViewCommand, passes it to viewCommands.beforeApply so its Moxy strategy can
 * update the queue, applies it to every attached view, and then calls afterApply. With no view
 * attached, the method returns after beforeApply, leaving the command queued for Moxy to replay on
 * the next attach. The values the form shows use AddToEndSingleStrategy, and the breach result and
 * processing dialog use shared tags. Every other command is removed once it has been applied.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for SignUpEnterPasswordView. What the form shows keeps its last call for a
 * view that attaches again; the processing dialog shares one tag; the rest runs once.
 */
public class SignUpEnterPasswordViewState extends MvpViewState<SignUpEnterPasswordView> implements SignUpEnterPasswordView {

    /**
     * One-shot. With views attached, each one binds its listeners and the command is dropped; with
     * none, it waits and runs on the first view to attach. It is not replayed for views attaching
     * after that, so a later attach gets listeners bound only if onSetupListeners is called again.
     */
    @Override
    public void onSetupListeners() {
        OnSetupListenersCommand command = new OnSetupListenersCommand();
        viewCommands.beforeApply(command);
        // Skipping afterApply here keeps a one-shot command pending while detached. Calling it
        // would let OneExecutionStateStrategy remove the command before any view had applied it.
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.onSetupListeners();
        viewCommands.afterApply(command);
    }

    /**
     * The portrait check is left to the view; the view state only makes the request run once.
     */
    @Override
    public void showKeyboardIfPortrait() {
        ShowKeyboardIfPortraitCommand command = new ShowKeyboardIfPortraitCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showKeyboardIfPortrait();
        viewCommands.afterApply(command);
    }

    /**
     * Stored. AddToEndSingleStrategy removes the previous SetContinueEnabledCommand and appends
     * this one, so the next view to attach gets only the latest value. Example: true, then false
     * while detached, replays just false.
     */
    @Override
    public void setContinueEnabled(boolean enabled) {
        SetContinueEnabledCommand command = new SetContinueEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setContinueEnabled(enabled);
        viewCommands.afterApply(command);
    }

    /**
     * strength is passed through unchanged. After many calls, the queue holds only the last value,
     * so a reattached view receives one setPasswordStrength rather than the whole sequence.
     */
    @Override
    public void setPasswordStrength(int strength) {
        SetPasswordStrengthCommand command = new SetPasswordStrengthCommand(strength);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setPasswordStrength(strength);
        viewCommands.afterApply(command);
    }

    @Override
    public void setSuggestionVisible(boolean visible) {
        SetSuggestionVisibleCommand command = new SetSuggestionVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setSuggestionVisible(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Visibility and text are separate command classes, so both stay queued and replay in the
     * order of their latest calls. Example: showSuggestion(s) then setSuggestionVisible(true)
     * replays in that order. Calling showSuggestion again later moves it behind the visibility
     * command.
     */
    @Override
    public void showSuggestion(String suggestion) {
        ShowSuggestionCommand command = new ShowSuggestionCommand(suggestion);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showSuggestion(suggestion);
        viewCommands.afterApply(command);
    }

    @Override
    public void setWarningVisible(boolean visible) {
        SetWarningVisibleCommand command = new SetWarningVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setWarningVisible(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Same pairing as the suggestion: the warning text and its visibility are stored
     * independently, so hiding the warning does not remove the stored text.
     */
    @Override
    public void showWarning(String warning) {
        ShowWarningCommand command = new ShowWarningCommand(warning);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showWarning(warning);
        viewCommands.afterApply(command);
    }

    @Override
    public void setCheckBreachVisible(boolean visible) {
        SetCheckBreachVisibleCommand command = new SetCheckBreachVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setCheckBreachVisible(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Stored per class like the other visibility flags and independent of the breachResult tag. A
     * stored breach result and this progress flag are therefore both replayed.
     */
    @Override
    public void setPasswordProgressVisible(boolean visible) {
        SetPasswordProgressVisibleCommand command = new SetPasswordProgressVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.setPasswordProgressVisible(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The three breach outcomes share the breachResult tag under AddToEndSingleTagStrategy, so a
     * new outcome evicts any earlier one. Example: showHibpError then showPasswordBreached leaves
     * only ShowPasswordBreachedCommand, which is all a later view receives.
     */
    @Override
    public void showPasswordNotPwned() {
        ShowPasswordNotPwnedCommand command = new ShowPasswordNotPwnedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showPasswordNotPwned();
        viewCommands.afterApply(command);
    }

    @Override
    public void showPasswordBreached() {
        ShowPasswordBreachedCommand command = new ShowPasswordBreachedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showPasswordBreached();
        viewCommands.afterApply(command);
    }

    @Override
    public void showHibpError() {
        ShowHibpErrorCommand command = new ShowHibpErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showHibpError();
        viewCommands.afterApply(command);
    }

    /**
     * Per the interface, null hides the error. Because the command class stays stored,
     * showFieldError(null) replaces a stored message, and a view attaching later receives the hide
     * instead of the old error.
     */
    @Override
    public void showFieldError(String error) {
        ShowFieldErrorCommand command = new ShowFieldErrorCommand(error);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showFieldError(error);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so clearing is not repeated on later attaches. The stored commands such as
     * setPasswordStrength and setContinueEnabled remain queued and are still replayed.
     */
    @Override
    public void clearPasswordField() {
        ClearPasswordFieldCommand command = new ClearPasswordFieldCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.clearPasswordField();
        viewCommands.afterApply(command);
    }

    /**
     * Shares the processing tag with hideProcessingDialog, so only the later of the two stays
     * queued. A view attaching after hideProcessingDialog receives only the hide call.
     */
    @Override
    public void showProcessingDialogIfNeeded() {
        ShowProcessingDialogIfNeededCommand command = new ShowProcessingDialogIfNeededCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showProcessingDialogIfNeeded();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProcessingDialog() {
        HideProcessingDialogCommand command = new HideProcessingDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.hideProcessingDialog();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the check is not restarted when a view attaches again. If queued while
     * detached, it starts on the next attach.
     */
    @Override
    public void startRecaptcha() {
        StartRecaptchaCommand command = new StartRecaptchaCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.startRecaptcha();
        viewCommands.afterApply(command);
    }

    @Override
    public void checkGooglePlayServices() {
        CheckGooglePlayServicesCommand command = new CheckGooglePlayServicesCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.checkGooglePlayServices();
        viewCommands.afterApply(command);
    }

    @Override
    public void resolveGooglePlayError() {
        ResolveGooglePlayErrorCommand command = new ResolveGooglePlayErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.resolveGooglePlayError();
        viewCommands.afterApply(command);
    }

    /**
     * playIntegrityNonce is held in the command. Because it is one-shot, the nonce goes to the
     * attached views, or to the next one to attach, and is then dropped from the queue, so a later
     * attach does not receive it again.
     */
    @Override
    public void requestIntegrityToken2(String playIntegrityNonce) {
        RequestIntegrityToken2Command command = new RequestIntegrityToken2Command(playIntegrityNonce);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.requestIntegrityToken2(playIntegrityNonce);
        viewCommands.afterApply(command);
    }

    @Override
    public void showExistingAccountDialog() {
        ShowExistingAccountDialogCommand command = new ShowExistingAccountDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showExistingAccountDialog();
        viewCommands.afterApply(command);
    }

    /**
     * The three arguments are captured at call time. If the command waits while detached, the next
     * view gets those values.
     */
    @Override
    public void navigateToSignInChooser(int actionType, boolean isNewAccount, boolean isPasswordRequired) {
        NavigateToSignInChooserCommand command = new NavigateToSignInChooserCommand(actionType, isNewAccount, isPasswordRequired);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.navigateToSignInChooser(actionType, isNewAccount, isPasswordRequired);
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.navigateBack();
        viewCommands.afterApply(command);
    }

    /**
     * resultCode is passed through unchanged. As a one-shot, a finish is not replayed to another
     * view.
     */
    @Override
    public void finishWithResult(int resultCode) {
        FinishWithResultCommand command = new FinishWithResultCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.finishWithResult(resultCode);
        viewCommands.afterApply(command);
    }

    /**
     * Per the interface, null means the generic text. The Integer is passed unchanged, including
     * null. Unlike the sign-in screen's error dialog, this one runs once and is not kept for later
     * views.
     */
    @Override
    public void showErrorDialog(Integer errorMessage) {
        ShowErrorDialogCommand command = new ShowErrorDialogCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showErrorDialog(errorMessage);
        viewCommands.afterApply(command);
    }

    /**
     * errorMessage is passed through as given. As a one-shot, the snackbar call is not repeated
     * for a view attaching later.
     */
    @Override
    public void showSnackbar(String errorMessage) {
        ShowSnackbarCommand command = new ShowSnackbarCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showSnackbar(errorMessage);
        viewCommands.afterApply(command);
    }

    @Override
    public void showInternetAvailable() {
        ShowInternetAvailableCommand command = new ShowInternetAvailableCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showInternetAvailable();
        viewCommands.afterApply(command);
    }

    @Override
    public void showGenericError() {
        ShowGenericErrorCommand command = new ShowGenericErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showGenericError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SignUpEnterPasswordView view : views) view.showUnexpectedError();
        viewCommands.afterApply(command);
    }

    /**
     * Each command's constructor passes a tag and a strategy class to ViewCommand; for the
     * one-shot commands the tag is the method name. apply repeats the original call on the view
     * Moxy hands it.
     */
    public class OnSetupListenersCommand extends ViewCommand<SignUpEnterPasswordView> {
        OnSetupListenersCommand() {
            super("onSetupListeners", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.onSetupListeners();
        }
    }

    public class ShowKeyboardIfPortraitCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowKeyboardIfPortraitCommand() {
            super("showKeyboardIfPortrait", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showKeyboardIfPortrait();
        }
    }

    /**
     * AddToEndSingleStrategy compares command classes, not tags, so the tag setContinueEnabled
     * plays no part in which stored command is replaced.
     */
    public class SetContinueEnabledCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final boolean enabled;
        SetContinueEnabledCommand(boolean enabled) {
            super("setContinueEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setContinueEnabled(enabled);
        }
    }

    /**
     * The int is kept as given, with no range check, and replayed as is.
     */
    public class SetPasswordStrengthCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final int strength;
        SetPasswordStrengthCommand(int strength) {
            super("setPasswordStrength", AddToEndSingleStrategy.class);
            this.strength = strength;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setPasswordStrength(strength);
        }
    }

    public class SetSuggestionVisibleCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final boolean visible;
        SetSuggestionVisibleCommand(boolean visible) {
            super("setSuggestionVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setSuggestionVisible(visible);
        }
    }

    public class ShowSuggestionCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final String suggestion;
        ShowSuggestionCommand(String suggestion) {
            super("showSuggestion", AddToEndSingleStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showSuggestion(suggestion);
        }
    }

    public class SetWarningVisibleCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final boolean visible;
        SetWarningVisibleCommand(boolean visible) {
            super("setWarningVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setWarningVisible(visible);
        }
    }

    public class ShowWarningCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final String warning;
        ShowWarningCommand(String warning) {
            super("showWarning", AddToEndSingleStrategy.class);
            this.warning = warning;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showWarning(warning);
        }
    }

    public class SetCheckBreachVisibleCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final boolean visible;
        SetCheckBreachVisibleCommand(boolean visible) {
            super("setCheckBreachVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setCheckBreachVisible(visible);
        }
    }

    public class SetPasswordProgressVisibleCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final boolean visible;
        SetPasswordProgressVisibleCommand(boolean visible) {
            super("setPasswordProgressVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.setPasswordProgressVisible(visible);
        }
    }

    /**
     * Uses breachResult instead of its method name, so this command and the two other breach
     * outcome commands replace one another. Distinct tags would let several outcomes be replayed
     * together.
     */
    public class ShowPasswordNotPwnedCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowPasswordNotPwnedCommand() {
            super("breachResult", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showPasswordNotPwned();
        }
    }

    public class ShowPasswordBreachedCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowPasswordBreachedCommand() {
            super("breachResult", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showPasswordBreached();
        }
    }

    public class ShowHibpErrorCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowHibpErrorCommand() {
            super("breachResult", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showHibpError();
        }
    }

    /**
     * The error field may be null, which the interface reads as hiding the error; a stored null is
     * replayed like any other value.
     */
    public class ShowFieldErrorCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final String error;
        ShowFieldErrorCommand(String error) {
            super("showFieldError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showFieldError(error);
        }
    }

    public class ClearPasswordFieldCommand extends ViewCommand<SignUpEnterPasswordView> {
        ClearPasswordFieldCommand() {
            super("clearPasswordField", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.clearPasswordField();
        }
    }

    /**
     * The processing tag pairs this command with HideProcessingDialogCommand, and Moxy keeps
     * whichever was called last.
     */
    public class ShowProcessingDialogIfNeededCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowProcessingDialogIfNeededCommand() {
            super("processing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showProcessingDialogIfNeeded();
        }
    }

    public class HideProcessingDialogCommand extends ViewCommand<SignUpEnterPasswordView> {
        HideProcessingDialogCommand() {
            super("processing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.hideProcessingDialog();
        }
    }

    public class StartRecaptchaCommand extends ViewCommand<SignUpEnterPasswordView> {
        StartRecaptchaCommand() {
            super("startRecaptcha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.startRecaptcha();
        }
    }

    public class CheckGooglePlayServicesCommand extends ViewCommand<SignUpEnterPasswordView> {
        CheckGooglePlayServicesCommand() {
            super("checkGooglePlayServices", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.checkGooglePlayServices();
        }
    }

    public class ResolveGooglePlayErrorCommand extends ViewCommand<SignUpEnterPasswordView> {
        ResolveGooglePlayErrorCommand() {
            super("resolveGooglePlayError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.resolveGooglePlayError();
        }
    }

    /**
     * Holds the nonce in a public final field only while queued; OneExecutionStateStrategy removes
     * the command after apply.
     */
    public class RequestIntegrityToken2Command extends ViewCommand<SignUpEnterPasswordView> {
        public final String playIntegrityNonce;
        RequestIntegrityToken2Command(String playIntegrityNonce) {
            super("requestIntegrityToken2", OneExecutionStateStrategy.class);
            this.playIntegrityNonce = playIntegrityNonce;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.requestIntegrityToken2(playIntegrityNonce);
        }
    }

    public class ShowExistingAccountDialogCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowExistingAccountDialogCommand() {
            super("showExistingAccountDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showExistingAccountDialog();
        }
    }

    public class NavigateToSignInChooserCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final int actionType;
        public final boolean isNewAccount;
        public final boolean isPasswordRequired;
        NavigateToSignInChooserCommand(int actionType, boolean isNewAccount, boolean isPasswordRequired) {
            super("navigateToSignInChooser", OneExecutionStateStrategy.class);
            this.actionType = actionType;
            this.isNewAccount = isNewAccount;
            this.isPasswordRequired = isPasswordRequired;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.navigateToSignInChooser(actionType, isNewAccount, isPasswordRequired);
        }
    }

    public class NavigateBackCommand extends ViewCommand<SignUpEnterPasswordView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class FinishWithResultCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final int resultCode;
        FinishWithResultCommand(int resultCode) {
            super("finishWithResult", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.finishWithResult(resultCode);
        }
    }

    /**
     * errorMessage is an Integer, so null can be stored and passed to the view; it is not unboxed
     * anywhere here.
     */
    public class ShowErrorDialogCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final Integer errorMessage;
        ShowErrorDialogCommand(Integer errorMessage) {
            super("showErrorDialog", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showErrorDialog(errorMessage);
        }
    }

    public class ShowSnackbarCommand extends ViewCommand<SignUpEnterPasswordView> {
        public final String errorMessage;
        ShowSnackbarCommand(String errorMessage) {
            super("showSnackbar", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showSnackbar(errorMessage);
        }
    }

    public class ShowInternetAvailableCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowInternetAvailableCommand() {
            super("showInternetAvailable", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showInternetAvailable();
        }
    }

    public class ShowGenericErrorCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowGenericErrorCommand() {
            super("showGenericError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showGenericError();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<SignUpEnterPasswordView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpEnterPasswordView mvpView) {
            mvpView.showUnexpectedError();
        }
    }
}
