package keys

import app.di.SecureStorageEditor
import app.teamkey.TeamKeyManager
import com.valmenex.termius.libtermius.crypto.KeyPair
import cryptosystem.CryptoSystem

class KeyEncryptor(
    private val termiusKeyStorage: SecureStorageEditor,
    private val cryptoSystemFromKeyPairFactory: CryptoSystem.CryptoSystemFromKeyPairFactory
) {

    suspend fun storeEncryptedKey(hexKey: String): Boolean {
        val iv = termiusKeyStorage.getIv()
        // The account's key pair lives where TeamKeyManager stores it: public key in iv, private key in salt.
        val privateKey = termiusKeyStorage.getSalt()
        // Without both halves of the pair nothing is stored, and false is returned.
        if (iv == null || privateKey == null) {
            return false
        }

        val cryptoSystem = cryptoSystemFromKeyPairFactory.create(
            KeyPair(iv, privateKey)
        )

        // A non-zero status from the created crypto system also returns false before any decoding.
        if (cryptoSystem.status() != 0) {
            return false
        }

        val keyBytes = TeamKeyManager.decodeBase64(hexKey)
        val encrypted = cryptoSystem.encrypt(keyBytes)

        var result = false
        // The key is stored and true returned only if encryption reports code zero and produces
        // output.
        if (cryptoSystem.status() == 0 && encrypted != null) {
            termiusKeyStorage.withPrivateKey(keyBytes)
            result = true
        }
        return result
    }
}
