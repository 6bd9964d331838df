/*
 * Signs in through LoginPresenter against a SyncServer started for each test, then drives the hub
 * and its settings screen. It checks what reaches the server's account record and what comes back
 * from it. createAccount registers the account with an SRP value made from the fixed e-mail,
 * password and salt, so signIn can authenticate with the same password. The tests wait with await,
 * which idles the main looper and sleeps until a condition holds, because sync answers arrive from
 * other threads. clearData empties the three preference files, so a second signIn behaves as a
 * fresh start.
 */
package sync

import analytics.Analytics
import android.content.Context
import android.os.Looper
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hosts.FreshApp
import hosts.HubScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import login.LoginPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SettingsFragment
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import kotlinx.serialization.json.JsonPrimitive
import java.util.Base64

/**
 * The account's device and settings sync from the hub, signed in against the sync server stand-in: the hub
 * activates this device with its push token, the terminal colour scheme chosen on one start reaches a second
 * start with its data cleared, and with Sync identities off (which reaches the account's settings) SSH keys and
 * passwords stay on the device until it is on again.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceAndSettingsTest {

    private val server = SyncServer()
    /**
     * The sign-in's coroutines run on the main looper, so await's idle() is what moves them on.
     * The SupervisorJob keeps one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun createAccount() {
        server.start()
        // A fixed 16-byte salt (0, 7, 14 … 105), so the SRP value is the same on each run.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        // The account is stored with the salt in Base64 and the SRP session's public value, so a
        // sign-in with PASSWORD matches it.
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theHubActivatesThisDeviceWithItsPushToken() {
        signIn()
        val account = server.getAccount(EMAIL)!!
        // Marks every device of the account inactive, under the server's lock as the read below
        // is, so only the hub's activation can make it active again.
        synchronized(server) { account.devices.replaceAll { it.copy(active = false) } }
        val reports = mutableListOf<Pair<String?, Int>>()
        // Each sync report is kept as its action and response code.
        DependencyContainer.getInstance().syncServiceHelper.addListener { code, bundle -> reports += bundle.getString("bundle_action") to code }

        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        // Starting the hub sends the activation; the wait ends when its report with code 204
        // arrives.
        await("the activation reported") { reports.contains("action_activate_device" to 204) }

        val token = FirebaseMessaging.getInstance().token
        // token is a Task. Its result is read only once it is complete, and the wait goes on until
        // then.
        val pushToken = await("the push token") { token.takeIf { it.isComplete }?.result }
        // single() also checks that the activation added no second device.
        val device = synchronized(server) { account.devices.single() }
        assertTrue(device.active)
        assertEquals(pushToken, device.pushToken)
    }

    @Test
    fun aColourSchemeChosenOnOneStartReachesASecondStartWithClearedData() {
        signIn()
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        idle()
        val settings = openSettings(hub.get())
        settings.findPreference<androidx.preference.Preference>("color_scheme_settings")!!.performClick()
        idle()
        val spinner = hub.get().requireViewById<Spinner>(R.id.choose_color_scheme_spinner)
        // Picks the spinner position whose item equals SCHEME; first throws if no item matches.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == SCHEME })
        idle()
        shadowOf(hub.get()).clickMenuItem(R.id.save)
        // The save reaches the server's account settings, which the wait reads directly.
        await("the scheme on the server") { server.getAccount(EMAIL)!!.settings.colorScheme == SCHEME }
        // The hub is destroyed before the data is cleared, so none of its work writes into the
        // cleared files.
        hub.pause().stop().destroy()

        clearData()
        signIn()
        // Nothing set the preference after clearData, so the value can only have come from the
        // server's settings through the sign-in.
        assertEquals(SCHEME, TermiusStorage.getInstance().preferences.getString("color_scheme_settings", null))
    }

    @Test
    fun withSyncIdentitiesOffKeysAndPasswordsStayHereUntilItIsOnAgain() {
        signIn()
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        idle()
        // The preference is looked up by the key held in R.string.settings_key_sync_identities.
        val switch = openSettings(hub.get()).findPreference<androidx.preference.Preference>(hub.get().getString(R.string.settings_key_sync_identities))!!
        // The switch starts on, so one click turns it off and the change goes to the account's
        // settings.
        switch.performClick()
        await("the switch on the server") { server.getAccount(EMAIL)!!.settings.synchronizeKey == false }
        // Once the switch is off, the storage no longer reports personal encryption.
        assertFalse(TermiusStorage.getInstance().isPersonalEncryption)

        val container = DependencyContainer.getInstance()
        // A key and a host with a password are made locally; both would sync if identities synced.
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("laptop", null, "private key", "ssh-ed25519 AAAA laptop"))
        container.getHostsApiAdapter(container.syncServiceHelper)
            .saveHost(Host("192.0.2.10", "web", SshProperties(22, "admin", "secret", null, null, null, null)), null, emptyList())
        container.syncServiceHelper.startFullSync()
        // The host's arrival shows that the sync ran, so the zero counts below are not just a sync
        // that has not happened yet.
        await("the host on the server") { server.bulkRoutes.vaultItems(EMAIL, "host_set").size == 1 }
        assertEquals(0, server.bulkRoutes.vaultItems(EMAIL, "sshkeycrypt_set").size)
        assertEquals(0, passwordsOnServer())

        // A second click turns the switch back on, and the next full sync then sends the key and
        // the password.
        switch.performClick()
        container.syncServiceHelper.startFullSync()
        await("the key and the password on the server") {
            server.bulkRoutes.vaultItems(EMAIL, "sshkeycrypt_set").size == 1 && passwordsOnServer() == 1
        }
    }

    /**
     * Counts the identities on the server whose password field is a JSON string; a null or missing
     * password does not count.
     */
    private fun passwordsOnServer() =
        server.bulkRoutes.vaultItems(EMAIL, "identity_set").count { (it["password"] as? JsonPrimitive)?.isString == true }

    /** Signs in through the sign-in presenter, as the e-mail and password screens do; the account has a plan. */
    private fun signIn() {
        val storage = TermiusStorage.getInstance()
        // Points the app at this test's server for both REST and gRPC before the presenter is
        // made.
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // Marks the welcome as shown, as after a first start.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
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
            FullSyncTest.IgnoredLoginCallback,
        )
        // The listener is registered before the sign-in starts, so the sign-in's sync report
        // cannot be missed.
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("signed in") { storage.isLoggedIn }
        await("the sign-in's sync") { synced() }
        // The plan is set on both the server's account and the local flag after the sign-in, so
        // later syncs see an account with a plan.
        server.getAccount(EMAIL)!!.proMode = true
        storage.insensitiveKeyValueRepository.edit().putBoolean("pro_mode", true).commit()
    }

    /** What clearing the app's data leaves: no preferences, no stored keys. */
    private fun clearData() {
        // Pending app work ends first, so nothing writes to the files after they are cleared.
        FreshApp.awaitAppWork()
        // Empties the default preferences file and the two key stores with commit, so the clear is
        // done before signIn reads them.
        for (name in listOf(RuntimeEnvironment.getApplication().packageName + "_preferences", "insensitive_storage", "secure_storage")) {
            RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    private fun openSettings(hub: SshNavigationDrawerActivity): SettingsFragment {
        val drawer = hub.requireViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        // The settings item sits in nav_view or, when that menu lacks it, in nav_view_bottom.
        val owner = if (navView.menu.findItem(R.id.settings_nav_item) != null) navView else hub.requireViewById(R.id.nav_view_bottom)
        owner.menu.performIdentifierAction(R.id.settings_nav_item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        idle()
        // The cast fails the test if the content frame holds another fragment.
        return hub.supportFragmentManager.findFragmentById(R.id.content_frame) as SettingsFragment
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            // A Boolean false counts as not ready, so a lambda returning a Boolean waits for true;
            // any other non-null value ends the wait.
            value()?.takeIf { it != false }?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
        // Must equal one of the spinner's items exactly, or the selection in the test throws.
        const val SCHEME = "Default Light"
    }
}
