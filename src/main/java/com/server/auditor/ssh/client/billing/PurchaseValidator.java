package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.Purchase;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Checks a store purchase with the account server. A purchase counts only when the server confirms it for
 * the signed-in account.
 */
public final class PurchaseValidator {

    private final PurchasesApi purchasesApi;
    private final TermiusStorage storage;

    public PurchaseValidator(PurchasesApi purchasesApi, TermiusStorage storage) {
        this.purchasesApi = purchasesApi;
        this.storage = storage;
    }

    public boolean validate(Purchase purchase) {
        if (!storage.isLoggedIn()) {
            return false;
        }
        return purchasesApi.verifyPurchase(purchase.getPurchaseToken(), purchase.getProducts());
    }
}
