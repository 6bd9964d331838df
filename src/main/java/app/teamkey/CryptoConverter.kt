package app.teamkey

import crypto.CryptoHelper
import crypto.Encrypted

/**
 * Encrypts and decrypts in place the String fields of a sync model that are marked [Encrypted], with the
 * given cipher; the model itself is returned.
 */
class CryptoConverter(private val messageCipher: CryptoHelper) {

    fun <T : Any> encrypt(model: T, type: Class<out T>): T = convert(model, type, messageCipher::encrypt)

    fun <T : Any> decrypt(model: T, type: Class<out T>): T = convert(model, type, messageCipher::decrypt)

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
