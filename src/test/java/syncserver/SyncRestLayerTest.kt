/*
 * Drives the REST client built by SyncRestApiClientFactory against a SyncServer started for each
 * test. The server's URL is committed to preferences under "sync_server_url" before any client is
 * made. Tokens come directly from server.issueToken and are wrapped in an ApiKey for
 * createCustomApiKeyApiClient, so no sign-in runs. The tests cover registering, listing and
 * signing out a device; the error classes ApiErrorMapper returns for a bad request, an unknown
 * device, a throttled call and a revoked token; and the server's TOTP check across time steps.
 */
package syncserver

import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The REST layer against the sync server stand-in on a free port: the path rule, the API key header, and the
 * answers ApiErrorMapper tells apart.
 */
@RunWith(RobolectricTestRunner::class)
class SyncRestLayerTest {

    /**
     * The low limit lets the error test reach a throttled answer within a few calls.
     */
    private val server = SyncServer(requestsPerMinute = 3)

    @Before
    fun startServer() {
        server.start()
        // commit writes synchronously, so the URL is already stored when the factory reads
        // preferences.
        TermiusStorage.getInstance().preferences.edit().putString("sync_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aSignedInAccountRegistersItsDeviceAndListsIt() = runBlocking {
        val factory = SyncRestApiClientFactory(TermiusStorage.getInstance().preferences)
        // With no API key stored yet, the factory gives no authenticated client.
        assertNull(factory.createAuthenticatedRestApiClient())
        server.addAccount("new@example.org", "c2FsdA==", "dmVyaWZpZXI=")
        val apiKey = ApiKey("new@example.org", server.issueToken("new@example.org"), null, null)
        val client = factory.createCustomApiKeyApiClient(apiKey)

        // The eighth argument, "Phone", is the name that the device listing returns afterwards.
        val device = MobileDevice("", "1.0", "35", "device-token", true, null, "android", "Phone", "Pixel")
        assertTrue(client.putDeviceActivationStatus(device).isSuccessful)
        val devices = client.obtainUserActiveDevices().body()!!
        assertEquals(listOf("Phone"), devices.map { it.name })
        // devices[0] is the only registered device, so this signs out the device that belongs to
        // the client's own token.
        assertTrue(client.logoutSpecificDevice(devices[0].id!!).isSuccessful)
        // The device signed out was this one: its token is refused from now on.
        assertEquals(401, client.obtainUserActiveDevices().code())
        // A newly issued token for the same account is still accepted. It lists no devices,
        // because the only one has been signed out.
        val other = factory.createCustomApiKeyApiClient(ApiKey("new@example.org", server.issueToken("new@example.org"), null, null))
        assertTrue(other.obtainUserActiveDevices().body()!!.isEmpty())
    }

    @Test
    fun theMapperTellsTheServersRefusalsApart() = runBlocking {
        val factory = SyncRestApiClientFactory(TermiusStorage.getInstance().preferences)
        server.addAccount("a@example.org", "c2FsdA==", "dmVyaWZpZXI=")
        val token = server.issueToken("a@example.org")
        val client = factory.createCustomApiKeyApiClient(ApiKey("a@example.org", token, null, null))

        val badRequest = ApiErrorMapper.map(client.enable2faOtp(Auth2faModel("t", "000000")))
        assertTrue(badRequest is BadRequestErrorResponse)
        assertTrue(ApiErrorMapper.map(client.logoutSpecificDevice(42)) is BodyErrorResponse)
        // All three listing calls are within the limit, and the last of them still succeeds.
        val throttled = (1..3).map { client.obtainUserActiveDevices() }.last()
        assertTrue(throttled.isSuccessful)
        // The cast throws if the mapper returns any other class. retryAfter must be non-null and
        // between 1 and 60.
        val retry = ApiErrorMapper.map(client.obtainUserActiveDevices()) as ApiErrorWithRetry
        assertTrue(retry.retryAfter()!! in 1..60)

        // After the token is revoked, the server's answer maps to ErrorCodeResponse, and its body
        // parses as CommonApiErrorResponse with the message "Invalid token".
        server.revokeToken(token)
        val revoked = ApiErrorMapper.map(client.requestBulkAccount())
        assertTrue(revoked is ErrorCodeResponse)
        assertEquals("Invalid token", ServiceLocator.jsonConfig.decodeFromString(
            com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse.serializer(),
            revoked.errorBody()!!.string()
        ).errorMessage)
    }

    @Test
    fun totpCodesOfTheCurrentStepAreAcceptedAndOthersRefused() {
        // The secret is the base32 text of the 20 bytes 0 through 19.
        val secret = SyncServer.base32(ByteArray(20) { it.toByte() })
        val now = 1_700_000_000_000L
        // totp takes a step count: 1_700_000_000_000 / 30_000 gives step 56_666_666.
        val code = server.totp(secret, now / 30_000)
        assertTrue(server.checkTotp(secret, code, now))
        // now + 30_000 falls in the next step and is still accepted. now + 120_000 is four steps
        // later and is refused.
        assertTrue(server.checkTotp(secret, code, now + 30_000))
        assertTrue(!server.checkTotp(secret, code, now + 120_000))
        // RFC 6238's SHA-1 vector: secret "12345678901234567890", T = 59 s gives 94287082 (6 digits: 287082).
        assertEquals("287082", server.totp(SyncServer.base32("12345678901234567890".toByteArray()), 1))
    }
}
