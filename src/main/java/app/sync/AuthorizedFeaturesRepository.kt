package app.sync

import app.di.KeyValueRepository

/**
 * The account's authorized features as the account sync stores them: whether they changed since the last
 * time this was asked (the first time counts as a change).
 */
class AuthorizedFeaturesRepository(private val keyValueRepository: KeyValueRepository) {

    private var lastSeen: Map<String, Any?>? = null

    fun isFeaturesChanged(): Boolean {
        val features = keyValueRepository.all.filterKeys { it in FEATURE_KEYS }
        return (features != lastSeen).also { lastSeen = features }
    }

    private companion object {
        val FEATURE_KEYS = setOf(
            "authorized_feature_show_multikey_promotion", "authorized_feature_show_presence_effect",
            "authorized_feature_generate_multi_key_pair", "authorized_feature_show_create_team_promo",
            "is_eligible_for_trial_extend", "show_bell", "AUTHORIZED_FEATURE_MULTIPLE_VAULTS"
        )
    }
}
