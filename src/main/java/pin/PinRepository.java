package pin;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the store purchase tokens that have already been confirmed, so that each purchase is sent
 * for confirmation only until it succeeds.
 */
public final class PinRepository {

    private static final String HANDLED_TOKENS = "handled_purchase_tokens";
    private static final String TRIAL_USED = "store_trial_used";

    private final SharedPreferences preferences;

    public PinRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String purchaseToken) {
        return preferences.getStringSet(HANDLED_TOKENS, new HashSet<>()).contains(purchaseToken);
    }

    public void add(String purchaseToken) {
        Set<String> tokens = new HashSet<>(preferences.getStringSet(HANDLED_TOKENS, new HashSet<>()));
        tokens.add(purchaseToken);
        preferences.edit().putStringSet(HANDLED_TOKENS, tokens).apply();
    }

    /** True once a purchase with the store's free trial was confirmed: the store gives the trial once. */
    public boolean isTrialUsed() {
        return preferences.getBoolean(TRIAL_USED, false);
    }

    public void markTrialUsed() {
        preferences.edit().putBoolean(TRIAL_USED, true).apply();
    }
}
