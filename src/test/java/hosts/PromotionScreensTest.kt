/*
 * Opens three pop-up flows of the navigation activity the way the app does from another screen,
 * and checks what each first shows and where its buttons lead. open builds a bare caller activity
 * and lets the navigation activity's start helper record an intent. It then builds the pop-up from
 * that intent, because Robolectric records started activities without launching them. started
 * reads the recorded starts of an activity in order.
 */
package hosts

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity.NavigationDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromotionScreensTest {

    @Test
    fun multikeyPromotionShowsItsTextAndClosesOnClose() {
        val screen = open(NavigationDestination.MultikeyPromotionFlow)
        assertEquals("Multiple keys", screen.requireViewById<TextView>(R.id.flow_message_title).text.toString())
        assertEquals("Learn more", screen.requireViewById<TextView>(R.id.flow_message_action).text.toString())
        assertTrue(HubScreen.contrast(screen.requireViewById(R.id.flow_message_close)) > 4.5)
        screen.requireViewById<TextView>(R.id.flow_message_close).performClick()
        // Idling the main looper runs what the close click left queued before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun businessVaultsPromoOpensThePlansOrClosesLater() {
        val screen = open(NavigationDestination.BusinessVaultsPromoFlow)
        assertEquals("Business vaults", screen.requireViewById<TextView>(R.id.business_vaults_title).text.toString())
        screen.requireViewById<TextView>(R.id.upgrade_button).performClick()
        // Upgrade starts the plans screen from the pop-up; started passes over any other recorded
        // start to find it.
        assertEquals(EndOfTrialActivity::class.java.name, started(screen, EndOfTrialActivity::class.java).component?.className)
        // Later is checked with no idle between, so the pop-up finishes within the click itself.
        screen.requireViewById<TextView>(R.id.do_it_later_button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun teamVaultSetupOpensTheTeamsCreation() {
        val screen = open(NavigationDestination.SetupTeamVaultFlow(
            NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(emptyList(), "flow")))
        // requireViewById throws when the view is absent, so finding the team name field is the
        // whole check.
        screen.requireViewById<TextView>(R.id.create_team_name_input)
    }

    private fun open(destination: NavigationDestination): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        NavigationPopUpWhenLargeActivity.start(caller, destination)
        val screen = Robolectric.buildActivity(
            NavigationPopUpWhenLargeActivity::class.java, started(caller, NavigationPopUpWhenLargeActivity::class.java)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** The next start of the given activity; leftover starts of other activities are skipped. */
    private fun started(activity: Activity, type: Class<*>) =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == type.name }
}
