/*
 * Gives the navigation action from the business vaults promo screen to the screen saying the
 * request was sent.
 */
package vault;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class VaultNavigation {
    public static NavDirections openRequestSentInfo() {
        return new ActionOnlyNavDirections(R.id.action_business_vaults_promo_to_business_vaults_request_sent_info);
    }
}
