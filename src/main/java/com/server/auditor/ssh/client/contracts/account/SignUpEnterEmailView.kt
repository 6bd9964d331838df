/*
 * Declares the e-mail step's screen contract and a view state that relays each call to the
 * attached views through CommandViewState's state or once helpers, keyed by a string. The field
 * setup, the button and mode values, the message and the progress calls go through state.
 * setupView, the username-taken notice, showSignUpStep and the three navigate calls go through
 * once.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import moxy.MvpView

/**
 * The e-mail step of sign-up: a new e-mail goes on to its password, a known one to sign-in.
 */
interface SignUpEnterEmailView : MvpView {
    fun initViews()
    fun setupView()
    fun setNextEnabled(enabled: Boolean)
    fun setMode(mode: Int)
    fun showMessage(message: ConnectionInfo?)
    fun hideEmailError()
    fun showProgress()
    fun hideProgress()
    fun showSsoLoading()
    fun showLoginButton()
    fun showUsernameTaken()
    /**
     * Takes isSecondFlag before isFirstFlag, the reverse of the navigate methods. The view state
     * forwards arguments in declared order, so callers must follow this order.
     */
    fun showSignUpStep(mode: Int, isSecondFlag: Boolean, isFirstFlag: Boolean)
    fun navigateToSso(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean)
    fun navigateToSignIn(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean)
    fun navigateToSignUp(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean)
}

class SignUpEnterEmailViewState : CommandViewState<SignUpEnterEmailView>(), SignUpEnterEmailView {
    override fun initViews() = state("initViews") { it.initViews() }
    override fun setupView() = once("setupView") { it.setupView() }
    override fun setNextEnabled(enabled: Boolean) = state("setNextEnabled") { it.setNextEnabled(enabled) }
    override fun setMode(mode: Int) = state("setMode") { it.setMode(mode) }
    /**
     * message is nullable and is passed to the view as given.
     */
    override fun showMessage(message: ConnectionInfo?) = state("showMessage") { it.showMessage(message) }
    /**
     * hideEmailError reuses the showMessage key, so showing and hiding the message are recorded
     * under one name in the view state.
     */
    override fun hideEmailError() = state("showMessage") { it.hideEmailError() }
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    /**
     * Three calls share the progress key: showProgress, hideProgress and showSsoLoading. They are
     * recorded under one name rather than three.
     */
    override fun showSsoLoading() = state("progress") { it.showSsoLoading() }
    override fun showLoginButton() = state("showLoginButton") { it.showLoginButton() }
    override fun showUsernameTaken() = once("showUsernameTaken") { it.showUsernameTaken() }
    override fun showSignUpStep(mode: Int, isSecondFlag: Boolean, isFirstFlag: Boolean) =
        once("showSignUpStep") { it.showSignUpStep(mode, isSecondFlag, isFirstFlag) }
    override fun navigateToSso(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) =
        once("navigateToSso") { it.navigateToSso(mode, authentication, isFirstFlag, isSecondFlag) }
    override fun navigateToSignIn(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) =
        once("navigateToSignIn") { it.navigateToSignIn(mode, authentication, isFirstFlag, isSecondFlag) }
    override fun navigateToSignUp(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) =
        once("navigateToSignUp") { it.navigateToSignUp(mode, authentication, isFirstFlag, isSecondFlag) }
}
