/*
 * Navigation directions from the invites-sent screen back to the team presence screen; the action
 * carries no arguments.
 */
package app.onboarding.screens;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class TeamPresenceInvitesSentDirections {

    public static NavDirections actionToTeamPresenceScreen() {
        return new ActionOnlyNavDirections(R.id.action_teamPresenceInvitesSentScreen_to_teamPresenceScreen);
    }
}
