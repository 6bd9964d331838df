package directions;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.BundleDirections;

/**
 * Navigation actions that lead on from the restoring of a purchase: to the thanks for the plan, or to the oops
 * screen telling that there is nothing to restore.
 */
public abstract class RestoringPurchaseScreenDirections {

    public static NavDirections actionToSubscriptionScreen() {
        return new BundleDirections(R.id.action_to_thanksForPurchaseSubscriptionScreen, new Bundle());
    }

    public static NavDirections actionToEndOfTrialOopsScreen() {
        Bundle arguments = new Bundle();
        arguments.putInt("oops_title", R.string.nothing_to_restore_title);
        arguments.putInt("oops_message", R.string.nothing_to_restore_message);
        return new BundleDirections(R.id.action_to_endOfTrialOopsScreen, arguments);
    }
}
