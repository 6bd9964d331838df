// Stands in for Play Integrity's manager (see IntegrityManagerFactory).
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class IntegrityManager {

    IntegrityManager() {
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        // Always fails here, whereas Play Integrity requests a verdict token.
        return Tasks.forException(new UnsupportedOperationException("Play Integrity is not available"));
    }
}
