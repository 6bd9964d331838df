/*
 * Carries the chosen EndOfTeamTrialTargetAction between screens as a Parcelable under the single
 * ACTION key, which toBundle and fromBundle share so they round-trip.
 */
package navargs

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction

/**
 * The arguments of the screens that end a team trial: the plan the owner chose.
 */
class EndOfTeamTrialViewModel(private val action: EndOfTeamTrialTargetAction) : NavArgs {

    fun getEndOfTeamTrialTargetAction(): EndOfTeamTrialTargetAction = action

    fun toBundle() = Bundle().apply { putParcelable(ACTION, action) }

    companion object {
        private const val ACTION = "endOfTeamTrialTargetAction"

        /**
         * requireNotNull throws IllegalArgumentException when the key is absent or holds another
         * type.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EndOfTeamTrialViewModel(
            requireNotNull(BundleCompat.getParcelable(bundle, ACTION, EndOfTeamTrialTargetAction::class.java)) {
                "Required argument \"$ACTION\" is missing"
            }
        )
    }
}
