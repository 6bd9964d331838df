package com.server.auditor.ssh.client.presenters

import app.di.DependencyContainer
import com.server.auditor.ssh.client.contracts.ConflictResolutionView
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import vaultmove.MoveToVaultService

/**
 * The conflicts of a move to another vault (a null target is the personal vault): Save moves the
 * entities with the related entities kept in another vault and syncs, Cancel moves nothing.
 */
class ConflictsScreenPresenter(
    private val sources: List<SourceEntitiesArgData>,
    private val conflicts: List<ConflictsArgData>,
    private val targetEncryptedWith: Long?,
    private val credentialsMode: String,
    private val wayToMove: String
) : MvpPresenter<ConflictResolutionView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onSaveClicked() {
        viewState.setButtonsEnabled(false)
        presenterScope.launch {
            val entities = (sources.map { it.entityType to it.entityId } + conflicts.map { it.relatedType to it.relatedId })
                .distinct().mapNotNull { (type, id) -> MoveToVaultService.load(type, id) }
            MoveToVaultService.move(targetEncryptedWith, entities, credentialsMode, wayToMove)
            DependencyContainer.getInstance().syncServiceHelper.startFullSync()
            viewState.showSuccess()
        }
    }

    fun onCancelClicked() {
        viewState.finish()
    }
}
