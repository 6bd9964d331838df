package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.widget.ProgressButton

/**
 * Moxy view state of ButtonStateView: the buttons' states, the progress and the error line are kept for a view
 * that attaches later; navigation and the keyboard are one-shot.
 */
class ButtonStateViewState : CommandViewState<ButtonStateView>(), ButtonStateView {
    override fun initView() = state("initView") { it.initView() }
    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
    override fun setPrimaryButtonState(buttonState: ProgressButton.ButtonState) =
        state("primaryButton") { it.setPrimaryButtonState(buttonState) }
    override fun setSecondaryButtonState(buttonState: ProgressButton.ButtonState) =
        state("secondaryButton") { it.setSecondaryButtonState(buttonState) }
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun showContent() = once("showContent") { it.showContent() }
    override fun hideKeyboard() = once("hideKeyboard") { it.hideKeyboard() }
    override fun showErrorMessage(errorMessage: String) = state("error") { it.showErrorMessage(errorMessage) }
    override fun clearErrors() = state("error") { it.clearErrors() }
}
