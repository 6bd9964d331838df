package com.server.auditor.ssh.client.billing;

import com.server.auditor.ssh.client.app.TermiusStorage;

import java.util.List;

/**
 * Sends a store purchase to the account server, which decides whether it unlocks a plan. Nothing is sent
 * without a signed-in account. This build has no account server, so a signed-in account's request ends as
 * offline and the purchase stays unverified.
 */
public final class PurchasesApi {

    public boolean verifyPurchase(String purchaseToken, List<String> products) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isLoggedIn()) {
            return false;
        }
        storage.getSyncStatusLiveData().postValue("offline");
        return false;
    }
}
