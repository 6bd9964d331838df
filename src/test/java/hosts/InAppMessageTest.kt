/*
 * Checks the hub's in-app messages against a local SyncServer, started before and stopped after
 * each test. signIn stores the account, the server URL, the welcome flag and a token the server
 * issued, so the app's requests reach that server as a signed-in user. Messages are queued with
 * inAppMessageRoutes.send before any activity starts. sheetOf polls the activity's fragment
 * manager by tag until the dialog has a view. The Help test needs no sign-in and calls the web
 * view's client itself.
 */
package hosts

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.GrantAccessBottomSheetDialogFragment
import com.server.auditor.ssh.client.help.HelpFragment
import com.server.auditor.ssh.client.help.ProductBoardWebViewScreen
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.viewmodels.InAppMessageRouterViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer

/**
 * The server's in-app messages on the hub, signed in against the stand-in: a rate-us message shows the rate-us
 * sheet; an answer closes the sheet and the message is not shown again (the "kex" message's grant-access sheet is
 * tried in TeamVaultTest; here, over another screen that is made again). Then Help's feature request row opens the
 * feature board.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {

    private val server = SyncServer()
    /**
     * A getter, so each use reads the storage instance current at that moment rather than one
     * captured when the test object was built.
     */
    private val storage get() = TermiusStorage.getInstance()

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theServersRateUsMessageShowsTheRateUsSheetAndAnAnswerClosesItForGood() {
        signIn()
        // Queued before startHub, so the hub's first load already receives the message.
        server.inAppMessageRoutes.send(EMAIL, InAppMessageRouterViewModel.RATE_US_URL, "Rate the app")
        val sheet = sheetOf(HubScreen.startHub(), "RateUsDialogFragment")
        assertEquals("Rate the app", HubScreen.text(sheet.requireView(), R.id.rate_us_title))

        HubScreen.click(sheet.requireView(), R.id.rate_us_option_five)
        // takeIf yields null while the sheet is still added, so await keeps polling until it is
        // removed.
        HubScreen.await({ true.takeIf { !sheet.isAdded } }, "the sheet closed")
        // A second hub start with a fresh view model. An empty list shows that the answered
        // message is not returned again.
        val next = ViewModelProvider(HubScreen.startHub())[InAppMessageRouterViewModel::class.java]
        assertEquals(emptyList<Any>(), HubScreen.await({ next.getCustomerSurveyInAppMessages().value }, "the next start's messages"))
    }

    @Test
    fun theKexMessagesSheetOverTheForwardingWizardShowsAgainOnceTheWizardIsMadeAgain() {
        signIn()
        server.inAppMessageRoutes.send(EMAIL, "termius-message://kex", "ops waits for the vault key")
        // The intent's action picks the port-forwarding wizard, and setup runs it up to resumed.
        val wizard = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, Intent("portForwardingWizardFeature")).setup()
        sheetOf(wizard.get(), GRANT_ACCESS)

        // recreate destroys and rebuilds the activity, so sheetOf has to find the sheet again on
        // the new instance. The later check of the fragment list proves that exactly one
        // grant-access sheet exists after the restore.
        wizard.recreate()
        val sheet = sheetOf(wizard.get(), GRANT_ACCESS)
        assertEquals("ops waits for the vault key", HubScreen.text(sheet.requireView(), R.id.grant_access_title))
        HubScreen.idle()
        assertEquals(listOf(sheet), wizard.get().supportFragmentManager.fragments.filterIsInstance<GrantAccessBottomSheetDialogFragment>())
    }

    @Test
    fun helpsFeatureRequestOpensTheBoardWhichShowsThePageOnceLoaded() {
        val hub = HubScreen.startHub()
        val drawer = hub.requireViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // The feedback item lives in the lower menu and is performed directly, with the drawer
        // opened and closed without animation.
        hub.requireViewById<NavigationView>(R.id.nav_view_bottom).menu.performIdentifierAction(R.id.feedback_nav_item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        HubScreen.idle()
        assertEquals(HelpFragment::class.java, HubScreen.content(hub).javaClass)
        assertEquals(false, hub.requireViewById<View>(R.id.bottom_app_bar).isShown)
        HubScreen.click(hub, R.id.feature_request_title)
        HubScreen.idle()

        val board = HubScreen.content(hub) as ProductBoardWebViewScreen
        val webView = board.requireView().requireViewById<WebView>(R.id.product_board_web_view)
        assertEquals(hub.getString(R.string.help_feature_request_link), shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, board.requireView().requireViewById<View>(R.id.product_board_progress).visibility)
        // Robolectric's WebView loads nothing, so the test calls onPageFinished with the last URL
        // itself to reach the page-loaded state.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        HubScreen.idle()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, board.requireView().requireViewById<View>(R.id.product_board_progress).visibility)
    }

    /** An account the stand-in knows, with the API token it issued, as a sign-in leaves it. */
    private fun signIn() {
        // Registers the account with these encoded values exactly as given.
        server.addAccount(EMAIL, "c2FsdA==", "dmVyaWZpZXI=")
        storage.preferences.edit().putString("sync_server_url", server.url).commit()
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        storage.keyValueStorage.put("api_key", """{"username":"$EMAIL","token":"${server.issueToken(EMAIL)}","salt":"s","hmacSalt":"h"}""".toByteArray())
    }

    /**
     * The !! cannot fail, because await calls fail instead of returning null. takeIf waits until
     * the dialog's view has been created.
     */
    private fun sheetOf(hub: FragmentActivity, tag: String): DialogFragment =
        HubScreen.await({ (hub.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.view != null } }, tag)!!

    private companion object {
        const val EMAIL = "inapp@example.org"
        const val GRANT_ACCESS = "GrantAccessBottomSheetDialogFragment"
    }
}
