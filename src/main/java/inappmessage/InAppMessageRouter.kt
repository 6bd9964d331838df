/*
 * Routes in-app messages by URL. One URL starts the crypto migration screen. Another queues the
 * message and shows a grant-access bottom sheet once the host activity is resumed. The queue is
 * first-in-first-out and rejects duplicates, and a flag keeps it to one sheet at a time.
 * Dismissing the sheet removes its message, clears the flag and starts a new resumed-state pass,
 * so the next queued message can appear.
 */
package inappmessage

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.GrantAccessBottomSheetDialogFragment
import com.server.auditor.ssh.client.navigation.account.ChangeEmailScreen
import com.server.auditor.ssh.client.navigation.account.ChangePasswordScreen
import com.server.auditor.ssh.client.navigation.InAppMessage
import com.server.auditor.ssh.client.navigation.InAppMessageRouterActivity
import com.server.auditor.ssh.client.navigation.MasterPasswordEnterEmailScreen
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.navigation.totp.LoginRequireTwoFactorCode
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.NoSuchElementException
import java.util.Queue

open class InAppMessageRouter(
    private val containerView: InAppMessageRouterActivity, private val newCryptoAnalyticsRepository: Analytics
) {
    /**
     * Messages waiting for a sheet. The head stays in place while its sheet is open and is removed
     * only by onDismissed, or by a clear when storage is locked or logged out.
     */
    private val pendingMessages: Queue<InAppMessage> = LinkedList()
    /**
     * Set from showing until dismissal. The resumed block reruns on every resume, and without this
     * flag it would stack a second sheet over the open one.
     */
    private var bottomSheetShown = false

    /**
     * Returns the last visible fragment and descends into NavHostFragment child managers, so the
     * real destination screen is tested rather than its host. A null manager or no visible
     * fragment gives null.
     */
    private fun findVisibleFragment(fragmentManager: FragmentManager?): Fragment? {
        val visibleFragment = if (fragmentManager != null) {
            try {
                // last throws NoSuchElementException when no fragment is visible. The catch below
                // turns that into null.
                fragmentManager.fragments.last { fragment: Fragment ->
                    fragment.isVisible
                }
            } catch (e: NoSuchElementException) {
                null
            }
        } else {
            null
        }
        if (visibleFragment is NavHostFragment) {
            return findVisibleFragment(visibleFragment.childFragmentManager)
        }
        return visibleFragment
    }

    private val sheetListener = object : GrantAccessBottomSheetDialogFragment.Listener {
        override fun onAccessGranted(inAppMessage: InAppMessage) {
            containerView.grantAccess(inAppMessage)
        }

        override fun onOpenSettings(inAppMessage: InAppMessage) {
            sendToActivity(inAppMessage)
        }

        override fun onDismissed(inAppMessage: InAppMessage) {
            pendingMessages.remove(inAppMessage)
            bottomSheetShown = false
            // Null adds nothing. It only launches a pass that shows the new queue head, if there
            // is one.
            showWhenResumed(null)
        }
    }

    private fun showGrantAccessSheet(inAppMessage: InAppMessage) {
        val bottomSheetDialog = GrantAccessBottomSheetDialogFragment(inAppMessage, sheetListener)
        bottomSheetDialog.show(containerView.supportFragmentManager, "GrantAccessBottomSheetDialogFragment")
        bottomSheetShown = true
    }

    private fun showWhenResumed(inAppMessage: InAppMessage?) {
        containerView.lifecycleScope.launch {
            // Held outside the block so the message is queued once. It stays non-null through
            // passes that skip early, so it can still be added after a later resume.
            var messageToAdd = inAppMessage
            // The block runs each time the activity reaches RESUMED and is cancelled when the
            // activity drops below that state.
            containerView.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Locked or logged out empties the queue. The sheet's own message may already be
                // gone, which is why onDismissed removes by value.
                if (TermiusStorage.getInstance().isLocked() || !TermiusStorage.getInstance().isLoggedIn()) {
                    pendingMessages.clear()
                    return@repeatOnLifecycle
                }
                // Skips this pass only; the next resume tries again.
                if (TermiusApplication.isInitializing()) {
                    return@repeatOnLifecycle
                }
                // No message is shown over these activities and screens
                when (containerView) {
                    is NewCryptoActivity -> {}
                    is PinScreenActivity -> {}
                    else -> {
                        val visibleFragment = findVisibleFragment(containerView.supportFragmentManager)
                        when (visibleFragment) {
                            is TwoFactorCodeView -> {}
                            is MasterPasswordEnterEmailScreen -> {}
                            is LoginRequireTwoFactorCode -> {}
                            is ChangeEmailScreen -> {}
                            is ChangePasswordScreen -> {}
                            else -> {
                                val newMessage = messageToAdd
                                // The duplicate check relies on InAppMessage equality, so an equal
                                // message routed twice is queued once.
                                if (newMessage != null && !pendingMessages.contains(newMessage)) pendingMessages.add(
                                    newMessage
                                )
                                messageToAdd = null
                                // peek leaves the message queued, so it is still the head when the
                                // sheet reports dismissal.
                                val message = pendingMessages.peek() ?: return@repeatOnLifecycle
                                if (bottomSheetShown) return@repeatOnLifecycle
                                showGrantAccessSheet(message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when logged in and the new crypto is not yet enabled. It logs the shown event,
     * starts the migration activity, then forwards the message to the container.
     */
    private fun openNewCryptoMigration(inAppMessage: InAppMessage) {
        if (!TermiusStorage.getInstance().isLoggedIn()) return
        if (TermiusStorage.getInstance().isNewCryptoEnabled()) return
        newCryptoAnalyticsRepository.logMigrationShown()
        containerView.startActivity(Intent(containerView, NewCryptoActivity::class.java))
        sendToActivity(inAppMessage)
    }

    private fun sendToActivity(inAppMessage: InAppMessage) {
        containerView.forceInAppMessage(inAppMessage)
    }

    /**
     * Dispatches on the message URL. Any URL other than these two is ignored.
     */
    fun routeMessage(inAppMessage: InAppMessage) {
        when (inAppMessage.url) {
            "termius-message://migrate-to-new-crypto" -> {
                openNewCryptoMigration(inAppMessage)
            }

            "termius-message://kex" -> {
                showWhenResumed(inAppMessage)
            }
            else -> {}
        }
    }
}
