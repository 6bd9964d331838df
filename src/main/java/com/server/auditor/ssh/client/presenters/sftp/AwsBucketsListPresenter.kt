package com.server.auditor.ssh.client.presenters.sftp

import app.hosts.HostBucketItem
import com.server.auditor.ssh.client.contracts.HostBucketSelectionView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import moxy.MvpPresenter

/**
 * Shows the buckets the key form listed; a tapped bucket ends the selection with it.
 */
class AwsBucketsListPresenter(private val buckets: Array<HostBucketWrapper>) :
    MvpPresenter<HostBucketSelectionView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView(buckets.map { HostBucketItem(it) })
    }

    fun onBucketClicked(position: Int) {
        buckets.getOrNull(position)?.let { viewState.finishSelection(it) }
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }
}
