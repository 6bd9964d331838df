/*
 * Plays team-vault flows under Robolectric against an in-process SyncServer with two accounts, an
 * owner and a member. signIn, clearAppData and startHub switch between them on one emulated
 * device. The first test moves a group with its host into the team vault and checks the encrypted
 * copy on the server. It then works the vaults filter and the group editor, grants the member the
 * team key through the "kex" message, first offline and then online, and reads the shared host as
 * the member. The second test cancels and then saves the conflicts screen when a keychain identity
 * moves to the vault. The third test checks a tag's round trip. Each hub is recorded in hubs and
 * destroyed by teardown or by the test.
 */
package team

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.DialogFragment
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.identity.editor.IdentitySelectFragment
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import app.teamkey.TeamKeyManager
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet
import com.valmenex.termius.libtermius.crypto.Utils
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import groupeditor.GroupEditorFragment
import grpc.GrpcConnector
import grpc.SignInGrpcRepository
import hosts.FreshApp
import hosts.HubScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import login.LoginPresenter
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
import settings.Preferences
import sync.FullSyncTest
import syncserver.SyncServer
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.net.ServerSocket
import java.util.Base64

/**
 * A team vault against the sync server stand-in: the owner's vault selector offers the team's vault, a group
 * shared there moves with its host and syncs encrypted with the team key, the Hosts screen's vaults filter hides it
 * and lists it again, and its editor then shows the team on its credentials and the team vault as the current one;
 * the owner's Grant access on the server's "kex" message gives the waiting member a copy of the team key (offline,
 * the message comes back), and he reads it; an identity moved there from the keychain takes its key along once the
 * conflicts screen is saved.
 */
@RunWith(RobolectricTestRunner::class)
class TeamVaultTest {

    private val server = SyncServer()
    /**
     * A supervisor scope on Main: each sign-in launched in it advances only while await idles the
     * looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val storage get() = TermiusStorage.getInstance()
    /**
     * A getter, so each use reads the current container singleton.
     */
    private val container get() = DependencyContainer.getInstance()
    /**
     * Oldest first: removeAt(0) closes the hub opened earliest.
     */
    private val hubs = mutableListOf<ActivityController<SshNavigationDrawerActivity>>()

    @Before
    fun startServer() {
        server.start()
        // Both accounts get the same salt recipe and password, so signIn works for either email.
        listOf(OWNER, MEMBER).forEach { email ->
            val salt = ByteArray(16) { (it * 7).toByte() }
            val srp = SrpSessionRepository()
            assertTrue(srp.initialize(email, Base64Codec.encode(PASSWORD.toCharArray()), salt))
            // A false from SRP setup or from account creation fails the setup before any test
            // runs.
            assertTrue(server.addAccount(email, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()))
        }
    }

    @After
    fun stopServer() {
        hubs.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun aGroupSharedToTheTeamVaultSyncsWithTheTeamKeyTheVaultsFilterHidesAndShowsItItsEditorShowsTheTeamAndAMemberGrantedAccessReadsIt() {
        val owner = server.getAccount(OWNER)!!
        val member = server.getAccount(MEMBER)!!
        val team = server.createTeam(owner, "ops")
        // Linking both ways on the server makes the member belong to the owner's team.
        team.members += member
        member.team = team
        // The member signs in once here, then the app data is cleared so the owner's session
        // starts without the member's data.
        signIn(MEMBER)
        clearAppData()
        signIn(OWNER)
        // Nothing team-related is done until the server holds a team key for the owner.
        await("the owner's team key") { server.vaultRoutes.hasKey(owner).takeIf { it } }
        val hub = startHub()
        val group = GroupDBModel("prod", null)
        object : ApiAdapterAbstract<GroupDBModel>(container.groupDbAdapter) {}.postItem(group)
        // The host is saved into the group with port 2200 and user "ops"; these come back at the
        // member at the end.
        val hostId = container.getHostsApiAdapter(container.syncServiceHelper)
            .saveHost(Host("192.0.2.60", "web", SshProperties(2200, "ops", null, null, null, null, null), null, null, group, false), null, emptyList())
        // idOnServer becomes positive once the host has been synced.
        await("the host synced") { container.hostsDbAdapter.getItemByLocalId(hostId).idOnServer.takeIf { it > 0 } }

        await("the team vault listed") { Preferences.getInstance().getVaults().singleOrNull { it.name == "ops" } }
        // longClickRow throws until the row exists, so runCatching turns a miss into null and
        // another poll. The click opens the group's editor.
        await("the group listed") { runCatching { HubScreen.longClickRow(hub.get(), "prod") }.getOrNull() }
        assertTrue(hub.get().supportFragmentManager.findFragmentById(R.id.content_frame) is GroupEditorFragment)
        hub.get().findViewById<View>(R.id.group_move_to_vault)!!.performClick()
        val sheet = await("the vault sheet") { hub.get().supportFragmentManager.fragments.filterIsInstance<VaultBottomSheet>().singleOrNull() }
        // Choosing "ops" in the sheet moves the group, and with it the host, into the team vault.
        rowOf(sheet.requireView(), "ops").performClick()
        val vaultId = Preferences.getInstance().getVaults().single { it.name == "ops" }.id
        // The host, not the group, is looked for, which shows that the move carried the group's
        // host along.
        val stored = await("the host in the team vault") {
            server.bulkRoutes.vaultItems(OWNER, "host_set").singleOrNull { it["encrypted_with"]?.jsonPrimitive?.longOrNull == vaultId }
        }
        assertTrue(hub.get().supportFragmentManager.findFragmentById(R.id.content_frame) !is GroupEditorFragment)
        // The label's ciphertext must carry version 4, the same value the tag test checks.
        assertEquals(4, Utils.getVersionFromCiphertext(TeamKeyManager.decodeBase64(stored.getValue("label").jsonPrimitive.content)))
        // The host's SSH config is moved with it and also holds the vault id.
        assertEquals(vaultId, container.sshConfigDbAdapter.getItemByLocalId(container.hostsDbAdapter.getItemByLocalId(hostId).sshConfigId!!).encryptedWith)
        hub.get().findViewById<View>(R.id.vaults_filter)!!.performClick()
        val filter = await("the vaults filter") { hub.get().supportFragmentManager.fragments.filterIsInstance<VaultsFilterBottomSheet>().singleOrNull() }
        // listed is true while a "prod" row can be found in the Hosts content; rowOf's throw
        // becomes false.
        val listed = { runCatching { rowOf(HubScreen.content(hub.get()).requireView(), "prod") }.isSuccess }
        rowOf(filter.requireView(), "ops").requireViewById<View>(R.id.vault_filter_check).performClick()
        // takeUnless gives true only once the row is gone, ending the wait after the first toggle
        // hides the vault.
        await("the team's group filtered out") { true.takeUnless { listed() } }
        rowOf(filter.requireView(), "ops").requireViewById<View>(R.id.vault_filter_check).performClick()
        // The second toggle must bring the row back.
        await("the team's group listed again") { true.takeIf { listed() } }
        filter.dismiss()
        // Waits for the local group record, not only the server copy, to carry the vault id.
        await("the group in the team vault") { container.groupDbAdapter.getItemByLocalId(group.idInDatabase).encryptedWith?.takeIf { it == vaultId } }
        HubScreen.longClickRow(hub.get(), "prod")
        // The reopened editor must show "ops" in a visible text of its identity area.
        assertTrue(hub.get().findViewById<View>(R.id.ssh_identity_editor_layout)!!.allViews.any { it is TextView && it.text.toString() == "ops" && it.isShown })
        hub.get().findViewById<View>(R.id.group_move_to_vault)!!.performClick()
        val again = await("the vault sheet again") { hub.get().supportFragmentManager.fragments.filterIsInstance<VaultBottomSheet>().singleOrNull() }
        // The sheet opened again marks "ops" as the group's current vault.
        assertEquals(View.VISIBLE, rowOf(again.requireView(), "ops").requireViewById<View>(R.id.vault_item_current).visibility)
        again.dismiss()
        // An identity is stored directly in the team vault so the picker has a team identity to
        // offer.
        container.identityApiAdapter.postItem(IdentityDBModel("deploy", "pw", "ops-deploy", true).apply { encryptedWith = vaultId })
        // The toggle and the mode selector have to be clicked in this order before
        // attach_identity_button is shown; idle lets the layout change take effect.
        hub.get().findViewById<View>(R.id.ssh_config_editor)!!.findViewById<View>(R.id.toggle_row)!!.performClick()
        hub.get().findViewById<View>(R.id.credentials_mode_selector)!!.performClick()
        idle()
        hub.get().findViewById<View>(R.id.attach_identity_button)!!.performClick()
        val picker = await("the identity picker") { hub.get().supportFragmentManager.findFragmentById(R.id.content_frame) as? IdentitySelectFragment }
        // The picker is told the group's vault through its arguments.
        assertEquals(vaultId, picker.requireArguments().getLong("current_encrypted_with"))
        // The team's identity attached and saved, the group opens again with its credentials shared.
        HubScreen.clickRow(hub.get(), "ops-deploy")
        hub.get().findViewById<View>(R.id.group_save_button)!!.performClick()
        idle()
        HubScreen.longClickRow(hub.get(), "prod")
        assertTrue(hub.get().findViewById<View>(R.id.credentials_mode_selector)!!.allViews.any { it is TextView && it.text.toString() == "Shared with the team" })

        // The first hub is closed so the next hub can be started fresh to show the grant access
        // sheet.
        hubs.removeAt(0).pause().stop().destroy()
        // The server queues the message for the owner; its id is checked later in the forced set.
        val kex = server.inAppMessageRoutes.send(OWNER, "termius-message://kex", "$MEMBER waits for the vault key")
        val offline = grantAccessSheet(startHub())
        // Binding port 0 picks a free port that is closed again at once, so the URL reaches
        // nothing and the grant runs offline.
        storage.preferences.edit().putString("sync_server_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/").commit()
        offline.requireView().requireViewById<View>(R.id.grant_access_button).performClick()
        FreshApp.awaitAppWork()
        // With the server unreachable, no message id is recorded, so the message stays pending and
        // comes back.
        assertEquals(null, storage.preferences.getStringSet(FORCED_IDS, null))
        storage.preferences.edit().putString("sync_server_url", server.url).commit()
        hubs.removeAt(0).pause().stop().destroy()
        // A new hub after restoring the URL has to show the same message again.
        val online = grantAccessSheet(startHub())
        assertEquals("$MEMBER waits for the vault key", online.requireView().requireViewById<TextView>(R.id.grant_access_title).text.toString())
        online.requireView().requireViewById<View>(R.id.grant_access_button).performClick()
        // The grant finished once the message's id is stored in the forced set.
        await("the message acted on") { storage.preferences.getStringSet(FORCED_IDS, null)?.takeIf { kex.id.toString() in it } }
        // The grant left a copy of the team key for the member on the server.
        assertTrue(server.vaultRoutes.hasKey(member))
        hubs.removeAt(0).pause().stop().destroy()
        // The app is switched to the member: wipe, sign-in, hub; the broadcast lets the app sync
        // and bring in the shared host.
        clearAppData()
        signIn(MEMBER)
        startHub()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val host = await("the shared host at the member") { container.hostsRepository.hosts.singleOrNull { it.alias == "web" } }
        // Address, port, user and vault must match what the owner saved.
        assertEquals(listOf("192.0.2.60", 2200, "ops", vaultId), listOf(host.host, host.safeSshProperties.port, host.safeSshProperties.user, host.encryptedWith))
    }

    @Test
    fun anIdentityMovedFromTheKeychainToTheTeamVaultTakesItsKeyAlongOnlyOnTheConflictsScreensSave() {
        val owner = server.getAccount(OWNER)!!
        server.createTeam(owner, "ops")
        signIn(OWNER)
        await("the owner's team key") { server.vaultRoutes.hasKey(owner).takeIf { it } }
        // postItem returns the local id used to link and later reread the key.
        val keyId = container.sshKeyApiAdapter.postItem(SshKeyDBModel("laptop", null, "private", "public"))
        // The identity refers to the key, so moving the identity involves the key too.
        val identityId = container.identityApiAdapter.postItem(IdentityDBModel("root", "pw", "Ops", true).apply { sshKeyId = keyId })
        val hub = startHub().get()
        val vaultId = await("the team vault listed") { Preferences.getInstance().getVaults().singleOrNull { it.name == "ops" } }.id
        HubScreen.openSection(hub, R.id.keychains_nav_item)
        HubScreen.longClickRow(hub, "Ops")
        // The move comes from the bottom bar's menu action; idle lets the vault sheet appear.
        hub.findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu.performIdentifierAction(R.id.move_to_vault, 0)
        idle()
        rowOf(hub.supportFragmentManager.fragments.filterIsInstance<VaultBottomSheet>().single().requireView(), "ops").performClick()
        // Picking the vault makes the hub start the conflicts screen for a result instead of
        // moving right away.
        val request = await("the conflicts screen") { shadowOf(hub).nextStartedActivityForResult }
        assertEquals("showOrdinaryConflictsScreen", request.intent.action)

        // The first conflicts screen is cancelled: it must finish with RESULT_CANCELED and leave
        // the identity outside the vault.
        val cancelled = Robolectric.buildActivity(NavigationRouterActivity::class.java, request.intent).setup().get()
        cancelled.findViewById<View>(R.id.conflicts_cancel)!!.performClick()
        assertEquals(listOf(true, Activity.RESULT_CANCELED, null),
            listOf(cancelled.isFinishing, shadowOf(cancelled).resultCode, container.identityDBAdapter.getItemByLocalId(identityId).encryptedWith))
        // A second screen from the same intent is the one saved.
        val conflicts = Robolectric.buildActivity(NavigationRouterActivity::class.java, request.intent).setup().get()
        // rowOf throws if no "laptop" text is shown, so the key has to be listed on the screen.
        rowOf(conflicts.window.decorView, "laptop")
        conflicts.findViewById<View>(R.id.conflicts_save)!!.performClick()
        await("the conflicts saved") { conflicts.isFinishing.takeIf { it } }
        // The result is handed back to the hub by hand through the shadow, so the hub acts on the
        // save.
        shadowOf(hub).receiveResult(request.intent, shadowOf(conflicts).resultCode, null)
        // Both the identity and its key must reach the server in the team vault.
        for (set in listOf("identity_set", "sshkeycrypt_set")) {
            await("the $set item in the team vault") { server.bulkRoutes.vaultItems(OWNER, set).singleOrNull { it["encrypted_with"]?.jsonPrimitive?.longOrNull == vaultId } }
        }
        // The local records of identity and key both carry the vault id.
        assertEquals(listOf(vaultId, vaultId), listOf(container.identityDBAdapter.getItemByLocalId(identityId).encryptedWith,
            container.sshKeyDBAdapter.getItemByLocalId(keyId).encryptedWith))
    }

    @Test
    fun aTagInTheTeamVaultSyncsWithTheTeamKeyAndAFreshSignInReadsItBackInThatVault() {
        val owner = server.getAccount(OWNER)!!
        server.createTeam(owner, "ops")
        signIn(OWNER)
        await("the owner's team key") { server.vaultRoutes.hasKey(owner).takeIf { it } }
        val vaultId = server.vaultRoutes.teamVaultId(owner.team!!)
        // The tag is stored locally already in the team vault; the full sync pushes it.
        container.tagApiAdapter.postItem(TagDBModel("blue").apply { encryptedWith = vaultId })
        container.syncServiceHelper.startFullSync()
        val stored = await("the tag in the team vault") {
            server.bulkRoutes.vaultItems(OWNER, "tag_set").singleOrNull { it["encrypted_with"]?.jsonPrimitive?.longOrNull == vaultId }
        }
        // The label's ciphertext must carry version 4, the same check made for the host above.
        assertEquals(4, Utils.getVersionFromCiphertext(TeamKeyManager.decodeBase64(stored.getValue("label").jsonPrimitive.content)))

        clearAppData()
        // signIn waits for the sign-in sync, so the tag is read right after without another wait.
        signIn(OWNER)
        val tag = container.tagDbAdapter.itemListWhichNotDeleted.single()
        // The tag comes back with its title and still in the team vault.
        assertEquals(listOf("blue", vaultId), listOf(tag.title, tag.encryptedWith))
    }

    private fun signIn(email: String) {
        // The app is pointed at the server's REST and gRPC addresses before the presenter builds
        // its clients.
        storage.preferences.edit()
            .putString("sync_server_url", server.url)
            .putString(GrpcConnector.ADDRESS_KEY, server.grpcAddress)
            .commit()
        // Setting the welcome flag keeps the welcome screen away from hubs opened later.
        storage.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true).commit()
        val presenter = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
            SrpSessionRepository(), CryptoSystem(), DeviceInfoRepository(), AppApiKeyRepository(storage),
            AnalyticsFlushController(Analytics.getInstance(), Dispatchers.Main), container.syncServiceHelper, storage,
            ClearSharedEntitiesOfExTeamMemberInteractor(storage), Analytics.getInstance(), scope, FullSyncTest.IgnoredLoginCallback,
        )
        // Listening starts before authentication so a quick sign-in sync is still seen.
        val synced = FullSyncTest.SignInSync.listen()
        scope.launch { presenter.startAuthentication(EmailAuthentication(email), Base64Codec.encode(PASSWORD.toCharArray())) }
        await("signed in") { storage.isLoggedIn.takeIf { it } }
        // Besides the login and the sync, this waits until storage reports a key version.
        await("the key set opened") { storage.keyVersion }
        await("the sign-in's sync") { synced().takeIf { it } }
    }

    /** A second start of the app after its data was cleared. */
    private fun clearAppData() {
        // App work has to finish first, so nothing runs against the data while it is wiped.
        FreshApp.awaitAppWork()
        // remove(null) is called on each listed adapter before the account and both preference
        // stores are cleared.
        listOf(
            container.hostsDbAdapter, container.groupDbAdapter, container.sshConfigDbAdapter, container.telnetConfigDbAdapter,
            container.identityDBAdapter, container.sshKeyDBAdapter, container.tagDbAdapter, container.tagHostDbAdapter,
        ).forEach { it.remove(null) }
        storage.clearAccount()
        storage.preferences.edit().clear().commit()
        storage.insensitiveKeyValueRepository.edit().clear().commit()
    }

    private fun startHub(): ActivityController<SshNavigationDrawerActivity> =
        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().also { hubs += it; idle() }

    private fun grantAccessSheet(hub: ActivityController<SshNavigationDrawerActivity>): DialogFragment = await("the grant access sheet") {
        (hub.get().supportFragmentManager.findFragmentByTag("GrantAccessBottomSheetDialogFragment") as DialogFragment?)?.takeIf { it.view != null }
    }

    /**
     * Finds the TextView with exactly this text, depth-first, and returns its parent as the row. A
     * subtree without it throws NoSuchElementException, which runCatching turns into null.
     * firstNotNullOf then throws if no child held the text, so a missing row always surfaces as an
     * exception.
     */
    private fun rowOf(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view.parent as View
        view is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { rowOf(view.getChildAt(it), text) }.getOrNull() }
        else -> throw NoSuchElementException(text)
    }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        // The deadline is 60 s of wall time; each poll idles, checks, and sleeps 50 ms so server
        // threads can answer.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            value()?.let { return it }
            assertTrue("Timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * Runs the main looper's tasks that are already due, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val OWNER = "owner@example.org"
        const val MEMBER = "member@example.org"
        const val PASSWORD = "correct horse battery"
        // Preference key of the set of in-app message ids the app has acted on.
        const val FORCED_IDS = "forced_in_app_message_ids"
    }
}
