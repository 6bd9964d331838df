/*
 * Declares the view that the welcome presenter drives, and a view state that forwards each call to
 * the attached views. Every WelcomeViewState override wraps its call in a named command. initView,
 * showSlides, setButtonType and setTabsVisible go through state. openSignUpChooser, scrollToSlide
 * and closeWithResult go through once. How each group is queued is set by those two helpers of
 * CommandViewState.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.onboarding.WelcomeScreenSlide
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import moxy.MvpView

/**
 * The welcome slides shown on the first start, with the button that leads through them to sign-up.
 */
interface WelcomeView : MvpView {
    fun initView()

    fun showSlides(slides: List<WelcomeScreenSlide>)

    fun setButtonType(buttonType: WelcomeScreenPresenter.ButtonType)

    /**
     * WelcomeViewState passes slidesAmount, isOnboarding and rewindToFirstSlide through unchanged,
     * so what they select is decided by the implementing view.
     */
    fun openSignUpChooser(slidesAmount: Int, isOnboarding: Boolean, rewindToFirstSlide: Boolean)

    fun scrollToSlide(position: Int, smoothScroll: Boolean)

    fun setTabsVisible(isVisible: Boolean)

    fun closeWithResult()
}

class WelcomeViewState : CommandViewState<WelcomeView>(), WelcomeView {
    override fun initView() = state("initView") { it.initView() }

    override fun showSlides(slides: List<WelcomeScreenSlide>) = state("showSlides") { it.showSlides(slides) }

    override fun setButtonType(buttonType: WelcomeScreenPresenter.ButtonType) =
        state("setButtonType") { it.setButtonType(buttonType) }

    override fun openSignUpChooser(slidesAmount: Int, isOnboarding: Boolean, rewindToFirstSlide: Boolean) =
        once("openSignUpChooser") { it.openSignUpChooser(slidesAmount, isOnboarding, rewindToFirstSlide) }

    override fun scrollToSlide(position: Int, smoothScroll: Boolean) =
        once("scrollToSlide") { it.scrollToSlide(position, smoothScroll) }

    override fun setTabsVisible(isVisible: Boolean) = state("setTabsVisible") { it.setTabsVisible(isVisible) }

    override fun closeWithResult() = once("closeWithResult") { it.closeWithResult() }
}
