package directions;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation actions that lead away from the survey page on the devices managed.
 */
public abstract class ManageDevicesSurveyScreenDirections {

    public static NavDirections actionNavigateToNextSurveyStage() {
        return new ActionOnlyNavDirections(R.id.action_manageDevicesSurveyScreen_to_neededToolsSurveyScreen);
    }
}
