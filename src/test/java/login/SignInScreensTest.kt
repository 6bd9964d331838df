/*
 * Signs in through the real screens, starting from the hub's no-account header, against a local
 * sync server. Setup creates one account on that server from a fixed e-mail, password and salt.
 * openPasswordStep walks hub, router and login activity to the password step and keeps the router
 * in a field, so the first test can hand the login's result back to it. finishSignIn completes the
 * sign-in and brings the hub back to the front. Because the server answers on its own threads,
 * waiting goes through await, which runs the main looper and polls a condition until it holds or a
 * minute passes.
 */
package login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.DependencyContainer
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeProtectedActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import grpc.GrpcConnector
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import syncserver.SignInService
import syncserver.SyncServer
import java.util.Base64

/**
 * Sign-in on the app's own screens, from the hub's no-account header on, against the sync server stand-in on
 * free ports with an account on it: the password step (the back up flow then goes on to its setup), the
 * two-factor code step (the account is then fetched), the forgotten-password step, the master-password screen
 * after the server revoked the token, and a stopped server.
 */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {

    /**
     * Each test instance gets one server, started in startServer and stopped in stopServer; the
     * stopped-server test stops it early, and stopServer then stops it again.
     */
    private val server = SyncServer()
    /**
     * Set by openPasswordStep and read only after that call.
     */
    private lateinit var router: NavigationRouterActivity

    @Before
    fun startServer() {
        server.start()
        // Both the HTTP URL and the gRPC address point at this server, committed synchronously
        // before any activity reads them.
        TermiusStorage.getInstance().preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // The welcome is marked shown so that each run starts from the hub's header.
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        // What sign-up leaves on the server: the salt and the verifier the client made from the password.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        // Either assert fails setup early, if the SRP values can't be made or the server refuses
        // the account.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theWrongPasswordShowsTheServersErrorAndTheRightOneSignsIn() {
        val (hub, login) = openPasswordStep()
        enterPassword(login, "wrong horse")
        // The field must show exactly the server's constant, which ties the message to the
        // server's answer.
        await("the server's error") { text(login, R.id.password_error) == SignInService.INVALID_CREDENTIALS }
        assertFalse(TermiusStorage.getInstance().isLoggedIn)

        finishSignIn(hub, login)
        assertEquals(EMAIL, visibleHeader(hub.get(), "PremiumMenuHeader").requireViewById<TextView>(R.id.email_text).text.toString())
        // The router receives the login's result code with the login's own intent and no data, as
        // if the login had returned to it. Its status then shows the backup setup as ready.
        shadowOf(router).receiveResult(login.intent, shadowOf(login).resultCode, null)
        idle()
        assertEquals(router.getString(R.string.backup_sync_setup_ready), text(router, R.id.backup_setup_status))
    }

    @Test
    fun withTwoFactorOnTheCodeStepRefusesAWrongCodeAndTakesTheCurrentOneThenTheAccountIsFetched() {
        // Twenty bytes 0 to 19, in base32, form the TOTP secret that the server checks codes
        // against.
        val secret = SyncServer.base32(ByteArray(20) { it.toByte() })
        // A paid account that never stored settings.
        server.getAccount(EMAIL)!!.apply { totpSecret = secret; proMode = true }
        val (_, login) = openPasswordStep()
        enterPassword(login, PASSWORD)
        await("the code step") { login.findViewById<View>(R.id.totp_2fa_code_input_field) != null }
        // The time step is the current milliseconds divided by 30 000, one step per 30-second
        // window.
        val code = server.totp(secret, System.currentTimeMillis() / 30_000)
        // Adding 500 000 modulo one million always changes the six-digit code: 123456 becomes
        // 623456, and 500123 becomes 123, which padStart turns into 000123.
        type(login, R.id.totp_2fa_code_input_field, ((code.toInt() + 500_000) % 1_000_000).toString().padStart(6, '0'))
        click(login, R.id.submit_button)
        // The ?. chain yields null while the error view is not shown yet, and await treats that as
        // not ready.
        await("the refusal") { login.findViewById<TextView>(R.id.password_error)?.text?.toString() == "Invalid two-factor authentication code" }
        assertFalse(TermiusStorage.getInstance().isLoggedIn)

        // After the refusal, continue returns to the code step.
        click(login, R.id.continue_button)
        await("the code step") { login.findViewById<View>(R.id.totp_2fa_code_input_field) != null }
        // The code is computed again here, because the 30-second window may have moved on during
        // the refusal.
        type(login, R.id.totp_2fa_code_input_field, server.totp(secret, System.currentTimeMillis() / 30_000))
        click(login, R.id.submit_button)
        await("the flow to end") { login.isFinishing }
        assertEquals(EMAIL, TermiusStorage.getInstance().apiKey!!.username)
        val stored = TermiusStorage.getInstance().insensitiveKeyValueRepository
        // This flag appears only after the account is fetched, so the test awaits it. The false
        // default keeps await polling until then.
        await("two-factor stored on") { stored.getBoolean("settingsTwoFactorEnabled", false) }
        assertEquals("v3", stored.getString("feature_toggle_encryption_schema", null))
    }

    @Test
    fun forgotPasswordOnThePasswordStepSendsTheResetRequest() {
        val (_, login) = openPasswordStep()
        // Back shows the e-mail step, which still goes on.
        login.onBackPressedDispatcher.onBackPressed()
        // The e-mail step is recognised by the password field being gone.
        await("the e-mail step") { login.findViewById<View>(R.id.password_edit_text) == null }
        click(login, R.id.continue_button)
        await("the password step again") { login.findViewById<View>(R.id.password_edit_text) != null }
        click(login, R.id.sign_in_form_button)
        // The reset screen arrives prefilled with the address from the e-mail step.
        assertEquals(EMAIL, text(login, R.id.reset_password_email))

        click(login, R.id.reset_password_send_button)
        await("the sent message") { login.requireViewById<View>(R.id.reset_password_sent_message).visibility == View.VISIBLE }
        // Exactly one reset request, for this address, reached the server.
        assertEquals(listOf(EMAIL), server.resetRequests)
    }

    @Test
    fun aRevokedTokenBringsTheMasterPasswordScreenAndThePasswordSignsInAgain() {
        val (hub, login) = openPasswordStep()
        finishSignIn(hub, login)
        // The revoked token is kept so the test can check later that the second sign-in replaced
        // it.
        val revoked = TermiusStorage.getInstance().apiKey!!.token!!
        server.revokeToken(revoked)

        // The test syncs with the revoked token and then waits for the hub to start the master
        // password flow.
        DependencyContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
        val intent = await("the master password flow") {
            // Each poll pops one started intent. Intents with other actions are dropped, and await
            // returns the first match.
            shadowOf(hub.get()).nextStartedActivity?.takeIf { it.action == "masterPasswordFlow" }
        }
        val flow = Robolectric.buildActivity(NavigationPopUpWhenLargeProtectedActivity::class.java, intent).setup().get()
        idle()
        assertEquals(EMAIL, text(flow, R.id.username_info))
        // The timestamp is cleared so that, when it reappears, it marks a sync that finished after
        // this point.
        TermiusStorage.getInstance().preferences.edit().remove("last_sync_datetime").commit()
        type(flow, R.id.password_edit_text, PASSWORD)
        click(flow, R.id.forgot_password) // the layout's sign-in button
        await("the flow to end") { flow.isFinishing }
        // The second sign-in replaced the revoked token with a different one.
        assertNotEquals(revoked, TermiusStorage.getInstance().apiKey!!.token)
        // The sign-in's own profile sync is the next call, and the hub records its success.
        await("the next call") { TermiusStorage.getInstance().preferences.getString("last_sync_datetime", null) }
    }

    @Test
    fun withTheServerStoppedSignInEndsInAnErrorAndStaysSignedOut() {
        val (_, login) = openPasswordStep()
        // The server stops only after the password step is reached, so only the sign-in request
        // itself fails.
        server.stop()
        enterPassword(login, PASSWORD)
        val error = login.getString(R.string.login_registration_unexpected_error)
        // The error text is searched across the whole view tree, since the check names no single
        // field for it.
        await("the error") { texts(login.window.decorView).contains(error) }
        // The login stays open after the error instead of finishing.
        assertFalse(login.isFinishing)
        assertFalse(TermiusStorage.getInstance().isLoggedIn)
    }

    /** Hub -> no-account header -> "Sign in" -> chooser -> "I have an account" -> e-mail -> password step. */
    private fun openPasswordStep(): Pair<ActivityController<SshNavigationDrawerActivity>, LoginActivity> {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        idle()
        visibleHeader(hub.get(), "NoAccountMenuHeader").performClick()
        idle()
        router = startNext(hub.get(), NavigationRouterActivity::class.java)
        // The hub is moved to the background, as it would be behind the router; finishSignIn later
        // restarts and resumes it.
        hub.pause().stop()
        click(router, R.id.backup_promo_start)
        val login = startNext(router, LoginActivity::class.java)
        click(login, R.id.already_have_account_button)
        type(login, R.id.email_input, EMAIL)
        click(login, R.id.continue_button)
        // The password field exists only once the server has answered the e-mail check.
        await("the password step") { login.findViewById<View>(R.id.password_edit_text) != null }
        // The password step shows the address carried over from the e-mail step.
        assertEquals(EMAIL, text(login, R.id.username_info))
        return hub to login
    }

    private fun finishSignIn(hub: ActivityController<SshNavigationDrawerActivity>, login: LoginActivity) {
        enterPassword(login, PASSWORD)
        await("the flow to end") { login.isFinishing }
        assertTrue(TermiusStorage.getInstance().isLoggedIn)
        // The hub comes back to the front so that its header is read after sign-in. restart() fits
        // here because openPasswordStep left the hub stopped.
        hub.restart().resume()
        idle()
    }

    private fun enterPassword(login: Activity, password: String) {
        type(login, R.id.password_edit_text, password)
        click(login, R.id.continue_button)
    }

    private fun visibleHeader(hub: SshNavigationDrawerActivity, type: String): View {
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        val headers = (0 until navView.headerCount).map { navView.getHeaderView(it) }
        // When no header matches, the error lists the class names of the headers that are shown.
        return headers.firstOrNull { it.javaClass.simpleName == type && it.visibility == View.VISIBLE }
            ?: throw AssertionError("Shown: " + headers.filter { it.visibility == View.VISIBLE }.map { it.javaClass.simpleName })
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started the connection dialog first.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Lets the main looper run while the server answers, until the value is there. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        // The deadline is sixty seconds, checked after each poll, with 50 ms sleeps between polls
        // so the server threads can answer.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            // A Boolean false counts as not ready, so predicates and nullable lookups share this
            // loop; the first non-null value other than false is returned.
            value()?.takeIf { it != false }?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.requireViewById<TextView>(id).text = text
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        /**
         * Used in setup to create the server's account, and on the screens to sign in and to check
         * the address shown.
         */
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
