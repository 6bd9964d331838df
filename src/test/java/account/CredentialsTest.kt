/*
 * Checks the change-e-mail and change-password flows under Robolectric against a local SyncServer.
 * Each sign-in is judged by which LoginCallback method the presenter calls. signIn records each
 * callback into events through a dynamic proxy. await polls until the first event appears, and
 * signIn then clears the list so the next sign-in starts empty. The flows are opened through
 * NavigationPopUpWhenLargeActivity.start with a throwaway caller. await also runs started
 * HistorySyncService instances by hand.
 */
package account

import analytics.Analytics
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity.NavigationDestination
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.HistorySyncService
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hosts.HubScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import login.LoginPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syncserver.SignInService
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.lang.reflect.Proxy
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Changing the signed-in account's e-mail and password on the flows the account screen starts, against the sync
 * server stand-in on free ports: afterwards only the new e-mail, or only the new password, signs in.
 */
@RunWith(RobolectricTestRunner::class)
class CredentialsTest {

    private val server = SyncServer()
    /**
     * A copy-on-write list, so reading it while the proxy appends cannot throw
     * ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun signIn() {
        server.start()
        TermiusStorage.getInstance().preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        // A fixed salt whose bytes are each their index times 7, registered on the server with the
        // client's value.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
        // The first callback must be onSessionReady. That is the name signIn reports for a
        // successful sign-in.
        assertEquals("onSessionReady", signIn(EMAIL, PASSWORD))
        // Polls while keyVersion is null, that is, until the personal key set is stored.
        await("the personal key set") { TermiusStorage.getInstance().keyVersion }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theNewEmailIsShownAndTheOldOneNoLongerSignsIn() {
        val flow = openFlow(NavigationDestination.ChangeEmailFlow)
        assertEquals(EMAIL, text(flow, R.id.change_email_current))
        type(flow, R.id.change_email_input, NEW_EMAIL)
        type(flow, R.id.change_email_password, PASSWORD)
        click(flow, R.id.change_email_button)
        await("the flow to end") { flow.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        // The stored API key's username now holds the new e-mail, so this device stays signed in
        // under it.
        assertEquals(NEW_EMAIL, TermiusStorage.getInstance().apiKey!!.username)

        // A hub built after the change must read the new e-mail into its header.
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        assertEquals(NEW_EMAIL, premiumHeaderEmail(hub))
        // The old e-mail is refused. onDetailsError carries the server's INVALID_CREDENTIALS
        // message.
        assertEquals("onDetailsError:${SignInService.INVALID_CREDENTIALS}", signIn(EMAIL, PASSWORD))
        assertEquals("onSessionReady", signIn(NEW_EMAIL, PASSWORD))
    }

    @Test
    fun afterThePasswordChangeOnlyTheNewPasswordSignsIn() {
        // Kept so the change can be shown to replace the token.
        val oldToken = TermiusStorage.getInstance().apiKey!!.token
        val flow = openFlow(NavigationDestination.ChangePasswordFlow)
        type(flow, R.id.change_password_current, PASSWORD)
        type(flow, R.id.change_password_new, NEW_PASSWORD)
        click(flow, R.id.change_password_button)
        await("the flow to end") { flow.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        // The password change issues a new token but keeps the username.
        assertNotEquals(oldToken, TermiusStorage.getInstance().apiKey!!.token)
        assertEquals(EMAIL, TermiusStorage.getInstance().apiKey!!.username)

        assertEquals("onDetailsError:${SignInService.INVALID_CREDENTIALS}", signIn(EMAIL, PASSWORD))
        assertEquals("onSessionReady", signIn(EMAIL, NEW_PASSWORD))
    }

    @Test
    fun aWrongPasswordATakenEmailAndAMissingCodeAreRefused() {
        // A second account with arbitrary salt and verifier; its e-mail is what the change below
        // collides with.
        server.addAccount("taken@example.org", "AAAA", "AAAA")
        val email = openFlow(NavigationDestination.ChangeEmailFlow)
        type(email, R.id.change_email_input, NEW_EMAIL)
        type(email, R.id.change_email_password, "wrong horse")
        click(email, R.id.change_email_button)
        // visibleText gives null while the message is hidden, so the equality stays false and
        // polling continues.
        await("the password's refusal") { visibleText(email, R.id.change_email_message) == "Invalid password" }
        type(email, R.id.change_email_input, "taken@example.org")
        type(email, R.id.change_email_password, PASSWORD)
        click(email, R.id.change_email_button)
        // After the password refusal, the same flow takes a valid password with a taken e-mail and
        // shows the error view.
        await("the e-mail's refusal") {
            visibleText(email, R.id.change_email_error) == "An account with this e-mail already exists"
        }

        // Two-factor is turned on at the server only, and no code is typed, so the change must
        // stop at asking for one.
        server.getAccount(EMAIL)!!.totpSecret = SyncServer.base32(ByteArray(20) { it.toByte() })
        // Kept to prove the refused change left the server's verifier as it was.
        val verifier = server.getAccount(EMAIL)!!.verifier
        val password = openFlow(NavigationDestination.ChangePasswordFlow)
        type(password, R.id.change_password_current, PASSWORD)
        type(password, R.id.change_password_new, NEW_PASSWORD)
        click(password, R.id.change_password_button)
        val askForCode = password.getString(R.string.please_enter_your_otp_code)
        await("the code's refusal") { visibleText(password, R.id.change_password_message) == askForCode }
        // The unchanged verifier and username show the refusal altered nothing.
        assertEquals(verifier, server.getAccount(EMAIL)!!.verifier)
        assertEquals(EMAIL, TermiusStorage.getInstance().apiKey!!.username)
    }

    /** The flow as the account screen starts it. */
    private fun openFlow(destination: NavigationDestination): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        NavigationPopUpWhenLargeActivity.start(caller, destination)
        val intent = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Signs in through the app's LoginPresenter; the name of the callback it ended in, with its message. */
    private fun signIn(email: String, password: String): String {
        val storage = TermiusStorage.getInstance()
        // Records each call as its method name, plus a colon and the first argument when that
        // argument is a String, for example onDetailsError with the server's message.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginPresenter.LoginCallback::class.java)) { _, method, args ->
            events += method.name + (args?.firstOrNull()?.takeIf { it is String }?.let { ":$it" } ?: "")
            null
        } as LoginPresenter.LoginCallback
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(),
            CryptoSystem(),
            DeviceInfoRepository(),
            AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main),
            DependencyContainer.getInstance().syncServiceHelper,
            storage,
            ClearSharedEntitiesOfExTeamMemberInteractor(storage),
            Analytics.getInstance(),
            scope,
            callback,
        )
        scope.launch { presenter.startAuthentication(EmailAuthentication(email), Base64Codec.encode(password.toCharArray())) }
        // Returns the first event and clears them all, so stale events cannot answer the next
        // sign-in.
        return await("the sign-in's answer") { events.firstOrNull()?.also { events.clear() } }
    }

    private fun premiumHeaderEmail(hub: SshNavigationDrawerActivity): String {
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        val header = (0 until navView.headerCount).map { navView.getHeaderView(it) }
            .first { it.javaClass.simpleName == "PremiumMenuHeader" && it.visibility == View.VISIBLE }
        return header.requireViewById<TextView>(R.id.email_text).text.toString()
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            runStartedHistoryServices()
            // Null or false means not yet. Any other value is returned, after 60 seconds the
            // assertion fails, and rounds are 50 ms apart.
            value()?.takeIf { it != false }?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The history service, which a password change has load the synced history first (Robolectric only records it). */
    private fun runStartedHistoryServices() =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .filter { it.component?.className == HistorySyncService::class.java.name }
            .forEach { Robolectric.buildService(HistorySyncService::class.java, it).create().startCommand(0, 1) }

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        // Sets the text directly, without key events, then idles the main looper.
        activity.requireViewById<TextView>(id).text = text
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private fun visibleText(activity: Activity, id: Int): String? =
        activity.requireViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private companion object {
        const val EMAIL = "me@example.org"
        const val NEW_EMAIL = "new@example.org"
        const val PASSWORD = "correct horse battery"
        const val NEW_PASSWORD = "staple battery horse"
    }
}
