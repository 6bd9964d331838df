/*
 * Drives the two-factor enable and disable screens under Robolectric against a SyncServer that
 * holds one account. Each test relies on signIn having registered that account from SRP values,
 * then signs in through LoginApiRepository and stores the returned API key so the app counts as
 * signed in, and only then starts RequireTwoFactorAuthActivity with an action. The type and click
 * helpers act on views by id and idle the main looper, while await polls until the server's answer
 * has reached the screen. The server object is shared state: tests read and set the account's TOTP
 * secrets on it directly and compute codes with its totp function.
 */
package account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import app.di.ServiceLocator
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.synchronization.api.models.user.DeviceModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import encryptionschema.LoginApiRepository
import encryptionschema.LoginApiRepository.LoginResult
import hosts.HubScreen
import keyvaluesync.KeyValueSyncInteractor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer
import java.util.Base64

/**
 * Two-factor on and off from RequireTwoFactorAuthActivity, signed in against the sync server stand-in on free
 * ports: the password step, the provider, the authenticator's secret and its code; the code that turns it off;
 * and the refusals each step shows.
 */
@RunWith(RobolectricTestRunner::class)
class TwoFactorTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server and account.
     */
    private val server = SyncServer()

    @Before
    fun signIn() {
        // Started before its url is stored, and stopped again in stopServer after each test.
        server.start()
        TermiusStorage.getInstance().preferences.edit().putString("sync_server_url", server.url).commit()
        // A fixed 16-byte salt keeps the run repeatable; the same bytes go raw to the SRP values
        // and Base64-encoded to the server.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        // initialize must succeed before getClientPublicValue is read for the account registration
        // below.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun enablingShowsTheSecretTakesACurrentCodeAndTheNextSignInAsksForOne() {
        // Signs in without a code, which succeeds while the account has no TOTP secret; the cast
        // throws if any other result comes back.
        storeSession(login(null) as LoginResult.Success)
        val flow = start(RequireTwoFactorAuthActivity.ACTION_ENABLE)
        enterPassword(flow, PASSWORD)
        // Waits until the RadioGroup exists and holds both providers; the first child leads to the
        // secret step, the second to the phone step.
        val providers = await("the providers") { flow.findViewById<RadioGroup>(R.id.two_factor_providers)?.takeIf { it.childCount == 2 } }
        providers.getChildAt(0).performClick()
        click(flow, R.id.two_factor_provider_next)
        val secret = await("the secret") { flow.findViewById<TextView>(R.id.totp_secret)?.text?.toString()?.ifEmpty { null } }
        // The shown secret must match what the server holds as pending, not yet as the active
        // totpSecret.
        assertEquals(server.getAccount(EMAIL)!!.pendingTotpSecret, secret)

        // A code that is sure to differ from the current one must first be refused with the inline
        // error, and the same screen then accepts the real code.
        type(flow, R.id.totp_code_input, wrong(code(secret)))
        click(flow, R.id.totp_enable_button)
        await("the refusal") { text(flow, R.id.totp_code_error) == "Invalid code" }
        type(flow, R.id.totp_code_input, code(secret))
        click(flow, R.id.totp_enable_button)
        await("the flow to end") { flow.isFinishing }
        // Finishing with RESULT_OK reports success, and the pending secret has become the active
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        assertEquals(secret, server.getAccount(EMAIL)!!.totpSecret)
        // A later sign-in without a code no longer succeeds but returns the token-error result.
        assertTrue(login(null) is LoginResult.AuthyTokenError)
    }

    @Test
    fun disablingWithACodeTurnsItOff() {
        // A fixed 20-byte secret in base32 is set on the account directly, so this test skips the
        // enable flow and must sign in with a current code.
        val secret = SyncServer.base32(ByteArray(20) { it.toByte() })
        server.getAccount(EMAIL)!!.totpSecret = secret
        storeSession(login(code(secret)) as LoginResult.Success)
        val flow = start(RequireTwoFactorAuthActivity.ACTION_DISABLE)
        // A wrong password shows the inline refusal and leaves the password step open for a retry.
        enterPassword(flow, "wrong horse")
        await("the refusal") { text(flow, R.id.two_factor_password_error) == "Invalid password" }
        enterPassword(flow, PASSWORD)
        await("the code step") { flow.findViewById<View>(R.id.two_factor_disable_code_input) }

        type(flow, R.id.two_factor_disable_code_input, code(secret))
        click(flow, R.id.two_factor_disable_button)
        await("the flow to end") { flow.isFinishing }
        // The server has cleared the secret, and sign-in without a code succeeds again.
        assertNull(server.getAccount(EMAIL)!!.totpSecret)
        assertTrue(login(null) is LoginResult.Success)
    }

    @Test
    fun authyByPhoneShowsTheServersRefusal() {
        storeSession(login(null) as LoginResult.Success)
        val flow = start(RequireTwoFactorAuthActivity.ACTION_ENABLE)
        enterPassword(flow, PASSWORD)
        await("the providers") { flow.findViewById<RadioGroup>(R.id.two_factor_providers)?.takeIf { it.childCount == 2 } }
            .getChildAt(1).performClick()
        click(flow, R.id.two_factor_provider_next)
        await("the phone step") { flow.findViewById<View>(R.id.two_factor_phone_input) }
        type(flow, R.id.two_factor_phone_input, "+15550100")
        click(flow, R.id.two_factor_phone_submit)
        // The server's refusal text appears as the phone message, and no secret is set on the
        // account.
        await("the refusal") { text(flow, R.id.two_factor_phone_message) == "not available" }
        assertNull(server.getAccount(EMAIL)!!.totpSecret)
    }

    /**
     * Builds a fresh repository from the ServiceLocator pieces on each call and blocks until
     * sign-in returns; code is null for a sign-in without a second factor.
     */
    private fun login(code: String?): LoginResult = runBlocking {
        val repository = LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig)
        val device = DeviceModel(name = "Phone", token = "device-token", mobileType = "android")
        // The password goes through Base64Codec twice here, once more than for the SRP values in
        // signIn.
        repository.login(UserAuthModel(EMAIL, Base64Codec.encode(Base64Codec.encode(PASSWORD.toCharArray())), code, device = device))
    }

    /** What sign-in keeps: the API key with which the app counts as signed in. */
    private fun storeSession(result: LoginResult.Success) = runBlocking {
        // Any error message from the sync fails the test at once; readiness needs no action.
        val callback = object : KeyValueSyncInteractor.KeyValueSyncCallback {
            override fun onSessionReady(biometricsAvailable: Boolean) = Unit
            override fun onErrorMessage2(message: String) = throw AssertionError(message)
        }
        KeyValueSyncInteractor(TermiusStorage.getInstance().keyValueStorage, callback)
            .sync(result.value.apiKey!!, EMAIL, 1, Base64Codec.encode(PASSWORD.toCharArray()), false)
        assertTrue(TermiusStorage.getInstance().isLoggedIn)
    }

    /** The activity as the account screen starts it. */
    private fun start(action: String): RequireTwoFactorAuthActivity {
        // The action picks enable or disable, and the startDestination extra selects the plain
        // two-factor destination.
        val intent = Intent(RuntimeEnvironment.getApplication(), RequireTwoFactorAuthActivity::class.java)
            .setAction(action).putExtra("startDestination", "plainTwoFactorAuthDestination")
        // setup runs create, start and resume; idle then runs what those posted to the main
        // looper.
        val activity = Robolectric.buildActivity(RequireTwoFactorAuthActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun enterPassword(flow: Activity, password: String) {
        type(flow, R.id.two_factor_password_input, password)
        click(flow, R.id.two_factor_password_continue)
    }

    /**
     * The counter is whole 30-second steps since the epoch: at 95_000 ms it is 3, so the code
     * depends on the wall clock.
     */
    private fun code(secret: String) = server.totp(secret, System.currentTimeMillis() / 30_000)

    /**
     * Shifts by 500000 modulo a million and pads to six digits, so the result always differs:
     * 123456 becomes 623456, 700001 becomes 200001, 000042 becomes 500042.
     */
    private fun wrong(code: String) = ((code.toInt() + 500_000) % 1_000_000).toString().padStart(6, '0')

    private fun type(activity: Activity, id: Int, value: String) {
        activity.requireViewById<EditText>(id).setText(value)
        idle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null when the view is not in the current layout, which await treats as not ready.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /** Lets the main looper run while the server answers, until the value is there. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        // Gives up after 60 seconds, checking every 50 milliseconds.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            // Null and false both mean not ready, so a predicate such as isFinishing and a lookup
            // returning a view both work; any other value ends the wait and is returned.
            value()?.takeIf { it != false }?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * Runs the tasks that are due on the main looper, so posted UI updates land before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "two@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
