/*
 * Immutable result of a vault key check, holding whether the user must log in again, the personal
 * key data if any, and a list of team keys. Callers build it through the companion factories, also
 * exposed as static methods, and each factory fixes the relogin flag and passes an empty team list
 * except noReloginWithTeamKeys. Equality, hash and text form cover all three fields, so two
 * results with the same flag, equal personal key data and equal lists compare equal.
 */
package app.sync.api;

import java.util.List;

import kotlin.collections.CollectionsKt;
import vault.PersonalVaultKeyData;
import vault.VaultKeyData;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VaultKeysValidationResult {
    public static final Companion Companion = new Companion(null);

    public static final int KEY_COUNT = 8;
    /**
     * Null only for results built by reloginRequired or by passing null straight to a constructor;
     * every factory that takes a personal key rejects null.
     */
    private final PersonalVaultKeyData personalKeyData;
    private final List<VaultKeyData> teamKeys;
    private final boolean requireRelogin;

    public final PersonalVaultKeyData getPersonalKeyData() {
        return this.personalKeyData;
    }

    public final boolean getRequireRelogin() {
        return this.requireRelogin;
    }

    public final List<VaultKeyData> getTeamKeys() {
        return this.teamKeys;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VaultKeysValidationResult)) {
            return false;
        }
        VaultKeysValidationResult that = (VaultKeysValidationResult) other;
        if (this.requireRelogin != that.requireRelogin) {
            return false;
        }
        if (!Intrinsics.areEqual(this.personalKeyData, that.personalKeyData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.teamKeys, that.teamKeys)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the flag, then the personal key (0 when null), then the team list, with multiplier 31;
     * for reloginRequired() the flag gives 1, then (1 * 31 + 0) * 31 + 1 for the empty list's hash
     * = 962.
     */
    public int hashCode() {
        boolean requireRelogin = this.requireRelogin;
        int result = requireRelogin ? 1 : 0;
        int hash = result * 0x1f;
        PersonalVaultKeyData personalKeyData = this.personalKeyData;
        return (((hash + (personalKeyData == null ? 0 : personalKeyData.hashCode())) * 0x1f) + this.teamKeys.hashCode());
    }

    public String toString() {
        return new StringBuilder("VaultsKeysValidationResult(requireRelogin=").append(this.requireRelogin).append(", personalKeyData=").append(this.personalKeyData).append(", teamKeys=").append(this.teamKeys).append(')').toString();
    }

    /**
     * teamKeys must not be null while personalKeyData may be; the list is stored as passed, so
     * later changes to a mutable list show through getTeamKeys and alter equality and hash.
     */
    public VaultKeysValidationResult(boolean requireRelogin, PersonalVaultKeyData personalKeyData, List teamKeys) {
        super();
        Intrinsics.checkNotNullParameter(teamKeys, "teamKeys");
        this.requireRelogin = requireRelogin;
        this.personalKeyData = personalKeyData;
        this.teamKeys = teamKeys;
    }

    /* synthetic */ public VaultKeysValidationResult(boolean requireRelogin, PersonalVaultKeyData personalVaultKeyData, List list, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 (value 2) of the mask discards the given personal key and stores null; other bits
        // have no effect.
        this(requireRelogin, (mask & 2) != 0 ? null : personalVaultKeyData, list);
    }

    /*
     * The companion's factories as static members, for the Kotlin callers.
     */
    public static VaultKeysValidationResult reloginRequired() {
        return Companion.reloginRequired();
    }

    public static VaultKeysValidationResult reloginWithPersonalKey(PersonalVaultKeyData personalKey) {
        return Companion.reloginWithPersonalKey(personalKey);
    }

    public static VaultKeysValidationResult noReloginWithPersonalKey(PersonalVaultKeyData personalKey) {
        return Companion.noReloginWithPersonalKey(personalKey);
    }

    public static VaultKeysValidationResult noReloginWithTeamKeys(PersonalVaultKeyData personalKey, List value) {
        return Companion.noReloginWithTeamKeys(personalKey, value);
    }

    public static VaultKeysValidationResult personalKeyOnly(PersonalVaultKeyData personalKey) {
        return Companion.personalKeyOnly(personalKey);
    }

    public static final class Companion {
        /* synthetic */ public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The only factory that yields requireRelogin true with no personal key.
         */
        public final VaultKeysValidationResult reloginRequired() {
            return new VaultKeysValidationResult(true, null, CollectionsKt.emptyList(), 2, null);
        }

        public final VaultKeysValidationResult reloginWithPersonalKey(PersonalVaultKeyData personalKey) {
            Intrinsics.checkNotNullParameter(personalKey, "personalKey");
            return new VaultKeysValidationResult(true, personalKey, CollectionsKt.emptyList());
        }

        public final VaultKeysValidationResult noReloginWithPersonalKey(PersonalVaultKeyData personalKey) {
            Intrinsics.checkNotNullParameter(personalKey, "personalKey");
            return new VaultKeysValidationResult(false, personalKey, CollectionsKt.emptyList());
        }

        public final VaultKeysValidationResult noReloginWithTeamKeys(PersonalVaultKeyData personalKey, List value) {
            Intrinsics.checkNotNullParameter(personalKey, "personalKey");
            Intrinsics.checkNotNullParameter(value, "value");
            return new VaultKeysValidationResult(false, personalKey, value);
        }

        /**
         * Builds the same value as noReloginWithPersonalKey, so both results compare equal for the
         * same key.
         */
        public final VaultKeysValidationResult personalKeyOnly(PersonalVaultKeyData personalKey) {
            Intrinsics.checkNotNullParameter(personalKey, "personalKey");
            return new VaultKeysValidationResult(false, personalKey, CollectionsKt.emptyList());
        }

        private Companion() {
        }
    }
}
