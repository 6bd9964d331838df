package keys

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Derives the public key of a private key off the main thread and hands it back on the main
 * thread. A key that cannot be read gives an SshKey with an empty public key.
 */
class PublicKeyGenerator {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun generate(privateKey: String, passphrase: String, callback: (SshKey) -> Unit) {
        scope.launch {
            val publicKey = withContext(Dispatchers.Default) {
                Keygen.generatePublicFromPrivate(privateKey, passphrase)
            }
            callback(SshKey(publicKey))
        }
    }
}
