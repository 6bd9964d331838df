package app.callbacks

/**
 * The failures an account change reports besides its own: the server's message, a wait before the next try,
 * no connection, an answer that can't be read, and a security token that has lapsed.
 */
interface AuthErrorCallback {
    fun onError(error: String)
    fun onThrottled(seconds: Int)
    fun onNetworkError()
    fun onUnexpectedError()
    fun onTokenExpired()
}
