package app.teamkey

import com.server.auditor.ssh.client.synchronization.FailedToEncryptException
import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector
import crypto.CryptoHelper
import crypto.Encrypted

/**
 * Encrypts and decrypts in place the String fields of a sync model that are marked [Encrypted], with the
 * given cipher; the model itself is returned.
 */
class CryptoConverter(private val messageCipher: CryptoHelper) {

    /**
     * The cryptor of a password change, which re-encrypts what the account owns.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(messageCipher: CryptoHelper, isPasswordProtected: Boolean, authorLabel: String) : this(messageCipher)

    private var errorCollector: CryptoErrorCollector? = null

    fun setErrorCollector(collector: CryptoErrorCollector) {
        errorCollector = collector
    }

    /**
     * The cipher's key status before any model is converted: 0 when its key opened.
     */
    fun prepare(): Int = when (messageCipher) {
        is MessageCipher -> messageCipher.keyVersion
        is VersionedCipherWrapper -> messageCipher.keyVersion
        else -> 0
    }

    fun release() = messageCipher.dispose()

    fun <T : Any> encrypt(model: T, type: Class<out T>): T = convert(model, type) { value ->
        messageCipher.encrypt(value).also { if (it == null) errorCollector?.remoteEncryptErrors?.add(type.simpleName) }
    }

    fun <T : Any> decrypt(model: T, type: Class<out T>): T = convert(model, type) { value ->
        messageCipher.decrypt(value).also { if (it == null) errorCollector?.remoteV5DecryptErrors?.add(type.simpleName) }
    }

    /**
     * Encrypts the marked fields, and those of a marked nested model; a value the cipher can't encrypt fails
     * the whole model.
     */
    fun <T : Any> convert(model: T, type: Class<out T>): T {
        for (field in type.declaredFields) {
            if (field.isAnnotationPresent(Encrypted::class.java) && field.type != String::class.java) {
                field.isAccessible = true
                field.get(model)?.let { nested -> convert(nested, nested.javaClass) }
            }
        }
        return convert(model, type) { value ->
            messageCipher.encrypt(value) ?: throw FailedToEncryptException(IllegalStateException("Encryption failed"))
        }
    }

    /**
     * Releases the cipher once every model is converted.
     */
    fun finish() = messageCipher.dispose()

    private fun <T : Any> convert(model: T, type: Class<out T>, cipher: (String) -> String?): T {
        for (field in type.declaredFields) {
            if (field.isAnnotationPresent(Encrypted::class.java) && field.type == String::class.java) {
                field.isAccessible = true
                val value = field.get(model) as String?
                if (value != null) {
                    field.set(model, cipher(value))
                }
            }
        }
        return model
    }
}
