/*
 * Moves the account's EmailAuthentication and its hex-encoded password into and out of a Bundle
 * for the two-factor step. fromBundle validates and rebuilds the object, and toBundle writes the
 * same two keys. A bundle made by toBundle therefore parses back whenever both values are
 * non-null.
 */
package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.account.EmailAuthentication;

/**
 * Arguments of the two-factor code step of a sign-in: the account and its password as the
 * password step encoded it.
 */
public final class LoginRequireTwoFactorCodeArgs implements NavArgs {
    private final EmailAuthentication emailAuthentication;
    private final String encodedPasswordHex;

    /**
     * Performs no checks, so null values pass here and fail only when fromBundle reads them back.
     */
    public LoginRequireTwoFactorCodeArgs(EmailAuthentication emailAuthentication, String encodedPasswordHex) {
        this.emailAuthentication = emailAuthentication;
        this.encodedPasswordHex = encodedPasswordHex;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static LoginRequireTwoFactorCodeArgs fromBundle(Bundle bundle) {
        // Setting the class loader lets getParcelable find the app's EmailAuthentication class
        // when the bundle is unparceled.
        bundle.setClassLoader(LoginRequireTwoFactorCodeArgs.class.getClassLoader());
        // A missing key and a key holding null get separate errors, so the message tells which
        // case happened.
        if (!bundle.containsKey("emailAuthentication")) {
            throw new IllegalArgumentException("Required argument \"emailAuthentication\" is missing and does not have an android:defaultValue");
        }
        EmailAuthentication emailAuthentication = bundle.getParcelable("emailAuthentication");
        if (emailAuthentication == null) {
            throw new IllegalArgumentException("Argument \"emailAuthentication\" is marked as non-null but was passed a null value.");
        }
        // The keys are checked in order, so a bundle lacking both reports emailAuthentication
        // first.
        if (!bundle.containsKey("encodedPasswordHex")) {
            throw new IllegalArgumentException("Required argument \"encodedPasswordHex\" is missing and does not have an android:defaultValue");
        }
        String encodedPasswordHex = bundle.getString("encodedPasswordHex");
        if (encodedPasswordHex == null) {
            throw new IllegalArgumentException("Argument \"encodedPasswordHex\" is marked as non-null but was passed a null value.");
        }
        return new LoginRequireTwoFactorCodeArgs(emailAuthentication, encodedPasswordHex);
    }

    public EmailAuthentication getEmailAuthentication() {
        return emailAuthentication;
    }

    public String getEncodedPasswordHex() {
        return encodedPasswordHex;
    }

    /**
     * These keys must match the ones fromBundle reads; renaming one breaks the round trip.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("emailAuthentication", emailAuthentication);
        bundle.putString("encodedPasswordHex", encodedPasswordHex);
        return bundle;
    }
}
