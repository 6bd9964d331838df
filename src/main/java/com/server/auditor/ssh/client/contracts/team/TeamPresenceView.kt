/*
 * Declares the team presence view and TeamPresenceViewState, which sends each call to the view
 * through CommandViewState's state() under a tag.
 */
package com.server.auditor.ssh.client.contracts.team

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.models.TeamMember
import moxy.MvpView

/**
 * The team presence screen: who of the team is online, this device's state, and the account's place in the team.
 */
interface TeamPresenceView : MvpView {
    fun setOffline(isOffline: Boolean)
    fun setOnline(isOnline: Boolean)
    fun showProgress()
    fun hideProgress()
    fun showOwnerUsername(username: String?)
    fun showMemberStatus(isOffline: Boolean)
    fun showTeamUsers(teamUsers: List<TeamMember>)
}

class TeamPresenceViewState : CommandViewState<TeamPresenceView>(), TeamPresenceView {
    /**
     * Unlike the pairs below, setOffline and setOnline each have their own tag.
     */
    override fun setOffline(isOffline: Boolean) = state("setOffline") { it.setOffline(isOffline) }
    override fun setOnline(isOnline: Boolean) = state("setOnline") { it.setOnline(isOnline) }
    /**
     * showProgress and hideProgress pass the same tag, progress, for showing and hiding alike.
     */
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    /**
     * showOwnerUsername and showMemberStatus share the tag role, one for the owner and one for a
     * member; username may be null.
     */
    override fun showOwnerUsername(username: String?) = state("role") { it.showOwnerUsername(username) }
    override fun showMemberStatus(isOffline: Boolean) = state("role") { it.showMemberStatus(isOffline) }
    override fun showTeamUsers(teamUsers: List<TeamMember>) = state("showTeamUsers") { it.showTeamUsers(teamUsers) }
}
