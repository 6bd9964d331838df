/*
 * Moxy view contract for a subscription offer screen, through which a presenter reports purchase,
 * restore, cancellation, trial and introductory offer outcomes and switches progress display.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;
import com.server.auditor.ssh.client.billing.BillingSubscriptionType;
import com.server.auditor.ssh.client.presenters.IntroductoryOfferPresenter;

import java.util.Calendar;

import moxy.MvpView;

public interface SubscriptionOfferView extends MvpView {
    void showRestoreResult();

    void hideProgress();

    /**
     * Takes the error code together with the product id and its type, so the screen can tell which
     * purchase failed.
     */
    void showPurchaseError(int errorCode, String sku, String type);

    void showPurchaseSuccess();

    void showSubscriptionCancelled();

    void showIntroductoryOffer(IntroductoryOfferPresenter.TrialType trialType);

    void showProSubscription(BillingSubscriptionType.Pro supportedSubscriptionType);

    void setProgressVisible(boolean activate);

    /**
     * The Calendar carries the date the trial expires, for display.
     */
    void showTrialStart(Calendar expireDate);

    void showTrialEnd();

    void showIntroductoryOfferEnd(Calendar expireDate);

    void showLoading();

    void showErrorCode(int resultCode, String sku);

    void showSubscriptionError();

    void showAcknowledgeSubscription(AcknowledgeSubscriptionInfo info);
}
