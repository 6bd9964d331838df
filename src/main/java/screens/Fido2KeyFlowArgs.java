package screens;

import android.os.Bundle;

/**
 * Arguments of the hardware security key generation flow: the id of this generation attempt.
 */
public final class Fido2KeyFlowArgs {

    private final String operationId;

    private Fido2KeyFlowArgs(String operationId) {
        this.operationId = operationId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("operationId", operationId);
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
