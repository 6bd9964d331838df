/*
 * Drives the app under Robolectric against an in-process SyncServer, signing in through a
 * hand-built LoginPresenter and then acting through activities, clicks and direct edits of
 * server-side account state, waiting on each outcome with a polling await that idles the main
 * looper. The first test creates a team trial from the plans screen and moves a group into the
 * team vault. It decrypts the stored label with a cipher built from the owner's fetched team key,
 * then marks the owner expired so that ExpiredTeamActivity's downgrade brings the group back
 * unencrypted. The second test checks that an extension is granted once and refused the second
 * time. Every activity opened through start is recorded so teardown destroys it before the server
 * stops.
 */
package team

import analytics.Analytics
import analytics.AnalyticsScreen
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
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
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.ExpiredTeamActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import cryptosystem.CryptoSystem
import cryptosystem.MemberCryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hosts.HubScreen
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import login.LoginPresenter
import moving.MoveResult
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
import vaultmove.MoveToVaultService

/**
 * A team trial created in the app, signed in against the stand-in: a group moved into the team's vault is stored
 * encrypted with the team key the app made; at the trial's end the expired-owner screen moves it back to the
 * personal vault, where it is read after the next sync.
 */
@RunWith(RobolectricTestRunner::class)
class TeamDowngradeTest {

    private val server = SyncServer()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; on Dispatchers.Main the
     * launched sign-in only makes progress while await idles the main looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * A getter, so the singleton is looked up on each use instead of once at construction.
     */
    private val storage get() = TermiusStorage.getInstance()
    private val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server.start()
        // A fixed 16-byte salt, so each run builds the same SRP input.
        val salt = ByteArray(16) { (it * 5).toByte() }
        val srp = SrpSessionRepository()
        // The account is registered with the same salt in Base64 and the client value the SRP
        // session computed. Either assert fails the setup before a test runs if its step reports
        // false.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() {
        // Activities go through pause, stop and destroy before the server is stopped.
        activities.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun aTeamMadeInTheAppGetsItsGroupEncryptedWithTheTeamKeyAndTheOwnersDowngradeMovesItBack() {
        signIn()
        val hub = start(Robolectric.buildActivity(SshNavigationDrawerActivity::class.java))
        // keyVersion stays null until the key set is opened; await keeps polling until it is
        // non-null.
        await("the personal key set") { storage.keyVersion }
        createTeamTrial(hub, "ops")
        // owner.team is filled by the server while createTeamTrial runs; the !! fails the test if
        // no team was made.
        val owner = server.getAccount(EMAIL)!!
        val vaultId = server.vaultRoutes.teamVaultId(owner.team!!)

        val container = DependencyContainer.getInstance()
        val group = GroupDBModel("Lab", null)
        // ApiAdapterAbstract is abstract, so an empty anonymous subclass over the group adapter is
        // enough to reach postItem. The group's idInDatabase is read again at the end of the test.
        object : ApiAdapterAbstract<GroupDBModel>(container.groupDbAdapter) {}.postItem(group)
        // move suspends, so runBlocking waits for its result; any result other than Success fails
        // the next line.
        val moved = runBlocking { MoveToVaultService.move(vaultId, listOf(group), "credentials_sharing", "group_sharing") }
        assertTrue(moved is MoveResult.Success)
        // The full sync pushes the moved group to the server, where the next await looks for it.
        container.syncServiceHelper.startFullSync()
        // A JsonPrimitive number prints as its digits, so for vault 42 the entry's "42" matches
        // vaultId.toString(). A null or missing entry prints differently and is skipped.
        // singleOrNull gives null for zero or several matches, so polling goes on.
        val stored = await("the group in the team vault") {
            server.bulkRoutes.vaultItems(EMAIL, "group_set").singleOrNull { it["encrypted_with"].toString() == vaultId.toString() }
        }
        // Reading "Lab" back with the team cipher shows that the label went up encrypted with the
        // team key.
        assertEquals("Lab", teamCipher(vaultId).decrypt(stored.getValue("label").jsonPrimitive.content))

        // Changing the user type on the server account marks the owner expired. The connectivity
        // broadcast is what the test relies on to make the hub fetch the account again.
        owner.userType = "Team Trial owner expired"
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val intent = await("the expired-owner screen") {
            // generateSequence drains every intent the hub started until nextStartedActivity
            // returns null. Intents for other activities are dropped, and an empty drain just
            // means another poll.
            generateSequence { shadowOf(hub).nextStartedActivity }
                .firstOrNull { it.component?.className == ExpiredTeamActivity::class.java.name }
        }
        // Built from the captured intent so the screen receives whatever extras the hub put in it.
        val screen = start(Robolectric.buildActivity(ExpiredTeamActivity::class.java, intent))
        screen.requireViewById<View>(R.id.expired_team_downgrade).performClick()
        // The title is empty until the downgrade answers, so only a non-empty text ends the wait.
        await("the plan after the downgrade") {
            screen.findViewById<TextView>(R.id.title)?.text?.toString()?.takeIf { it.isNotEmpty() }
        }.let { assertEquals(screen.getString(R.string.you_have_switched_to_starter_plan), it) }
        // A single group remains on the server, and its encrypted_with is JSON null, outside any
        // team vault; the server account also has no team left.
        assertEquals(JsonNull, server.bulkRoutes.vaultItems(EMAIL, "group_set").single()["encrypted_with"])
        assertEquals(null, owner.team)

        // A second broadcast lets the app sync again; the wait ends once the local group has no
        // vault and still carries its title.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        await("the group in the personal vault") {
            container.groupDbAdapter.getItemByLocalId(group.idInDatabase)?.takeIf { it.encryptedWith == null && it.title == "Lab" }
        }
    }

    @Test
    fun theOwnerGetsOneExtensionThenARefusal() {
        // The team is made on the server and the owner marked expired before sign-in, so the
        // account is already expired the first time the app sees it.
        server.createTeam(server.getAccount(EMAIL)!!, "ops").owner.userType = "Team Trial owner expired"
        signIn()
        // Committed synchronously before the hub starts, so the hub reads these flags on its first
        // start.
        storage.insensitiveKeyValueRepository.edit()
            .putBoolean("key_account_has_team", true).putBoolean("key_is_team_owner", true).putBoolean("team_trial", true).commit()
        val hub = start(Robolectric.buildActivity(SshNavigationDrawerActivity::class.java))
        val intent = await("the expired-owner screen") {
            generateSequence { shadowOf(hub).nextStartedActivity }
                .firstOrNull { it.component?.className == ExpiredTeamActivity::class.java.name }
        }
        val screen = start(Robolectric.buildActivity(ExpiredTeamActivity::class.java, intent))
        // A lambda so that each call looks the subtitle up again: the second child of the title's
        // parent.
        val subtitle = { (screen.requireViewById<View>(R.id.expired_team_title).parent as android.view.ViewGroup).getChildAt(1) as TextView }
        val before = subtitle().text.toString()
        // The expected date is 7 days from now, with 86_400_000 ms per day, in long English
        // format. For example, a start on 3 March gives "March 10, …" in the expected text.
        val extended = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, java.util.Locale.ENGLISH)
            .format(java.util.Date(System.currentTimeMillis() + 7 * 86_400_000L))

        // The first request must change the subtitle from its text before the click to the
        // extended date.
        screen.requireViewById<View>(R.id.expired_team_request_extension).performClick()
        val newDate = await("the new date") { subtitle().text.toString().takeIf { it != before } }
        assertEquals(screen.getString(R.string.team_trial_extended_until, extended), newDate)
        // The second request must replace the extended date with the refusal text, while the
        // server records a single extension.
        screen.requireViewById<View>(R.id.expired_team_request_extension).performClick()
        assertEquals(screen.getString(R.string.team_trial_extension_refused),
            await("the refusal") { subtitle().text.toString().takeIf { it != newDate } })
        assertEquals(1, server.getAccount(EMAIL)!!.team!!.extendedTimes)
    }

    /** Hub -> the plans' Team page -> the team trial with one invitation, as TeamTrialAndPresenceTest does. */
    private fun createTeamTrial(hub: SshNavigationDrawerActivity, name: String) {
        // The plans screen is started from the hub; its intent is then found among the hub's
        // started activities and built into a real activity.
        EndOfTrialActivity.start(hub, EndOfTrialActivity.Source.PROFILE, AnalyticsScreen.ScreenType.PROFILE_SCREEN_GO_PREMIUM)
        val started = await("the plans") {
            generateSequence { shadowOf(hub).nextStartedActivity }.firstOrNull { it.component?.className == EndOfTrialActivity::class.java.name }
        }
        val endOfTrial = start(Robolectric.buildActivity(EndOfTrialActivity::class.java, started))
        // Moving the carousel to page 2 brings the card with start_team_trial_button into view for
        // the next click.
        endOfTrial.requireViewById<ViewPager2>(R.id.plan_cards_carousel).currentItem = 2
        endOfTrial.requireViewById<View>(R.id.start_team_trial_button).performClick()
        // The name field only exists once the create-team form has replaced the plans, so the
        // lookup is polled.
        await("the team's name") { endOfTrial.findViewById<EditText>(R.id.create_team_name_input) }.setText(name)
        endOfTrial.requireViewById<EditText>(R.id.create_team_emails_input).setText("colleague@example.org")
        endOfTrial.requireViewById<View>(R.id.create_team_button).performClick()
        // The progress screen moves on after a short delay of the main looper's clock.
        await("team trial started") {
            // idleFor advances the looper's clock by 300 ms on each poll, so a delayed post on
            // that clock fires. Plain idling would never reach it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            endOfTrial.findViewById<TextView>(R.id.team_trial_started_title)?.text?.takeIf { it.isNotEmpty() }
        }
        // The action button leaves the started screen, returning control to the hub.
        endOfTrial.requireViewById<View>(R.id.action_button).performClick()
    }

    /** The team vault's cipher from the owner's copy of the team key, as a member's device opens it. */
    private fun teamCipher(vaultId: Long): MessageCipher {
        // An authenticated REST call fetches the owner's own encrypted team key synchronously; the
        // !! on client and body fail the test if either is missing.
        val ownKey = ServiceLocator.primarySyncClientFactory.createAuthenticatedRestApiClient()!!
            .requestMyEncryptedEncryptionKey().execute().body()!!
        // The stored key arrives Base64-encoded and is decoded to the sealed bytes CryptoWrapper
        // takes.
        val sealed = TeamKeyManager.decodeBase64(ownKey.encryptedKey)
        // The wrapper opens the sealed key with the key pair kept in storage and binds it to the
        // given vault id.
        return MessageCipher(CryptoWrapper(storage.getPublicKey(), storage.getPrivateKey(), sealed, vaultId, MemberCryptoSystem.SyncConfigBuilder()), null)
    }

    private fun signIn() {
        // REST and gRPC addresses are pointed at the server before the presenter is built, so
        // every client it creates talks to this server.
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // Marking the welcome as shown keeps that screen from coming up in the hub opened
        // afterwards.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        // The presenter is wired by hand with the app's real repositories; only the login callback
        // is one that ignores its calls.
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(), CryptoSystem(), DeviceInfoRepository(), AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main), DependencyContainer.getInstance().syncServiceHelper,
            storage, ClearSharedEntitiesOfExTeamMemberInteractor(storage), Analytics.getInstance(), scope, FullSyncTest.IgnoredLoginCallback,
        )
        // Listening starts before authentication is launched, so a sync that finishes quickly is
        // not missed.
        val synced = FullSyncTest.SignInSync.listen()
        // Launched on Main, the sign-in runs in the steps that await's idling lets through.
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        // Both waits are needed: storage reports the login before the sign-in's sync has finished.
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    private fun <T : android.app.Activity> start(controller: ActivityController<T>): T {
        // The controller is recorded before setup so teardown covers it even when setup throws.
        activities += controller
        // setup takes the activity through create, start and resume to visible; idle then runs the
        // work it posted.
        controller.setup()
        idle()
        return controller.get()
    }

    /**
     * Polls until the lambda gives a non-null value. Each round idles the main looper, reads the
     * value, checks the 60 s wall-clock deadline and sleeps 50 ms so the server threads can
     * answer. A value that shows up on the third poll returns after about 100 ms of sleeping.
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

    /**
     * Runs the main looper's tasks that are due now without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val EMAIL = "owner@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
