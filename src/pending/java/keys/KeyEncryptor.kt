package keys

import app.di.SecureStorageEditor
import app.teamkey.TeamKeyManager
import com.valmenex.termius.libtermius.crypto.KeyPair
import crypto.CryptoSystem

class KeyEncryptor(
    private val termiusKeyStorage: SecureStorageEditor,
    private val cryptoSystemFromKeyPairFactory: CryptoSystem.CryptoSystemFromKeyPairFactory
) {

    suspend fun storeEncryptedKey(hexKey: String): Boolean {
        val iv = termiusKeyStorage.getIv()
        val derivedKey = termiusKeyStorage.getDerivedKey()
        // Without both a stored IV and a derived key nothing is stored, and false is returned.
        if (iv == null || derivedKey == null) {
            return false
        }

        val cryptoSystem = cryptoSystemFromKeyPairFactory.create(
            KeyPair(derivedKey, iv)
        )

        // A non-zero status from the created crypto system also returns false before any decoding.
        if (cryptoSystem.status() != 0) {
            return false
        }

        val keyBytes = TeamKeyManager.codec.decode(hexKey)
        val encrypted = cryptoSystem.encrypt(keyBytes)

        var result = false
        // The key is stored and true returned only if encryption reports code zero and produces
        // output.
        if (cryptoSystem.code() == 0 && encrypted != null) {
            termiusKeyStorage.withPrivateKey(keyBytes)
            result = true
        }
        return result
    }
}
