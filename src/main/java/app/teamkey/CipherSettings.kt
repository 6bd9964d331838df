package app.teamkey

import javax.crypto.SecretKey

/**
 * Keys and salts of the legacy (version 3) format and the encryptor that writes and reads it. The salts
 * go into every message so that another client can derive the same keys from the password.
 */
class CipherSettings(
    val encryptionKey: SecretKey?,
    val hmacKey: SecretKey?,
    val encryptionKeyBytes: ByteArray?,
    val hmacKeyBytes: ByteArray?,
    val encryptor: KeyDerivation.CryptorConfigBuilder
)
