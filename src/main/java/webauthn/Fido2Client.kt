package webauthn

import android.app.PendingIntent
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.EC2Algorithm
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.ExceptionLogger
import java.security.SecureRandom
import kotlin.coroutines.resume

/**
 * Asks Play services to register a new key on a hardware security key: the intent it gives opens
 * the system's security key dialog, whose result carries the credential.
 */
class Fido2Client(private val apiClient: Fido2ApiClient) {

    /**
     * Null when Play services cannot start the registration.
     */
    suspend fun createCredentialIntent(keyUniqueId: String, keyName: String): PendingIntent? {
        val relyingParty = apiClient.applicationContext.getString(R.string.fido2_relying_party_id)
        val options = creationOptions(relyingParty, keyUniqueId, keyName)
        return suspendCancellableCoroutine { continuation ->
            apiClient.getRegisterPendingIntent(options)
                .addOnSuccessListener { continuation.resume(it) }
                .addOnFailureListener {
                    ExceptionLogger.log(it)
                    continuation.resume(null)
                }
        }
    }

    companion object {
        private const val TIMEOUT_SECONDS = 120.0

        /**
         * A roaming authenticator's ES256 key for the relying party, with a fresh challenge and no
         * attestation: SSH trusts the key itself, not its maker.
         */
        fun creationOptions(relyingParty: String, keyUniqueId: String, keyName: String): PublicKeyCredentialCreationOptions =
            PublicKeyCredentialCreationOptions.Builder()
                .setRp(PublicKeyCredentialRpEntity(relyingParty, relyingParty, null))
                .setUser(PublicKeyCredentialUserEntity(keyUniqueId.toByteArray(Charsets.UTF_8), keyName, "", keyName))
                .setChallenge(ByteArray(32).also { SecureRandom().nextBytes(it) })
                .setParameters(
                    listOf(PublicKeyCredentialParameters(PublicKeyCredentialType.PUBLIC_KEY.toString(), EC2Algorithm.ES256.algoValue))
                )
                .setAuthenticatorSelection(AuthenticatorSelectionCriteria.Builder().setAttachment(Attachment.CROSS_PLATFORM).build())
                .setAttestationConveyancePreference(AttestationConveyancePreference.NONE)
                .setTimeoutSeconds(TIMEOUT_SECONDS)
                .build()
    }
}
