/*
 * Creates a team through TeamCreator and sends invites through TeamInviteSender against a
 * SyncServer that is started when the test is constructed. Instead of signing in, the test writes
 * an api_key JSON with a server-issued token straight into keyValueStorage. Both callbacks append
 * strings to events, and the test checks their order: one trial event, then the refused second
 * creation, then the failed invite carrying the server's message.
 */
package team

import app.account.TeamInviteSender
import app.di.ServiceLocator
import app.sync.api.CreateTeamRepository
import app.sync.api.InviteSender
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subscription.SubscriptionRepository
import syncserver.SyncServer
import teaminvites.RoleInvite

/**
 * The rules of creating a team and inviting: a created team trial is stored as this account's (in a team, owner,
 * trial), a second team is refused and reported as a failed creation, and an e-mail invited twice fails with the
 * server's reason in the invite's message.
 */
@RunWith(RobolectricTestRunner::class)
class TeamCreationRulesTest {

    private val server = SyncServer().also { it.start() }
    private val storage get() = TermiusStorage.getInstance()
    private val events = mutableListOf<String>()

    @After
    fun stopServer() = server.stop()

    @Test
    fun aCreatedTrialIsStoredASecondTeamIsRefusedAndAnEmailInvitedTwiceFailsWithTheServersReason() {
        server.addAccount(EMAIL, "c2FsdA==", "dmVyaWZpZXI=")
        storage.preferences.edit().putString("sync_server_url", server.url).commit()
        // The token must be issued by the server to be accepted. The salt and hmacSalt are short
        // literals.
        storage.keyValueStorage.put("api_key", """{"username":"$EMAIL","token":"${server.issueToken(EMAIL)}","salt":"s","hmacSalt":"h"}""".toByteArray())
        val factory = ServiceLocator.primarySyncClientFactory
        val creator = TeamCreator(CreateTeamRepository(factory, Dispatchers.IO), SubscriptionRepository(Dispatchers.IO, storage), callback)
        val invites = TeamInviteSender(InviteSender(factory, Dispatchers.IO), inviteCallback)

        runBlocking { creator.createTeam("ops", listOf("a@example.org")) }
        // The single event must report an active trial whose validUntil begins with "20".
        assertTrue(events.single().startsWith("trial true 20"))
        assertTrue(storage.isSyncedTeam && storage.isOwner && storage.isTeamTrial)

        // The account already owns a team, so this second creation is refused and produces "create
        // failed".
        runBlocking { creator.createTeam("ops again", emptyList()) }
        runBlocking { invites.sendInvite("a@example.org", "Member") }
        assertEquals(
            listOf("create failed", "invite failed: The invitation as Member could not be sent: a@example.org is invited already"),
            events.drop(1)
        )
    }

    /**
     * The callback is declared below its use but is read only inside the test method, after
     * construction has finished.
     */
    private val callback = object : TeamCreator.Callback {
        override fun onTeamCreateFailed() { events += "create failed" }
        override fun onTrialResponse(trialResponse: TrialResponse?) { events += "trial ${trialResponse?.active} ${trialResponse?.validUntil}" }
        override fun onTrialUpdateFailed() { events += "trial not stored" }
    }

    private val inviteCallback = object : TeamInviteSender.InviteCallback {
        override fun onInviteListChanged(invites: List<RoleInvite>) = Unit
        override fun onInviteSent(invites: List<RoleInvite>) { events += "invite sent" }
        // Only the first invite's message is recorded.
        override fun onInviteFailed(invites: List<RoleInvite>) { events += "invite failed: ${invites.first().message}" }
    }

    private companion object {
        const val EMAIL = "owner@example.org"
    }
}
