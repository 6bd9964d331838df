/*
 * Checks that the public key reported by the server matches the key pair held in local storage
 * and, only on a match, bundles the stored public, private and personal keys into a
 * PersonalVaultKeyData. The storage comes from the constructor, or from the shared storage
 * instance when the no-argument constructor is used. Every failure path logs a message and returns
 * null rather than throwing.
 */
package app.sync.api;

import com.server.auditor.ssh.client.app.TermiusStorage;
import kotlin.text.StringsKt;
import app.teamkey.Base64Codec;
import logging.ExceptionLogger;
import vault.PersonalVaultKeyData;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TeamKeyValidator {
    public static final Companion Companion = new Companion(null);

    private final TermiusStorage storage;

    public static final int TEAM_KEY_COUNT = 8;

    public final PersonalVaultKeyData validateTeamOwnerKey(String publicKeyFromServer) {
        Intrinsics.checkNotNullParameter(publicKeyFromServer, "publicKeyFromServer");
        byte[] publicKey = storage.getPublicKey();
        byte[] privateKey = storage.getPrivateKey();
        byte[] encryptionKey = storage.getPersonalKey();
        PersonalVaultKeyData personalVaultKeyData = null;
        // All three stored keys must be present; if any is null, nothing is compared and the
        // method falls through to the "does not exist" log and returns null.
        if (publicKey != null && privateKey != null && encryptionKey != null) {
            // The stored key is Base64-encoded and trimmed before comparison, but the server
            // string is compared exactly as given, so any whitespace or encoding difference on the
            // server side counts as a mismatch.
            String encodedPublicKey = StringsKt.trim(Base64Codec.encode(publicKey)).toString();
            if (!Intrinsics.areEqual(publicKeyFromServer, encodedPublicKey)) {
                ExceptionLogger.Logger.log("Public Team Owner key is not correct");
            } else {
                personalVaultKeyData = new PersonalVaultKeyData(publicKey, privateKey, encryptionKey);
            }
            return personalVaultKeyData;
        }

        ExceptionLogger.Logger.log("Public Team Owner key does not exist in storage");
        return null;
    }

    public TeamKeyValidator(TermiusStorage appStorage) {
        Intrinsics.checkNotNullParameter(appStorage, "appStorage");
        this.storage = appStorage;
    }

    public TeamKeyValidator() {
        this(null, 1, null);
    }

    /* synthetic */ public TeamKeyValidator(TermiusStorage appStorage, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of the mask set means the shared TermiusStorage instance is used instead of the passed
        // argument.
        this((mask & 1) != 0 ? TermiusStorage.getInstance() : appStorage);
    }

    public static final class Companion {
        /* synthetic */ public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
