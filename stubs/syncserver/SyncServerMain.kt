package syncserver

/**
 * Starts the sync server stand-in on the port given as the first argument (8080 when none), its sign-in service
 * on the next port, and serves until the process ends.
 */
object SyncServerMain {

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: 8080
        val server = SyncServer(port, grpcPort = port + 1)
        server.start()
        println("Sync server stand-in at ${server.url}, sign-in service at ${server.grpcAddress}")
    }
}
