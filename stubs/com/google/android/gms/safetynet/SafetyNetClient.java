// Stands in for SafetyNet's client (see SafetyNet): the reCAPTCHA check is not available.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forException(new UnsupportedOperationException("reCAPTCHA is not available"));
    }
}
