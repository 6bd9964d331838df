/*
 * Routes a user whose plan has ended. The three team types open ExpiredTeamActivity: owner mode
 * for a team trial or team owner, member mode for a team member. Every other type gets a dialog,
 * and TrialPromoShowedInteractor lets that dialog show at most once.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType;

import app.sync2.TrialPromoShowedInteractor;

/**
 * Tells the user once that the plan has ended and what that means.
 */
final class ExpiredSubscriptionNavigator {

    /**
     * There are no instances; the class only groups static helpers.
     */
    private ExpiredSubscriptionNavigator() {
    }

    static void open(Activity activity, ExpiredSubscriptionScreenType screenType,
                     TrialPromoShowedInteractor trialPromoShowedInteractor) {
        // Team types return before the shown-flag check, so the expired-team screen opens on every
        // call, not just the first.
        switch (screenType) {
            case TeamTrialExpired:
            case TeamOwnerExpired:
                ExpiredTeamActivity.start(activity, true);
                return;
            case TeamMemberExpired:
                ExpiredTeamActivity.start(activity, false);
                return;
            default:
                break;
        }
        // The flag is read first and set before the dialog is built, so any later call that finds
        // markShown already recorded returns here without a dialog.
        if (trialPromoShowedInteractor.isTrialPromoShowed()) {
            return;
        }
        trialPromoShowedInteractor.markShown();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.plan_ended_title)
                .setMessage(messageFor(screenType))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * ProExpired and any value not listed fall to the Pro text.
     */
    private static int messageFor(ExpiredSubscriptionScreenType screenType) {
        switch (screenType) {
            case TrialExpired:
                return R.string.plan_ended_trial;
            case TeamTrialExpired:
                return R.string.plan_ended_team_trial;
            case TeamOwnerExpired:
                return R.string.plan_ended_team_owner;
            case TeamMemberExpired:
                return R.string.plan_ended_team_member;
            case ProExpired:
            default:
                return R.string.plan_ended_pro;
        }
    }
}
