/*
 * Checks the sign-up and sign-in rules without screens: the e-mail and password validators, the
 * login input validator against a local sync server, and the password strength meter. The login
 * input validator is built from two repositories that share the service locator's sync client
 * factory and I/O executor. It reports through a callback that records every call as a string, so
 * the whole sequence is compared in one assertion. The server URL is committed to preferences
 * before each test so that those repositories reach the server.
 */
package login

import app.account.PasswordStrengthMeter
import app.di.ServiceLocator
import app.history.EmailValidator
import app.history.PasswordValidator
import accountcheck.AccountCheckRepository
import android.util.Base64
import auth.login.LoginInputValidator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.help.ConnectionInfo
import emailcheck.EmailCheckRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

/**
 * The rules the sign-up and sign-in steps rest on: the local validators, the server's check of an e-mail,
 * and the strength meter.
 */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    private val server = SyncServer()

    @Before
    fun startServer() {
        server.start()
        TermiusStorage.getInstance().preferences.edit().putString("sync_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theValidatorsRefuseBlankAndMalformedInput() {
        val emails = EmailValidator()
        // Whitespace-only input counts as empty, so "  " gets the required-field message rather
        // than the malformed-address one.
        assertEquals(R.string.required_field, (emails.validateEmail("  ").message as ConnectionInfo.MessageResId).resId)
        assertEquals(R.string.error_enter_valid_email, (emails.validateEmail("me-at-example.org").message as ConnectionInfo.MessageResId).resId)
        assertTrue(emails.validateEmail("me@example.org").isValid)
        // A valid address carries no message at all, not an empty one.
        assertNull(emails.validateEmail("me@example.org").message)

        val passwords = PasswordValidator()
        // An empty byte array is refused while a single byte passes, so this checks only
        // emptiness, not length or strength.
        assertFalse(passwords.validatePassword(ByteArray(0)).isValid)
        assertTrue(passwords.validatePassword("x".toByteArray()).isValid)
    }

    @Test
    fun theLoginInputValidatorTellsKnownNewAndRefusedEmailsApart() = runBlocking {
        // Seeds one account so that its address is known to the server; the salt and verifier are
        // given as Base64 text, the form addAccount takes.
        server.addAccount("known@example.org", "c2FsdA==", "dmVyaWZpZXI=")
        val callback = RecordingCallback()
        val factory = ServiceLocator.primarySyncClientFactory
        val validator = LoginInputValidator(
            EmailCheckRepository(factory, ServiceLocator.ioExecutor),
            AccountCheckRepository(factory, ServiceLocator.ioExecutor),
            callback
        )

        validator.validateLogin("known@example.org")
        validator.validateLogin("new@example.org")
        validator.validateLogin("no-at-sign")
        // With the server stopped, the last call fails on the network, and the validator reports
        // that through showError rather than as a username problem.
        server.stop()
        validator.validateLogin("new@example.org")

        // The list has one entry per call, in call order. The sso and available callbacks appear
        // nowhere in it, so any such call fails the test. The malformed address yields only a
        // username error and no account result.
        assertEquals(
            listOf(
                "checked true known@example.org",
                "checked false new@example.org",
                "username error Enter a valid e-mail address",
                "error No connection to the server. Check your internet connection and try again."
            ),
            callback.calls
        )
    }

    @Test
    fun theMeterFlagsAWeakPasswordAndPassesAStrongOne() = runBlocking {
        val meter = PasswordStrengthMeter()
        val weak = meter.evaluatePassword(encoded("password1"), listOf("new@example.org"))
        // The weak password must score below 2 and carry at least one warning, while the strong
        // one must reach 3 or more.
        assertTrue(weak.score < 2)
        assertTrue(weak.warnings.isNotEmpty())

        val strong = meter.evaluatePassword(encoded("violet-Harbor-37-quietly-ladders"), listOf("new@example.org"))
        assertTrue(strong.score >= 3)
    }

    /** The meter takes the password as UTF-8 bytes of its Base64 form. */
    private fun encoded(password: String) = Base64.encodeToString(password.toByteArray(), Base64.NO_WRAP).toByteArray()

    private class RecordingCallback : LoginInputValidator.LoginInputCallback {
        // Every callback appends a line naming the callback and its argument, so both which
        // callback ran and with what value are checked.
        val calls = mutableListOf<String>()
        override fun onEmailChecked(isSsoRequired: Boolean, userEmail: String) { calls += "checked $isSsoRequired $userEmail" }
        override fun onSsoRedirect(userEmail: String) { calls += "sso $userEmail" }
        override fun onUsernameAvailable() { calls += "available" }
        override fun showUsernameError(message: String) { calls += "username error $message" }
        override fun showError(message: String) { calls += "error $message" }
    }
}
