/*
 * Signs in through LoginPresenter, under Robolectric, against a SyncServer holding an account that
 * the setup creates from an SRP value. The test fetches the server's encrypted key set, deletes
 * the stored personal key, then clicks the action on NewCryptoActivity and expects the key to be
 * stored again. It then sets the account's proMode so the drawer shows snippets, opens the snippet
 * editor, and checks that Add variable wraps the selected word in angle brackets. Every wait goes
 * through await, which idles the main looper and hands each started HistorySyncService intent to a
 * single service instance.
 */
package team

import analytics.Analytics
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import app.snippet.picker.SnippetsFragment
import app.teamkey.TeamKeyManager
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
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
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.util.Base64

/**
 * The new-encryption screen, signed in against the stand-in: "Turn on" stores the account's personal key set
 * again, syncs, loads the history and finishes; the account fetch then turns the new encryption on, and the
 * snippet editor's Add variable adds a variable.
 */
@RunWith(RobolectricTestRunner::class)
class NewCryptoTest {

    private val server = SyncServer()
    /**
     * Work launched on Dispatchers.Main runs only while the main looper is idled, which await does
     * on every poll.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val storage get() = TermiusStorage.getInstance()

    @Before
    fun startServer() {
        server.start()
        // The salt bytes are 0, 3, 6 … 45.
        val salt = ByteArray(16) { (it * 3).toByte() }
        val srp = SrpSessionRepository()
        // The password is passed through Base64Codec.encode here and in signIn. The value stored
        // for the account is computed from the same e-mail, encoded password and salt that the
        // sign-in uses.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theNewEncryptionScreenStoresThePersonalKeySetAndThenAddVariableAddsTheVariable() {
        signIn()
        await("the key set made at sign-in") { storage.getPersonalKey() }
        // The server's key set is read before the local key is removed, so the restored key can be
        // compared with it.
        val keySet = ServiceLocator.primarySyncClientFactory.createAuthenticatedRestApiClient()!!
            .requestMyEncryptedKeySet().execute().body()!!
        // Removing "private_key" makes getPersonalKey return null, so a key found later must have
        // been stored by the screen.
        storage.keyValueStorage.remove("private_key")
        assertNull(storage.getPersonalKey())

        val controller = Robolectric.buildActivity(NewCryptoActivity::class.java).setup()
        controller.get().requireViewById<View>(R.id.flow_message_action).performClick()
        // takeIf turns false into null, which keeps await polling until the activity is finishing.
        await("the screen finished") { controller.get().isFinishing.takeIf { it } }
        // The stored key must equal the server's encryptedPersonalKey after base64 decoding.
        assertArrayEquals(TeamKeyManager.decodeBase64(keySet.encryptedPersonalKey), storage.getPersonalKey())
        controller.pause().stop().destroy()
        // Snippets are a paid feature.
        server.getAccount(EMAIL)!!.proMode = true
        // The account fetch that follows must switch isEncryptionEnabled to true.
        await("the new encryption from the account fetch") { storage.isEncryptionEnabled.takeIf { it } }

        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        await("the snippets of the paid plan in the drawer") {
            hub.requireViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.snippets_nav_item).isVisible.takeIf { it }
        }
        val drawer = hub.requireViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false opens and closes the drawer without animation, so nothing waits on a
        // transition.
        drawer.openDrawer(GravityCompat.START, false)
        // performIdentifierAction runs the item's handler as a tap on the menu item would.
        hub.requireViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.snippets_nav_item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        await("the snippets") { hub.supportFragmentManager.findFragmentById(R.id.content_frame) as? SnippetsFragment }
        hub.requireViewById<View>(R.id.material_fab).performClick()
        // The editor's view appears only after the fragment transaction runs, so await returns it
        // once findViewById finds it.
        val script = await("the snippet editor") { hub.findViewById<EditText>(R.id.script_edit_text) }
        script.setText("ping host")
        // Characters 5 to 9 select "host" in "ping host", which Add variable turns into "<host>".
        script.setSelection(5, 9)
        hub.requireViewById<View>(R.id.add_snippet_variable_button).performClick()
        await("the variable") { script.text.toString().takeIf { it == "ping <host>" } }
    }

    private fun signIn() {
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // The welcome flag is committed before the presenter starts.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(), CryptoSystem(), DeviceInfoRepository(), AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main), DependencyContainer.getInstance().syncServiceHelper,
            storage, ClearSharedEntitiesOfExTeamMemberInteractor(storage), Analytics.getInstance(), scope,
            FullSyncTest.IgnoredLoginCallback,
        )
        // The listener is registered before authentication is launched, so a sync that finishes
        // quickly is still seen.
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    /** One service takes the started history intents in turn, as the system's one instance does. */
    private val historyService by lazy { Robolectric.buildService(HistorySyncService::class.java).create().get() }

    /**
     * Polls value for up to 60 seconds and returns its first non-null result; otherwise the
     * assertion fails, naming what was awaited.
     */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Drains every queued started service until nextStartedService returns null. Only
            // HistorySyncService intents are delivered; the others are drained and dropped.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .filter { it.component?.className == HistorySyncService::class.java.name }
                .forEach { historyService.onStartCommand(it, 0, 1) }
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            // The sleep gives work on other threads time to finish between polls.
            Thread.sleep(50)
        }
    }

    private companion object {
        const val EMAIL = "crypto@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
