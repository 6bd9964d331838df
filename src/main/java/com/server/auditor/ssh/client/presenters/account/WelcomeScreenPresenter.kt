package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.WelcomeView
import com.server.auditor.ssh.client.onboarding.WelcomeScreenSlide
import moxy.MvpPresenter

/**
 * The welcome slides of the first start: the button pages through them and, on the last, leads to the
 * sign-up chooser; back pages back and, on the first slide, closes the app.
 */
class WelcomeScreenPresenter : MvpPresenter<WelcomeView>() {

    enum class ButtonType { GetStarted, Next, Continue }

    private val slides = listOf(
        WelcomeScreenSlide(R.string.welcome_slide_start_title, R.string.welcome_slide_start_text),
        WelcomeScreenSlide(R.string.welcome_slide_hosts_title, R.string.welcome_slide_hosts_text),
        WelcomeScreenSlide(R.string.welcome_slide_keys_title, R.string.welcome_slide_keys_text),
        WelcomeScreenSlide(R.string.welcome_slide_sync_title, R.string.welcome_slide_sync_text)
    )

    private var position = 0

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.showSlides(slides)
        onPageSelected(0)
    }

    fun onPageSelected(position: Int) {
        this.position = position
        // The first slide has no dot of its own.
        viewState.setTabsVisible(position > 0)
        viewState.setButtonType(
            when (position) {
                0 -> ButtonType.GetStarted
                slides.lastIndex -> ButtonType.Continue
                else -> ButtonType.Next
            }
        )
    }

    fun onNextClick() {
        if (position < slides.lastIndex) {
            viewState.scrollToSlide(position + 1, true)
        } else {
            // Seen to the end: the next start goes straight to the hub.
            TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
                .putBoolean(WELCOME_SHOWN_KEY, true)
                .apply()
            viewState.openSignUpChooser(slides.size, true, false)
        }
    }

    fun onBackPressed() {
        if (position > 0) {
            viewState.scrollToSlide(position - 1, true)
        } else {
            viewState.closeWithResult()
        }
    }

    /**
     * Coming back from the chooser with the flag set starts the slides over.
     */
    fun onRewindToFirstSlide(rewindToFirstSlide: Boolean) {
        if (rewindToFirstSlide) {
            viewState.scrollToSlide(0, false)
        }
    }

    /**
     * The user paged by hand; the page callback follows where the carousel stopped.
     */
    fun onCarouselTouched() = Unit

    companion object {
        /**
         * Set in the account-state preferences once the welcome screen has been shown.
         */
        const val WELCOME_SHOWN_KEY = "welcome_screen_shown"
    }
}
