/*
 * Supplies, through Moxy, the bucket selection view state, which holds the commands
 * AwsBucketsListPresenter sends.
 */
package com.server.auditor.ssh.client.presenters.sftp

import com.server.auditor.ssh.client.contracts.HostBucketSelectionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AwsBucketsListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = HostBucketSelectionViewState()
}
