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

    /**
     * Where the account stands with the store: a purchase confirmed by the account server, one
     * waiting for confirmation, none, not known yet (no answer from the store), or refused.
     */
    public enum PurchaseState {
        Pending,
        Purchased,
        NotPurchased,
        Unknown,
        Error
    }

    private final PurchaseValidator purchaseValidator;
    private final PinRepository handledPurchases;
    private final TrialPromoShowedInteractor trialPromoShowedInteractor;
    private final Analytics analytics;
    private volatile List<Purchase> lastPurchases;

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

    /**
     * The state of the purchases the store reported last.
     */
    public PurchaseState purchaseState() {
        List<Purchase> purchases = lastPurchases;
        if (purchases == null) {
            return PurchaseState.Unknown;
        }
        if (purchases.isEmpty()) {
            return PurchaseState.NotPurchased;
        }
        for (Purchase purchase : purchases) {
            if (handledPurchases.contains(purchase.getPurchaseToken())) {
                return PurchaseState.Purchased;
            }
        }
        return PurchaseState.Pending;
    }

    /**
     * True when a purchase the store reported is confirmed by the account server.
     */
    public boolean checkState() {
        return purchaseState() == PurchaseState.Purchased;
    }

    private void onPurchases(List<Purchase> purchases) {
        lastPurchases = purchases;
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
