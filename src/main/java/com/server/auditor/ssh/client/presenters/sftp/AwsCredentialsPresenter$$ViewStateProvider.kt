/*
 * Supplies, through Moxy, the bucket settings view state, which holds the commands
 * AwsCredentialsPresenter sends.
 */
package com.server.auditor.ssh.client.presenters.sftp

import com.server.auditor.ssh.client.contracts.BucketSettingsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AwsCredentialsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BucketSettingsViewState()
}
