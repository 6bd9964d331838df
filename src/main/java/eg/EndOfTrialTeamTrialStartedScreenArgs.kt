package eg

import android.os.Bundle
import androidx.navigation.NavArgs
import java.util.Calendar

/**
 * Arguments of the "team trial started" screen: the day the trial runs until.
 */
data class EndOfTrialTeamTrialStartedScreenArgs(val grantedUntilDate: Calendar) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable(GRANTED_UNTIL_DATE, grantedUntilDate) }

    companion object {
        const val GRANTED_UNTIL_DATE = "grantedUntilDate"

        /**
         * Throws IllegalArgumentException when the bundle lacks the date.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): EndOfTrialTeamTrialStartedScreenArgs {
            val date = bundle.getSerializable(GRANTED_UNTIL_DATE) as? Calendar
                ?: throw IllegalArgumentException("Required argument \"$GRANTED_UNTIL_DATE\" is missing")
            return EndOfTrialTeamTrialStartedScreenArgs(date)
        }
    }
}
