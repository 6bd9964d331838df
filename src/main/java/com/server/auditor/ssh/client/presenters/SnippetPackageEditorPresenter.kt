/*
 * The package is loaded by its local id on first attach, and from then on the name, the vault id
 * in encryptedWith and canEdit drive the save button. Saving takes two steps: onSaveButtonClicked
 * checks the name and asks the view to confirm, and the view later calls saveSnippetPackage with
 * the name, which is checked again before the post or put and a full sync. Moving a stored package
 * goes from onVaultSelected to onVaultSelectionConfirmed and MoveToVaultService, which answers
 * through onCredentialsRecreated or onConflictsFound; the latter opens the conflicts screen, and
 * onConflictsResolved reloads the package afterwards.
 */
package com.server.auditor.ssh.client.presenters

import android.app.Activity
import android.text.SpannableStringBuilder
import app.di.DependencyContainer
import app.onboarding.screens.OnboardingScreenCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import conflicts.ConflictsArgFactory
import conflicts.ConflictsResult
import moxy.InjectViewState
import moxy.MvpPresenter
import selection.ConflictItem
import settings.Preferences
import vault.EncryptionFilter
import vaultmove.MoveToVaultService
import vaults.RecreatedCredentialsInfo
import java.util.Locale
import java.util.UUID

/**
 * Creates a snippet package or renames the stored one with the given local id (-1 for a new one),
 * and moves a stored package to another vault. The name must not be blank nor the name of another
 * package of the same vault. A save goes through the sync adapter and hands the package's id back.
 */
@InjectViewState
class SnippetPackageEditorPresenter(
    private val snippetPackageId: Long
) : MvpPresenter<OnboardingScreenCallback>(), MoveToVaultService.Callback {

    private val container = DependencyContainer.getInstance()
    private var storedPackage: SnippetPackageDBModel? = null
    private var name = ""
    private var encryptedWith: Long? = null
    /**
     * The vault a move was asked for; onCredentialsRecreated adopts it as encryptedWith.
     */
    private var moveTarget: Long? = null
    /**
     * Stays true for a new package; for a stored one, EncryptionFilter decides from the package's
     * vault.
     */
    private var canEdit = true
    /**
     * One random id for the presenter's whole life, passed to both the conflicts screen and the
     * team vault setup.
     */
    private val wizardId = UUID.randomUUID().toString()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        val stored = loadStoredPackage()
        storedPackage = stored
        viewState.hideHelpItem(
            ConnectionInfo.MessageResId(if (stored == null) R.string.snippet_package_new else R.string.snippet_package_edit)
        )
        encryptedWith = stored?.encryptedWith
        viewState.setSelected(stored != null, encryptedWith)
        if (stored == null) {
            viewState.showEmptyState()
        } else {
            viewState.setTitleText(SpannableStringBuilder(stored.label.orEmpty()))
            canEdit = EncryptionFilter(Preferences.getInstance()).canModify(stored.encryptedWith)
            if (canEdit) {
                viewState.showPackageId(stored.idInDatabase)
            } else {
                viewState.showGroupId(stored.idInDatabase)
                viewState.showConflictsLoading()
            }
        }
        // Save stays off until onNameChanged receives a non-blank name, and it never comes on
        // while canEdit is false.
        viewState.setButtonsEnabled(false)
    }

    fun onNameChanged(name: String) {
        this.name = name
        viewState.showHelpItem(null)
        viewState.setButtonsEnabled(canEdit && name.isNotBlank())
    }

    /**
     * The vault a new package starts in when the screen has no vault selector to pick one.
     */
    fun updateSelectedVault(vaultId: Long?) {
        if (storedPackage == null) {
            // Ignored for a stored package, whose vault changes only by moving it.
            encryptedWith = vaultId
        }
    }

    fun onSaveButtonClicked() {
        val error = validate(name)
        if (error != null) {
            viewState.showHelpItem(ConnectionInfo.MessageResId(error))
        } else {
            viewState.onSaveRequested()
        }
    }

    fun onSaveConfirmed() {
        viewState.openSaveScreen()
        viewState.savePackageName()
    }

    fun saveSnippetPackage(name: String) {
        // The name passed in is checked again, rather than the field kept by onNameChanged.
        val error = validate(name)
        if (error != null) {
            viewState.showHelpItem(ConnectionInfo.MessageResId(error))
            return
        }
        val model = buildModel(name.trim())
        val adapter = container.snippetPackageApiAdapter
        // A new package takes the current vault and is marked shared whenever that vault is not
        // null, and postItem returns its new id; a stored one keeps the id, vault and sharing that
        // buildModel copied.
        val savedId = if (storedPackage == null) {
            model.encryptedWith = encryptedWith
            model.isShared = encryptedWith != null
            adapter.postItem(model)
        } else {
            adapter.putItem(model)
            model.idInDatabase
        }
        container.syncServiceHelper.startFullSync()
        viewState.showHostId(savedId)
    }

    fun onBackButtonClicked() {
        viewState.finishIfAdded()
    }

    fun onVaultSelectorClicked() {
        val stored = storedPackage
        // The sixth argument of the ConflictItem is true only for a stored package whose label
        // differs from the trimmed name.
        viewState.onVaultFlowSelected(
            ConflictItem(
                encryptedWith, true, "Move", false, true,
                stored != null && stored.label != name.trim(), encryptedWith
            )
        )
    }

    /**
     * A new package only switches its vault; a stored one moves to the picked vault at once.
     */
    fun onVaultSelected(vaultFlowData: ConflictItem, name: String) {
        this.name = name
        when {
            // Picking the vault already in use moves nothing.
            vaultFlowData.encryptedWith == encryptedWith -> viewState.hideProgress()
            storedPackage == null -> {
                encryptedWith = vaultFlowData.encryptedWith
                viewState.hideProgress()
                viewState.showSnippetId(encryptedWith)
            }
            else -> onVaultSelectionConfirmed(vaultFlowData, name, snippetPackageId)
        }
    }

    fun onVaultSelectionConfirmed(vaultFlowData: ConflictItem, name: String, packageId: Long) {
        // Reloads the package by the given id and does nothing if it is not found.
        val stored = container.snippetPackageDbAdapter.getItemByLocalId(packageId) ?: return
        storedPackage = stored
        moveTarget = vaultFlowData.encryptedWith
        // A blank name falls back to the stored label, so the move never renames the package to
        // empty.
        val model = buildModel(name.trim().ifEmpty { stored.label.orEmpty() })
        MoveToVaultService.move(listOf(model), moveTarget, vaultFlowData.credentialsMode, "editor_screen", this)
    }

    override fun onCredentialsRecreated(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
        // The target kept in onVaultSelectionConfirmed becomes the package's vault, and the
        // package is read again from the database.
        encryptedWith = moveTarget
        storedPackage = loadStoredPackage()
        viewState.hideConflictsScreen()
        viewState.showSnippetId(encryptedWith)
        container.syncServiceHelper.startFullSync()
    }

    override fun onConflictsFound(
        sourceEntitiesToMove: ArrayList<SyncableModel>,
        conflictsEntities: ConflictsResult,
        targetEncryptedWith: Long?,
        credentialsMode: String
    ) {
        viewState.hideConflictsScreen()
        // A null target, the personal vault, is sent as -1.
        viewState.openSourceEntities(
            targetEncryptedWith ?: -1L,
            credentialsMode,
            ConflictsArgFactory.toConflictsArgs(conflictsEntities),
            ConflictsArgFactory.toSourceArgs(sourceEntitiesToMove),
            wizardId
        )
    }

    fun onConflictsResolved() {
        storedPackage = loadStoredPackage()
        // Here the vault is read back from the database rather than taken from moveTarget.
        encryptedWith = storedPackage?.encryptedWith
        viewState.showSnippetId(encryptedWith)
        container.syncServiceHelper.startFullSync()
    }

    /**
     * A stored package can move to a new team vault; a new one has nothing to move yet.
     */
    fun onSetupTeamVaultClicked() {
        storedPackage?.let { viewState.showPackage(it, wizardId) }
    }

    fun onSetupTeamVaultFlowResult(resultCode: Int) {
        // Any other result leaves the package and its vault as they were.
        if (resultCode == Activity.RESULT_OK) {
            onConflictsResolved()
        }
    }

    /**
     * The error to show for the name, or null when it can be saved.
     */
    private fun validate(name: String): Int? {
        val label = name.trim()
        if (label.isEmpty()) {
            return R.string.snippet_package_name_required
        }
        // A stored package's own vault wins over encryptedWith.
        val vault = storedPackage?.encryptedWith ?: encryptedWith
        // Example: with a package "Deploy" in vault 5, the name " deploy " trims and lowercases to
        // match it, so another package in vault 5 gets the taken error; the package being edited
        // is skipped by its id.
        val isTaken = container.snippetPackageDbAdapter.itemListWhichNotDeleted.any { other ->
            other.idInDatabase != storedPackage?.idInDatabase && other.encryptedWith == vault
                    && other.label?.lowercase(Locale.ROOT) == label.lowercase(Locale.ROOT)
        }
        return if (isTaken) R.string.snippet_package_name_taken else null
    }

    private fun buildModel(label: String): SnippetPackageDBModel {
        val model = SnippetPackageDBModel(label)
        // For a new package only the label is set; a stored one lends its ids, update time, vault
        // and sharing flag.
        storedPackage?.let { stored ->
            model.idInDatabase = stored.idInDatabase
            model.idOnServer = stored.idOnServer
            model.updatedAtTime = stored.updatedAtTime
            model.encryptedWith = stored.encryptedWith
            model.isShared = stored.isShared
        }
        return model
    }

    /**
     * Ids of 0 or below, such as the -1 of a new package, skip the lookup.
     */
    private fun loadStoredPackage(): SnippetPackageDBModel? =
        if (snippetPackageId > 0) container.snippetPackageDbAdapter.getItemByLocalId(snippetPackageId) else null
}
