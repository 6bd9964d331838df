/*
 * Follows the stored user-type preference through a MediatorLiveData and maps the expired user
 * types in screenFor to a screen type. Any other string leaves the last emitted value in place.
 */
package subscription;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType;

import app.util.PreferenceFlows;

/**
 * Watches the account's plan, as the last sync stored it, and tells which screen explains an ended
 * subscription or trial. Nothing is told while the plan is active.
 */
public final class SubscriptionController {

    private static final String USER_TYPE = "key_account_user_type";

    private final MediatorLiveData<ExpiredSubscriptionScreenType> expiredScreen = new MediatorLiveData<>();

    public SubscriptionController(PreferenceFlows preferences) {
        // The default is an empty string, which maps to no screen. The mediator receives the
        // source's values only while it has an active observer.
        expiredScreen.addSource(preferences.stringPreference(USER_TYPE, ""), userType -> {
            ExpiredSubscriptionScreenType screenType = screenFor(userType);
            // Because null is skipped, a later active plan does not clear an earlier screen;
            // observers keep the last expired type.
            if (screenType != null) {
                expiredScreen.setValue(screenType);
            }
        });
    }

    public LiveData<ExpiredSubscriptionScreenType> getExpiredScreenLiveData() {
        return expiredScreen;
    }

    private static ExpiredSubscriptionScreenType screenFor(String userType) {
        if (userType == null) {
            return null;
        }
        switch (userType) {
            case "Trial expired":
                return ExpiredSubscriptionScreenType.TrialExpired;
            case "Premium expired":
            // Premium and both GitHub plans share the ProExpired screen.
            case "GitHub student expired":
            case "GitHub teacher expired":
                return ExpiredSubscriptionScreenType.ProExpired;
            case "Team Trial owner expired":
                return ExpiredSubscriptionScreenType.TeamTrialExpired;
            case "Team owner expired":
                return ExpiredSubscriptionScreenType.TeamOwnerExpired;
            case "Team member expired":
                return ExpiredSubscriptionScreenType.TeamMemberExpired;
            default:
                return null;
        }
    }
}
