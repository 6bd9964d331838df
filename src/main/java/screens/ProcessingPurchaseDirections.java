package screens;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation actions that lead on from the processing and restoring of a purchase: to the thanks for the plan, or
 * to the oops screen, which tells the given message and can ask to repeat the last request.
 */
public abstract class ProcessingPurchaseDirections {

    public static NavDirections actionToSubscriptionScreen() {
        return new Directions(R.id.action_to_thanksForPurchaseSubscriptionScreen, new Bundle());
    }

    public static NavDirections actionToEndOfTrialOopsScreen() {
        return new Directions(R.id.action_to_endOfTrialOopsScreen, new Bundle());
    }

    private static final class Directions implements NavDirections {
        private final int actionId;
        private final Bundle arguments;

        Directions(int actionId, Bundle arguments) {
            this.actionId = actionId;
            this.arguments = arguments;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
