package screens;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the hardware security key generation flow: the id of this generation attempt, which
 * ties the flow's analytics events together under "funnelId" as in the SSH key flow.
 */
public final class Fido2KeyFlowArgs implements NavArgs {

    private final String funnelId;

    private Fido2KeyFlowArgs(String funnelId) {
        this.funnelId = funnelId;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no "funnelId".
     */
    public static Fido2KeyFlowArgs fromBundle(Bundle bundle) {
        String funnelId = bundle.getString("funnelId");
        if (funnelId == null) {
            throw new IllegalArgumentException("Required argument \"funnelId\" is missing and does not have an android:defaultValue");
        }
        return new Fido2KeyFlowArgs(funnelId);
    }

    public String getFunnelId() {
        return funnelId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("funnelId", funnelId);
        return bundle;
    }

    public static final class Builder {
        private final String operationId;

        public Builder(String operationId) {
            this.operationId = operationId;
        }

        public Fido2KeyFlowArgs build() {
            return new Fido2KeyFlowArgs(operationId);
        }
    }
}
