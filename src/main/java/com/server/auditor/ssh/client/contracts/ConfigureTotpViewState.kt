/*
 * Queues ConfigureTotpView calls through one helper that wraps each call in an anonymous
 * ViewCommand, queues it and passes it to every attached view. The secret, progress, the button
 * and the error keep their latest call per tag. closeEnabled runs once and is dropped after
 * delivery.
 */
package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the authenticator step's commands while it has no view: the secret, progress, the button and the error
 * keep their last call; closing runs once.
 */
class ConfigureTotpViewState : MvpViewState<ConfigureTotpView>(), ConfigureTotpView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (ConfigureTotpView) -> Unit) {
        // All commands share this one anonymous class, so they are kept apart by tag with
        // AddToEndSingleTagStrategy.
        val command = object : ViewCommand<ConfigureTotpView>(tag, strategy) {
            override fun apply(view: ConfigureTotpView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (ConfigureTotpView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (ConfigureTotpView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun showSecret(secret: String?, email: String?, issuer: String?) = show("showSecret") { it.showSecret(secret, email, issuer) }

    /**
     * showProgress and hideProgress share the tag "progress", so only the later of the two stays
     * queued. Example: show then hide replays just hideProgress.
     */
    override fun showProgress() = show("progress") { it.showProgress() }

    override fun hideProgress() = show("progress") { it.hideProgress() }

    override fun setEnableButtonEnabled(enabled: Boolean) = show("setEnableButtonEnabled") { it.setEnableButtonEnabled(enabled) }

    /**
     * A null message is queued too and replaces an earlier error under the same tag.
     */
    override fun showError(message: String?) = show("showError") { it.showError(message) }

    override fun closeEnabled() = once("closeEnabled") { it.closeEnabled() }
}
