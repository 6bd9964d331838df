/*
 * Runs the offer flow that follows a sign-up made through the screens. signUpAndOpenOffer walks
 * the hub, router and login activities, then resumes the hub with a connectivity broadcast and
 * builds the offer activity the hub starts. Each test then answers the survey: Work leads to the
 * server's trial, and Education leads to the students offer, which is then tried with the server
 * stopped. TermiusStorage is a singleton kept across tests, so the teardown clears the account and
 * the stored plan. await here also advances the main looper's clock.
 */
package offers

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.history.IntroductoryOfferPrefs
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeFinishHandlerActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import grpc.GrpcConnector
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer
import java.time.Duration

/**
 * The offer window after sign-up, against the sync server stand-in and the billing stand-in (nothing for sale).
 */
@RunWith(RobolectricTestRunner::class)
class OfferFlowTest {

    private val server = SyncServer()
    /**
     * This is the same storage instance the app itself uses, shared by every test in the process.
     */
    private val storage = TermiusStorage.getInstance()

    @Before
    fun startServer() {
        server.start()
        storage.preferences.edit().putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress).commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
    }

    @After
    fun stopServerAndSignOut() {
        server.stop()
        // The storage outlives the test: the next sign-up starts signed out.
        storage.clearAccount()
        // Both tests wait for this key to read Free, so a leftover value would end that wait
        // before the account fetch ran.
        storage.insensitiveKeyValueRepository.edit().remove("key_account_user_type").commit()
        idle()
    }

    @Test
    fun afterSignUpTheOfferGoesOnToTheSurveyWhoseAnswersEarnTheServersTrial() {
        val offer = signUpAndOpenOffer("survey@example.org")
        // Nothing is for sale, so the offer goes straight on to the survey.
        click(offer, R.id.get_started_button)
        // The plan is stored by the account fetch that the connectivity broadcast starts, so its
        // arrival shows the fetch has run.
        await("the plan the account fetch stores") { storage.insensitiveKeyValueRepository.getString("key_account_user_type", null) == "Free" }

        // Work, cloud infrastructure, enable all and new account are the answers that lead to the
        // trial here.
        click(offer, R.id.app_usage_work)
        click(offer, R.id.app_usage_continue_button)
        click(offer, R.id.onboarding_survey_fragment_manage_devices_fragment_cloud_infrastructure_button)
        click(offer, R.id.onboarding_survey_fragment_buttons_enable_all_group)
        click(offer, R.id.new_account_option)
        click(offer, R.id.primary_button)

        await("the congratulations") { offer.findViewById<TextView>(R.id.days_text) != null }
        // The days text shows the 14-day trial, and the server has recorded a trial end for the
        // account.
        assertEquals("You've got full access for 14 days", offer.requireViewById<TextView>(R.id.days_text).text.toString())
        assertNotNull(server.offerRoutes.trialUntil(server.getAccount("survey@example.org")!!))
        click(offer, R.id.continue_button)
        // Continue closes the flow, and afterwards the introductory offer is no longer needed.
        assertTrue(offer.isFinishing)
        assertFalse(IntroductoryOfferPrefs(storage).isIntroductoryOfferFlowNeeded)
    }

    @Test
    fun theStudentsOfferWithTheServerStoppedShowsTheNetworkErrorWhoseRetryReturnsAndCancelCloses() {
        val offer = signUpAndOpenOffer("student@example.org")
        click(offer, R.id.get_started_button)
        await("the plan the account fetch stores") { storage.insensitiveKeyValueRepository.getString("key_account_user_type", null) == "Free" }
        click(offer, R.id.app_usage_education)
        click(offer, R.id.app_usage_continue_button)
        click(offer, R.id.onboarding_survey_fragment_manage_devices_fragment_cloud_infrastructure_button)
        click(offer, R.id.onboarding_survey_fragment_buttons_enable_all_group)
        click(offer, R.id.new_account_option)
        click(offer, R.id.primary_button)
        // An Education answer finishes the survey with the students offer instead of the trial.
        await("the finish button") { offer.findViewById<View>(R.id.survey_finish_button)?.visibility == View.VISIBLE }
        click(offer, R.id.survey_finish_button)

        // Stopping the server before the account is linked makes the request fail, which opens the
        // network error screen.
        server.stop()
        click(offer, R.id.link_account_button)
        await("the network error") { offer.findViewById<View>(R.id.retry_button) != null }
        val firstError = offer.requireViewById<View>(R.id.retry_button)
        click(offer, R.id.retry_button)
        // Retry goes back to the students offer, which asks again and opens a new network error screen.
        await("the network error again") { offer.findViewById<View>(R.id.retry_button).let { it != null && it !== firstError } }
        click(offer, R.id.cancel_button)
        // Cancel closes the flow and, as with the trial, clears the introductory-offer flag.
        assertTrue(offer.isFinishing)
        assertFalse(IntroductoryOfferPrefs(storage).isIntroductoryOfferFlowNeeded)
    }

    /**
     * Signs up the given e-mail with a strong password and returns the offer activity that the
     * resumed hub starts; it also asserts that the offer flow is needed right after sign-up.
     */
    private fun signUpAndOpenOffer(email: String): FragmentActivity {
        val hubController = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        val hub = hubController.get()
        idle()
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        (0 until navView.headerCount).map { navView.getHeaderView(it) }
            .first { it.javaClass.simpleName == "NoAccountMenuHeader" && it.visibility == View.VISIBLE }.performClick()
        idle()
        val router = startNext(hub, NavigationRouterActivity::class.java)
        hubController.pause().stop()
        click(router, R.id.backup_promo_start)
        val login = startNext(router, LoginActivity::class.java)
        click(login, R.id.email_sign_up_button)
        login.requireViewById<TextView>(R.id.email_input).text = email
        click(login, R.id.next_button)
        await("the password step") { login.findViewById<View>(R.id.password_edit_text) != null }
        login.requireViewById<TextView>(R.id.password_edit_text).text = "Quartz tulip 47 marmalade rhythm!"
        // No breach check runs here; the wait only needs the continue button to be enabled.
        await("continue") { login.requireViewById<View>(R.id.continue_button).isEnabled }
        click(login, R.id.continue_button)
        await("the sign-up") { login.isFinishing }
        assertTrue(IntroductoryOfferPrefs(storage).isIntroductoryOfferFlowNeeded)

        hubController.restart().resume()
        // The network callback the resumed hub gets, as a device delivers it: it fetches the account and syncs.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        // The offer activity's intent is read from the hub, skipping any other activities the hub
        // started first.
        return startNext(hub, NavigationPopUpWhenLargeFinishHandlerActivity::class.java)
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started other activities first.
        val intent: Intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Polls done against a 60-second real-time deadline, sleeping 50 ms between checks so
     * background work can finish.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            // The survey waits a moment before it asks the server: let the main looper's clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) {
        // Waits for the view first, since a step's fragment may appear only after the looper has
        // run further.
        await("view $id") { activity.findViewById<View>(id) != null }
        activity.requireViewById<View>(id).performClick()
        idle()
    }
}
