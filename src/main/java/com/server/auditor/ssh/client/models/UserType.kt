package com.server.auditor.ssh.client.models

/**
 * The account's plan. Owner is the user name of whoever the plan belongs to (the team owner for team
 * members); expired plans keep their type with isExpired set.
 */
sealed class UserType {

    data class Starter(val ownerUsername: String?) : UserType()

    data class Pro(val ownerUsername: String?, val isExpired: Boolean, val period: SubscriptionPeriod?) : UserType()

    data class ProTrial(val ownerUsername: String?, val isExpired: Boolean, val period: SubscriptionPeriod?) :
        UserType()

    data class TeamOwner(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val period: SubscriptionPeriod?,
        val email: String
    ) : UserType()

    data class BusinessTeamOwner(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val period: SubscriptionPeriod?,
        val email: String
    ) : UserType()

    data class TeamMember(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val email: String,
        val period: SubscriptionPeriod?
    ) : UserType()

    data class BusinessTeamMember(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val email: String,
        val period: SubscriptionPeriod?
    ) : UserType()

    data class TeamTrialOwner(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val period: SubscriptionPeriod?,
        val email: String
    ) : UserType()

    data class TeamTrialWithPro(val teamTrial: TeamTrialOwner, val pro: Pro) : UserType()

    /**
     * A student whose plan comes through a team has the team owner's name as team name.
     */
    data class GitHubStudent(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val period: SubscriptionPeriod?,
        val email: String
    ) : UserType() {
        val teamName: String get() = ownerUsername.orEmpty()
    }

    data class GitHubTeacher(
        val ownerUsername: String?,
        val isExpired: Boolean,
        val period: SubscriptionPeriod?,
        val email: String
    ) : UserType() {
        val teamName: String get() = ownerUsername.orEmpty()
    }

    object Undefined : UserType()
}
