/*
 * Drives the real activities under Robolectric from the navigation hub to the welcome slides and
 * to the sign-up e-mail step, with the app pointed at a local sync server for each test. Each test
 * builds the hub and lets the main looper run. It then takes the activity that the current screen
 * started from the shadow's queue and builds it, so every screen is reached only through what the
 * previous one launched. The helpers click, type and read views by id, and they run the looper
 * after each action so posted UI work has finished before the next assertion.
 */
package login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import hosts.HubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer

/**
 * The welcome and sign-up screens as a user reaches them from the hub, against the sync server stand-in on a
 * free port.
 */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    /**
     * JUnit creates one instance per test method, so each test gets its own server, started in
     * startServer and stopped in stopServer.
     */
    private val server = SyncServer()

    @Before
    fun startServer() {
        server.start()
        // commit() writes synchronously, so the URL is in place before any activity is built and
        // reads it.
        TermiusStorage.getInstance().preferences.edit().putString("sync_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aFreshStartShowsTheWelcomeSlides() {
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        val welcome = startNext(hub, LoginActivity::class.java)
        // This test never sets the welcome flag, so the hub's first launch goes straight to the
        // welcome slides, which the intent's action identifies.
        assertEquals("redesignedWelcomeFlowAction", welcome.intent.action)

        assertEquals("Get started", text(welcome, R.id.next_button))
        assertTrue(texts(welcome.window.decorView).contains("Welcome"))
    }

    @Test
    fun theNoAccountHeaderLeadsToTheChooserAndTheEmailStepTakesAnEmail() {
        // Unlike the first test, this one marks the welcome as already shown before the hub is
        // built, so the run goes through the no-account header.
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val hub = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        noAccountHeader(hub).performClick()
        idle()
        val router = startNext(hub, NavigationRouterActivity::class.java)
        router.requireViewById<View>(R.id.backup_promo_start).performClick()
        idle()
        val login = startNext(router, LoginActivity::class.java)
        assertEquals("loginFlowAction", login.intent.action)

        click(login, R.id.email_sign_up_button)
        // The next button starts disabled before any e-mail is typed.
        assertFalse(login.requireViewById<View>(R.id.next_button).isEnabled)
        type(login, R.id.email_input, "new-at-example.org")
        click(login, R.id.next_button)
        // "new-at-example.org" has no @, so pressing next shows the validation message instead of
        // moving on.
        assertEquals("Enter a valid e-mail address", text(login, R.id.email_error))

        type(login, R.id.email_input, "new@example.org")
        assertTrue(login.requireViewById<View>(R.id.next_button).isEnabled)
        // A valid address both enables the button and hides the earlier error as GONE, not just
        // empty.
        assertEquals(View.GONE, login.requireViewById<View>(R.id.email_error).visibility)
    }

    private fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        // Connections that earlier tests left open may have started the connection dialog first.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component!!.className == type.name }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun noAccountHeader(hub: SshNavigationDrawerActivity): View {
        val navView = hub.requireViewById<NavigationView>(R.id.nav_view)
        // Headers are matched by class simple name and visibility, because the navigation view is
        // searched across all its header views for the one that is shown.
        return (0 until navView.headerCount).map { navView.getHeaderView(it) }
            .first { it.javaClass.simpleName == "NoAccountMenuHeader" && it.visibility == View.VISIBLE }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.requireViewById<TextView>(id).text = text
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Walks the tree depth-first and collects the text of every TextView, including subclasses
     * such as buttons, so an assertion can find a string anywhere on screen.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
