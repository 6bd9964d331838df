package moving

import conflicts.ConflictsResult
import vaults.RecreatedCredentialsInfo

sealed class MoveResult {

    /**
     * Nothing was moved: the conflicts have to be resolved first.
     */
    data class Conflicts(val conflicts: ConflictsResult) : MoveResult()

    data class Success(val payload: RecreatedCredentialsInfo) : MoveResult()
}
