package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

import analytics.Analytics;
import pin.PinRepository;
import app.sync2.TrialPromoShowedInteractor;

/**
 * Follows the store purchases of the billing connection and has each new one checked with the account
 * server. Once a purchase is confirmed, the promotion for an ended trial is no longer offered.
 */
public final class BillingManager {

    private final PurchaseValidator purchaseValidator;
    private final PinRepository handledPurchases;
    private final TrialPromoShowedInteractor trialPromoShowedInteractor;
    private final Analytics analytics;

    public BillingManager(BillingLifecycle billingLifecycle,
                          PurchaseValidator purchaseValidator,
                          PinRepository handledPurchases,
                          TrialPromoShowedInteractor trialPromoShowedInteractor,
                          Analytics analytics) {
        this.purchaseValidator = purchaseValidator;
        this.handledPurchases = handledPurchases;
        this.trialPromoShowedInteractor = trialPromoShowedInteractor;
        this.analytics = analytics;
        billingLifecycle.addListener(this::onPurchases);
    }

    private void onPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String token = purchase.getPurchaseToken();
            if (handledPurchases.contains(token)) {
                continue;
            }
            if (purchaseValidator.validate(purchase)) {
                handledPurchases.add(token);
                trialPromoShowedInteractor.markShown();
                analytics.reportPurchaseVerified();
            }
        }
    }
}
