// Stands in for Play Integrity's answer (see IntegrityManagerFactory): the token the server verifies.
package com.google.android.play.core.integrity;

public final class IntegrityTokenResponse {
    private final String token;

    public IntegrityTokenResponse(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }
}
