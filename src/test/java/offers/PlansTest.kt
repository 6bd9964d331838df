/*
 * Drives a signed-out start from the hub's Keychain screen to the plans screen, then checks that
 * buying and restoring each end in their message while the pro flag stays off. The drawer opens
 * Keychain, and the FAB's bottom sheet starts a new certificate. That leads to onboarding, and its
 * arrow leads to the plans screen. Each hop reads the intent Robolectric recorded and builds the
 * next activity from it. Everything runs on the paused main looper, so each step is followed by
 * idle() or a looped wait before its result is read.
 */
package offers

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import hosts.HubScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The plans from the app's start while signed out, on the billing stand-in (nothing for sale, nothing bought).
 */
@RunWith(RobolectricTestRunner::class)
class PlansTest {

    /**
     * Read once more at the end to check that neither the buy nor the restore set the pro flag.
     */
    private val storage = TermiusStorage.getInstance()

    @Test
    fun aNewCertificateSignedOutOpensThePlansWhereBuyingIsUnavailableAndRestoringFindsNothing() {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        val drawer = hub.requireViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // The drawer is opened and closed without animation around the menu action, as a tap on
        // the Keychain item would do, so idle() only has the screen change to run.
        hub.requireViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.keychains_nav_item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        idle()
        click(hub, R.id.material_fab)
        // The FAB shows its choices in a bottom sheet found by its tag, and the !! fails the test
        // at once if the click showed no sheet.
        hub.supportFragmentManager.findFragmentByTag("KeychainModalActionBottomSheet")!!.requireView()
            .requireViewById<View>(R.id.new_certificate_action).performClick()
        idle()
        val onboarding = startNext(hub, OnboardingActivity::class.java)
        (onboarding.requireViewById<View>(R.id.arrow).parent as View).performClick()
        idle()
        val plans = startNext(onboarding, EndOfTrialActivity::class.java)

        // The plans open on Pro; the store has nothing for sale and says so in a snackbar, which the main looper's
        // next tasks show (and, the looper's clock running, soon hide).
        plans.requireViewById<View>(R.id.buy_button).performClick()
        // Runs the looper one task at a time and searches the window after each, so the snackbar
        // is caught between its show and its hide. A null after 100 tasks fails assertNotNull.
        assertNotNull((1..100).firstNotNullOfOrNull {
            shadowOf(Looper.getMainLooper()).runOneTask()
            find(plans.window.decorView, "The store can't take purchases on this device right now.")
        })

        click(plans, R.id.restore_button)
        // The title view exists only once the restore has ended, so findViewById stays null and
        // the wait goes on until then.
        await("the restore's end") { plans.findViewById<TextView>(R.id.flow_message_title) }
        assertEquals("Nothing to restore", plans.requireViewById<TextView>(R.id.flow_message_title).text.toString())
        // Back leaves it as its Close does.
        plans.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(plans.isFinishing)
        // No plan changed.
        assertFalse(storage.insensitiveKeyValueRepository.getBoolean("pro_mode", false))
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started other activities first.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text matches; gives the first
     * hit or null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Polls every 50 ms of wall time and advances the looper's clock by 50 ms each round so that
     * delayed posts run too. Gives the first non-null value, or fails once 60 s have passed.
     */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * Runs every task due on the main looper now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each click is followed by idle(), so whatever the click posted has run before the caller
     * looks.
     */
    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }
}
