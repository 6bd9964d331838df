/*
 * Opens one of several flows in a single activity. start or startForResult wraps a
 * NavigationDestination in an intent extra, and onCreate reads it back and hands a fixed fragment
 * class name or screen list to the base activity's showFlow or showFlowScreens. The destinations
 * are Parcelable so they can travel in the intent, and the team vault destination writes its
 * entity list with a custom parceler. When the extra is missing, the flow gets showFlow(null).
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/**
 * Shows the flow of the destination it is started with, as a dialog-like window on large screens.
 */
class NavigationPopUpWhenLargeActivity : SshBaseFragmentActivity() {

    /**
     * Each subclass is one flow and objects carry no data, so each new subclass also needs its own
     * branch in onCreate.
     */
    sealed class NavigationDestination : Parcelable {

        /**
         * Who of the team is online.
         */
        @Parcelize
        object TeamPresenceFlow : NavigationDestination()

        /**
         * Moves the given entities into a new team vault.
         */
        @Parcelize
        data class SetupTeamVaultFlow(val startDestination: SetupTeamVaultFlowStartDestination) : NavigationDestination()

        @Parcelize
        object MultikeyPromotionFlow : NavigationDestination()

        @Parcelize
        object BusinessVaultsPromoFlow : NavigationDestination()

        /**
         * Signs this device out of the account after a confirmation.
         */
        @Parcelize
        object AccountLogoutFlow : NavigationDestination()

        /**
         * A new e-mail for the signed-in account; ends as OK once the server took it.
         */
        @Parcelize
        object ChangeEmailFlow : NavigationDestination()

        /**
         * A new password for the signed-in account; ends as OK once the server took it.
         */
        @Parcelize
        object ChangePasswordFlow : NavigationDestination()
    }

    sealed class SetupTeamVaultFlowStartDestination : Parcelable {

        /**
         * The entity list goes through EntitiesParceler, so in the parcel it is a count followed
         * by an id and a class name for each entity.
         */
        @Parcelize
        data class Onboarding(
            val entities: @WriteWith<EntitiesParceler> List<TypedEntityIdentifier>,
            val flowId: String
        ) : SetupTeamVaultFlowStartDestination()
    }

    /**
     * Writes and reads in the same order: the size as an int, then for each entity its id as a
     * long and its type's class name as a string. For two entities the parcel holds int 2, long,
     * string, long, string. Both sides must change together, or reading falls out of step.
     */
    object EntitiesParceler : Parceler<List<TypedEntityIdentifier>> {
        /**
         * Each type name is resolved again with Class.forName, which throws when no class of that
         * name can be loaded; the !! throws when the string read back is null.
         */
        override fun create(parcel: Parcel): List<TypedEntityIdentifier> =
            List(parcel.readInt()) { TypedEntityIdentifier(parcel.readLong(), Class.forName(parcel.readString()!!)) }

        override fun List<TypedEntityIdentifier>.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(size)
            forEach {
                parcel.writeLong(it.id)
                parcel.writeString(it.type.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (readDestination()) {
            NavigationDestination.TeamPresenceFlow ->
                showFlow("com.server.auditor.ssh.client.fragments.team.TeamPresenceScreen")
            // A team vault comes with a team: the team trial's creation, as the end-of-trial screen starts it.
            is NavigationDestination.SetupTeamVaultFlow -> showFlowScreens(END_OF_TRIAL_TEAM_TRIAL_SCREENS)
            NavigationDestination.MultikeyPromotionFlow ->
                showFlow("com.server.auditor.ssh.client.fragments.MultikeyPromotionScreen")
            NavigationDestination.BusinessVaultsPromoFlow ->
                showFlow("com.server.auditor.ssh.client.fragments.BusinessVaultsPromoScreen")
            NavigationDestination.AccountLogoutFlow ->
                showFlow("$ACCOUNT_SCREENS.LogoutConfirmationScreen")
            NavigationDestination.ChangeEmailFlow -> showFlow("$ACCOUNT_SCREENS.ChangeEmailScreen")
            NavigationDestination.ChangePasswordFlow -> showFlow("$ACCOUNT_SCREENS.ChangePasswordScreen")
            // readDestination returns null when the intent has no destination extra, and that case
            // lands here.
            null -> showFlow(null)
        }
    }

    /**
     * From API 33 the typed getParcelableExtra is used, and before that only the untyped,
     * deprecated one exists; both return null when the extra is absent.
     */
    private fun readDestination(): NavigationDestination? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_DESTINATION, NavigationDestination::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_DESTINATION)
        }

    companion object {
        private const val EXTRA_DESTINATION = "navigation_destination"
        private const val ACCOUNT_SCREENS = "com.server.auditor.ssh.client.navigation.account"

        /**
         * Both start paths build the same intent, so onCreate sees the destination the same way
         * whether or not a result is expected.
         */
        private fun intent(context: Context, destination: NavigationDestination) =
            Intent(context, NavigationPopUpWhenLargeActivity::class.java).putExtra(EXTRA_DESTINATION, destination)

        @JvmStatic
        fun start(context: Context, destination: NavigationDestination) {
            context.startActivity(intent(context, destination))
        }

        /**
         * Goes through the caller's ActivityResultLauncher, so the result this activity sets
         * reaches that caller; start gives nothing back.
         */
        @JvmStatic
        fun startForResult(launcher: ActivityResultLauncher<Intent>, context: Context, destination: NavigationDestination) {
            launcher.launch(intent(context, destination))
        }
    }
}
