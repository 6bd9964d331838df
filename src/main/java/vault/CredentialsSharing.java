/*
 * Tells whether a mode string is credentials_sharing. The comparison is exact and case-sensitive,
 * and null gives false.
 */
package vault;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CredentialsSharing {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final boolean isCredentialsSharing(String str) {
            return Intrinsics.areEqual("credentials_sharing", str);
        }
    }
}
