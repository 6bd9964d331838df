/*
 * Lists the team's users with their presence, driven by TeamPresencePresenter through
 * TeamPresenceView callbacks. When the view is created, the presenter checks the owner role. Each
 * update of its team presence live data goes to sortTeamUsers and is followed by a presence
 * refresh. showTeamUsers replaces the adapter's list and redraws it. TeamUserHolder turns each
 * TeamMember variant into a row, treating id 0 as a pending invitation and the Online variant as a
 * header without an avatar.
 */
package com.server.auditor.ssh.client.fragments.team

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.TeamPresenceItemBinding
import app.binding.TeamPresenceScreenBinding
import app.hostgroups.ui.BaseTeamViewHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.team.TeamPresenceView
import com.server.auditor.ssh.client.models.InvitationStatus
import com.server.auditor.ssh.client.models.TeamMember
import com.server.auditor.ssh.client.presenters.team.TeamPresencePresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The screen of "TeamPresenceFlow": this device's connection, the account's place in the team, and the team's
 * members with who of them is online; the e-mails invited show as pending.
 */
class TeamPresenceScreen : MvpAppCompatFragment(), TeamPresenceView {

    private val presenter by moxyPresenter { TeamPresencePresenter() }

    private var _binding: TeamPresenceScreenBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * Created with the fragment rather than the view, so it outlives a destroyed view and is
     * attached to each new list in onViewCreated.
     */
    private val adapter = TeamUsersAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TeamPresenceScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.setOnClickListener { requireActivity().finish() }
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        presenter.checkOwnerRole()
        // Observed with viewLifecycleOwner, so updates stop once the view and its binding are
        // gone.
        presenter.getTeamPresence().observe(viewLifecycleOwner) { teamUsers ->
            presenter.sortTeamUsers(teamUsers)
            presenter.refreshPresenceStatus()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Acts only on true, so false leaves the status text as it was; setOnline and setOffline each
     * set only their own text.
     */
    override fun setOffline(isOffline: Boolean) {
        if (isOffline) binding.connectionStatus.setText(R.string.team_presence_you_offline)
    }

    override fun setOnline(isOnline: Boolean) {
        if (isOnline) binding.connectionStatus.setText(R.string.team_presence_you_online)
    }

    override fun showProgress() {
        binding.progress.isVisible = true
    }

    override fun hideProgress() {
        binding.progress.isVisible = false
    }

    override fun showOwnerUsername(username: String?) {
        binding.roleStatus.text = getString(R.string.team_presence_owner_status, username.orEmpty())
    }

    override fun showMemberStatus(isOffline: Boolean) {
        binding.roleStatus.setText(
            if (isOffline) R.string.team_presence_member_status_offline else R.string.team_presence_member_status
        )
    }

    /**
     * The new list says nothing about which rows moved or changed, so every row is redrawn.
     */
    override fun showTeamUsers(teamUsers: List<TeamMember>) {
        adapter.teamUsers = teamUsers
        adapter.notifyDataSetChanged()
    }

    /**
     * Reads teamUsers at bind time, so the list must be replaced together with a notify call, as
     * showTeamUsers does.
     */
    private class TeamUsersAdapter : RecyclerView.Adapter<TeamUserHolder>() {
        var teamUsers: List<TeamMember> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TeamUserHolder(TeamPresenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: TeamUserHolder, position: Int) = holder.bind(teamUsers[position])

        override fun getItemCount() = teamUsers.size
    }

    /**
     * A member's row: a letter avatar in the member's colour, the name, and Owner, Online, Offline or the pending
     * invitation. The "online" row is this device's own header.
     */
    private class TeamUserHolder(private val binding: TeamPresenceItemBinding) : BaseTeamViewHolder(binding.root) {

        fun bind(teamUser: TeamMember) {
            val context = itemView.context
            // Each variant yields a name, an id and a status text. Owners show their role, and
            // members and editors show their presence. Any of them without a full name falls back
            // to the e-mail.
            val (name, id, status) = when (teamUser) {
                is TeamMember.Owner -> Triple(teamUser.fullName ?: teamUser.email, teamUser.id,
                    context.getString(R.string.team_presence_role_owner))
                is TeamMember.Member -> Triple(teamUser.fullName ?: teamUser.email, teamUser.id, onlineText(teamUser.id, teamUser.isOnline))
                is TeamMember.Editor -> Triple(teamUser.fullName ?: teamUser.email, teamUser.id, onlineText(teamUser.id, teamUser.isOnline))
                // The header row has fixed header text, id 0 and an empty status, which hides the
                // status view below.
                TeamMember.Online -> Triple(context.getString(R.string.team_presence_online_header), 0L, "")
            }
            // For example, a Member with id 0 gets PENDING, which picks the status colour. The
            // Online header also has id 0 but is excluded here.
            val invitationStatus = if (id == 0L && teamUser != TeamMember.Online) InvitationStatus.PENDING else null
            binding.name.text = name
            binding.status.text = status
            binding.status.isVisible = status.isNotEmpty()
            binding.status.setTextColor(getStatusTextColor(invitationStatus))
            binding.avatar.isVisible = teamUser != TeamMember.Online
            // The avatar letter is the name's first character in upper case; an empty name gives
            // an empty avatar.
            binding.avatar.text = name.take(1).uppercase()
            binding.avatar.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(getAvatarColor(id, name))
            }
        }

        /**
         * An id of 0 takes priority over isOnline: a user with id 0 and isOnline true still shows
         * the pending invitation text.
         */
        private fun onlineText(id: Long, isOnline: Boolean): String = when {
            id == 0L -> getInvitationStatusText(InvitationStatus.PENDING)
            isOnline -> itemView.context.getString(R.string.team_presence_status_online)
            else -> itemView.context.getString(R.string.team_presence_status_offline)
        }
    }
}
