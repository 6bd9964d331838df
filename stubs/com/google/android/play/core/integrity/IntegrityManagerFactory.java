// Stands in for Play Integrity, which is not served: no integrity verdict can be had here, so every
// request fails with "not available" and the caller takes its failure path.
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {

    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
