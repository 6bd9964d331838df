/*
 * Drives the backup and sync flow across activities against a local sync server, started before
 * each test and stopped after it. Setup points the app's sync URL and gRPC address at that server
 * and marks the welcome screen as shown. Activities are chained by hand: each started intent is
 * taken from the shadow of its launcher and built with Robolectric, and results are fed back with
 * receiveResult. Asynchronous steps are awaited by polling a condition while idling the main
 * looper, up to 60 seconds each.
 */
package backup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import grpc.GrpcConnector
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer

/**
 * The drawer's back up and sync entry, signed out, against the sync server stand-in: its screens hand on to
 * sign-up, then go on to the setup, the desktop link (mailed by the server) and the sync, whose result ends it.
 */
@RunWith(RobolectricTestRunner::class)
class BackUpAndSyncTest {

    private val server = SyncServer()

    @Before
    fun startServer() {
        server.start()
        // Commits synchronously so the addresses are in place before any activity reads them.
        TermiusStorage.getInstance().preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theEntryWalksFromSignUpThroughTheSetupAndTheDesktopLinkToTheSyncedResult() {
        val hubController = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = hubController.get()
        idle()
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        (0 until navView.headerCount).map { navView.getHeaderView(it) }
            .first { it.javaClass.simpleName == "NoAccountMenuHeader" && it.visibility == View.VISIBLE }.performClick()
        idle()
        val router = startNext(hub, NavigationRouterActivity::class.java)
        // The hub is paused and stopped once the router takes over, as it would be behind a new
        // activity.
        hubController.pause().stop()

        click(router, R.id.backup_promo_security)
        click(router, R.id.backup_vault_continue)
        val login = startNext(router, LoginActivity::class.java)
        click(login, R.id.email_sign_up_button)
        login.requireViewById<TextView>(R.id.email_input).text = EMAIL
        click(login, R.id.next_button)
        await("the password step") { login.findViewById<View>(R.id.password_edit_text) != null }
        // After the password is typed, the test waits for continue to become enabled before
        // clicking it.
        login.requireViewById<TextView>(R.id.password_edit_text).text = "Quartz tulip 47 marmalade rhythm!"
        await("the continue button") { login.requireViewById<View>(R.id.continue_button).isEnabled }
        click(login, R.id.continue_button)
        await("the sign-up to end") { login.isFinishing }
        // The login's result code is passed to the router by hand, with the login's start intent.
        shadowOf(router).receiveResult(login.intent, shadowOf(login).resultCode, null)
        idle()

        assertEquals(router.getString(R.string.backup_sync_setup_ready), text(router, R.id.backup_setup_status))
        click(router, R.id.backup_setup_start)
        click(router, R.id.backup_desktop_email)
        // The server records every address it mails the link to; the list must be exactly this one
        // address.
        await("the link mailed") { server.backupSyncRoutes.promoEmailsSent == listOf(EMAIL) }
        val sent = router.getString(R.string.backup_sync_email_sent)
        await("the link's message") { text(router, R.id.backup_desktop_message) == sent }
        click(router, R.id.backup_desktop_continue)
        // Right after continuing, the title shows the in-progress text. The signed-in text appears
        // only once the sync has finished.
        assertEquals(router.getString(R.string.backup_sync_in_progress), text(router, R.id.title))
        val synced = router.getString(R.string.backup_sync_signed_in)
        await("the sync's result") { text(router, R.id.title) == synced }
    }

    @Test
    fun signInLeftWithoutAnAccountClosesTheFlow() {
        val router = Robolectric.buildActivity(NavigationRouterActivity::class.java,
            Intent("backupAndSyncFlow")).setup().get()
        idle()
        click(router, R.id.backup_promo_start)
        // Skips other started activities until the login one. generateSequence ends when
        // nextStartedActivity returns null, and first then throws if no login was started.
        val login = generateSequence { shadowOf(router).nextStartedActivity }
            .first { it.component!!.className == LoginActivity::class.java.name }
        shadowOf(router).receiveResult(login, Activity.RESULT_CANCELED, null)
        idle()
        // A canceled sign-in finishes the router.
        assertTrue(router.isFinishing)
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started the connection dialog first.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        // Built from the captured intent, so its action and extras reach the new activity.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            // The deadline is checked before each wait, so a stuck step fails with its name in the
            // message.
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            idle()
        }
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    /**
     * Runs only the main-looper tasks already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "backup@example.org"
    }
}
