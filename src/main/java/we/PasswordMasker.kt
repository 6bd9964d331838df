package we

/**
 * Stands for a secret on screen: one bullet a character.
 */
object PasswordMasker {

    @JvmStatic
    fun mask(length: Int): String = "\u2022".repeat(length)
}
