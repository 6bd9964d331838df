package app.sync2

import app.di.KeyValueRepository

/**
 * Remembers whether the promotion shown when a trial or subscription ends has been seen.
 */
class TrialPromoShowedInteractor(private val keyValueRepository: KeyValueRepository) {

    fun isTrialPromoShowed(): Boolean = keyValueRepository.getBoolean(TRIAL_PROMO_SHOWN, false)

    fun markShown() {
        keyValueRepository.edit().putBoolean(TRIAL_PROMO_SHOWN, true).apply()
    }

    private companion object {
        const val TRIAL_PROMO_SHOWN = "trial_promo_shown"
    }
}
