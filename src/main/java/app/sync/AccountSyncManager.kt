/*
 * Applies one bulk account response to local state. syncBulkAccount writes the token, profile
 * flags and subscriptions, runs the encryption schema check, and then hands each part of the
 * response to a private save helper. Most preference writes are collected in one SharedPreferences
 * editor and committed by a single apply(), and only when the sync may continue and the account is
 * still signed in. Writes made directly to the storage object, the key-value store, analytics and
 * the logger take effect at once and are not held back. SyncCallbacks supplies the platform
 * decisions and side effects. resetSyncState clears the in-progress flag on the failure paths and
 * after any sync that does not request a first sync.
 */
package app.sync

import app.model.AccountAccessObject
import app.model.SubscriptionTerm
import analytics.Analytics
import analytics.AnalyticsScreen
import android.content.SharedPreferences
import android.text.TextUtils
import apikey.ApiKeyStore
import app.hosts.GroupSharingService
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.synchronization.api.models.user.AccessObjectResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PromotionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import java.io.IOException
import presence.TeamPresenceSource
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import logging.ExceptionLogger
import settings.Preferences
import storage.KeyValueStorage

/**
 * Business logic for processing BulkAccountResponse:
 * - API key username and user ID assignment
 * - Encryption schema detection + v5 key check
 * - Pro mode transition detection + sync trigger decision
 * - Team info, subscriptions, promotions and access objects
 */
class AccountSyncManager(
    private val keyValueStorage: KeyValueStorage,
    private val termiusStorage: TermiusStorage,
    private val avoAnalytics: Analytics,
    private val exceptionLogger: ExceptionLogger.Logger,
    private val centrifugeClientInteractor: TeamPresenceSource,
    private val notificationsInteractor: NotificationsInteractor,
    private val authorizedFeaturesRepository: AuthorizedFeaturesRepository,
    private val sharingHelper: GroupSharingService,
    private val json: Json
) {

    companion object

    /**
     * Narrow callback interface for Android-specific side effects.
     */
    interface SyncCallbacks {
        /**
         * Asked only when the schema check passed and the server reports pro mode. Returning false
         * discards every batched preference write and marks the sync failed.
         */
        fun isSyncAllowed(): Boolean
        /**
         * Called instead of resetSyncState when pro mode is on and no bulk sync time is stored, so
         * the in-progress flag is not cleared here.
         */
        fun requestFirstSync()
        /**
         * Called only when the server's pro mode differs from the pro state read at the start of
         * syncBulkAccount.
         */
        fun requestUpdateHomeScreenWidget()
    }

    /**
     * Sync main account data and return a status:
     * - `200`: account data saved
     * - `0`: sync was not allowed by the callbacks, or the account was signed out meanwhile
     * - `401`: encryption key is missing for the v5 schema
     * - `-1`: IO error
     */
    suspend fun syncBulkAccount(
        bulkAccount: BulkAccountResponse,
        callbacks: SyncCallbacks
    ): Int {
        // Thrown before the try block, so it reaches the caller instead of becoming a status code.
        val userProfileResponse = bulkAccount.account ?: throw IllegalStateException("Account is null")
        // Must be read before setProMode further down, so the later comparison sees the state from
        // before this response.
        val isProModePreviousState = termiusStorage.isProUser()
        // Nothing added to this editor is committed until apply() in the success branch, so every
        // early return discards these writes.
        val preferencesEditor = termiusStorage.getInsensitiveKeyValueRepository().edit()

        // --- Token ---
        // An answer that comes after a sign-out belongs to no account on this device: nothing of
        // it is stored.
        val apiKey = termiusStorage.getApiKey() ?: return 0
        // The server's email becomes the stored key's username, and the key is stored again only
        // when the email differs.
        if (apiKey.username != userProfileResponse.email) {
            apiKey.username = userProfileResponse.email
            ApiKeyStore.store(keyValueStorage, apiKey)
        }
        // --- User info ---
        termiusStorage.setPlanType(userProfileResponse.planType)
        termiusStorage.setEmailConfirmed(userProfileResponse.isVerified)
        termiusStorage.setHasSso(userProfileResponse.hasSSO)

        // The user ID and the settingsTwoFactorEnabled flag are written only when the server sent
        // an ID. Otherwise the previous values stay in place.
        val userId = userProfileResponse.userId
        if (userId != null) {
            termiusStorage.setUserId(userId)
            avoAnalytics.setUserId(userId.toString())
            exceptionLogger.setUserId(userId)
            preferencesEditor.putBoolean("settingsTwoFactorEnabled", userProfileResponse.twoFactorAuth)
        }

        // --- Preferences ---
        preferencesEditor.putString("key_account_now", userProfileResponse.now)
        preferencesEditor.putString("key_account_user_type", userProfileResponse.userType)
        preferencesEditor.putBoolean("key_account_has_team", userProfileResponse.team)
        preferencesEditor.putBoolean(
            "key_account_has_two_factor_auth",
            userProfileResponse.twoFactorAuth
        )

        // --- Subscriptions ---
        savePersonalSubscription(preferencesEditor, bulkAccount.personal)
        // Written to storage outside the batched editor, so this is not undone when the editor is
        // later discarded.
        saveTeamSubscription(bulkAccount.teamSubscription, bulkAccount.team)

        // --- Widget + profile received ---
        preferencesEditor.putBoolean("is_widget_enabled", termiusStorage.isProUser())
        // The widget flag just above calls isProUser after both subscriptions were written, so it
        // uses the pro state at that point.
        preferencesEditor.putBoolean("key_is_user_profile_received", true)

        // Only IOException is caught here. It marks the sync failed, clears the in-progress flag,
        // logs the error and returns -1 without applying the editor.
        try {
            // --- Current period (all schemas) ---
            saveCurrentPeriod(preferencesEditor, userProfileResponse.currentPeriod)

            // --- Backward Compatible Encryption schema change detection ---
            var isNeedToContinueSync = true
            // Stays 200 unless the v5 key check fails, in which case the failure branch returns
            // 401.
            var status = 200

            // Defaults to "v3" when nothing is stored, so the first v5 response on a device counts
            // as a schema change.
            val currentEncryptionSchema = termiusStorage.getInsensitiveKeyValueRepository().getString(
                "feature_toggle_encryption_schema",
                "v3"
            )
            val encryptionSchema = userProfileResponse.featureToggles?.encryptionSchema

            // Only a move to v5 from any other stored value needs a personal key. For example,
            // stored v3, server v5 and an empty key give locked storage, a failed status and 401.
            // A stored v5 skips the check entirely.
            if (currentEncryptionSchema != encryptionSchema
                && "v5" == encryptionSchema
            ) {
                val encKeyStub = termiusStorage.getPersonalKey()
                if (encKeyStub == null || encKeyStub.isEmpty()) {
                    // The lock is set on storage directly, so it holds even though the batched
                    // writes are dropped on this path.
                    termiusStorage.setLocked(true)
                    resetSyncState()
                    termiusStorage.getSyncStatusLiveData().postValue("failed")
                    status = 401
                    isNeedToContinueSync = false
                }
            }


            // --- Full save block ---
            if (isNeedToContinueSync) {
                // --- Encryption schema (top-level field, all schemas) ---
                preferencesEditor.putString(
                    "feature_toggle_encryption_schema", encryptionSchema
                )

                // Each helper below removes the keys it owns when its part of the response is
                // absent, so values from an earlier response do not linger once the editor is
                // applied.
                saveAuthorizedFeatures(preferencesEditor, userProfileResponse.authorizedFeatures)
                saveExpiredScreenType(preferencesEditor, userProfileResponse.expiredScreenType)
                savePromotions(preferencesEditor, userProfileResponse.promotions)
                saveTeam(preferencesEditor, bulkAccount.team)
                saveAccessObjects(preferencesEditor, bulkAccount.groups)
            }

            // --- Pro mode switch + sync trigger decision ---
            val proModeCurrentState = userProfileResponse.proMode
            // The callback is consulted only for pro accounts. A non-pro response continues
            // without asking.
            if (isNeedToContinueSync && proModeCurrentState) {
                isNeedToContinueSync = callbacks.isSyncAllowed()
            }
            // A sign-out while the answer was read or the settings were pulled leaves nothing of it stored either.
            if (termiusStorage.getApiKey() == null) {
                return 0
            }

            if (isNeedToContinueSync) {
                // This is the single commit point for every write batched since the start of the
                // method.
                preferencesEditor.apply()
                termiusStorage.setProMode(proModeCurrentState)
                // A missing or empty bulk sync time combined with pro mode leads to the first-sync
                // request. Any other combination clears the in-progress flag instead.
                val lastSyncedTime = termiusStorage.getInsensitiveKeyValueRepository().getString(
                    "Last Synced Time for bulk",
                    ""
                )
                val isLastSyncedTimeEmpty = lastSyncedTime.isNullOrEmpty()
                if (proModeCurrentState && isLastSyncedTimeEmpty) {
                    callbacks.requestFirstSync()
                } else {
                    resetSyncState()
                }
                // On a pro-mode switch, the trial promotion flag is reset through a separate
                // editor, because the batched one has already been applied.
                if (isProModePreviousState != proModeCurrentState) {
                    val editor = termiusStorage.getInsensitiveKeyValueRepository().edit()
                    editor.putBoolean("IS_TRIAL_PROMO_SHOWED", false)
                    editor.apply()
                    callbacks.requestUpdateHomeScreenWidget()
                }
                termiusStorage.getSyncStatusLiveData().postValue("success")
                // Notifications are refreshed only when the features repository reports a change.
                if (authorizedFeaturesRepository.isFeaturesChanged()) {
                    notificationsInteractor.refresh()
                }
                return status
            } else {
                // Reached when the v5 key check failed or isSyncAllowed returned false. A 401 is
                // returned; otherwise control falls through to return 0.
                resetSyncState()
                termiusStorage.getSyncStatusLiveData().postValue("failed")
                if (status != 200) {
                    return status
                }
            }
        } catch (e: IOException) {
            termiusStorage.getSyncStatusLiveData().postValue("failed")
            resetSyncState()
            exceptionLogger.log(e)
            return -1
        }
        return 0
    }

    /**
     * Uses its own editor and applies it at once, so the flag is cleared even when the batched
     * editor is discarded. It also posts false to the in-progress live data.
     */
    fun resetSyncState() {
        val preferences = termiusStorage.getInsensitiveKeyValueRepository()
        val editor = preferences.edit()
        editor.putBoolean("sync_in_progress", false)
        editor.apply()
        termiusStorage.getSyncInProgressLiveData().postValue(false)
    }

    // --- Private helpers ---

    private fun getTeamRole(team: TeamResponse): String {
        // Ownership wins over permissions. For example, a non-owner with
        // platform__edit_shared_entities is an Editor, and one without it is a Member.
        return if (team.isOwner) {
            "Owner"
        } else if (team.teamPermissions.contains("platform__edit_shared_entities")) {
            "Editor"
        } else {
            "Member"
        }
    }

    private fun saveAccessObjects(
        editor: SharedPreferences.Editor, accessObjects: List<AccessObjectResponse>?
    ) {
        // Null and empty lists both map to null, so the stored key is removed instead of holding
        // an empty list.
        val bulkAccountAccessObjects = if (accessObjects.isNullOrEmpty()) {
            null
        } else {
            // The period is optional, and an access object without one keeps a null term.
            accessObjects.map { accessObject ->
                val subscriptionTerm = accessObject.period?.let { period ->
                    SubscriptionTerm(
                        start = period.start, end = period.end
                    )
                }
                AccountAccessObject(
                    title = accessObject.title, term = subscriptionTerm
                )
            }
        }
        if (bulkAccountAccessObjects.isNullOrEmpty()) {
            editor.remove("key_bulk_account_access_objects")
        } else {
            // On a serialization failure the error goes to analytics and the exception logger, and
            // the key is removed so no earlier list remains.
            try {
                val serialized = json.encodeToString(
                    ListSerializer(AccountAccessObject.serializer()),
                    bulkAccountAccessObjects
                )
                editor.putString("key_bulk_account_access_objects", serialized)
            } catch (e: SerializationException) {
                avoAnalytics.logEvent(
                    200, AnalyticsScreen.ErrorType.SERIALIZATION_ERROR.toString()
                )
                exceptionLogger.log(e)
                editor.remove("key_bulk_account_access_objects")
            }
        }
    }

    private suspend fun saveAuthorizedFeatures(
        preferencesEditor: SharedPreferences.Editor,
        authorizedFeaturesResponse: AuthorizedFeaturesResponse?
    ) {
        if (authorizedFeaturesResponse == null) {
            preferencesEditor.remove("authorized_feature_show_multikey_promotion")
            preferencesEditor.remove("authorized_feature_show_presence_effect")
            preferencesEditor.remove("authorized_feature_generate_multi_key_pair")
            preferencesEditor.remove("authorized_feature_show_create_team_promo")
            preferencesEditor.remove("is_eligible_for_trial_extend")
            preferencesEditor.remove("show_bell")
            preferencesEditor.remove("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
        } else {
            // A missing value defaults to true. The other flags below are instead removed when
            // missing.
            val showMultiKeyPlaceHolder = authorizedFeaturesResponse.showMultiKeyPromotion ?: true
            preferencesEditor.putBoolean(
                "authorized_feature_show_multikey_promotion", showMultiKeyPlaceHolder
            )
            // Within a present feature set, presence tracking follows this flag: true stores it
            // and starts presence, while false or missing removes the key and stops presence.
            if (authorizedFeaturesResponse.showPresenceEffect == true) {
                preferencesEditor.putBoolean("authorized_feature_show_presence_effect", true)
                centrifugeClientInteractor.startPresence()
            } else {
                preferencesEditor.remove("authorized_feature_show_presence_effect")
                centrifugeClientInteractor.stopPresence()
            }
            // The remaining flags are stored exactly as the server sent them when present, and
            // their keys are removed when the server left them out.
            if (authorizedFeaturesResponse.generateMultiKeyPair != null) {
                preferencesEditor.putBoolean(
                    "authorized_feature_generate_multi_key_pair",
                    authorizedFeaturesResponse.generateMultiKeyPair!!
                )
            } else {
                preferencesEditor.remove("authorized_feature_generate_multi_key_pair")
            }
            if (authorizedFeaturesResponse.showCreateTeamPromotions != null) {
                preferencesEditor.putBoolean(
                    "authorized_feature_show_create_team_promo",
                    authorizedFeaturesResponse.showCreateTeamPromotions!!
                )
            } else {
                preferencesEditor.remove("authorized_feature_show_create_team_promo")
            }
            if (authorizedFeaturesResponse.isEligibleForTrialExtend != null) {
                preferencesEditor.putBoolean(
                    "is_eligible_for_trial_extend",
                    authorizedFeaturesResponse.isEligibleForTrialExtend!!
                )
            } else {
                preferencesEditor.remove("is_eligible_for_trial_extend")
            }
            if (authorizedFeaturesResponse.showBell != null) {
                preferencesEditor.putBoolean(
                    "show_bell", authorizedFeaturesResponse.showBell!!
                )
            } else {
                preferencesEditor.remove("show_bell")
            }
            if (authorizedFeaturesResponse.multipleVaults != null) {
                preferencesEditor.putBoolean(
                    "AUTHORIZED_FEATURE_MULTIPLE_VAULTS",
                    authorizedFeaturesResponse.multipleVaults!!
                )
            } else {
                preferencesEditor.remove("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
            }
        }
    }

    private fun saveCurrentPeriod(
        preferencesEditor: SharedPreferences.Editor, currentPeriod: CurrentPeriodResponse?
    ) {
        // Start and end are always stored together or removed together.
        if (currentPeriod != null) {
            preferencesEditor.putString(
                "key_user_account_period_from", currentPeriod.start
            )
            preferencesEditor.putString(
                "key_user_account_period_until", currentPeriod.end
            )
        } else {
            preferencesEditor.remove("key_user_account_period_from")
            preferencesEditor.remove("key_user_account_period_until")
        }
    }

    private fun saveExpiredScreenType(
        preferencesEditor: SharedPreferences.Editor, expiredScreenType: String?
    ) {
        if (expiredScreenType != null) {
            preferencesEditor.putString("expired_screen_type", expiredScreenType)
        } else {
            preferencesEditor.remove("expired_screen_type")
        }
    }

    private fun savePersonalSubscription(
        preferencesEditor: SharedPreferences.Editor,
        personalSubscription: PersonalSubscriptionResponse?
    ) {
        // The presence flag is batched in the editor, while the period and active state go to
        // storage immediately. With no personal subscription, all three values passed to storage
        // are null.
        val hasPersonalSubscription = personalSubscription != null

        preferencesEditor.putBoolean(
            "key_account_has_personal_subscription",
            hasPersonalSubscription
        )
        termiusStorage.setSubscription(
            "personal", personalSubscription?.currentPeriod?.start, personalSubscription?.currentPeriod?.end, personalSubscription?.active
        )
    }

    private fun savePromotions(editor: SharedPreferences.Editor, promotions: PromotionsResponse?) {
        // Each promotion flag is stored when present, and removed when missing or when the whole
        // promotions block is absent.
        if (promotions != null) {
            if (promotions.hasDesktopDevice != null) {
                editor.putBoolean(
                    "promotions_has_desktop_device", promotions.hasDesktopDevice!!
                )
            } else {
                editor.remove("promotions_has_desktop_device")
            }
            if (promotions.isUpgradeToBusinessViaVaultsAvailable != null) {
                editor.putBoolean(
                    "promotions_upgrade_to_business_via_vaults",
                    promotions.isUpgradeToBusinessViaVaultsAvailable!!
                )
            } else {
                editor.remove("promotions_upgrade_to_business_via_vaults")
            }
        } else {
            editor.remove("promotions_has_desktop_device")
            editor.remove("promotions_upgrade_to_business_via_vaults")
        }
    }

    private fun saveTeam(preferencesEditor: SharedPreferences.Editor, teamResponse: TeamResponse?) {
        if (teamResponse != null) {
            val teamName = teamResponse.name
            // The team name and owner are handed to storage as bytes. A null name passes null.
            termiusStorage.withTeamName(teamName?.toByteArray())
            termiusStorage.withMasterKey(teamResponse.owner.toByteArray())
            val membersCount = teamResponse.membersCount
            // The member count is stored as the bytes of its decimal text under a fixed key, so 12
            // becomes the bytes of "12".
            keyValueStorage
                .put("7465616D496E666F4D656D62657273436F756E74", membersCount.toString().toByteArray())
            val teamSecretKey = termiusStorage.getDerivedKey()
            val isTeamSecretKeyExists = teamSecretKey != null && teamSecretKey.isNotEmpty()
            // A team with a name but no derived key locks storage. For example, a name "Ops" with
            // an empty derived key locks it, while an empty name leaves the lock unchanged.
            if (!TextUtils.isEmpty(teamName) && !isTeamSecretKeyExists) {
                termiusStorage.setLocked(true)
            }
            if (teamResponse.teamPermissions.contains("platform__edit_shared_entities")) {
                preferencesEditor.putBoolean("has_edit_shared_entities_permission", true)
            } else {
                // The previous permission is read from stored preferences, because the batched
                // editor is not yet applied. Sharing is reset only when that stored flag was true
                // and the permission is now gone.
                val prevHas =
                    termiusStorage.getInsensitiveKeyValueRepository()
                        .getBoolean("has_edit_shared_entities_permission", false)
                preferencesEditor.remove("has_edit_shared_entities_permission")
                if (prevHas) {
                    sharingHelper.resetSharing()
                }
            }
            preferencesEditor.putString(
                "team_data_encryption_schema", teamResponse.encryptionSchema
            )
            preferencesEditor.putBoolean(
                "key_is_team_owner", teamResponse.isOwner
            )

            preferencesEditor.putBoolean(
                "key_is_team_require_two_factor_auth", teamResponse.twoFactorAuth
            )
            preferencesEditor.putInt("team_slots_count", teamResponse.slotsCount)
            preferencesEditor.putInt("team_slots_count", teamResponse.slotsCount)
            preferencesEditor.putInt("team_id", teamResponse.id)
            // A missing owner ID is stored as 0.
            preferencesEditor.putInt("team_owner_id", teamResponse.ownerId ?: 0)
            avoAnalytics.setTeamId(teamResponse.id)
        } else {
            // The derived key is read before it is cleared just below, so clearGroupSharing runs
            // only when no derived key existed before this response.
            val teamKey = termiusStorage.getDerivedKey()
            val isTeamKeyMissing = (teamKey == null || teamKey.isEmpty())
            termiusStorage.withMasterKey(null)
                .withTeamName(null)
                .withDerivedKey(null)
            // With no team, these editor-held team keys are removed, and they disappear only if
            // the editor is later applied.
            preferencesEditor.remove("key_is_team_owner")
                .remove("team_slots_count")
                .remove("team_data_encryption_schema")
                .remove("has_edit_shared_entities_permission")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_id").remove("team_owner_id")
            if (isTeamKeyMissing) {
                sharingHelper.clearGroupSharing()
            }
        }
    }

    private fun saveTeamSubscription(
        teamSubscription: TeamSubscriptionResponse?, teamResponse: TeamResponse?
    ) {
        // Called with nulls when there is no team subscription, and storage receives those nulls
        // as they are.
        termiusStorage.setSubscription(
            "team", teamSubscription?.currentPeriod?.start, teamSubscription?.currentPeriod?.end, teamSubscription?.active
        )
        // The team role is set only when a team exists, and it is derived by getTeamRole from
        // ownership and permissions.
        if (teamResponse != null) {
            Preferences.setTeamRole(getTeamRole(teamResponse))
        }
    }
}
