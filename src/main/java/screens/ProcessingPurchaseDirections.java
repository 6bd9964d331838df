package screens;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.BundleDirections;

/**
 * Navigation actions that lead on from the processing and restoring of a purchase: to the thanks for the plan, or
 * to the oops screen, which tells the given message and can ask to repeat the last request.
 */
public abstract class ProcessingPurchaseDirections {

    public static NavDirections actionToSubscriptionScreen() {
        return new BundleDirections(R.id.action_to_thanksForPurchaseSubscriptionScreen, new Bundle());
    }

    public static NavDirections actionToEndOfTrialOopsScreen() {
        return new BundleDirections(R.id.action_to_endOfTrialOopsScreen, new Bundle());
    }
}
