package app.history

import app.sync3.TeamPublicKeysRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices

/**
 * Loads the public keys of the team's devices for the multi-key screen and tells the screen what
 * came of it.
 */
class ErrorMessage(
    private val loader: TeamPublicKeysRepository,
    private val callback: Callback
) {

    interface Callback {
        fun onPublicKeysLoaded(result: TeamPublicKeysByDevices)

        /**
         * The server refused the request or could not be reached.
         */
        fun onPublicKeysRequestFailed()
    }

    suspend fun loadPublicKeys() {
        when (val result = loader.fetchTeamPublicKeys()) {
            is TeamPublicKeysRepository.TeamPublicKeysResult.Success ->
                callback.onPublicKeysLoaded(result.teamPublicKeysByDevices)
            else -> callback.onPublicKeysRequestFailed()
        }
    }
}
