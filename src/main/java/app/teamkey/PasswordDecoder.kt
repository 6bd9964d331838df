package app.teamkey

/**
 * Decodes a password given as hex text, two characters per byte.
 */
object PasswordDecoder {

    /**
     * Null for text of odd length or with a character that is not a hex digit.
     */
    fun decode(hex: String): ByteArray? {
        if (hex.length % 2 != 0) {
            return null
        }
        val data = ByteArray(hex.length / 2)
        for (i in data.indices) {
            val high = Character.digit(hex[i * 2], 16)
            val low = Character.digit(hex[i * 2 + 1], 16)
            if (high < 0 || low < 0) {
                data.fill(0)
                return null
            }
            data[i] = ((high shl 4) + low).toByte()
        }
        return data
    }
}
