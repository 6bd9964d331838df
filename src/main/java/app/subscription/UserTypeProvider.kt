/*
 * Turns the account type string stored in preferences into a UserType, adding the owner name and
 * subscription period from the first bulk account-access object, the decoded email and the stored
 * subscription type. loadUserType computes it once on Dispatchers.IO, and getUserTypeLiveData
 * computes it again each time the stored string changes. Every computation reads storage and loads
 * the access objects anew, so nothing is cached between calls.
 */
package app.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.SubscriptionHelper
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.UserType
import kotlinx.coroutines.Dispatchers
import app.history.BulkAccountAccessStore
import kotlinx.coroutines.withContext
import app.sync2.TrialPromoShowedInteractor
import app.util.PreferenceFlows

class UserTypeProvider(
    private val termiusStorage: TermiusStorage,
    private val liveSharedPreferences: PreferenceFlows,
    private val trialPromoShowedInteractor: TrialPromoShowedInteractor,
    private val accountAccessObjectsInteractor: BulkAccountAccessStore
) {

    companion object

    private fun computeUserType(userType: String): UserType {
        val subscriptionType = termiusStorage.getSubscriptionType()
        // When no email bytes are stored, an empty array is decoded, so the email becomes an empty
        // string rather than null.
        val email: String = String(termiusStorage.getEmailBytes() ?: ByteArray(0), Charsets.UTF_8)
        val accountAccessList = accountAccessObjectsInteractor.loadBulkAccountAccessObjects()
        // Only the first access object is used; if the list is empty, the owner name and the
        // period are both null.
        val firstAccountAccess = accountAccessList.firstOrNull()
        val ownerUsername = firstAccountAccess?.title
        // A period exists only when the first object has a term, and it is built from that term's
        // start and end.
        val subscriptionPeriod =
            firstAccountAccess?.term?.let { SubscriptionPeriod(it.start, it.end) }

        // Strings are matched exactly, so an unlisted string, including the empty default, gives
        // UserType.Undefined.
        return when (userType) {
            "Free" -> UserType.Starter(ownerUsername)
            "Trial expired" ->
                if (trialPromoShowedInteractor.isTrialPromoShowed()) {
                    // Once the trial promo has been shown, "Trial expired", "Premium expired" and
                    // both expired GitHub types all become Starter; before that, each keeps its
                    // own type marked expired.
                    UserType.Starter(ownerUsername)
                } else {
                    UserType.ProTrial(ownerUsername, true, subscriptionPeriod)
                }
            "Trial" ->
                if (termiusStorage.isTeamTrial()) {
                    val teamTrialOwner = UserType.TeamTrialOwner(
                        ownerUsername,
                        false,
                        subscriptionPeriod,
                        email
                    )
                    // A personal subscription flag pairs the team trial owner with a Pro whose
                    // expired state comes from the period, and a null period counts as not
                    // expired.
                    if (liveSharedPreferences.getPreferences()
                            .getBoolean("key_account_has_personal_subscription", false)
                    ) {
                        val pro = UserType.Pro(
                            ownerUsername,
                            subscriptionPeriod?.let { SubscriptionHelper.isExpired(it) } ?: false,
                            subscriptionPeriod
                        )
                        UserType.TeamTrialWithPro(teamTrialOwner, pro)
                    } else {
                        teamTrialOwner
                    }
                } else {
                    UserType.ProTrial(ownerUsername, false, subscriptionPeriod)
                }
            "Team Trial owner expired" ->
                UserType.TeamTrialOwner(ownerUsername, true, subscriptionPeriod, email)
            "Team owner" -> {
                // Only a subscription type equal to "Business" picks the business variant; any
                // other value, null included, gives the plain team type. The same rule holds for
                // the three branches below.
                if (subscriptionType == "Business") {
                    UserType.BusinessTeamOwner(ownerUsername, false, subscriptionPeriod, email)
                } else {
                    UserType.TeamOwner(ownerUsername, false, subscriptionPeriod, email)
                }
            }
            "Team owner expired" ->
                if (subscriptionType == "Business") {
                    UserType.BusinessTeamOwner(ownerUsername, true, subscriptionPeriod, email)
                } else {
                    UserType.TeamOwner(ownerUsername, true, subscriptionPeriod, email)
                }
            "Team member" ->
                if (subscriptionType == "Business") {
                    UserType.BusinessTeamMember(ownerUsername, false, email, subscriptionPeriod)
                } else {
                    UserType.TeamMember(ownerUsername, false, email, subscriptionPeriod)
                }
            "Team member expired" ->
                if (subscriptionType == "Business") {
                    UserType.BusinessTeamMember(ownerUsername, true, email, subscriptionPeriod)
                } else {
                    UserType.TeamMember(ownerUsername, true, email, subscriptionPeriod)
                }
            "Premium" ->
                if (subscriptionType == "Premium Team Trial Expired") {
                    // For "Premium" with the subscription type "Premium Team Trial Expired", an
                    // expired team trial owner is combined with a Pro whose expired state is
                    // checked against the period.
                    val teamTrial = UserType.TeamTrialOwner(ownerUsername, true, subscriptionPeriod, email)
                    val pro = UserType.Pro(ownerUsername, subscriptionPeriod?.let { SubscriptionHelper.isExpired(it) } ?: false, subscriptionPeriod)
                    UserType.TeamTrialWithPro(teamTrial, pro)
                } else {
                    UserType.Pro(ownerUsername, false, subscriptionPeriod)
                }
            "Premium expired" ->
                if (trialPromoShowedInteractor.isTrialPromoShowed()) {
                    UserType.Starter(ownerUsername)
                } else {
                    UserType.Pro(ownerUsername, true, subscriptionPeriod)
                }
            "GitHub student" ->
                UserType.GitHubStudent(ownerUsername, false, subscriptionPeriod, email)
            "GitHub student expired" ->
                if (trialPromoShowedInteractor.isTrialPromoShowed()) {
                    UserType.Starter(ownerUsername)
                } else {
                    UserType.GitHubStudent(ownerUsername, true, subscriptionPeriod, email)
                }
            "GitHub teacher" ->
                UserType.GitHubTeacher(ownerUsername, false, subscriptionPeriod, email)
            "GitHub teacher expired" ->
                if (trialPromoShowedInteractor.isTrialPromoShowed()) {
                    UserType.Starter(ownerUsername)
                } else {
                    UserType.GitHubTeacher(ownerUsername, true, subscriptionPeriod, email)
                }
            else -> UserType.Undefined
        }
    }

    /**
     * Reads the stored string and then computes from it inside the same IO block, so both reads
     * happen off the caller's context.
     */
    suspend fun loadUserType() : UserType {
        // Reads preferences and loads access objects, so the work runs on the Dispatchers.IO context
        // instead of the caller's.
        return withContext(Dispatchers.IO) {
            return@withContext computeUserType(getStoredUserType())
        }
    }

    /**
     * Each string the preference emits goes through computeUserType, so the storage reads and the
     * access-object load run again on every emission.
     */
    fun getUserTypeLiveData(): LiveData<UserType> =
        liveSharedPreferences.stringPreference("key_account_user_type", "").map { computeUserType(it!!) }

    fun getStoredUserType(): String {
        // Returns an empty string when the key is missing or holds null, and that value maps to
        // Undefined.
        return liveSharedPreferences.getPreferences().getString("key_account_user_type", "") ?: ""
    }
}
