/*
 * Checks two screens reached from the hub: the paid-features list, opened by an intent with
 * action_open_pro, and the update screen a version refusal opens. startHub builds each hub and
 * keeps its controller, and startNext awaits the recorded intent of the next screen and builds it.
 * @After destroys the hubs before the sync server stops and signs the account out. The third test
 * sets the update flag directly through SyncStateStore, with no server call.
 */
package offers

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.PlayStoreLinks
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import com.server.auditor.ssh.client.navigation.UpdateInfoActivity
import com.server.auditor.ssh.client.synchronization.SyncStateStore
import com.valmenex.termius.libtermius.wrappers.SessionStorageService
import grpc.GrpcConnector
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import syncserver.SyncServer
import java.time.Duration

/**
 * The list of what the paid plans add, opened by the drawer's "pro" action, and the update screen a sync answered
 * 490 (the server no longer serves this version) opens, against the sync server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumAndUpdateTest {

    private val server = SyncServer()
    private val storage = TermiusStorage.getInstance()
    /**
     * Controllers of every hub started, so stopServerAndSignOut can take each one through pause,
     * stop and destroy.
     */
    private val hubs = mutableListOf<ActivityController<SshNavigationDrawerActivity>>()

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServerAndSignOut() {
        // The hubs go first, so none of their work still runs against the stopped server.
        hubs.forEach { it.pause().stop().destroy() }
        server.stop()
        storage.clearAccount()
        // Lets the main-thread tasks the sign-out posted run before the next test.
        idle()
    }

    @Test
    fun theDrawersProActionListsThePaidFeaturesWhoseCreateAccountOpensTheSignUp() {
        // The device's part: the session service the hub binds runs the intent's action.
        val service = Robolectric.setupService(SessionStorageService::class.java)
        // Hands the started service's binder to any bindService for this component, so the hub
        // binds to a live service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), SessionStorageService::class.java), service.onBind(Intent())
        )
        val hub = startHub(Intent("action_open_pro"))
        val features = startNext(hub, TermiusPremiumFeaturesListActivity::class.java)

        // itemCount is null until an adapter is set. Any count, 0 too, ends the wait, so the exact
        // number is checked below.
        await("the features") { features.requireViewById<RecyclerView>(R.id.features_recycler_view).adapter?.itemCount }
        assertEquals(10, features.requireViewById<RecyclerView>(R.id.features_recycler_view).adapter!!.itemCount)
        // Signed out, the account comes first.
        assertFalse(features.requireViewById<View>(R.id.upgrade_section_layout).isShown)
        features.requireViewById<View>(R.id.create_account_button).performClick()
        idle()
        val signUp = shadowOf(features).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, signUp.component!!.className)
        // The sign-up is LoginActivity with the registration action, checked on the recorded
        // intent without building that activity.
        assertEquals("registrationFlowAction", signUp.action)
    }

    @Test
    fun aSyncAnsweredUpdateRequiredOpensTheUpdateScreenWhoseButtonOpensTheStorePage() {
        // Registers EMAIL with the server so it can issue a token for that account.
        server.addAccount(EMAIL, "c2FsdA", "dmVyaWZpZXI")
        val token = server.issueToken(EMAIL)
        storage.preferences.edit().putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress).commit()
        // The API key record carries the issued token, so the sync the hub starts goes to the
        // server as EMAIL.
        storage.keyValueStorage.put("api_key", """{"username":"$EMAIL","token":"$token","salt":"s","hmacSalt":"h"}""".toByteArray())
        // The minimal version is set above this build's version, so the server refuses the sync.
        server.offerRoutes.minimalVersion = "99.0"
        val hub = startHub(Intent())

        // The network comes back: the hub syncs the account, which the server answers 490.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // startNext keeps polling, as the update screen is started only after the sync's answer
        // comes back.
        val update = startNext(hub, UpdateInfoActivity::class.java)
        assertEquals("Update required", update.requireViewById<TextView>(R.id.update_info_title).text.toString())
        assertEquals("Update", update.requireViewById<TextView>(R.id.update_info_button).text.toString())
        update.requireViewById<View>(R.id.update_info_button).performClick()
        idle()
        val store = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The button opens the store page as an ACTION_VIEW intent on the URL PlayStoreLinks gives
        // for this app.
        assertEquals(PlayStoreLinks.getPlayStoreUrl(update), store.dataString)
    }

    @Test
    fun aRefusalOfAnEarlierVersionNoLongerHoldsAndUpdateClosesTheScreen() {
        // The server refused version 0.1; this is another version.
        SyncStateStore(storage.preferences, "0.1").setUpdateRequired()
        val update = Robolectric.buildActivity(UpdateInfoActivity::class.java).setup().get()
        update.requireViewById<View>(R.id.update_info_button).performClick()
        idle()
        assertTrue(update.isFinishing)
        // Nothing was started: the button only closed the screen.
        assertNull(shadowOf(update).nextStartedActivity)
    }

    private fun startHub(intent: Intent): SshNavigationDrawerActivity {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, intent).setup()
        hubs += hub
        idle()
        return hub.get()
    }

    /** The next activity of the type started from [from]; connections earlier tests left may have started others. */
    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Each poll drains the recorded intents and drops those of other classes. A null (none
        // matched yet) keeps the wait going until the wanted one appears or 60 s pass.
        val intent = await(type.simpleName) {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            // Advancing the looper's clock by 50 ms each round lets delayed posts run, while the
            // sleep below gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "update@example.org"
    }
}
