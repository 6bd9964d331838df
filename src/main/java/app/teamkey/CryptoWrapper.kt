package app.teamkey

import cryptosystem.CryptoSystem
import cryptosystem.MemberCryptoSystem

/**
 * Version 4 encryption with a key encrypted for this member: [signPublicKeyEncoded] is the public key of
 * whoever encrypted [keyEncoded], [salt] the member's private key. The crypto system is opened on first
 * use and closed by [release].
 */
class CryptoWrapper @JvmOverloads constructor(
    private val signPublicKeyEncoded: ByteArray?,
    private val salt: ByteArray?,
    private val keyEncoded: ByteArray?,
    val originalKey: Long? = null,
    private val syncConfig: MemberCryptoSystem.SyncConfigBuilder = MemberCryptoSystem.SyncConfigBuilder()
) {
    private var cryptoSystem: MemberCryptoSystem? = null
    private var openStatus = CryptoSystem.STATUS_OK
    private var released = false

    @Synchronized
    private fun openCryptoSystem(): MemberCryptoSystem? {
        if (released) {
            return null
        }
        return cryptoSystem ?: syncConfig.create(signPublicKeyEncoded, salt, keyEncoded).also {
            cryptoSystem = it
            openStatus = it.status()
        }
    }

    /**
     * Null when the key did not open, encryption failed or the wrapper was released.
     */
    fun encryptBytes(data: ByteArray): ByteArray? = openCryptoSystem()?.encrypt(data)

    fun decryptBytes(data: ByteArray): ByteArray? = openCryptoSystem()?.decrypt(data)

    /**
     * The status of opening the key: 0 when the wrapper can encrypt and decrypt.
     */
    fun getVersion(): Int =
        if (openCryptoSystem() != null) openStatus else CryptoSystem.ERROR_CLOSED

    @Synchronized
    fun release() {
        cryptoSystem?.close()
        cryptoSystem = null
        released = true
    }
}
