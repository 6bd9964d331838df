/*
 * Picks the username and password from a primary identity and an alternate one. Both resolvers
 * return the alternate's value only when the alternate exists and neither identity is visible; in
 * every other case they return null.
 */
package app.util;

import com.server.auditor.ssh.client.models.Identity;

public final class IdentityResolver {

    public final String resolveUsername(Identity identity, Identity alternateIdentity) {
        boolean identityVisible = this.isIdentityVisible(identity);
        boolean alternateVisible = this.isAlternateIdentityVisible(alternateIdentity);
        String username = null;
        if (alternateIdentity != null) {
            // If either identity is visible, the alternate is dropped: a visible primary with a
            // hidden alternate gives null.
            if (identityVisible || alternateVisible) {
                alternateIdentity = null;
            }
            if (alternateIdentity != null) {
                username = alternateIdentity.getUsername();
            }
        }
        return username;
    }

    /**
     * Applies the same test as isIdentityVisible: true only for a non-null identity whose
     * isVisible is true.
     */
    public final boolean isAlternateIdentityVisible(Identity identity) {
        boolean visible = false;
        if (identity != null && identity.isVisible()) {
            visible = true;
        }
        return visible;
    }

    /**
     * True when the primary is null and the alternate is non-null and visible.
     */
    public final boolean isOnlySecondVisible(Identity identity, Identity alternateIdentity) {
        return identity == null && this.isAlternateIdentityVisible(alternateIdentity);
    }

    public final String resolvePassword(Identity identity, Identity alternateIdentity) {
        boolean identityVisible = this.isIdentityVisible(identity);
        boolean alternateVisible = this.isAlternateIdentityVisible(alternateIdentity);
        String password = null;
        if (alternateIdentity != null) {
            // Applies the same rule as resolveUsername, returning the alternate's password
            // instead.
            if (identityVisible || alternateVisible) {
                alternateIdentity = null;
            }
            if (alternateIdentity != null) {
                password = alternateIdentity.getPassword();
            }
        }
        return password;
    }


    public final boolean isIdentityVisible(Identity identity) {
        boolean visible = false;
        if (identity != null && identity.isVisible()) {
            visible = true;
        }
        return visible;
    }
}
