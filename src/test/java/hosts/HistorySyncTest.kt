package hosts

import analytics.Analytics
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.util.CoreHolder
import app.teamkey.Base64Codec
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.HistorySyncService
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hostdetails.HistoryEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import login.LoginPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.util.Base64

/**
 * The connection history synced through the server stand-in, signed in from the app's start: connections sent
 * through the app's send path come back in History from the server, and Clear all clears them there and on
 * the screen.
 */
@RunWith(RobolectricTestRunner::class)
class HistorySyncTest {

    private val server = SyncServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun signIn() {
        server.start()
        val storage = TermiusStorage.getInstance()
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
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
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("the account's key set") { storage.isLoggedIn && storage.isLegacyMode }
        await("the sign-in's sync") { synced() }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun historyShowsTheEntriesOnTheServerAndClearAllClearsThem() {
        val history = DependencyContainer.getInstance().lastConnectionDbAdapter
        history.add(entry("db-server", "2026-01-02 03:04:05"))
        history.add(entry("web-server", "2026-01-03 03:04:05"))
        DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
        val account = server.getAccount(EMAIL)!!
        await("the entries on the server") { server.historyRoutes.history(account).size == 2 && history.getItemCount(null) == 0 }
        assertTrue(server.historyRoutes.history(account).none { "server" in it.command })

        val controller = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = controller.get()
        HubScreen.openSection(hub, R.id.histories_nav_item)
        await("the entries in History") { HubScreen.texts(hub).containsAll(listOf("web-server", "db-server")) }

        hub.requireViewById<BottomAppBar>(R.id.bottom_app_bar).menu.performIdentifierAction(R.id.clear_all_connections, 0)
        await("the clear all question") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the server's history cleared") { server.historyRoutes.history(account).isEmpty() }
        await("the history cleared here") { DependencyContainer.getInstance().lastConnectionCacheDbAdapter.getItemCount(null) == 0 }
        await("History cleared") { HubScreen.texts(hub).none { it == "db-server" || it == "web-server" } }
        controller.pause().stop().destroy()
    }

    @Test
    fun anEntryWithoutATitleIsDeletedFromItsScreen() {
        val history = DependencyContainer.getInstance().lastConnectionDbAdapter
        history.add(entry(null, "2026-01-02 03:04:05"))
        DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
        val cache = DependencyContainer.getInstance().lastConnectionCacheDbAdapter
        val controller = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = controller.get()
        HubScreen.openSection(hub, R.id.histories_nav_item)
        await("the entry in History") { "10.0.0.5" in HubScreen.texts(hub) }

        HubScreen.clickRow(hub, "10.0.0.5")
        shadowOf(hub).clickMenuItem(R.id.delete)
        await("the delete question") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the entry deleted") { cache.getItemCount(null) == 0 }
        controller.pause().stop().destroy()
    }

    @Test
    fun aPageAfterTheFirstAddsToItAndTellsWhetherMoreFollow() {
        val history = DependencyContainer.getInstance().lastConnectionDbAdapter
        history.add(entry("db-server", "2026-01-02 03:04:05"))
        history.add(entry("web-server", "2026-01-03 03:04:05"))
        DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
        await("the entries on the server") { server.historyRoutes.history(server.getAccount(EMAIL)!!).size == 2 }
        val pages = PageEvents().also { CoreHolder.getCore().register(it) }
        val cache = DependencyContainer.getInstance().lastConnectionCacheDbAdapter

        loadPage(offset = 0)
        await("the first page") { pages.hasNext.size == 1 }
        assertEquals(listOf(true), pages.hasNext)
        assertEquals(listOf("web-server"), cache.getFullItemsList().map { it.title })
        loadPage(offset = 1)
        await("the second page") { pages.hasNext.size == 2 }
        assertEquals(listOf(true, false), pages.hasNext)
        assertEquals(listOf("web-server", "db-server"), cache.getFullItemsList().map { it.title })
        CoreHolder.getCore().unregister(pages)
    }

    private fun loadPage(offset: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), HistorySyncService::class.java)
            .putExtra(HistorySyncService.HISTORY_LIMIT, 1)
            .putExtra(HistorySyncService.HISTORY_OFFSET, offset)
        Robolectric.buildService(HistorySyncService::class.java, intent).create().startCommand(0, 1)
    }

    class PageEvents {
        val hasNext: MutableList<Boolean> = java.util.Collections.synchronizedList(mutableListOf())

        @Subscribe
        fun onHistory(event: HistoryEvent) {
            hasNext += event.hasNext
        }
    }

    private fun entry(title: String?, createdAt: String) =
        LastConnectionDbModel(HistoryApiModel(HistoryApiModel.VERSION_CODE, title, "10.0.0.5", 22, "root", connectionType = "ssh"))
            .apply { setCreatedAt(createdAt) }

    /** Waits while the main looper and the history service's requests run. */
    private fun await(what: String, done: () -> Boolean) {
        HubScreen.await({
            runStartedHistoryServices()
            if (done()) true else null
        }, what)
    }

    /** One service takes the started intents in turn, as the system's one instance does. */
    private val historyService by lazy { Robolectric.buildService(HistorySyncService::class.java).create().get() }

    private fun runStartedHistoryServices() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { application.nextStartedService }
            .filter { it.component?.className == HistorySyncService::class.java.name }
            .forEachIndexed { startId, intent -> historyService.onStartCommand(intent, 0, startId + 1) }
    }

    private companion object {
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
