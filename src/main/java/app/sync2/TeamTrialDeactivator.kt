/*
 * Deactivates a team trial by fetching the shared bulk data, converting every entity through two
 * cryptors and sending the converted set to the deactivation endpoint. execute fetches,
 * runDeactivation prepares the cryptors and builds the request body, and handleResult maps the
 * server reply to a DeactivateResult. On success it clears the last-synced marker and stores the
 * returned account and team fields. Fetch failures, cryptor preparation failures, remote crypto
 * errors and exceptions while building or sending the request all end in Ignored, and only a
 * network error from the deactivation call gives Skipped.
 */
package app.sync2

import analytics.Analytics
import app.sync.api.DeactivateTeamTrialRepository
import app.sync.api.SharedDataFetcher
import app.sync.convert.BulkMapper
import app.sync.convert.EncryptingBulkMapper
import app.sync2.TeamTrialDeactivator.DeactivateResult.Failed
import app.sync2.TeamTrialDeactivator.DeactivateResult.Ignored
import app.sync2.TeamTrialDeactivator.DeactivateResult.Skipped
import app.sync2.TeamTrialDeactivator.DeactivateResult.Succeeded
import app.teamkey.CryptoConverter
import app.teamkey.MessageCipher
import app.teamkey.VersionedCipherWrapper
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector
import com.server.auditor.ssh.client.synchronization.FullBulkSync
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTerminalObjects
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import logging.ExceptionLogger

internal class TeamTrialDeactivator(
	private val fetchSharedDataRepository: SharedDataFetcher,
	private val deactivateTeamTrialRepository: DeactivateTeamTrialRepository,
	private val termiusStorage: TermiusStorage,
	private val teamCryptor: MessageCipher,
	private val remoteCryptor: VersionedCipherWrapper,
) {
	/**
	 * Only a successful fetch goes on to deactivation; an Error result has its exception logged
	 * before Ignored is returned.
	 */
	suspend fun execute() = when (val result = fetchSharedDataRepository.fetchBulkData()) {
		is SharedDataFetcher.BulkFetchResult.Success -> runDeactivation(result.bulkData)
		is SharedDataFetcher.BulkFetchResult.Failed -> Ignored
		SharedDataFetcher.BulkFetchResult.NetworkError -> Ignored //Nothing to do
		is SharedDataFetcher.BulkFetchResult.Error -> ExceptionLogger.e(result.exception).let { Ignored }
		SharedDataFetcher.BulkFetchResult.UnknownError -> Ignored
	}

	/**
	 * Both converters report into one CryptoErrorCollector, so failures from either side can be
	 * checked together once the body is built.
	 */
	private suspend fun runDeactivation(data: BulkModelFullData): DeactivateResult {
		val isTeamVersionCipher = termiusStorage.isTeamVersionCipher()
		val isPersonalVersionCipher = termiusStorage.isPersonalVersionCipher()
		val exceptionCollector = CryptoErrorCollector()
		val ownCryptor = CryptoConverter(teamCryptor, isTeamVersionCipher, "Owner")
		ownCryptor.setErrorCollector(exceptionCollector)
		// This local CryptoConverter shadows the constructor's remoteCryptor, so below this line
		// the name refers to the converter, not the VersionedCipherWrapper.
		val remoteCryptor = CryptoConverter(remoteCryptor, isPersonalVersionCipher, "Owner")
		remoteCryptor.setErrorCollector(exceptionCollector)

		// A non-zero status from either cryptor stops the deactivation
		return if (ownCryptor.prepare() != 0 || remoteCryptor.prepare() != 0) {
			Ignored
		} else {
			// The mapper gets both prepared converters and uses them for every entity converted in
			// buildRequestBody.
			val converter: BulkMapper = EncryptingBulkMapper(ownCryptor, remoteCryptor)

			try {
				val body = buildRequestBody(data, converter)

				// Both converters are released before the error check, so they are freed whether
				// or not the request is sent.
				ownCryptor.release()
				remoteCryptor.release()

				// Conversion records errors in the collector instead of throwing, so a body can
				// exist even though some fields failed; only these two error lists stop the
				// request here.
				if (exceptionCollector.remoteV5DecryptErrors.isNotEmpty() || exceptionCollector.remoteEncryptErrors.isNotEmpty()) {
					Ignored
				} else {
					handleResult(deactivateTeamTrialRepository.deactivateTeamTrial(body))
				}
			} catch (e: Exception) {
				ExceptionLogger.e(e)
				Ignored
			}
		}
	}

	/**
	 * Each list is mapped one entity at a time by the matching converter method; dataContainers,
	 * sshdRules and krs are always sent empty.
	 */
	private fun buildRequestBody(data: BulkModelFullData, converter: BulkMapper) = DeactivateTeamRequestBody(
		DeactivateTeamTerminalObjects(
			groups = data.groups.map(converter::toGroupBulk),
			sshConfigs = data.sshConfigs.map(converter::toSshConfigBulk),
			telnetConfigs = data.telnetConfigs.map(converter::toTelnetConfigBulk),
			hosts = data.hosts.map(converter::toHostBulk),
			identities = data.sshIdentities.map(converter::toIdentityBulk),
			portforward = data.pfRules.map(converter::toRuleBulk),
			tags = data.tags.map(converter::toTagBulk),
			dataContainers = emptyList(),
			sshdRules = emptyList(),
			proxy = data.proxies.map(converter::toProxyBulk),
			package2 = data.packages.map(converter::toPackageBulk),
			snippets = data.snippets.map(converter::toSnippetBulk),
			knownHosts = data.knownHosts.map(converter::toKnownHostBulk),
			krs = emptyList(),
			keys = data.sshKeys.map(converter::toSshKeyBulk),
			certificates = data.sshCertificates.map(converter::toCertificateBulk),
		)
	)

	private fun handleResult(result: DeactivateTeamTrialRepository.DeactivateResult) = when (result) {
		is DeactivateTeamTrialRepository.DeactivateResult.SuccessResult -> {
			// The last-synced marker is removed before the account is saved, and the next sync
			// sees no previous sync time.
			resetLocalState()
			saveAccountResponse(result.bulkAccount)
			Succeeded
		}

		is DeactivateTeamTrialRepository.DeactivateResult.FailedResult -> Failed(result.errorMessage)
		DeactivateTeamTrialRepository.DeactivateResult.NetworkErrorResult -> Skipped
		is DeactivateTeamTrialRepository.DeactivateResult.ErrorResult -> ExceptionLogger.e(result.exception).let { Ignored }
		DeactivateTeamTrialRepository.DeactivateResult.UnknownErrorResult -> Ignored
	}

	/**
	 * All writes share one editor and are committed by the final apply; a response without an
	 * account commits no changes.
	 */
	private fun saveAccountResponse(bulkAccount: BulkAccountResponse) = termiusStorage.getInsensitiveKeyValueRepository()
		.edit()
		.apply {
			bulkAccount.account?.let { account ->
				termiusStorage.setPlanType(account.planType)
				putString("key_account_now", account.now)
				putString("key_account_user_type", account.userType)
				putBoolean("key_account_has_team", account.team)

				// The fallback lambda runs when this let yields null, that is when there is no
				// current period, and both period keys are removed.
				account.currentPeriod?.let {
					putString("key_user_account_period_from", it.start)
					putString("key_user_account_period_until", it.end)
				} ?: {
					remove("key_user_account_period_from")
					remove("key_user_account_period_until")
				}()

				// With authorizedFeatures present but isEligibleForTrialExtend null, the stored
				// eligibility value is left unchanged; it is removed only when authorizedFeatures
				// itself is null.
				account.authorizedFeatures?.let { authorizedFeatures ->
					authorizedFeatures.isEligibleForTrialExtend?.let {
						putBoolean("is_eligible_for_trial_extend", it)
					}
					remove("authorized_feature_show_presence_effect")
				} ?: { remove("is_eligible_for_trial_extend") }()
				// This key is removed on every save that has an account.
				remove("authorized_feature_show_create_team_promo")

				account.expiredScreenType?.let {
					putString("expired_screen_type", it)
				} ?: remove("expired_screen_type")

				bulkAccount.team?.let { team ->
					termiusStorage.withTeamName(team.name.orEmpty().toByteArray()).withMasterKey(team.owner.toByteArray())
					putBoolean("key_is_team_owner", team.isOwner)
					putInt("team_slots_count", team.slotsCount)
					putString("team_data_encryption_schema", team.encryptionSchema)
					putBoolean("key_is_team_require_two_factor_auth", team.twoFactorAuth)
					putInt("team_id", team.id)
					// A missing ownerId is saved as 0.
					putInt("team_owner_id", team.ownerId ?: 0)
					Analytics.getInstance().setTeamId(team.id)
				} ?: {
					// Without a team, the name and all three stored keys are cleared along with
					// every team preference.
					termiusStorage.withTeamName(null).withMasterKey(null).withPublicKey(null).withDerivedKey(null)
					remove("key_is_team_owner")
					remove("team_slots_count")
					remove("team_data_encryption_schema")
					remove("has_edit_shared_entities_permission")
					remove("key_is_team_require_two_factor_auth")
					remove("team_id")
					remove("team_owner_id")
					Analytics.getInstance().clearTeamId()
				}()
				termiusStorage.setProMode(account.proMode)
			}
		}
		.apply()

	/**
	 * Clears only FullBulkSync.LAST_SYNCED and leaves other preferences as they are.
	 */
	private fun resetLocalState() = termiusStorage.insensitiveKeyValueRepository.edit()
		.remove(FullBulkSync.LAST_SYNCED).apply()

	/**
	 * Failed holds the server's error message privately. Skipped marks a network error during
	 * deactivation, and Ignored covers every other non-success path.
	 */
	sealed class DeactivateResult {
		object Succeeded : DeactivateResult()
		data class Failed(private val errorMessage: String) : DeactivateResult()
		object Skipped : DeactivateResult()
		object Ignored : DeactivateResult()
	}
}
