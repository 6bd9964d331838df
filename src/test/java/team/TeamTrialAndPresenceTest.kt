/*
 * Drives a full team-trial flow under Robolectric against an in-process SyncServer, starting from
 * a sign-in through a hand-built LoginPresenter. The end-of-trial screen creates team "ops" with
 * one invitation, and its confirmation text and the server's team are checked against each other.
 * After the hub resumes, its drawer header shows the team, and the hosts list's "Team" entry opens
 * a presence screen whose rows list the pending invitation and the owner online. Waits go through
 * an await that advances the main looper's clock on every poll, and two small view walkers, find
 * and texts, read the rendered tree.
 */
package team

import analytics.Analytics
import analytics.AnalyticsScreen
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.text.DateFormat
import java.time.Duration
import java.util.Base64

/**
 * Teams against the sync server stand-in, signed in from the app's start: the end-of-trial screen creates a team
 * trial with an invitation and tells until when it runs; the hosts list then has the team entry, whose presence
 * screen lists the owner under "Online" and the invitation as pending.
 */
@RunWith(RobolectricTestRunner::class)
class TeamTrialAndPresenceTest {

    private val server = SyncServer()
    /**
     * A supervisor scope on Main: the sign-in launched in it advances only while await runs the
     * main looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * A getter, so the storage singleton is looked up on each use.
     */
    private val storage get() = TermiusStorage.getInstance()

    @Before
    fun startServer() {
        server.start()
        // A fixed 16-byte salt, so the SRP values are the same on each run.
        val salt = ByteArray(16) { (it * 7).toByte() }
        val srp = SrpSessionRepository()
        // The account is registered with the same salt in Base64 and the SRP session's client
        // value; false from either step fails the setup.
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt))
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theEndOfTrialScreenStartsTeamOpsWithAnInvitationAndTheHostsListsTeamEntryShowsTheOwnerOnline() {
        signIn()
        // The hub is driven through its controller here and destroyed at the end of the test.
        val hubController = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = hubController.get()
        // The wait ends once the signed-in account's key set is open and storage reports a key
        // version.
        await("the personal key set") { storage.keyVersion }

        EndOfTrialActivity.start(hub, EndOfTrialActivity.Source.PROFILE, AnalyticsScreen.ScreenType.PROFILE_SCREEN_GO_PREMIUM)
        // The started intent is pulled from the hub's queue and built into a real activity.
        val endOfTrial = Robolectric.buildActivity(EndOfTrialActivity::class.java, started(hub, EndOfTrialActivity::class.java)).setup().get()
        // The plans open on Pro; the Team card's action starts the team's creation.
        endOfTrial.requireViewById<ViewPager2>(R.id.plan_cards_carousel).currentItem = 2
        // The click swaps the plans for the create-team form, whose name field is polled for next.
        endOfTrial.requireViewById<View>(R.id.start_team_trial_button).performClick()
        await("the team's name") { endOfTrial.findViewById<EditText>(R.id.create_team_name_input) }.setText("ops")
        endOfTrial.requireViewById<EditText>(R.id.create_team_emails_input).setText("colleague@example.org")
        // The invitation goes in with the team; the server's invitation list is compared to it
        // below.
        endOfTrial.requireViewById<View>(R.id.create_team_button).performClick()

        // The title is empty until the team is created, so only non-empty text ends the wait.
        val title = await("team trial started") {
            endOfTrial.findViewById<TextView>(R.id.team_trial_started_title)?.text?.toString()?.takeIf { it.isNotEmpty() }
        }
        // The !! on account and team fail the test if the server has no team for the account.
        val team = server.getAccount(EMAIL)!!.team!!
        assertEquals("ops", team.name)
        assertEquals(listOf("colleague@example.org"), team.invitations)
        // The expected sentence formats trialUntil as a long date in the default locale; the
        // screen's title must match it exactly.
        val until = DateFormat.getDateInstance(DateFormat.LONG).format(team.trialUntil)
        assertEquals("Team trial started. It runs until $until.", title)
        // The action button finishes the end-of-trial screen.
        endOfTrial.requireViewById<View>(R.id.action_button).performClick()
        assertTrue(endOfTrial.isFinishing)

        // Pause and resume bring the hub back to the front with the team in place, as it would be
        // after the end-of-trial screen closes.
        hubController.pause().resume()
        // The drawer's header is the team's at once: the initial, the team's name and the e-mail, laid out to be seen.
        val drawer = hub.requireViewById<DrawerLayout>(R.id.drawer_layout).apply { openDrawer(GravityCompat.START, false) }
        shadowOf(Looper.getMainLooper()).idle()
        val nav = hub.requireViewById<NavigationView>(R.id.nav_view)
        // NavigationView can hold several headers; exactly one has to be shown.
        val header = (0 until nav.headerCount).map(nav::getHeaderView).single { it.isShown }
        // texts collects only shown, non-empty texts in tree order, here the initial, the team
        // name and the email.
        assertEquals(listOf("M", "ops", EMAIL), texts(header))
        assertTrue(header.height > 0)
        drawer.closeDrawer(GravityCompat.START, false)
        // The hosts list fills asynchronously, so the "Team" text is polled for; its parent row
        // takes the click.
        val entry = await("the team entry") { find(hub.requireViewById<View>(R.id.content_frame), "Team") }
        (entry.parent as View).performClick()
        // The presence screen is opened from the intent the row's click made the hub start.
        val presence = Robolectric.buildActivity(
            NavigationPopUpWhenLargeActivity::class.java, started(hub, NavigationPopUpWhenLargeActivity::class.java)
        ).setup().get()
        // Rows are read only after the owner's email shows up, so the list has loaded.
        await("the owner listed") { find(presence.requireViewById<View>(R.id.team_presence_list), EMAIL) }
        val rows = texts(presence.requireViewById<View>(R.id.team_presence_list))
        // The expected order is the section header first, then the invitation row and the owner's
        // row, each with its initial, email and status.
        assertEquals(listOf("Online", "C", "colleague@example.org", "Invitation pending", "M", EMAIL, "Owner"), rows)
        assertEquals("You are online", presence.requireViewById<TextView>(R.id.team_presence_connection).text.toString())
        assertEquals("You own this team as $EMAIL", presence.requireViewById<TextView>(R.id.team_presence_role).text.toString())
        // The hub is torn down by hand, since this test does not track it anywhere else.
        hubController.pause().stop().destroy()
    }

    private fun signIn() {
        // The app is pointed at the server's REST and gRPC addresses before any client is built.
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // The welcome flag is set so the hub opened later does not show the welcome screen.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val container = DependencyContainer.getInstance()
        // The presenter gets the app's real repositories; only the login callback ignores its
        // calls.
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(), CryptoSystem(), DeviceInfoRepository(), AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main), container.syncServiceHelper, storage,
            ClearSharedEntitiesOfExTeamMemberInteractor(storage), Analytics.getInstance(), scope,
            FullSyncTest.IgnoredLoginCallback,
        )
        // Listening starts before authentication so a quick sign-in sync is still seen.
        val synced = FullSyncTest.SignInSync.listen()
        // Runs on the Main scope, so it makes progress while await polls.
        scope.launch { presenter.startAuthentication(EmailAuthentication(EMAIL), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    /** The next activity of the class that the activity started; leftover starts of other activities are skipped. */
    private fun started(activity: Activity, type: Class<*>) = await("${type.simpleName} started") {
        // Intents are drained in start order until the queue is empty; the first one of the wanted
        // class wins, and a miss means another poll.
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    /**
     * Depth-first search in child order for a TextView whose text equals the given text exactly.
     * It returns the first match, or null when none is found.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views end the walk for their whole subtree, so off-screen texts never reach the
        // result.
        !view.isShown -> emptyList()
        // Empty texts are filtered out, so a blank TextView adds nothing.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        // Children are flattened in order, so the result reads as the tree does from top to
        // bottom.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the main looper and its clock run while the server answers, until the value is there. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        // The deadline is 60 s of wall time; after it, a still-null value fails with the
        // waited-for description.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            // Advances the looper's clock by 50 ms per poll, so posts delayed by D ms run after
            // about D/50 polls, and server threads get 50 ms of real time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private companion object {
        const val EMAIL = "me@example.org"
        const val PASSWORD = "correct horse battery"
    }
}
