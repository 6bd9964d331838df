/*
 * Carries one vault key entry: its numeric key, key bytes, default flag, role and the issuer's
 * public key bytes. Equality and hashing use only originalKey, keyContent and isDefault, compared
 * by content. Two entries that differ only in role or issuer key therefore count as equal and
 * share a hash.
 */
package vault

class VaultKeyData(
    val originalKey: Long,
    val keyContent: ByteArray,
    val isDefault: Boolean,
    val role: String,
    val issuerPublicKeyContent: ByteArray
) {
    /**
     * Each getter here returns the stored value itself; the ByteArray getters return the same
     * array instance.
     */
    val originalKeyCopy: Long get() = originalKey

    val isDefaultKey: Boolean get() = isDefault

    val keyContentCopy: ByteArray get() = keyContent

    val issuerPublicKeyContentCopy: ByteArray get() = issuerPublicKeyContent

    /**
     * keyContent is compared by its contents; role and issuerPublicKeyContent take no part in
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VaultKeyData

        if (originalKey != other.originalKey) return false
        if (!keyContent.contentEquals(other.keyContent)) return false
        if (isDefault != other.isDefault) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, in the same order, so equal instances
     * always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = originalKey.hashCode()
        result = 31 * result + keyContent.contentHashCode()
        result = 31 * result + isDefault.hashCode()
        return result
    }

    /**
     * Includes role and the issuer key even though equality ignores them, so equal objects can
     * print differently.
     */
    override fun toString(): String {
        return "VaultKeyData(originalKey=$originalKey, " +
                "keyContent=${keyContent.contentToString()}, " +
                "isDefault=$isDefault, " +
                "role=$role, " +
                "issuerPublicKeyContent=${issuerPublicKeyContent.contentToString()})"
    }
}
