package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The screen that sends the user to set up two-factor authentication and learns when it is done.
 */
interface ConfigureTwoFactorAuthView : MvpView {
    fun initView()
    fun hideLoader()
    fun showAction(action: String)
    fun onTwoFactorConfigured()
    fun close()
}

class ConfigureTwoFactorAuthViewState : CommandViewState<ConfigureTwoFactorAuthView>(), ConfigureTwoFactorAuthView {
    override fun initView() = state("initView") { it.initView() }
    override fun hideLoader() = state("loader") { it.hideLoader() }
    override fun showAction(action: String) = state("action") { it.showAction(action) }
    override fun onTwoFactorConfigured() = once("configured") { it.onTwoFactorConfigured() }
    override fun close() = once("close") { it.close() }
}
