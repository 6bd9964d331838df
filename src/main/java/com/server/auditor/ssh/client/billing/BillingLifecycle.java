package com.server.auditor.ssh.client.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the connection to the store's billing service and reports the account's purchases to its
 * listeners: the subscriptions already owned once the connection is up, and each purchase as it is made.
 */
public final class BillingLifecycle {

    public interface PurchasesListener {
        void onPurchases(List<Purchase> purchases);
    }

    private final BillingClient billingClient;
    private final List<PurchasesListener> listeners = new CopyOnWriteArrayList<>();

    public BillingLifecycle(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        notifyPurchases(purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    public void addListener(PurchasesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PurchasesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connects once; later calls while connected do nothing.
     */
    public void connect() {
        if (billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                notifyPurchases(purchases);
            }
        });
    }

    private void notifyPurchases(List<Purchase> purchases) {
        for (PurchasesListener listener : listeners) {
            listener.onPurchases(purchases);
        }
    }
}
