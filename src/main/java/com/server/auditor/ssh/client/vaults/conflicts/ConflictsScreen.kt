/*
 * Fragment that shows a vault move's conflicts and reports the outcome to its hosting activity. It
 * reads its fragment arguments, adds one row per conflict, and hands the save and cancel taps to a
 * Moxy presenter built from the same arguments. The presenter then calls back through the view
 * interface. Only initView, setButtonsEnabled, showSuccess and finish have effects here; success
 * and cancel each set the activity's result and close it.
 */
package com.server.auditor.ssh.client.vaults.conflicts

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ConflictResolutionView
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.presenters.ConflictsScreenPresenter
import com.server.auditor.ssh.client.widget.ConflictInfoItemView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import selection.ConflictItem

/**
 * The conflicts screen of a move to another vault, as the callers start it with the intent's
 * extras: each entity to move with the related entity kept in another vault. It ends with 1001
 * once they moved, or cancelled.
 */
class ConflictsScreen : MvpAppCompatFragment(), ConflictResolutionView {

    /**
     * Read once, on first use, and shared by the presenter and initView, so the rows match the
     * presenter's list in order; a missing key fails on the !! and a foreign element fails the
     * cast.
     */
    private val conflicts by lazy { requireArguments().getParcelableArray("conflictsData")!!.map { it as ConflictsArgData } }

    /**
     * Moxy's delegate builds the presenter. A targetEncryptedWith of -1 becomes null (5 stays 5);
     * a missing credentialsMode or wayToMove fails on the !!.
     */
    private val presenter by moxyPresenter {
        val args = requireArguments()
        ConflictsScreenPresenter(
            args.getParcelableArray("sourceData")!!.map { it as SourceEntitiesArgData },
            conflicts,
            args.getLong("targetEncryptedWith").takeIf { it != -1L },
            args.getString("credentialsMode")!!,
            args.getString("wayToMove")!!
        )
    }

    /**
     * Inflated without attaching, since the fragment adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.conflicts_screen, container, false)

    /**
     * Needs the created view. Each call adds one ConflictInfoItemView per conflict, in argument
     * order, so a second call would list the rows twice.
     */
    override fun initView() {
        val view = requireView()
        val list = view.requireViewById<ViewGroup>(R.id.conflicts_list)
        conflicts.forEach { list.addView(ConflictInfoItemView(requireContext()).apply { setParameters(it) }) }
        view.requireViewById<View>(R.id.conflicts_save).setOnClickListener { presenter.onSaveClicked() }
        view.requireViewById<View>(R.id.conflicts_cancel).setOnClickListener { presenter.onCancelClicked() }
    }

    /**
     * Both buttons are switched together, so neither save nor cancel can be tapped while the other
     * is off.
     */
    override fun setButtonsEnabled(enabled: Boolean) {
        requireView().requireViewById<View>(R.id.conflicts_save).isEnabled = enabled
        requireView().requireViewById<View>(R.id.conflicts_cancel).isEnabled = enabled
    }

    /**
     * RESOLVED is set before finishing, so the caller receives it with the closing activity.
     */
    override fun showSuccess() {
        requireActivity().setResult(RESOLVED)
        requireActivity().finish()
    }

    /**
     * Cancelling reports RESULT_CANCELED rather than RESOLVED.
     */
    override fun finish() {
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }

    /**
     * This screen has no use for the view calls below; each returns Unit and leaves the UI
     * unchanged.
     */
    override fun setSelected(isSelected: Boolean, entityId: Long?) = Unit

    override fun setTitleText(text: Editable?) = Unit

    override fun setDescriptionText(text: Editable?) = Unit

    override fun showSaveDialog() = Unit

    override fun showHelpItem(info: ConnectionInfo?) = Unit

    override fun hideHelpItem(info: ConnectionInfo?) = Unit

    override fun showConflictItem(conflict: ConflictItem?) = Unit

    override fun hideConflictItem(conflict: ConflictItem?) = Unit

    override fun showCancelDialog() = Unit

    override fun openConflictsScreen(
        sourceId: Long, sourceDisplayName: String?, conflicts: Array<ConflictsArgData>?,
        sources: Array<SourceEntitiesArgData>?, entityId: String?
    ) = Unit

    override fun hideConflictsScreen() = Unit

    override fun openSourceEntities(
        sourceId: Long, sourceDisplayName: String?, conflicts: Array<ConflictsArgData>?,
        sources: Array<SourceEntitiesArgData>?, entityId: String?
    ) = Unit

    override fun showPackage(snippetPackage: SnippetPackageDBModel?, originPackageTitle: String?) = Unit

    override fun showEmptyState() = Unit

    override fun showGroupId(id: Long?) = Unit

    override fun showPackageId(id: Long?) = Unit

    override fun showSnippetId(id: Long?) = Unit

    override fun showHostId(id: Long) = Unit

    override fun showConflictsLoading() = Unit

    override fun hideProgress() = Unit

    private companion object {
        /** The result the callers read as conflicts resolved. */
        const val RESOLVED = 1001
    }
}
