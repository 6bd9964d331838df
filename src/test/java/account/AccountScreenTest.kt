/*
 * Drives the account screen under Robolectric against a local SyncServer. The @Before step
 * registers an account from SRP values, signs in through LoginPresenter and waits for the
 * sign-in's sync. Each test then opens screens from the hub and acts on them. Robolectric only
 * records started activities, so startNext takes the recorded intent and builds the activity by
 * hand. await idles the main looper and polls a condition until it holds or 60 seconds pass.
 */
package account

import analytics.Analytics
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.hosts.GroupSharingService
import app.sync.AccountSyncManager
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.AuthorizedFeaturesRepository
import app.sync.BulkAccountRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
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
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import logging.ExceptionLogger
import login.LoginPresenter
import logout.LogoutHelper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import presence.TeamPresenceSource
import settings.Preferences
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import ui.Vault
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The account's own jobs from the hub, signed in against the sync server stand-in: the account screen from
 * the account header, two-factor turned on elsewhere and off here, sign out, and the devices list with another
 * device signed out.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {

    /**
     * Started in signIn and stopped after each test. Its url and grpcAddress are written to
     * preferences so the app's clients reach it.
     */
    private val server = SyncServer()
    /**
     * Runs the sign-in coroutine on the main dispatcher. The SupervisorJob keeps one failed child
     * from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun signIn() {
        server.start()
        val storage = TermiusStorage.getInstance()
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // Marked as shown before any activity is built.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        // A fixed 16-byte salt whose bytes are each their index times 7 (0, 7, 14 … 105). It goes
        // to the server in Base64 with the client's value, so the later sign-in derives matching
        // values.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        // initialize must succeed for the e-mail, the Base64Codec-encoded password and the salt
        // before its public value can be registered on the server.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))

        // Built by hand from the app's own repositories. FullSyncTest.IgnoredLoginCallback
        // receives the callbacks, so success is judged from storage below.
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
        // Taken before the sign-in starts, so the sync it triggers cannot finish unseen. The
        // returned function reports whether that sync happened.
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        // Signed in first, then the sign-in's sync; both are polled through await.
        await("signed in") { storage.isLoggedIn }
        await("the sign-in's sync") { synced() }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theAccountHeaderOpensTheAccountScreenWithTheEmailAndTheFreePlan() {
        val (_, account) = openAccountScreen()
        assertEquals(EMAIL, text(account, R.id.account_toolbar_title))
        // The account was registered without paid fields, so the subtitle must be the free plan's
        // string.
        assertEquals(account.getString(R.string.account_plan_free), text(account, R.id.account_toolbar_subtitle))
        assertEquals(EMAIL, text(account, R.id.account_subscription_status))
    }

    @Test
    fun twoFactorTurnedOnOnAnotherDeviceShowsOnAfterSyncNowAndTheAccountScreenTurnsItOff() {
        // A 20-byte secret of bytes 0 to 19 in Base32, set on the server only. The device can
        // learn of it only through a sync.
        val secret = SyncServer.base32(ByteArray(20) { it.toByte() })
        server.getAccount(EMAIL)!!.totpSecret = secret
        val (_, account) = openAccountScreen()
        click(account, R.id.account_toolbar_right_button)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The popup's items are searched by their title for the sync-now string.
        // performIdentifierAction runs that item's action.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == account.getString(R.string.account_sync_now) }.itemId, 0)
        // Polls the flag the sync stores locally before two-factor settings are opened.
        await("two-factor stored on") { TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("settingsTwoFactorEnabled", false) }

        click(account, R.id.account_change_2fa_item)
        val flow = startNext(account, RequireTwoFactorAuthActivity::class.java)
        // The two-factor flow must open in its disable mode.
        assertEquals(RequireTwoFactorAuthActivity.ACTION_DISABLE, flow.intent.action)
        flow.requireViewById<EditText>(R.id.two_factor_password_input).setText(PASSWORD)
        click(flow, R.id.two_factor_password_continue)
        // await returns the code field once findViewById stops giving null. The code uses the
        // 30-second step of the current time; for example, 90 000 ms gives step 3.
        await("the code step") { flow.findViewById<EditText>(R.id.two_factor_disable_code_input) }
            .setText(server.totp(secret, System.currentTimeMillis() / 30_000))
        click(flow, R.id.two_factor_disable_button)
        await("the flow to end") { flow.isFinishing }
        // A null secret on the server shows the disable request reached it and was accepted.
        assertNull(server.getAccount(EMAIL)!!.totpSecret)
    }

    @Test
    fun signingOutStopsSyncClearsTheSyncedDataAndBringsBackTheNoAccountHeader() {
        val storage = TermiusStorage.getInstance()
        // A bulk sync time is seeded so its removal at sign-out can be asserted.
        storage.insensitiveKeyValueRepository.edit().putString(BULK_SYNC_TIME, "2026-12-13T15:00:00").commit()
        // Registered before the hub starts, so the hub's own sync is caught.
        val started = FullSyncTest.SignInSync.listen()
        val (hub, account) = openAccountScreen(fromSettings = true)
        await("the hub's own sync") { started() }
        // A local vault with id 99 that the sign-out must remove. Afterwards the vault list holds
        // only one vault, and its id is null.
        Preferences.getInstance().insertVault(Vault(id = 99, name = "ops", role = "Member", originalKey = 5))
        // The server holds a full sync's answer, and an account fetch asked for behind it, until after the sign-out:
        // neither answer stores anything.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The account's host set becomes a map whose values getter first counts down held, then
        // blocks until release. Any answer that lists the hosts stalls mid-build.
        synchronized(server) {
            server.bulkRoutes.sets(server.getAccount(EMAIL)!!)["host_set"] = object : LinkedHashMap<Long, JsonObject>() {
                override val values get() = super.values.also { held.countDown(); release.await() }
            }
        }
        // One listener waits for the full sync action and one uses the default action, so both
        // answers can be awaited separately.
        val bulkAnswered = FullSyncTest.SignInSync.listen("action_full_sync")
        val profileAnswered = FullSyncTest.SignInSync.listen()
        DependencyContainer.getInstance().syncServiceHelper.startFullSync()
        // The server must already be inside the blocked getter before the second sync and the
        // sign-out. This bounds the wait at 60 seconds.
        assertTrue(held.await(60, TimeUnit.SECONDS))
        DependencyContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
        click(account, R.id.account_logout_item)
        // The confirmation popup is identified by its title before its logout button is pressed.
        val logout = startNext(account, NavigationPopUpWhenLargeActivity::class.java).also {
            assertEquals(it.getString(R.string.logout_confirmation_title), text(it, R.id.title))
            click(it, R.id.logout_button)
        }
        // Released only after the logout click, so both held answers reach an app that is already
        // signed out.
        release.countDown()
        // Each check below shows the late answers restored nothing: signed out, no sync time, no
        // user type, status offline, and vault 99 gone.
        await("the answers") { bulkAnswered() && profileAnswered() }
        assertTrue(logout.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(logout).resultCode)
        assertFalse(storage.isLoggedIn)
        assertFalse(storage.insensitiveKeyValueRepository.contains(BULK_SYNC_TIME))
        assertFalse(storage.insensitiveKeyValueRepository.contains("key_account_user_type"))
        assertEquals("offline", storage.syncStatusLiveData.value)
        assertEquals(listOf(null), Preferences.getInstance().getVaults().map { it.id })
        // The hub was stopped while the account screen was in front. Restarting and resuming it
        // makes it show the signed-out state, and idle runs what that posts.
        hub.restart().resume()
        idle()
        // Shown in the drawer with its words, though the hub started signed in with this header hidden.
        assertTrue(visibleHeader(hub.get(), "NoAccountMenuHeader").height > 0)
        // The sign-in entry must carry its string and be actually shown, not merely present.
        val signIn = hub.get().requireViewById<TextView>(R.id.sign_in_view)
        assertEquals(hub.get().getString(R.string.settings_account_sign_in), signIn.text.toString())
        assertTrue(signIn.isShown)
    }

    @Test
    fun aPaidAccountSignedOutWhileItsSettingsArePulledKeepsNothingOfTheFetchedAccount() {
        // Paid fields on the server, so a fetched account would store a user type if its handling
        // ran on after the sign-out.
        server.getAccount(EMAIL)!!.apply { proMode = true; userType = "Premium" }
        val storage = TermiusStorage.getInstance()
        val started = FullSyncTest.SignInSync.listen()
        // Also supplies the activity that LogoutHelper signs out from below.
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        await("the hub's own sync") { started() }
        val locator = ServiceLocator
        // Fetched with the app's repository outside the app's own sync. The cast fails the test if
        // the result is not Success.
        val fetched = runBlocking {
            BulkAccountRepository(locator.primarySyncClientFactory, locator.networkDispatcher, locator.jsonConfig).fetchBulkAccount()
        } as BulkAccountRepository.SyncResult.Success
        // Built as the app's sync builds it; the settings pull is where the sign-out comes.
        val manager = AccountSyncManager(storage.keyValueStorage, storage, Analytics.getInstance(), ExceptionLogger.Logger,
            TeamPresenceSource(locator.primarySyncClientFactory, locator.networkDispatcher), locator.navigationFlow,
            AuthorizedFeaturesRepository(storage.insensitiveKeyValueRepository), GroupSharingService(), locator.jsonConfig)
        // isSyncAllowed signs out through LogoutHelper and then returns true, so the sign-out
        // happens inside syncBulkAccount.
        val signedOutDuringThePull = object : AccountSyncManager.SyncCallbacks {
            override fun isSyncAllowed() = true.also { LogoutHelper.logout(hub.get(), false) }
            override fun requestFirstSync() = Unit
            override fun requestUpdateHomeScreenWidget() = Unit
        }
        // runBlocking runs syncBulkAccount to its end, so anything it stores is present before the
        // checks below. Its result must be 0.
        assertEquals(0, runBlocking { manager.syncBulkAccount(fetched.bulkAccountResponse, signedOutDuringThePull) })
        idle()
        assertFalse(storage.insensitiveKeyValueRepository.contains("key_account_user_type"))
        assertEquals("offline", storage.syncStatusLiveData.value)
        // Throws an AssertionError naming the shown headers unless the no-account header is
        // visible.
        visibleHeader(hub.get(), "NoAccountMenuHeader")
    }

    @Test
    fun theDevicesListShowsThisDeviceAndSigningAnotherOutRefusesItsToken() {
        // A second token for the same account, which the call helper uses as another device's key.
        val otherToken = server.issueToken(EMAIL)
        // Positional fields of the other device. "Other phone" is the name the list is later
        // checked for.
        val other = MobileDevice("", "1.0", "14", "other-device", true, null, "android", "Other phone", "tablet")
        // A 204 from the activation PUT and a 200 from the listing show the token works before it
        // is signed out.
        assertEquals(204, call("putDeviceActivationStatus", otherToken, ServiceLocator.jsonConfig.encodeToString(MobileDevice.serializer(), other)))
        assertEquals(200, call("obtainUserActiveDevices", otherToken))

        val (_, account) = openAccountScreen()
        click(account, R.id.account_backup_and_sync_item)
        val devices = startNext(account, NavigationRouterActivity::class.java)
        val list = devices.requireViewById<ViewGroup>(R.id.devices_list)
        // Polls until both this device's row and the other one are listed.
        await("both devices") { list.childCount == 2 }
        assertEquals(listOf(devices.getString(R.string.devices_this_device), "Other phone"),
            listOf(rowText(list, 0, R.id.device_row_info), rowText(list, 1, R.id.device_row_name)))
        // The first row is this device, and its sign-out button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).requireViewById<View>(R.id.device_row_sign_out).visibility)

        list.getChildAt(1).requireViewById<View>(R.id.device_row_sign_out).performClick()
        await("the other device gone") { list.childCount == 1 && list.getChildAt(0).requireViewById<TextView>(R.id.device_row_name).text != "Other phone" }
        // After its row is signed out, the other token gets 401, while this device stays signed
        // in.
        assertEquals(401, call("obtainUserActiveDevices", otherToken))
        assertTrue(TermiusStorage.getInstance().isLoggedIn)
    }

    /** Hub -> the account header, or Settings' account row on a second visit -> the account screen. */
    private fun openAccountScreen(fromSettings: Boolean = false): Pair<ActivityController<SshNavigationDrawerActivity>, Activity> {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        idle()
        if (fromSettings) {
            // openSection is applied to the three items in order. clickRow then finds the row
            // showing the account's e-mail.
            listOf(R.id.settings_nav_item, R.id.hosts_nav_item, R.id.settings_nav_item).forEach { HubScreen.openSection(hub.get(), it) }
            HubScreen.clickRow(hub.get(), EMAIL)
        } else {
            // visibleHeader throws unless a PremiumMenuHeader is visible.
            visibleHeader(hub.get(), "PremiumMenuHeader").performClick()
            idle()
        }
        val account = startNext(hub.get(), FragmentNavigationContainerActivity::class.java)
        // The hub is paused and stopped, as it would be behind the new activity. Its controller is
        // returned so a test can restart it.
        hub.pause().stop()
        // ?.isNotEmpty() gives null for a missing view and false for a blank title, and await
        // keeps polling on both.
        await("the account screen") { account.findViewById<TextView>(R.id.account_toolbar_title)?.text?.isNotEmpty() }
        return hub to account
    }

    /** A call of another device: its own token, the account's e-mail; the HTTP status. */
    private fun call(route: String, token: String, body: String? = null): Int {
        val connection = URL(server.url + route).openConnection() as HttpURLConnection
        // The key is built from the account's e-mail and the given token, so the server judges the
        // request by that token and not by this app's key.
        connection.setRequestProperty("Authorization", "ApiKey $EMAIL:$token")
        // A body makes the request a JSON PUT. Without one it stays HttpURLConnection's default
        // GET.
        if (body != null) {
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the status. The connection is
        // closed afterwards.
        return connection.responseCode.also { connection.disconnect() }
    }

    private fun rowText(list: ViewGroup, index: Int, id: Int) =
        list.getChildAt(index).requireViewById<TextView>(id).text.toString()

    private fun visibleHeader(hub: SshNavigationDrawerActivity, type: String): View {
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        // Headers are matched by simple class name, and only a visible header of that type is
        // accepted.
        val headers = (0 until navView.headerCount).map { navView.getHeaderView(it) }
        return headers.firstOrNull { it.javaClass.simpleName == type && it.visibility == View.VISIBLE }
            ?: throw AssertionError("Shown: " + headers.filter { it.visibility == View.VISIBLE }.map { it.javaClass.simpleName })
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // nextStartedActivity gives null when none is left, which ends the sequence. Intents for
        // other classes are dropped on the way, and first throws NoSuchElementException if none
        // matches.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is returned.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            // Null or false means not yet. Any other value is returned: a Boolean true returns
            // true, and a found view returns that view. Rounds are 50 ms apart, and after 60 000
            // ms the assertion fails with the description.
            value()?.takeIf { it != false }?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * Runs the tasks queued on Robolectric's main looper, which does not run them by itself.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private companion object {
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
        const val BULK_SYNC_TIME = "Last Synced Time for bulk"
    }
}
