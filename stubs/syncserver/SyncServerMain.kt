package syncserver

/**
 * Starts the sync server stand-in on the port given as the first argument (8080 when none) and serves until the
 * process ends.
 */
object SyncServerMain {

    @JvmStatic
    fun main(args: Array<String>) {
        val server = SyncServer(args.firstOrNull()?.toInt() ?: 8080)
        server.start()
        println("Sync server stand-in at ${server.url}")
    }
}
