/*
 * Shows a bottom sheet offering share, copy, save, attach and export actions for one key. Each tap
 * logs an analytics action and then calls the matching ShareActions method on actionListener. The
 * constructor flag hides export. The attach row is hidden when EncryptionFilter.canModify rejects
 * keyId. The binding is held in a nullable field, and requireBinding throws when the binding is
 * absent.
 */
package app.identity.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import analytics.AnalyticsScreen
import app.binding.KeyShareBinding
import app.onboarding.screens.BottomSheetBaseFragment
import com.server.auditor.ssh.client.R
import lifecycle.repeatOnStarted
import vault.EncryptionFilter
import settings.Preferences

class KeyShareFragment(
    private val exportHidden: Boolean,
    private val keyTitle: String,
    private val keyId: Long?
) : BottomSheetBaseFragment() {

    private var binding: KeyShareBinding? = null
    /**
     * Holds the Analytics instance, which is used only to log taps.
     */
    private val viewModel = Analytics.getInstance()
    private val attachChecker = EncryptionFilter(Preferences.getInstance())

    /**
     * Nullable: taps are still logged without a listener, and the safe call then does nothing.
     */
    var actionListener: ShareActions? = null

    interface ShareActions {
        fun share()
        fun copy()
        fun save()
        fun attach()
        fun export()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KeyShareBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) { repeatOnStarted {
        super.onViewCreated(view, savedInstanceState)

        val isAttachingAllowed = attachChecker.canModify(keyId)

        // When exportHidden is set, the row is hidden and no click listener is attached.
        if (exportHidden) {
            requireBinding.exportToHostAction.visibility = View.GONE
        } else {
            requireBinding.exportToHostAction.setOnClickListener {
                viewModel.logAction(AnalyticsScreen.Action.EXPORT)
                actionListener?.export()
            }
        }

        // This only hides the row; the click listener below is still attached to it.
        if (!isAttachingAllowed) {
            requireBinding.attachToAction.visibility = View.GONE
        }

        requireBinding.saveAction.setOnClickListener {
            viewModel.logAction(AnalyticsScreen.Action.SAVE)
            actionListener?.save()
        }

        requireBinding.shareAction.setOnClickListener {
            viewModel.logAction(AnalyticsScreen.Action.SHARE)
            actionListener?.share()
        }

        requireBinding.copyAction.setOnClickListener {
            viewModel.logAction(AnalyticsScreen.Action.COPY)
            actionListener?.copy()
        }
        requireBinding.attachToAction.setOnClickListener {
            viewModel.logAction(AnalyticsScreen.Action.ATTACH)
            actionListener?.attach()
        }
        // Fills the description string's placeholder with keyTitle.
        requireBinding.shareDescription.text = getString(R.string.share_the_ssh_key_of, keyTitle)
    } }

    /**
     * Throws IllegalStateException without a message whenever binding is null, for example before
     * onCreateView assigns it.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    companion object
}
