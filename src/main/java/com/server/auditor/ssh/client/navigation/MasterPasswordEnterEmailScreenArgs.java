package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the e-mail step that signs in again after the session ended: the account's e-mail.
 */
public final class MasterPasswordEnterEmailScreenArgs implements NavArgs {
    private final String email;

    public MasterPasswordEnterEmailScreenArgs(String email) {
        this.email = email;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static MasterPasswordEnterEmailScreenArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(MasterPasswordEnterEmailScreenArgs.class.getClassLoader());
        if (!bundle.containsKey("email")) {
            throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
        }
        String email = bundle.getString("email");
        if (email == null) {
            throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
        }
        return new MasterPasswordEnterEmailScreenArgs(email);
    }

    public String getEmail() {
        return email;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        return bundle;
    }
}
