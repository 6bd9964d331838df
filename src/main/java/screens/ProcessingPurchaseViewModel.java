/*
 * Carries the purchase the store reported as a navigation argument. toBundle stores it under
 * "purchasedSubscriptionInfo" and fromBundle reads it back from that key, so both sides must use
 * the same key.
 */
package screens;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;

/**
 * The arguments of the processing of a purchase: the purchase the store reported.
 */
public final class ProcessingPurchaseViewModel implements NavArgs {
    private final AcknowledgeSubscriptionInfo purchasedSubscriptionInfo;

    public ProcessingPurchaseViewModel(@NonNull AcknowledgeSubscriptionInfo purchasedSubscriptionInfo) {
        this.purchasedSubscriptionInfo = purchasedSubscriptionInfo;
    }

    @NonNull
    public static ProcessingPurchaseViewModel fromBundle(@NonNull Bundle bundle) {
        // The loader is set before reading because a bundle rebuilt from a parcel may otherwise
        // fail to find the app's AcknowledgeSubscriptionInfo class while unmarshalling it.
        bundle.setClassLoader(ProcessingPurchaseViewModel.class.getClassLoader());
        return new ProcessingPurchaseViewModel(bundle.getParcelable("purchasedSubscriptionInfo"));
    }

    @NonNull
    public AcknowledgeSubscriptionInfo getPurchasedSubscriptionInfo() {
        return purchasedSubscriptionInfo;
    }

    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("purchasedSubscriptionInfo", purchasedSubscriptionInfo);
        return bundle;
    }
}
