/*
 * Declares the view of the e-mail step and its view state. The state sends every call to the
 * attached views and, through CommandViewState, keeps the set-up, the continue button, the auth
 * type, the error and the progress for views that attach later. Each of the three navigations is
 * one-shot and carries the auth type, the e-mail authentication and both flags to the view
 * unchanged.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import moxy.MvpView

/**
 * The e-mail step of sign-in: a known e-mail goes on to its password, a new one to sign-up.
 */
interface SignInEnterEmailView : MvpView {
    fun setupViews()
    fun onViewAttached()
    fun setContinueEnabled(enabled: Boolean)
    fun setAuthType(authType: Int)
    fun showErrorMessage(message: ConnectionInfo?)
    fun clearErrors()
    fun showInitialState()
    fun showLoading()
    fun hideLoading()
    fun hideProgress()
    fun showUsernameNotFound()
    fun navigateToSso(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean)
    fun navigateToPasswordLogin(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean)
    fun navigateToSignUp(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean)
}

class SignInEnterEmailViewState : CommandViewState<SignInEnterEmailView>(), SignInEnterEmailView {
    override fun setupViews() = state("setupViews") { it.setupViews() }
    /**
     * onViewAttached is one-shot while setupViews is kept, so the set-up is replayed on each
     * attach but this call is not.
     */
    override fun onViewAttached() = once("onViewAttached") { it.onViewAttached() }
    override fun setContinueEnabled(enabled: Boolean) = state("setContinueEnabled") { it.setContinueEnabled(enabled) }
    override fun setAuthType(authType: Int) = state("setAuthType") { it.setAuthType(authType) }
    /**
     * showErrorMessage and clearErrors share the errorMessage tag, so clearing replaces the kept
     * error rather than adding to it.
     */
    override fun showErrorMessage(message: ConnectionInfo?) = state("errorMessage") { it.showErrorMessage(message) }
    override fun clearErrors() = state("errorMessage") { it.clearErrors() }
    /**
     * All four progress calls share one tag, so a reattached view gets only the last of initial
     * state, loading, hidden loading and hidden progress.
     */
    override fun showInitialState() = state("progress") { it.showInitialState() }
    override fun showLoading() = state("progress") { it.showLoading() }
    override fun hideLoading() = state("progress") { it.hideLoading() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    /**
     * The username-not-found notice is one-shot, so it is not shown again after a reattach.
     */
    override fun showUsernameNotFound() = once("showUsernameNotFound") { it.showUsernameNotFound() }
    override fun navigateToSso(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) =
        once("navigateToSso") { it.navigateToSso(authType, authentication, isAutoSignIn, isFirstLaunch) }
    override fun navigateToPasswordLogin(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) =
        once("navigateToPasswordLogin") { it.navigateToPasswordLogin(authType, authentication, isAutoSignIn, isFirstLaunch) }
    override fun navigateToSignUp(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) =
        once("navigateToSignUp") { it.navigateToSignUp(authType, authentication, isAutoSignIn, isFirstLaunch) }
}
