// Stands in for SafetyNet's API types (see SafetyNet).
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /**
     * The answer of a reCAPTCHA check: the token the server verifies.
     */
    final class RecaptchaTokenResponse {
        private final String tokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
