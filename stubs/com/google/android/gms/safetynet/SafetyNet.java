// Stands in for Play services' SafetyNet, which is not served: no reCAPTCHA runs here, so every check
// fails with "not available" and the caller takes its failure path.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
