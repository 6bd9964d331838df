package team

import analytics.Analytics
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import app.teamkey.CryptoWrapper
import app.teamkey.MessageCipher
import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.ExpiredTeamActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import cryptosystem.CryptoSystem
import cryptosystem.MemberCryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hosts.HubScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import login.LoginPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * The end of a team trial, signed in against the stand-in as the owner of team "ops": the expired-owner screen
 * moves the team's host to the personal vault, where it is read after the next sync.
 */
@RunWith(RobolectricTestRunner::class)
class TeamDowngradeTest {

    private val server = SyncServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val storage get() = TermiusStorage.getInstance()
    private val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server.start()
        val salt = ByteArray(16) { (it * 5).toByte() }
        val srp = SrpSessionRepository()
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() {
        activities.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun theOwnersDowngradeLeavesTheTeamHostReadableInThePersonalVault() {
        val owner = server.getAccount(EMAIL)!!
        server.createTeam(owner, "ops")
        signIn()
        await("the team key") { server.vaultRoutes.hasKey(owner).takeIf { it } }
        owner.userType = "Team Trial owner expired"
        // What the account sync stores besides the plan for an owner whose team trial has ended.
        storage.insensitiveKeyValueRepository.edit()
            .putBoolean("key_account_has_team", true)
            .putBoolean("key_is_team_owner", true).putBoolean("team_trial", true).commit()

        val hub = start(Robolectric.buildActivity(SshNavigationDrawerActivity::class.java))
        val intent = await("the expired-owner screen") {
            generateSequence { shadowOf(hub).nextStartedActivity }
                .firstOrNull { it.component?.className == ExpiredTeamActivity::class.java.name }
        }
        await("the first sync") { storage.insensitiveKeyValueRepository.getString("Last Synced Time for bulk", null) }
        val teamHostId = shareHostWithTeam("ops-web", "192.0.2.30")
        val screen = start(Robolectric.buildActivity(ExpiredTeamActivity::class.java, intent))
        screen.requireViewById<View>(R.id.expired_team_downgrade).performClick()

        await("the plan after the downgrade") {
            screen.findViewById<TextView>(R.id.title)?.text?.toString()?.takeIf { it.isNotEmpty() }
        }.let { assertEquals(screen.getString(R.string.you_have_switched_to_starter_plan), it) }
        val stored = server.bulkRoutes.vaultItems(EMAIL, "host_set").single { it["id"].toString() == teamHostId.toString() }
        assertEquals(JsonNull, stored["encrypted_with"])
        assertEquals(null, server.getAccount(EMAIL)!!.team)
        assertEquals("Free", storage.insensitiveKeyValueRepository.getString("key_account_user_type", null))

        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val host = await("the host in the personal vault") {
            DependencyContainer.getInstance().hostsRepository.hosts.firstOrNull { it.alias == "ops-web" }
        }
        assertEquals("192.0.2.30", host.host)
    }

    @Test
    fun theOwnerGetsOneExtensionThenARefusal() {
        server.createTeam(server.getAccount(EMAIL)!!, "ops").owner.userType = "Team Trial owner expired"
        signIn()
        storage.insensitiveKeyValueRepository.edit()
            .putBoolean("key_account_has_team", true).putBoolean("key_is_team_owner", true).putBoolean("team_trial", true).commit()
        val hub = start(Robolectric.buildActivity(SshNavigationDrawerActivity::class.java))
        val intent = await("the expired-owner screen") {
            generateSequence { shadowOf(hub).nextStartedActivity }
                .firstOrNull { it.component?.className == ExpiredTeamActivity::class.java.name }
        }
        val screen = start(Robolectric.buildActivity(ExpiredTeamActivity::class.java, intent))
        val subtitle = { (screen.requireViewById<View>(R.id.expired_team_title).parent as android.view.ViewGroup).getChildAt(1) as TextView }
        val before = subtitle().text.toString()
        val extended = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, java.util.Locale.ENGLISH)
            .format(java.util.Date(System.currentTimeMillis() + 7 * 86_400_000L))

        screen.requireViewById<View>(R.id.expired_team_request_extension).performClick()
        val newDate = await("the new date") { subtitle().text.toString().takeIf { it != before } }
        assertEquals(screen.getString(R.string.team_trial_extended_until, extended), newDate)
        screen.requireViewById<View>(R.id.expired_team_request_extension).performClick()
        assertEquals(screen.getString(R.string.team_trial_extension_refused),
            await("the refusal") { subtitle().text.toString().takeIf { it != newDate } })
        assertEquals(1, server.getAccount(EMAIL)!!.team!!.extendedTimes)
    }

    /** A host of team "ops" on the stand-in, encrypted with the team key that the owner's sign-in made. */
    private fun shareHostWithTeam(label: String, address: String): Long {
        val vaultId = server.vaultRoutes.teamVaultId(server.getAccount(EMAIL)!!.team!!)
        val ownKey = ServiceLocator.primarySyncClientFactory.createAuthenticatedRestApiClient()!!
            .requestMyEncryptedEncryptionKey().execute().body()!!
        val sealed = TeamKeyManager.decodeBase64(ownKey.encryptedKey)
        val team = MessageCipher(CryptoWrapper(storage.getPublicKey(), storage.getPrivateKey(), sealed, vaultId, MemberCryptoSystem.SyncConfigBuilder()), null)
        val body = """{"host_set":[{"local_id":1,"label":${quoted(team.encrypt(label))},"address":${quoted(team.encrypt(address))},"encrypted_with":$vaultId}]}"""
        val connection = URL(server.url + "postFullBulk").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "ApiKey $EMAIL:${server.issueToken(EMAIL)}")
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, connection.responseCode)
        return server.bulkRoutes.vaultItems(EMAIL, "host_set").single().getValue("id").toString().toLong()
    }

    private fun quoted(text: String) = "\"" + text.replace("\n", "\\n") + "\""

    private fun signIn() {
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(), CryptoSystem(), DeviceInfoRepository(), AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main), DependencyContainer.getInstance().syncServiceHelper,
            storage, ClearSharedEntitiesOfExTeamMemberInteractor(storage), Analytics.getInstance(), scope, FullSyncTest.IgnoredLoginCallback,
        )
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("signed in") { storage.isLoggedIn.takeIf { it } }
    }

    private fun <T : android.app.Activity> start(controller: ActivityController<T>): T {
        activities += controller
        controller.setup()
        idle()
        return controller.get()
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "owner@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
