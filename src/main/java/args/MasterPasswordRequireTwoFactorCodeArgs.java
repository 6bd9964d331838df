/*
 * Carries the account and its encoded password between the navigation bundle and the two-factor
 * code step. fromBundle checks each argument in turn, first for its key and then for a null value,
 * and throws at the first failure. toBundle writes both under the same names, so the two
 * round-trip.
 */
package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.account.EmailAuthentication;

/**
 * Arguments of the two-factor code step of signing in again: the account and its password as
 * the password step encoded it.
 */
public final class MasterPasswordRequireTwoFactorCodeArgs implements NavArgs {
    private final EmailAuthentication emailAuthentication;
    /**
     * Hex text as handed over by the password step; this class stores and passes it on unchanged.
     */
    private final String encodedPasswordHex;

    public MasterPasswordRequireTwoFactorCodeArgs(EmailAuthentication emailAuthentication, String encodedPasswordHex) {
        this.emailAuthentication = emailAuthentication;
        this.encodedPasswordHex = encodedPasswordHex;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static MasterPasswordRequireTwoFactorCodeArgs fromBundle(Bundle bundle) {
        // Sets the class loader so the bundle can rebuild the parcelable of this app's class.
        bundle.setClassLoader(MasterPasswordRequireTwoFactorCodeArgs.class.getClassLoader());
        // Checking the key first lets an absent argument and a null one fail with different
        // messages.
        if (!bundle.containsKey("emailAuthentication")) {
            throw new IllegalArgumentException("Required argument \"emailAuthentication\" is missing and does not have an android:defaultValue");
        }
        EmailAuthentication emailAuthentication = bundle.getParcelable("emailAuthentication");
        if (emailAuthentication == null) {
            throw new IllegalArgumentException("Argument \"emailAuthentication\" is marked as non-null but was passed a null value.");
        }
        // Reached only when the account is valid, so an error names the first bad argument.
        if (!bundle.containsKey("encodedPasswordHex")) {
            throw new IllegalArgumentException("Required argument \"encodedPasswordHex\" is missing and does not have an android:defaultValue");
        }
        // getString gives null both for a null value and for a value of another type.
        String encodedPasswordHex = bundle.getString("encodedPasswordHex");
        if (encodedPasswordHex == null) {
            throw new IllegalArgumentException("Argument \"encodedPasswordHex\" is marked as non-null but was passed a null value.");
        }
        return new MasterPasswordRequireTwoFactorCodeArgs(emailAuthentication, encodedPasswordHex);
    }

    public EmailAuthentication getEmailAuthentication() {
        return emailAuthentication;
    }

    public String getEncodedPasswordHex() {
        return encodedPasswordHex;
    }

    /**
     * Writes both arguments under the names fromBundle reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("emailAuthentication", emailAuthentication);
        bundle.putString("encodedPasswordHex", encodedPasswordHex);
        return bundle;
    }
}
