package util

/**
 * Returns one bullet per character: "abc" gives "•••" and "" gives "".
 */
fun maskPassword(password: String): String = "•".repeat(password.length)
