package offer

import app.subscription.IndividualTrialRepository
import app.subscription.IndividualTrialRepository.IndividualTrialResult

/**
 * Asks the server for the individual trial the survey earns: granted, declined when the account may not have one,
 * skipped when the server can't be reached (the survey offers to try again), or finished on any other failure.
 */
class IntroductoryOfferInteractor(private val individualTrialRepository: IndividualTrialRepository) {

    enum class Result { Finished, Skipped, Granted, Declined }

    suspend fun requestOffer(): Result = when (individualTrialRepository.requestIndividualTrial()) {
        IndividualTrialResult.Success -> Result.Granted
        IndividualTrialResult.RestrictedError -> Result.Declined
        IndividualTrialResult.NetworkError -> Result.Skipped
        IndividualTrialResult.UnknownError, is IndividualTrialResult.Error -> Result.Finished
    }
}
