/*
 * Navigation directions from the pre-survey introductory-offer screen; the single action carries
 * no arguments, only its resource id.
 */
package app.onboarding.screens;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class IntroductoryOfferBeforeSurveyDirections {

    public static NavDirections actionToIntroductoryOfferSurveyScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferBeforeSurveyScreen_to_introductoryOfferSurveyScreen);
    }
}
