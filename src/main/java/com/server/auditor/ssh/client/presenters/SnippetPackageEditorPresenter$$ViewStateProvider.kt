package com.server.auditor.ssh.client.presenters

import app.onboarding.screens.OnboardingScreenViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to the snippet package editor.
 */
class `SnippetPackageEditorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OnboardingScreenViewState()
}
