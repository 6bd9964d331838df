package offer

import app.sync3.StudentCheckUseCase
import app.sync3.StudentCheckUseCase.StudentCheckResult

/**
 * The free-for-students offer: the server's check of the account's GitHub Student Developer Pack. An account the
 * server does not know as a student needs its GitHub account linked first; a throttled check tells how long to wait.
 */
class StudentOfferUseCase(private val studentCheckUseCase: StudentCheckUseCase) {

    sealed class Result {
        data object Success : Result()
        data object NeedsGitHubLink : Result()
        data object GenericError : Result()
        data object NetworkError : Result()
        data class OtherError(val retryAfterSeconds: Int) : Result()
    }

    suspend fun execute(): Result = when (val result = studentCheckUseCase.checkStudent()) {
        is StudentCheckResult.Success -> if (result.isStudent) Result.Success else Result.NeedsGitHubLink
        StudentCheckResult.NetworkError -> Result.NetworkError
        is StudentCheckResult.ThrottlingError -> Result.OtherError(result.seconds)
        StudentCheckResult.NoPermissions,
        StudentCheckResult.Unauthorized,
        StudentCheckResult.NotFoundError,
        StudentCheckResult.UnknownError,
        is StudentCheckResult.Error -> Result.GenericError
    }
}
