package webauthn

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.jcraft.jsch.jbcrypt.BCrypt
import org.json.JSONObject
import sshkeys.SshKeyBlob
import sshkeys.SshWriter
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The P-256 key a hardware security key registered, as OpenSSH uses it: the public point and the
 * key handle (the credential id) that the security key needs to sign with it.
 */
class SecurityKeyCredential(val point: ByteArray, val keyHandle: ByteArray) {

    fun publicKeyLine(application: String, comment: String = ""): String =
        SshKeyBlob.publicKeyLine(SshKeyBlob.SK_ECDSA_P256, SshKeyBlob.skEcdsaP256(point, application), comment)

    /**
     * The key file OpenSSH reads ("openssh-key-v1"): it holds the key handle, not a secret, with the
     * flags the signatures must carry (FLAG_USER_PRESENCE, FLAG_USER_VERIFICATION). A passphrase
     * encrypts it with aes256-ctr under a bcrypt key.
     */
    fun privateKey(application: String, flags: Int, passphrase: String, comment: String = ""): String {
        val random = SecureRandom()
        val encrypted = passphrase.isNotEmpty()
        val blockSize = if (encrypted) 16 else 8
        val checkInt = random.nextInt()
        val section = SshWriter().int(checkInt).int(checkInt)
            .string(SshKeyBlob.SK_ECDSA_P256).string(SshKeyBlob.CURVE_P256).string(point).string(application)
            .byte(flags).string(keyHandle).string(ByteArray(0)).string(comment)
        var pad = 1
        while (section.size() % blockSize != 0) {
            section.byte(pad++)
        }
        var privateBytes = section.toByteArray()
        val file = SshWriter().raw("openssh-key-v1\u0000".toByteArray(Charsets.US_ASCII))
        if (encrypted) {
            val salt = ByteArray(16).also { random.nextBytes(it) }
            val keyAndIv = ByteArray(48)
            BCrypt().pbkdf(passphrase.toByteArray(Charsets.UTF_8), salt, BCRYPT_ROUNDS, keyAndIv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(keyAndIv.copyOfRange(0, 32), "AES"),
                IvParameterSpec(keyAndIv.copyOfRange(32, 48))
            )
            privateBytes = cipher.doFinal(privateBytes)
            file.string("aes256-ctr").string("bcrypt")
                .string(SshWriter().string(salt).int(BCRYPT_ROUNDS).toByteArray())
        } else {
            file.string("none").string("none").string(ByteArray(0))
        }
        file.int(1).string(SshKeyBlob.skEcdsaP256(point, application)).string(privateBytes)
        val body = Base64.getMimeEncoder(70, "\n".toByteArray()).encodeToString(file.toByteArray())
        return "-----BEGIN OPENSSH PRIVATE KEY-----\n$body\n-----END OPENSSH PRIVATE KEY-----\n"
    }

    companion object {
        const val FLAG_USER_PRESENCE = 0x01
        const val FLAG_USER_VERIFICATION = 0x04
        private const val BCRYPT_ROUNDS = 16
        private const val FLAG_ATTESTED_CREDENTIAL_DATA = 0x40

        /**
         * Reads the credential as PublicKeyCredential.toJson gives it; its attestation object is
         * base64url in response.attestationObject.
         */
        fun fromCredentialJson(json: String): SecurityKeyCredential {
            val attestationObject = JSONObject(json).getJSONObject("response").getString("attestationObject")
            return fromAttestationObject(Base64.getUrlDecoder().decode(attestationObject))
        }

        /**
         * Reads the authenticator data of a WebAuthn attestation object (CBOR): its attested
         * credential data holds the credential id and the COSE key, which must be an EC2 P-256 key
         * for ES256. Throws IllegalArgumentException for anything else.
         */
        fun fromAttestationObject(attestationObject: ByteArray): SecurityKeyCredential {
            val attestation = readMap(attestationObject, 0)
            val authData = attestation["authData"] as? ByteArray
                ?: throw IllegalArgumentException("The attestation has no authenticator data")
            val data = ByteBuffer.wrap(authData)
            require(authData.size > 37) { "The authenticator data is too short" }
            data.position(32)
            val flags = data.get().toInt()
            require(flags and FLAG_ATTESTED_CREDENTIAL_DATA != 0) { "The authenticator data holds no credential" }
            data.position(37 + 16)
            val idLength = data.short.toInt() and 0xffff
            val credentialId = ByteArray(idLength).also { data.get(it) }
            val coseKey = readMap(authData, data.position())
            require(coseKey["1"] == 2L) { "The credential key is not an EC2 key" }
            require(coseKey["3"] == -7L) { "The credential key is not for ES256" }
            require(coseKey["-1"] == 1L) { "The credential key is not on P-256" }
            val x = coseKey["-2"] as? ByteArray ?: throw IllegalArgumentException("The credential key has no x")
            val y = coseKey["-3"] as? ByteArray ?: throw IllegalArgumentException("The credential key has no y")
            return SecurityKeyCredential(SshKeyBlob.uncompressedPoint(x, y), credentialId)
        }

        /**
         * Reads the CBOR map that starts at the offset; integer keys come as their decimal text.
         */
        private fun readMap(bytes: ByteArray, offset: Int): Map<String, Any?> {
            CBORFactory().createParser(bytes, offset, bytes.size - offset).use { parser ->
                require(parser.nextToken() == JsonToken.START_OBJECT) { "CBOR map expected" }
                @Suppress("UNCHECKED_CAST")
                return readValue(parser) as Map<String, Any?>
            }
        }

        private fun readValue(parser: CBORParser): Any? = when (parser.currentToken()) {
            JsonToken.START_OBJECT -> {
                val map = LinkedHashMap<String, Any?>()
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    val name = parser.currentName()
                    parser.nextToken()
                    map[name] = readValue(parser)
                }
                map
            }
            JsonToken.START_ARRAY -> {
                val list = ArrayList<Any?>()
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(readValue(parser))
                }
                list
            }
            JsonToken.VALUE_EMBEDDED_OBJECT -> parser.binaryValue
            JsonToken.VALUE_NUMBER_INT -> parser.longValue
            JsonToken.VALUE_STRING -> parser.text
            JsonToken.VALUE_TRUE -> true
            JsonToken.VALUE_FALSE -> false
            else -> null
        }
    }
}
