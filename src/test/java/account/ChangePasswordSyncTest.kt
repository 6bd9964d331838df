/*
 * Runs one password change end to end under Robolectric against a local SyncServer. It signs in
 * and saves a host so that it syncs, then changes the password through the popup flow. It then
 * wipes the device and signs in with the new password to see the host return. Each hub built is
 * kept in hubs so the @After step can destroy them before the server stops. await also runs any
 * started HistorySyncService by hand, since Robolectric only records service starts.
 */
package account

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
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
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.properties.SshProperties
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import login.LoginPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
import java.lang.reflect.Proxy
import java.util.Base64

/**
 * The password change of the account screen encrypts the synced data anew: afterwards a fresh start signed in
 * with the new password reads what this device synced before.
 */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordSyncTest {

    /**
     * Started at construction. JUnit creates a new instance for each test, so each test gets its
     * own server.
     */
    private val server = SyncServer().also { it.start() }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Getters rather than stored fields, so each use reads the singletons as they are at that
     * moment.
     */
    private val storage get() = TermiusStorage.getInstance()
    private val container get() = DependencyContainer.getInstance()
    /**
     * Hub controllers in start order. The test destroys the first itself, and stopServer destroys
     * the rest.
     */
    private val hubs = mutableListOf<ActivityController<SshNavigationDrawerActivity>>()

    @After
    fun stopServer() {
        hubs.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun afterThePasswordChangeAFreshStartSignedInWithTheNewPasswordListsTheSyncedHost() {
        // The same fixed salt of index times 7 that the sign-in derives from, registered with the
        // client's value.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
        signIn(PASSWORD)
        // Polls while keyVersion is null, that is, until the personal key set is stored.
        await("the personal key set") { storage.keyVersion }
        startHub()
        // Saved through the app's hosts adapter so the app's sync uploads it.
        container.getHostsApiAdapter(container.syncServiceHelper).saveHost(Host("192.0.2.10", "web", SshProperties(22, "admin", null, null, null, null, null)), null, emptyList())
        // singleOrNull keeps polling until exactly one host is on the server; that entry becomes
        // before.
        val before = await("the host on the server") { server.bulkRoutes.vaultItems(EMAIL, "host_set").singleOrNull() }

        // The last sync time is removed, so its return below proves a sync ran after the change.
        storage.preferences.edit().remove(LAST_SYNC).commit()
        val flow = openChangePassword()
        flow.requireViewById<TextView>(R.id.change_password_current).text = PASSWORD
        flow.requireViewById<TextView>(R.id.change_password_new).text = NEW_PASSWORD
        flow.requireViewById<View>(R.id.change_password_button).performClick()
        // This await treats any non-null value, false included, as done. takeIf maps false to null
        // so polling goes on.
        await("the change to end") { flow.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        val after = server.bulkRoutes.vaultItems(EMAIL, "host_set").single()
        // The host itself is unchanged, yet its label and address on the server differ, so the
        // stored values were rewritten by the change.
        assertNotEquals(before.getValue("label").jsonPrimitive.content, after.getValue("label").jsonPrimitive.content)
        assertNotEquals(before.getValue("address").jsonPrimitive.content, after.getValue("address").jsonPrimitive.content)
        await("this device's sync with the new keys") { storage.preferences.getString(LAST_SYNC, null) }
        // The local copy still reads as the title given at save.
        assertEquals("web", container.hostsDbAdapter.getItemList(null).single().title)

        // The first hub is destroyed, and local hosts, SSH configs, the account and both
        // preference stores are cleared. The next sign-in has only the server's data to read.
        hubs.removeAt(0).pause().stop().destroy()
        listOf(container.hostsDbAdapter, container.sshConfigDbAdapter).forEach { it.remove(null) }
        storage.clearAccount()
        storage.preferences.edit().clear().commit()
        storage.insensitiveKeyValueRepository.edit().clear().commit()
        signIn(NEW_PASSWORD)
        await("the personal key set opened with the new password") { storage.keyVersion }
        val hub = startHub()
        // Robolectric sends no connectivity broadcast on its own, so one is sent by hand.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // texts gathers the text of the visible views. takeIf turns a missing "web" into null so
        // polling continues.
        await("the host listed") { texts(hub.requireViewById(R.id.content_frame)).contains("web").takeIf { it } }
        // The address was read back from the server's data under the new password.
        assertEquals("192.0.2.10", container.hostsRepository.hosts.single { it.alias == "web" }.host)
    }

    private fun signIn(password: String) {
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        // A proxy for LoginCallback that returns null from every method. Each callback is ignored,
        // and success is judged from storage below.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginPresenter.LoginCallback::class.java)) { _, _, _ ->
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
            container.syncServiceHelper,
            storage,
            ClearSharedEntitiesOfExTeamMemberInteractor(storage),
            Analytics.getInstance(),
            scope,
            callback,
        )
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(password.toCharArray())) }
        // takeIf keeps polling while isLoggedIn is false, since this await accepts false as a
        // result.
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    private fun startHub(): SshNavigationDrawerActivity =
        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().also { hubs += it }.get()

    /** The change password flow as the account screen starts it. */
    private fun openChangePassword(): Activity {
        // A bare activity acts as the caller. The intent it records is used to build the flow
        // activity.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        NavigationPopUpWhenLargeActivity.start(caller, NavigationDestination.ChangePasswordFlow)
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()
    }

    /**
     * A hidden view and its children yield nothing, and a TextView yields its text. Groups are
     * walked depth-first in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits while the main looper, the sync threads and the history service's requests run. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Drains every recorded service start and runs each one for HistorySyncService through
            // create and startCommand with start id 1.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .filter { it.component?.className == HistorySyncService::class.java.name }
                .forEach { Robolectric.buildService(HistorySyncService::class.java, it).create().startCommand(0, 1) }
            // Any non-null value ends the wait, so callers that poll a Boolean map false to null
            // themselves.
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private companion object {
        const val LAST_SYNC = "last_sync_datetime"
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
        const val NEW_PASSWORD = "staple battery horse"
    }
}
