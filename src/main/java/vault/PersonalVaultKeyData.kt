/*
 * Holds the public, private and encryption key bytes of a personal vault and gives them value
 * semantics. Equality and hash codes compare array contents rather than array identity, so two
 * instances holding equal bytes are equal and hash alike.
 */
package vault

class PersonalVaultKeyData(
    val publicKey: ByteArray,
    val privateKey: ByteArray,
    val encryptionKey: ByteArray
) {
    /**
     * Returns the array stored in encryptionKey itself, not a new array; the two getters below
     * behave the same way.
     */
    val encryptionKeyCopy: ByteArray get() = encryptionKey

    val privateKeyCopy: ByteArray get() = privateKey

    val publicKeyCopy: ByteArray get() = publicKey

    /**
     * Arrays use identity for equals, so contentEquals is applied to each key. An instance of
     * another class never matches, because javaClass must be the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PersonalVaultKeyData

        if (!publicKey.contentEquals(other.publicKey)) return false
        if (!privateKey.contentEquals(other.privateKey)) return false
        if (!encryptionKey.contentEquals(other.encryptionKey)) return false

        return true
    }

    /**
     * Combines the three content hashes with the multiplier 31, in the same order that equals
     * checks them.
     */
    override fun hashCode(): Int {
        var result = publicKey.contentHashCode()
        result = 31 * result + privateKey.contentHashCode()
        result = 31 * result + encryptionKey.contentHashCode()
        return result
    }

    /**
     * Renders each array as its list of byte values rather than as an identity string.
     */
    override fun toString(): String {
        return "PersonalVaultKeyData(publicKey=${publicKey.contentToString()}, " +
                "privateKey=${privateKey.contentToString()}, " +
                "encryptionKey=${encryptionKey.contentToString()})"
    }
}
