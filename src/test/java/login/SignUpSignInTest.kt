/*
 * Exercises sign-up and sign-in below the screens. AuthenticationInteractor creates accounts, and
 * each signIn builds a new LoginPresenter over the app's gRPC and REST repositories, then launches
 * its authentication on the main dispatcher. Both report through callbacks that append one short
 * tag per event, such as sessionReady or details:message, to a shared list. awaitEvent drains the
 * main looper, which runs the launched coroutines and posted results, and takes the oldest tag, so
 * each test asserts outcomes in order. One further test calls the REST login directly, and another
 * points gRPC at a closed port.
 */
package login

import analytics.Analytics
import android.os.Looper
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SecureKeyGenerator
import grpc.SignInGrpcRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.server.auditor.ssh.client.synchronization.api.models.user.DeviceModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SignInService
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sign-up then sign-in through the app's AuthenticationInteractor and LoginPresenter against the sync server
 * stand-in on free ports of 127.0.0.1, ending signed in; then two-factor at sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpSignInTest {

    private val server = SyncServer()
    /**
     * Callbacks may append from other threads while awaitEvent reads and removes on the test
     * thread, so a thread-safe list holds the tags.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * SupervisorJob keeps one failed sign-in from cancelling the scope for later ones.
     * Dispatchers.Main runs on Robolectric's main looper, so launched work only moves while that
     * looper is drained.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * One encoded password serves both sign-up and the matching sign-ins; signIn receives it as a
     * ByteArray.
     */
    private val password = Base64Codec.encode("correct horse battery".toCharArray())

    @Before
    fun startServer() {
        server.start()
        TermiusStorage.getInstance().preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signingUpThenInStoresTheApiKey() {
        val signUp = AuthenticationInteractor(SecureKeyGenerator(), SrpSessionRepository(), Analytics.getInstance(), SignUpCallback())
        signUp.startSignUp(EmailAuthentication("new@example.org"), password, false)
        assertEquals("signUpComplete", awaitEvent())
        // Sign-up alone leaves the app signed out; only a successful sign-in stores the API key.
        assertFalse(TermiusStorage.getInstance().isLoggedIn)

        signIn(EmailAuthentication("new@example.org"), Base64Codec.encode("wrong horse".toCharArray()))
        // A wrong password comes back through onDetailsError with the server's invalid-credentials
        // text, and nothing is stored.
        assertEquals("details:${SignInService.INVALID_CREDENTIALS}", awaitEvent())
        assertFalse(TermiusStorage.getInstance().isLoggedIn)

        signIn(EmailAuthentication("new@example.org"), password)
        assertEquals("sessionReady", awaitEvent())
        // The stored key names the account and carries a non-empty token, and the user id read
        // back through AppApiKeyRepository is 1.
        val apiKey = TermiusStorage.getInstance().apiKey!!
        assertEquals("new@example.org", apiKey.username)
        assertTrue(apiKey.token!!.isNotEmpty())
        assertEquals(1, AppApiKeyRepository(TermiusStorage.getInstance()).getUserId())
    }

    @Test
    fun twoFactorAtSignInAsksForTheCodeAndChecksIt() {
        AuthenticationInteractor(SecureKeyGenerator(), SrpSessionRepository(), Analytics.getInstance(), SignUpCallback())
            .startSignUp(EmailAuthentication("otp@example.org"), password, false)
        assertEquals("signUpComplete", awaitEvent())
        // Bytes 0 through 19, encoded with the server's base32 helper, become the account's TOTP
        // secret, so sign-in now asks for a code.
        val secret = SyncServer.base32(ByteArray(20) { it.toByte() })
        server.getAccount("otp@example.org")!!.totpSecret = secret

        signIn(EmailAuthentication("otp@example.org"), password)
        // Without a code, the first entry of the authy error is the server's code-required text.
        assertEquals("authyToken:${SignInService.CODE_REQUIRED}", awaitEvent())
        // The counter is Unix seconds divided into 30-second steps, so the code matches the one
        // the server expects for the current step.
        val code = server.totp(secret, System.currentTimeMillis() / 1000 / 30)
        // Adding 500000 modulo a million always gives a different six-digit code; for example,
        // 512345 becomes 12345, which is padded back to 012345.
        val wrongCode = ((code.toInt() + 500_000) % 1_000_000).toString().padStart(6, '0')
        signIn(EmailAuthentication("otp@example.org", wrongCode), password)
        assertTrue(awaitEvent().startsWith("details:Invalid two-factor"))
        assertFalse(TermiusStorage.getInstance().isLoggedIn)

        // The right code together with the right password completes the session and stores the
        // account's key.
        signIn(EmailAuthentication("otp@example.org", code), password)
        assertEquals("sessionReady", awaitEvent())
        assertEquals("otp@example.org", TermiusStorage.getInstance().apiKey!!.username)
    }

    @Test
    fun thePasswordSignInOverRestChecksThePasswordAgainstTheVerifier() = runBlocking {
        AuthenticationInteractor(SecureKeyGenerator(), SrpSessionRepository(), Analytics.getInstance(), SignUpCallback())
            .startSignUp(EmailAuthentication("rest@example.org"), password, false)
        assertEquals("signUpComplete", awaitEvent())
        val factory = SyncRestApiClientFactory(TermiusStorage.getInstance().preferences)
        val repository = LoginApiRepository(factory, Dispatchers.IO, ServiceLocator.jsonConfig)
        val device = DeviceModel(name = "Phone", token = "device-token", mobileType = "android")

        val wrong = repository.login(UserAuthModel("rest@example.org", Base64Codec.encode("wrong".toByteArray()), device = device))
        // A wrong password yields an ErrorMessage result carrying the invalid-credentials text,
        // not a thrown exception.
        assertEquals(LoginApiRepository.LoginResult.ErrorMessage(SignInService.INVALID_CREDENTIALS), wrong)
        val right = repository.login(UserAuthModel("rest@example.org", Base64Codec.encode(password), device = device))
        // The cast fails the test unless the right password gives Success, whose key names the
        // account.
        assertEquals("rest@example.org", (right as LoginApiRepository.LoginResult.Success).value.apiKey!!.username)
    }

    @Test
    fun withNoServerThereSignInEndsInAnErrorAndStaysSignedOut() {
        // Port 0 binds any free port, and use closes the socket at once, so this test leaves no
        // listener on that port.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        // Only the gRPC address changes; the REST url still points at the running server.
        TermiusStorage.getInstance().preferences.edit().putString(GrpcConnector.ADDRESS_KEY, "127.0.0.1:$closedPort").commit()
        signIn(EmailAuthentication("new@example.org"), password)
        assertEquals("unknownError", awaitEvent())
        assertFalse(TermiusStorage.getInstance().isLoggedIn)
    }

    /**
     * Each call builds a new presenter with fresh repositories, but it shares the scope and the
     * LoginCallback that feeds events.
     */
    private fun signIn(model: EmailAuthentication, encodedPassword: ByteArray) {
        val storage = TermiusStorage.getInstance()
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
            LoginCallback(),
        )
        // The launch only queues work on the main dispatcher; that work runs when awaitEvent
        // drains the looper.
        scope.launch { presenter.startAuthentication(model, encodedPassword) }
    }

    /** Lets the main looper run until the next event arrives from the exchange's threads. */
    private fun awaitEvent(): String {
        // 400 rounds of 25 ms give about ten seconds of sleeping before the error is thrown.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // Removing the oldest tag keeps events in arrival order for the next call.
            if (events.isNotEmpty()) return events.removeAt(0)
            Thread.sleep(25)
        }
        throw AssertionError("No answer from the sign-in exchange")
    }

    /**
     * Each callback records a tag, with its argument after a colon, so tests compare plain
     * strings.
     */
    private inner class SignUpCallback : AuthenticationInteractor.AuthenticationCallback {
        override fun showGenericError() { events += "genericError" }
        override fun showSuccess() { events += "success" }
        override fun showError(str: String) { events += "error:$str" }
        override fun showWarning(str: String) { events += "warning:$str" }
        override fun showSignUpComplete() { events += "signUpComplete" }
        override fun showCancelled() { events += "cancelled" }
        override fun showMessage(str: String) { events += "message:$str" }
        override fun showConnectionError() { events += "connectionError" }
        override fun showEmailError(str: String) { events += "emailError:$str" }
    }

    private inner class LoginCallback : LoginPresenter.LoginCallback {
        override fun onSessionReady(isBiometricsAvailable: Boolean) { events += "sessionReady" }
        override fun onServerError(message: String) { events += "server:$message" }
        override fun onCodeError(code: Int?) { events += "code:$code" }
        override fun onDetailsError(message: String) { events += "details:$message" }
        override fun onMessageReceived(message: String) { events += "message:$message" }
        /**
         * Only the first authy error is kept; the double bang fails if that list is null.
         */
        override fun onAuthyTokenError(error: AuthyTokenErrorModel) { events += "authyToken:${error.authyErrors!!.first()}" }
        override fun onInvalidCredentials(message: String) { events += "invalid:$message" }
        override fun onLimitReached() { events += "limitReached" }
        override fun onWarningMessage(message: String) { events += "warning:$message" }
        override fun onDisconnected() { events += "disconnected" }
        override fun onUnknownError() { events += "unknownError" }
        override fun onSessionExpired() { events += "sessionExpired" }
        override fun onLoggedOut() { events += "loggedOut" }
        override fun onCancelled() { events += "cancelled" }
        override fun onMinimalVersionError(model: MinimalVersionErrorModel) { events += "minimalVersion" }
        override fun onErrorMessage(message: String) { events += "error:$message" }
    }
}
