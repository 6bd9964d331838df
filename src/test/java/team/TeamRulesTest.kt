/*
 * Runs team-related classes directly against an in-process SyncServer, without activities. These
 * are TeamTrialDeactivator with its fetcher and poster, TeamKeyValidator and KeyEncryptor. Each
 * test instance starts a server holding one account that owns team "ops", points storage at it
 * with a fresh API token, and seals a team key and a personal key with one generated key pair.
 * Team items are posted straight to the server's bulk endpoint over HttpURLConnection. Each test
 * then either runs deactivate and checks its result or the server's stored items, or runs the key
 * checks.
 */
package team

import android.content.Context
import app.di.ServiceLocator
import app.sync.api.DeactivateTeamTrialRepository
import app.sync.api.SharedDataFetcher
import app.sync.api.TeamKeyValidator
import app.sync2.TeamTrialDeactivator
import app.teamkey.Base64Codec
import app.teamkey.CryptoWrapper
import app.teamkey.MessageCipher
import app.teamkey.VersionedCipherWrapper
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.valmenex.termius.libtermius.crypto.Utils
import cryptosystem.CryptoSystem
import keys.KeyEncryptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import syncserver.SyncServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The rules the team jobs rest on: the owner's deactivation re-encrypts the team's items with the personal key,
 * the key checks refuse a wrong or missing key, and the deactivation's outcomes map to their results.
 */
@RunWith(RobolectricTestRunner::class)
class TeamRulesTest {

    private val server = SyncServer().also { it.start() }
    private val storage get() = TermiusStorage.getInstance()
    /**
     * One key pair per instance: both keys below are sealed with it, and team() and personal()
     * open them with it.
     */
    private val pair = Utils.generateKeyPair()
    /**
     * Property order matters here: pair has to be initialized before seal reads it.
     */
    private val teamKey = seal(Utils.generateEncryptionKey())
    private val personalKey = seal(Utils.generateEncryptionKey())
    /**
     * A getter, so each use reads the server's current account object.
     */
    private val owner get() = server.getAccount(EMAIL)!!

    @Before
    fun signedInOwner() {
        server.addAccount(EMAIL, "c2FsdA==", "dmVyaWZpZXI=")
        // The team is created after the account exists, with the account as owner.
        server.createTeam(owner, "ops")
        storage.preferences.edit().putString("sync_server_url", server.url).commit()
        // The API key is stored as JSON bytes with a token the server issued, so REST clients
        // built from storage authenticate as the owner.
        storage.keyValueStorage.put("api_key", """{"username":"$EMAIL","token":"${server.issueToken(EMAIL)}","salt":"s","hmacSalt":"h"}""".toByteArray())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theOwnersDeactivationReEncryptsTheTeamItemsWithThePersonalKey() {
        val vaultId = server.vaultRoutes.teamVaultId(owner.team!!)
        // One host whose label is encrypted with the team key is stored in the team vault on the
        // server.
        postTeamHost(vaultId, team(vaultId).encrypt("web"))

        // The fetcher and the poster both use the primary factory, so the deactivation reaches the
        // owner's own server and must report Succeeded.
        assertEquals(TeamTrialDeactivator.DeactivateResult.Succeeded, deactivate(vaultId, ServiceLocator.primarySyncClientFactory))
        val stored = server.bulkRoutes.vaultItems(EMAIL, "host_set").single()
        // After deactivation the single host has no vault; its label opens with the personal key
        // and no longer with the team key.
        assertEquals(JsonNull, stored["encrypted_with"])
        val label = stored.getValue("label").jsonPrimitive.content
        assertEquals("web", personal().decrypt(label))
        assertNull(team(vaultId).decrypt(label))
    }

    @Test
    fun theKeyChecksRefuseAWrongOrMissingKey() {
        val validator = TeamKeyValidator(storage)
        val encryptor = KeyEncryptor(storage, CryptoSystem.CryptoSystemFromKeyPairFactory())
        // Nothing is stored yet, so both checks must refuse.
        assertNull(validator.validateTeamOwnerKey(Base64Codec.encode(pair.publicKey)))
        assertFalse(runBlocking { encryptor.storeEncryptedKey(Base64Codec.encode(Utils.generateEncryptionKey())) })

        // The pair's parts and the sealed personal key are stored under these names, giving the
        // validator something to compare against.
        storage.withIv(pair.publicKey)
        storage.withSalt(pair.privateKey)
        storage.withPrivateKey(personalKey)
        // A public key from a different pair must be refused, while the stored pair's own public
        // key, passed through trim, must be accepted.
        assertNull(validator.validateTeamOwnerKey(Base64Codec.encode(Utils.generateKeyPair().publicKey)))
        assertNotNull(validator.validateTeamOwnerKey(Base64Codec.encode(pair.publicKey).trim()))
    }

    @Test
    fun theDeactivationsOutcomesMapToTheirResults() {
        val vaultId = server.vaultRoutes.teamVaultId(owner.team!!)
        // The deactivation needs a team item to work on before its outcomes can be told apart.
        postTeamHost(vaultId, team(vaultId).encrypt("web"))
        // A server that does not know the token refuses with its message; stopped, it is not reached at all.
        val refusing = SyncServer().also { it.start() }
        try {
            // The refusing server has no accounts, so the owner's token is unknown there and its
            // message comes back in Failed.
            assertEquals(TeamTrialDeactivator.DeactivateResult.Failed("Invalid token"), deactivate(vaultId, factoryOf(refusing.url)))
        } finally {
            refusing.stop()
        }
        // After stop, the same URL is not reached at all, which maps to Skipped.
        assertEquals(TeamTrialDeactivator.DeactivateResult.Skipped, deactivate(vaultId, factoryOf(refusing.url)))

        // With the team removed on the server, the deactivation through the working server ends as
        // Ignored.
        owner.team = null
        assertEquals(TeamTrialDeactivator.DeactivateResult.Ignored, deactivate(vaultId, ServiceLocator.primarySyncClientFactory))
    }

    /** The deactivation as the owner's screen builds it: the shared data fetched here, the deactivation posted through [poster]. */
    private fun deactivate(vaultId: Long, poster: SyncRestApiClientFactory) = runBlocking {
        // Shared data is always fetched through the primary factory; only the deactivation's POST
        // goes through the given factory.
        TeamTrialDeactivator(
            SharedDataFetcher(ServiceLocator.primarySyncClientFactory, Dispatchers.IO),
            DeactivateTeamTrialRepository(poster, Dispatchers.IO),
            storage, team(vaultId), personal(),
        ).execute()
    }

    private fun factoryOf(url: String) = SyncRestApiClientFactory(
        RuntimeEnvironment.getApplication().getSharedPreferences("other_server", Context.MODE_PRIVATE).apply {
            edit().putString("sync_server_url", url).commit()
        })

    /**
     * The key is encrypted with a crypto system made from the instance's pair, which is what
     * CryptoWrapper later opens.
     */
    private fun seal(key: ByteArray) = CryptoSystem.CryptoSystemFromKeyPairFactory().create(pair.publicKey, pair.privateKey).encrypt(key)

    /**
     * The team cipher is bound to the vault id, so it only matches items of that vault.
     */
    private fun team(vaultId: Long) = MessageCipher(CryptoWrapper(pair.publicKey, pair.privateKey, teamKey, vaultId), null)

    /**
     * The personal cipher wraps the same pair with the sealed personal key; true is passed as its
     * first argument.
     */
    private fun personal() = VersionedCipherWrapper(true, CryptoWrapper(pair.publicKey, pair.privateKey, personalKey), null)

    private fun postTeamHost(vaultId: Long, label: String) {
        // Newlines in the label are escaped as \n so the encrypted text sits in a valid JSON
        // string. encrypted_with is written as a bare number.
        val body = """{"host_set":[{"local_id":1,"label":"${label.replace("\n", "\\n")}","encrypted_with":$vaultId}]}"""
        val connection = URL(server.url + "postFullBulk").openConnection() as HttpURLConnection
        // The header carries the owner's email and a freshly issued token in the ApiKey scheme.
        connection.setRequestProperty("Authorization", "ApiKey $EMAIL:${server.issueToken(EMAIL)}")
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request; any status other than 200 fails the test.
        assertEquals(200, connection.responseCode)
    }

    private companion object {
        const val EMAIL = "owner@example.org"
    }
}
