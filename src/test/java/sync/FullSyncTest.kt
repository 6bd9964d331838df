/*
 * Tests the full vault sync end to end. signIn authenticates through LoginPresenter against a
 * SyncServer started for each test, and startHub builds the hubs whose sync runs. The checks read
 * both the app's database adapters and the items the server stored. Conditions are polled with
 * await, which idles the main looper and sleeps, since sync answers come from other threads. A
 * second start is made by destroying the hub, calling clearAppData and signing in again, after
 * which networkAvailable's broadcast makes the new hub sync. The last test drives FullBulkSync
 * directly, with no hub or sign-in, to check how references and encryption map between local rows
 * and the bulk.
 */
package sync

import analytics.Analytics
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.proxy.Proxy
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.FullBulkSync
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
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
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import login.LoginPresenter
import proxy.Notice
import settings.Preferences
import ui.Vault
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.Base64

/**
 * The full sync of the vault data from the hub, signed in against the sync server stand-in: a new host reaches
 * the server encrypted and comes back on a fresh start, a conflict shows the merge dialog, Sync now on the
 * account screen removes a host another device deleted, and a change made while the server is out of reach
 * syncs once the network is back, a host's proxy comes back with it and the vault selector lists the server's
 * vaults. Then the bulk's mapping and encryption.
 */
@RunWith(RobolectricTestRunner::class)
class FullSyncTest {

    private val server = SyncServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read through getInstance() on each access, not captured when the test object is made.
     */
    private val storage get() = TermiusStorage.getInstance()
    private val container get() = DependencyContainer.getInstance()
    /**
     * Every hub started, destroyed in stopServer, or earlier when a test removes it for a second
     * start.
     */
    private val hubs = mutableListOf<ActivityController<SshNavigationDrawerActivity>>()

    @Before
    fun startServer() {
        server.start()
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        // A fixed salt (0, 7 … 105) and the SRP value made from the e-mail and password register
        // the account, so signIn with PASSWORD matches it.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    /** The hubs end with the test, so that no sync of theirs outlives the server. */
    @After
    fun stopServer() {
        hubs.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun aNewHostSyncsEncryptedAndAFreshStartSignedInAgainListsItWithItsSettings() {
        signIn()
        startHub()
        // The last-sync time is removed, so the wait below passes only on a sync after this point.
        storage.preferences.edit().remove(LAST_SYNC).commit()
        // A null id makes this a new host, which the running hub then syncs.
        saveHost(Host("192.0.2.10", "web", SshProperties(2222, "admin", null, null, null, null, null)), null)

        await("the drawer's last sync time") { storage.preferences.getString(LAST_SYNC, null) }
        val stored = await("the host on the server") { server.bulkRoutes.vaultItems(EMAIL, "host_set").singleOrNull() }
        // The server holds the label not as "web" but encrypted; the non-empty check rules out a
        // missing label.
        assertTrue(stored.getValue("label").jsonPrimitive.content.let { it.isNotEmpty() && it != "web" })
        // The address is stored encrypted too.
        assertNotEquals("192.0.2.10", stored.getValue("address").jsonPrimitive.content)

        // The first hub is destroyed before the data is cleared, so none of its work runs during
        // the clearing.
        hubs.removeAt(0).pause().stop().destroy()
        clearAppData()
        signIn()
        val hub = startHub()
        // The broadcast makes the new hub sync the server's rows down.
        networkAvailable()
        // takeIf turns false into null, so await keeps polling until the text is shown.
        await("the host listed") { texts(hub.requireViewById<View>(R.id.content_frame)).contains("web").takeIf { it } }
        val host = container.hostsRepository.hosts.single { it.alias == "web" }
        // The port and the user come back from the server decrypted, as they were saved.
        assertEquals(2222, host.safeSshProperties.port)
        assertEquals("admin", host.safeSshProperties.user)
    }

    @Test
    fun aHostEditedHereWhoseGroupTheOtherSideDeletedShowsTheMergeDialogAndItsChoiceSyncs() {
        signIn()
        val hubSynced = SignInSync.listen()
        startHub()
        // The hub's own sync ends first: run after the other side's delete, it would take the delete in before the edit.
        await("the hub's own sync") { hubSynced().takeIf { it } }
        // Codes are recorded only after the hub's own sync, so they belong to the syncs that
        // follow.
        val codes = listen()
        val group = GroupDBModel("Lab", null)
        // An empty object makes the abstract adapter concrete, so the group is posted as a change
        // to sync.
        object : ApiAdapterAbstract<GroupDBModel>(container.groupDbAdapter) {}.postItem(group)
        val hostId = saveHost(Host("192.0.2.20", "db", SshProperties(), null, null, group, false), null)
        // An idOnServer above 0 means a sync has given the row its server id.
        val groupRemoteId = await("the group synced") {
            container.groupDbAdapter.getItemByLocalId(group.idInDatabase).idOnServer.takeIf { it > 0 }
        }
        await("the host synced") { container.hostsDbAdapter.getItemByLocalId(hostId).idOnServer.takeIf { it > 0 } }
        await("no sync in flight") { (storage.syncInProgressLiveData.value != true).takeIf { it } }
        // Another device of the account deletes the group; the request must answer 200.
        assertEquals(200, post(server.issueToken(EMAIL), """{"deleted_sets":{"group_set":[$groupRemoteId]}}"""))

        // Earlier codes are dropped, so the check below sees only the syncs of the edit.
        codes.clear()
        // Passing hostId edits the same host, which is still in the group the server no longer
        // has.
        saveHost(Host("192.0.2.21", "db", SshProperties(), null, null, group, false), hostId)
        val dialog = await("the merge dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // The sync of the edit got a 400 before the dialog showed.
        assertTrue(codes.contains(400))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The chosen merge syncs; the wait ends once the last full sync answers 200.
        await("the merge synced") { codes.lastOrNull()?.takeIf { it == 200 } }
        // After the merge, both the host and its group are gone from the local database.
        assertNull(container.hostsDbAdapter.getItemByLocalId(hostId))
        assertNull(container.groupDbAdapter.getItemByRemoteId(groupRemoteId))
    }

    @Test
    fun syncNowOnTheAccountScreenRemovesAHostAnotherDeviceDeleted() {
        signIn()
        val hub = startHub()
        val hostId = saveHost(Host("192.0.2.30", "old", SshProperties(), null, null, null, false), null)
        // The ?. chain keeps a missing row from throwing while the wait goes on.
        val remoteId = await("the host synced") { container.hostsDbAdapter.getItemByLocalId(hostId)?.idOnServer?.takeIf { it > 0 } }
        await("no sync in flight") { (storage.syncInProgressLiveData.value != true).takeIf { it } }
        // Another device deletes the host on the server; the app learns of it only on its next
        // sync.
        assertEquals(200, post(server.issueToken(EMAIL), """{"deleted_sets":{"host_set":[$remoteId]}}"""))

        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        (0 until navView.headerCount).map { navView.getHeaderView(it) }
            .first { it.javaClass.simpleName == "PremiumMenuHeader" && it.visibility == View.VISIBLE }.performClick()
        idle()
        // Intents the hub started earlier are skipped until the container activity's one.
        val intent = generateSequence { shadowOf(hub).nextStartedActivity }
            .first { it.component!!.className == FragmentNavigationContainerActivity::class.java.name }
        val account = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        await("the account screen") { account.findViewById<View>(R.id.account_toolbar_right_button) }.performClick()
        idle()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The menu item is found by its title string, so the lookup depends on
        // R.string.account_sync_now.
        val syncNow = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == account.getString(R.string.account_sync_now) }
        menu.performIdentifierAction(syncNow.itemId, 0)
        // The Synced text shows once Sync now has finished, and by then the host row must be gone.
        await("Synced shown") { texts(account.window.decorView).contains(account.getString(R.string.account_synced)).takeIf { it } }
        assertNull(container.hostsDbAdapter.getItemByLocalId(hostId))
    }

    @Test
    fun withTheServerOutOfReachTheDrawerShowsOfflineAndTheChangeSyncsOnceTheNetworkIsBack() {
        signIn()
        startHub()
        // Port 0 gets a free port whose socket closes at once, so nothing listens there and every
        // request fails.
        storage.preferences.edit().putString("sync_server_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/").commit()
        saveHost(Host("192.0.2.30", "backup", SshProperties()), null)
        // Syncing the new host fails to connect, and the status becomes offline.
        await("offline") { storage.syncStatusLiveData.value?.takeIf { it == "offline" } }

        // The working URL is back, but nothing syncs until the network broadcast.
        storage.preferences.edit().putString("sync_server_url", server.url).commit()
        networkAvailable()
        await("the host on the server") { server.bulkRoutes.vaultItems(EMAIL, "host_set").singleOrNull() }
        await("synced") { storage.syncStatusLiveData.value?.takeIf { it == "success" } }
    }

    @Test
    fun aHostsProxySyncsBothWaysAndTheVaultSelectorListsTheVaultsOfTheServer() {
        val vaults = Preferences.getInstance()
        // A vault the account does not have, with key 5, which the server's vault list must
        // replace.
        vaults.insertVault(Vault(id = 99, name = "Left team", role = "Member", originalKey = 5))
        signIn()
        startHub()
        // A SOCKS proxy on the host's SSH settings is saved as a proxy row linked from the host's
        // ssh config.
        val settings = SshProperties().apply { proxy = Proxy(null, Notice.socks, "proxy.example.org", 1080, null) }
        saveHost(Host("192.0.2.50", "behind", settings), null)

        val stored = await("the proxy on the server") { server.bulkRoutes.vaultItems(EMAIL, "proxycommand_set").singleOrNull() }
        // The proxy's host name is stored encrypted.
        assertNotEquals("proxy.example.org", stored.getValue("hostname").jsonPrimitive.content)
        val config = await("its config on the server") { server.bulkRoutes.vaultItems(EMAIL, "sshconfig_set").singleOrNull() }
        // The config on the server refers to the proxy by the proxy's id.
        assertEquals(stored.getValue("id"), config.getValue("proxycommand").jsonObject.getValue("id"))
        // Waits for the vault list to be rewritten, not empty and without the inserted vault.
        await("the vaults written") { vaults.getAllVaults().takeIf { all -> all.isNotEmpty() && all.none { it.originalKey == 5L } } }
        // Only the personal vault is left, and it has no key.
        assertEquals(listOf("Personal" to null), vaults.getAllVaults().map { it.name to it.originalKey })
        assertEquals(listOf(null), vaults.getVaults().map { it.id })

        hubs.removeAt(0).pause().stop().destroy()
        clearAppData()
        signIn()
        startHub()
        networkAvailable()
        val proxy = await("the host with its proxy") {
            // A null at any step (no host yet, or no proxy yet) keeps the wait going.
            container.hostsRepository.hosts.singleOrNull { it.alias == "behind" }?.safeSshProperties?.proxy
        }
        assertEquals(listOf(Notice.socks, "proxy.example.org", 1080), listOf(proxy.type, proxy.host, proxy.port))
    }

    @Test
    fun theBulkSendsReferencesAsServerOrBulkIdsEncryptedAndTheAnswerMapsThemBackToLocalRows() {
        // The group already has server id 7, so references to it go out as that id.
        val group = GroupDBModel("Lab", null).apply { idOnServer = 7 }
        container.groupDbAdapter.add(group)
        val settings = SshProperties(22, null, null, null, null, null, null)
        val hostId = saveHost(Host("192.0.2.40", "web", settings, null, null, group, false), null)
        // Saving the host also made its ssh config row, which has no server id yet.
        val configId = container.hostsDbAdapter.getItemByLocalId(hostId).sshConfigId!!
        // The sync is built by hand, so buildBulk and apply run on this thread with no hub and no
        // sign-in.
        val sync = FullBulkSync(container, storage, ServiceLocator.primarySyncClientFactory, Dispatchers.IO, ServiceLocator.jsonConfig)
        val cryptor = sync.passwordCryptor()

        // The bulk built from the local rows holds the one host.
        val posted = sync.buildBulk(cryptor, null).hosts.single()
        // A synced group is referred to by its server id.
        assertEquals(JsonPrimitive(7L), posted.groupId)
        // An unsynced config is referred to as its set name and local id, which the answer below
        // maps back.
        assertEquals(JsonPrimitive("sshconfig_set/$configId"), posted.sshConfigId)
        assertNotEquals("web", posted.label)
        // The cryptor turns the encrypted label back into "web".
        assertEquals("web", cryptor.decrypt(posted.copy(), HostBulkV3::class.java).label)

        // The answer pairs server id 50 with the local host and 60 with the local config, and
        // refers to the group by 7. It also adds host 51, which has no local row.
        sync.apply(BulkModelFullData(
            hosts = listOf(
                HostFullData(50, hostId, "t1", posted.label, posted.address, null, WithRecourseId(7), WithRecourseId(60)),
                HostFullData(
                    51, null, "t1", cryptor.encrypt(HostBulkV3("cache"), HostBulkV3::class.java).label, null, null,
                    WithRecourseId(7)
                ),
            ),
            sshConfigs = listOf(SshConfigFullData(60, configId, "t1", port = 22)),
        ), cryptor)
        val host = container.hostsDbAdapter.getItemByLocalId(hostId)
        // After apply, the host has server id 50, status 0, its decrypted title, and the local ids
        // of its group and config.
        assertEquals(
            listOf(50L, 0, "web", group.idInDatabase, configId),
            listOf(host.idOnServer, host.status, host.title, host.groupId, host.sshConfigId)
        )
        assertEquals(60L, container.sshConfigDbAdapter.getItemByLocalId(configId).idOnServer)
        val remote = container.hostsDbAdapter.getItemByRemoteId(51)
        // Server id 51 becomes a new local row with its decrypted title and the group's local id.
        assertEquals(listOf("cache", group.idInDatabase), listOf(remote.title, remote.groupId))
    }

    private fun signIn() {
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(),
            CryptoSystem(),
            DeviceInfoRepository(),
            AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main),
            container.syncServiceHelper,
            storage,
            ClearSharedEntitiesOfExTeamMemberInteractor(storage),
            Analytics.getInstance(),
            scope,
            IgnoredLoginCallback,
        )
        // Listening starts before the sign-in is launched, so its sync report is not missed.
        val synced = SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        // takeIf makes false null, so the wait lasts until the storage reports a signed-in
        // account.
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    /** What a second start of the app finds after its data was cleared: an empty database and preferences. */
    private fun clearAppData() {
        // Pending app work finishes first, so nothing writes after the clearing.
        FreshApp.awaitAppWork()
        listOf(
            container.hostsDbAdapter, container.groupDbAdapter, container.sshConfigDbAdapter, container.telnetConfigDbAdapter,
            container.identityDBAdapter, container.sshKeyDBAdapter, container.tagDbAdapter, container.tagHostDbAdapter,
            container.snippetDBAdapter, container.pfRulesDbAdapter, container.localConfigDbAdapter, container.proxyDbAdapter,
        ).forEach { it.remove(null) }
        storage.clearAccount()
        storage.preferences.edit().clear().commit()
        // The account, the preferences and the insensitive store all go, so the second signIn
        // starts with nothing stored.
        storage.insensitiveKeyValueRepository.edit().clear().commit()
    }

    private fun startHub(): SshNavigationDrawerActivity {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        hubs += hub
        idle()
        return hub.get()
    }

    /** The connectivity broadcast the device sends when the hub registers for it and when the network is back. */
    private fun networkAvailable() {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    /**
     * A null hostId adds a new host; the saved host's local id is returned.
     */
    private fun saveHost(host: Host, hostId: Long?): Long =
        container.getHostsApiAdapter(container.syncServiceHelper).saveHost(host, hostId, emptyList())

    /** The response codes of the full syncs from now on. */
    private fun listen(): MutableList<Int> {
        val codes = mutableListOf<Int>()
        container.syncServiceHelper.addListener(object : SyncCallbackResultReceiver {
            override fun onServiceCallback(responseCode: Int, bundle: Bundle) {
                // Only full-sync reports count; reports of other actions, such as the profile bulk
                // sync, are skipped.
                if (bundle.getString("bundle_action") == "action_full_sync") codes += responseCode
            }
        })
        return codes
    }

    /** A bulk of another device of the account. */
    private fun post(token: String, body: String): Int {
        // Posts straight to postFullBulk with the account's API key header, as another device
        // would, and returns the HTTP code.
        val connection = URL(server.url + "postFullBulk").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "ApiKey $EMAIL:$token")
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.responseCode.also { connection.disconnect() }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and their children add nothing, so only text on screen is listed.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first non-null value. Since false is non-null, callers with Boolean conditions
     * add takeIf { it }.
     */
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

    /** The sign-in's own sync: the account fetched, then the full sync. */
    internal object SignInSync {
        /** Whether it (or the sync of [action]) has reported since this call. */
        fun listen(action: String = "action_full_profile_bulk_sync"): () -> Boolean {
            var reported = false
            DependencyContainer.getInstance().syncServiceHelper.addListener { _, bundle ->
                reported = reported || bundle.getString("bundle_action") == action
            }
            // The returned lambda reads the flag that the listener sets.
            return { reported }
        }
    }

    /**
     * Every callback does nothing; the tests watch the storage and the sync reports instead.
     */
    internal object IgnoredLoginCallback : LoginPresenter.LoginCallback {
        override fun onSessionReady(isBiometricsAvailable: Boolean) = Unit
        override fun onServerError(message: String) = Unit
        override fun onCodeError(code: Int?) = Unit
        override fun onDetailsError(message: String) = Unit
        override fun onMessageReceived(message: String) = Unit
        override fun onAuthyTokenError(error: AuthyTokenErrorModel) = Unit
        override fun onInvalidCredentials(message: String) = Unit
        override fun onLimitReached() = Unit
        override fun onWarningMessage(message: String) = Unit
        override fun onDisconnected() = Unit
        override fun onUnknownError() = Unit
        override fun onSessionExpired() = Unit
        override fun onLoggedOut() = Unit
        override fun onCancelled() = Unit
        override fun onMinimalVersionError(model: MinimalVersionErrorModel) = Unit
        override fun onErrorMessage(message: String) = Unit
    }

    private companion object {
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
        /**
         * Key of the last sync time that the drawer shows.
         */
        const val LAST_SYNC = "last_sync_datetime"
    }
}
