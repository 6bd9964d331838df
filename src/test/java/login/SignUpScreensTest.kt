/*
 * Drives sign-up through real activities under Robolectric. The hub drawer's header starts the
 * router, and the router's backup promo starts the login activity. Robolectric only records
 * started activities, so startNext builds each one from its recorded intent. Before each test the
 * app's preferences point its REST and gRPC clients at a fresh SyncServer. Steps that finish off
 * the main thread are polled with await, and the paused hub is later resumed and rebuilt to check
 * that the drawer shows the new account.
 */
package login

import android.app.Activity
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
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import grpc.GrpcConnector
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer

/**
 * Sign-up on the app's own screens, from the hub's no-account header to the password step's strength meter and
 * breach check, against the sync server stand-in on free ports; the drawer then shows the account, also after a
 * restart.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpScreensTest {

    /**
     * JUnit builds the class once per test method, so each test gets its own server instance.
     */
    private val server = SyncServer()

    @Before
    fun startServer() {
        server.start()
        // commit() writes synchronously, so the server's addresses are stored before the first
        // activity is built and reads them.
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
    fun signingUpWithAStrongPasswordEndsSignedInAndARestartStaysSo() {
        // setup() takes the activity through create, start and resume, so the drawer and its
        // headers exist afterwards.
        val hubController = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = hubController.get()
        idle()
        // If the signed-out header is not visible, visibleHeader fails with the list of headers
        // that are shown.
        visibleHeader(hub, "NoAccountMenuHeader").performClick()
        idle()
        val router = startNext(hub, NavigationRouterActivity::class.java)
        // The hub goes to the background while the flow runs; restart().resume() below brings it
        // back to show the new account.
        hubController.pause().stop()
        router.requireViewById<View>(R.id.backup_promo_start).performClick()
        idle()
        val login = startNext(router, LoginActivity::class.java)

        click(login, R.id.email_sign_up_button)
        type(login, R.id.email_input, "new@example.org")
        click(login, R.id.next_button)
        await("the password step") { login.findViewById<View>(R.id.password_edit_text) != null }
        // Back shows the e-mail step, which still goes on.
        login.onBackPressedDispatcher.onBackPressed()
        await("the e-mail step") { login.findViewById<View>(R.id.password_edit_text) == null }
        click(login, R.id.next_button)
        await("the password step again") { login.findViewById<View>(R.id.password_edit_text) != null }
        val meter = login.requireViewById<PasswordStrengthBar>(R.id.password_strength_bar)
        val warning = login.requireViewById<TextView>(R.id.warning)

        // Setting the text fires the field's text watchers; the rating has arrived once the
        // warning turns visible, with the weakest score, 0.
        type(login, R.id.password_edit_text, "123456")
        await("the meter's rating") { warning.visibility == View.VISIBLE }
        assertEquals(0, meter.score)
        assertTrue(warning.text.isNotBlank())
        click(login, R.id.check_password_breach)
        // The breach check reports through the same warning view, so the wait compares that view's
        // text with the breached message.
        await("the breach check") { warning.text.toString() == login.getString(R.string.password_was_breached_message) }
        // The meter warns and does not hold sign-up back: the given PasswordValidator passes any non-empty password.
        assertTrue(login.requireViewById<View>(R.id.continue_button).isEnabled)

        type(login, R.id.password_edit_text, "Quartz tulip 47 marmalade rhythm!")
        // A long mixed password reaches score 4, against 0 for the digits above.
        await("the strong rating") { meter.score == 4 }
        click(login, R.id.check_password_breach)
        val suggestion = login.requireViewById<TextView>(R.id.suggestion)
        await("the breach check") { suggestion.text.toString() == login.getString(R.string.password_is_not_pwned_message) }
        assertTrue(login.requireViewById<View>(R.id.continue_button).isEnabled)
        click(login, R.id.continue_button)
        // Sign-up ends with the login activity finishing with RESULT_OK and the server holding the
        // account.
        await("the flow to end") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNotNull(server.getAccount("new@example.org"))

        // Back in the foreground, the drawer shows the premium header with the new e-mail instead
        // of the no-account header.
        hubController.restart().resume()
        idle()
        assertEquals("new@example.org", headerEmail(hub))
        hubController.pause().stop().destroy()

        // A fresh hub, built after the old one is destroyed, still shows the account, so the
        // sign-in is kept in storage rather than in the old activity.
        val restarted = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        assertEquals("new@example.org", headerEmail(restarted))
    }

    private fun headerEmail(hub: SshNavigationDrawerActivity): String =
        visibleHeader(hub, "PremiumMenuHeader").requireViewById<TextView>(R.id.email_text).text.toString()

    private fun visibleHeader(hub: SshNavigationDrawerActivity, type: String): View {
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        val headers = (0 until navView.headerCount).map { navView.getHeaderView(it) }
        return headers.firstOrNull { it.javaClass.simpleName == type && it.visibility == View.VISIBLE }
            ?: throw AssertionError("Shown: " + headers.filter { it.visibility == View.VISIBLE }.map { it.javaClass.simpleName })
    }

    /**
     * nextStartedActivity hands out and removes recorded intents in order and returns null when
     * none are left, which ends the sequence; first() consumes intents for other activities and
     * throws NoSuchElementException if none matches.
     */
    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started the connection dialog first.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Polls done every 50 ms and drains the main looper after each sleep, so results posted from
     * background threads get handled; after 60 seconds the assertion fails, naming what was
     * awaited.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            idle()
        }
    }

    /**
     * Runs the tasks queued on the paused main looper that are due now, without moving its clock
     * forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.requireViewById<TextView>(id).text = text
        idle()
    }
}
