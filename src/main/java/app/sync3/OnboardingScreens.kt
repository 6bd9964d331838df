/*
 * Maps numeric onboarding screen ids to the content and analytics screen type of each onboarding
 * page. loadOnboardingItem builds the full OnboardingItem on the IO dispatcher.
 * getScreenTypeByScreenId returns only the ScreenType and does not suspend. Both when tables list
 * the same eleven ids and must agree, so an id added or changed in one needs the same change in
 * the other. Any unknown id falls back to the startup-snippet page in both.
 */
package app.sync3

import analytics.AnalyticsScreen.ScreenType
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import onboarding.OnboardingItem

class OnboardingScreens {
	/**
	 * Suspends and switches to Dispatchers.IO, so it can only be called from a coroutine; each
	 * call returns a new OnboardingItem.
	 */
	suspend fun loadOnboardingItem(screenId: Int): OnboardingItem = withContext(Dispatchers.IO) {
		when(screenId) {
			// In every branch the last argument is true exactly when the image is a theme
			// attribute (R.attr) rather than a drawable (R.drawable); keep that pairing when
			// adding ids.
			101 -> OnboardingItem(
				R.string.onboarding_dark_agent_forwarding_title,
				R.string.onboarding_dark_agent_forwarding_description,
				R.drawable.agent_forwarding,
				ScreenType.AGENT_FORWARDING_SCREEN,
				false
			)
			124 -> OnboardingItem(
				R.string.termius_premium_features_certificates_title,
				R.string.termius_premium_features_certificates_subtitle,
				R.attr.onboarding_certificates_image,
				ScreenType.CERTIFICATE,
				true
			)
			107 -> OnboardingItem(
				R.string.onboarding_dark_environment_variables_title,
				R.string.onboarding_dark_environment_variables_description,
				R.drawable.variables,
				ScreenType.ENVIRONMENT_VARIABLES_SCREEN,
				false
			)
			102 -> OnboardingItem(
				R.string.onboarding_dark_host_chaining_title,
				R.string.onboarding_dark_host_chaining_description,
				R.attr.host_chain_onboarding_picture,
				ScreenType.HOST_CHAINING_SCREEN,
				true
			)
			112 -> OnboardingItem(
				R.string.onboarding_dark_pattern_lock_title,
				R.string.onboarding_dark_pattern_lock_description,
				R.drawable.pattern_lock,
				ScreenType.PATTERN_LOCK_SCREEN,
				false
			)
			103 -> OnboardingItem(
				R.string.onboarding_dark_proxies_title,
				R.string.onboarding_dark_proxies_description,
				R.drawable.proxies,
				ScreenType.PROXIES_SCREEN,
				false
			)
			105 -> OnboardingItem(
				R.string.onboarding_dark_sync_title,
				R.string.onboarding_dark_sync_description,
				R.drawable.sync,
				ScreenType.SYNCHRONIZATION_SCREEN,
				false
			)
			118 -> OnboardingItem(
				R.string.onboarding_serial_connect_title,
				R.string.onboarding_serial_connect_description,
				R.attr.onboarding_serial_connect_image,
				ScreenType.SERIAL,
				true
			)
			// Ids 100 and 119 share the automation title and snippets image and differ only in
			// description and screen type. Id 100 also equals the else branch, so an unknown id
			// such as 999 yields this same item.
			100 -> OnboardingItem(
				R.string.onboarding_automation_title,
				R.string.onboarding_snippets_description,
				R.attr.onboarding_snippets_image,
				ScreenType.STARTUP_SNIPPET,
				true
			)
			119 -> OnboardingItem(
				R.string.onboarding_automation_title,
				R.string.onboarding_snippets_multi_exec_description,
				R.attr.onboarding_snippets_image,
				ScreenType.SNIPPETS_MULTI_EXEC,
				true
			)
			111 -> OnboardingItem(
				R.string.onboarding_dark_full_set_title,
				R.string.onboarding_dark_full_set_description,
				R.drawable.terminal_tools,
				ScreenType.TRY_PREMIUM_SCREEN,
				false
			)
			else -> OnboardingItem(
				R.string.onboarding_automation_title,
				R.string.onboarding_snippets_description,
				R.attr.onboarding_snippets_image,
				ScreenType.STARTUP_SNIPPET,
				true
			)
		}
	}

	/**
	 * Id 124 maps to CERTIFICATE, as loadOnboardingItem gives it.
	 */
	fun getScreenTypeByScreenId(screenId: Int) = when(screenId) {
		// Falls back like loadOnboardingItem: an unknown id such as 0 gives STARTUP_SNIPPET,
		// matching the item that call would build.
		101 -> ScreenType.AGENT_FORWARDING_SCREEN
		124 -> ScreenType.CERTIFICATE
		107 -> ScreenType.ENVIRONMENT_VARIABLES_SCREEN
		102 -> ScreenType.HOST_CHAINING_SCREEN
		112 -> ScreenType.PATTERN_LOCK_SCREEN
		103 -> ScreenType.PROXIES_SCREEN
		105 -> ScreenType.SYNCHRONIZATION_SCREEN
		118 -> ScreenType.SERIAL
		100 -> ScreenType.STARTUP_SNIPPET
		119 -> ScreenType.SNIPPETS_MULTI_EXEC
		111 -> ScreenType.TRY_PREMIUM_SCREEN
		else -> ScreenType.STARTUP_SNIPPET
	}
}
