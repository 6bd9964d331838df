/*
 * Immutable value object for a confirm-access pop-up, holding a notification id, a team member's
 * user id and username, and an optional avatar URI. Equality, hashing and the text form are built
 * from all four fields.
 */
package app.onboarding.screens;

import android.net.Uri;

public final class ConfirmAccessPopUpData {

    private final int notificationId;

    private final int teamMemberUserId;

    private final String teamMemberUsername;

    private final Uri avatarUri;

    /**
     * The username must be non-null; the Kotlin intrinsic throws at once if it is null. The avatar
     * URI is not checked and may be null.
     */
    public ConfirmAccessPopUpData(int notificationId, int teamMemberUserId, String teamMemberUsername, Uri avatarUri) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(teamMemberUsername, "teamMemberUsername");
        this.notificationId = notificationId;
        this.teamMemberUserId = teamMemberUserId;
        this.teamMemberUsername = teamMemberUsername;
        this.avatarUri = avatarUri;
    }

    public final Uri getAvatarUri() {
        return avatarUri;
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final int getTeamMemberUserId() {
        return teamMemberUserId;
    }

    public final String getTeamMemberUsername() {
        return teamMemberUsername;
    }

    /**
     * Two instances are equal only when both ids, the username and the avatar URI all match,
     * checked in that order. The Kotlin areEqual helper treats two null avatars as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (ConfirmAccessPopUpData.this == other) {
            return true;
        } else if (!(other instanceof ConfirmAccessPopUpData)) {
            return false;
        } else {
            ConfirmAccessPopUpData that = (ConfirmAccessPopUpData) other;
            if (notificationId != that.notificationId) {
                return false;
            } else if (teamMemberUserId != that.teamMemberUserId) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(teamMemberUsername, that.teamMemberUsername)) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(avatarUri, that.avatarUri);
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold, and a null avatar adds 0. For ids 1 and 2, username
        // "a" (hash 97) and no avatar: ((1*31+2)*31+97)*31 = 34720.
        int result = ((Integer.hashCode(notificationId) * 31 + Integer.hashCode(teamMemberUserId)) * 31 + teamMemberUsername.hashCode()) * 31;
        Uri avatar = avatarUri;
        return result + (avatar == null ? 0 : avatar.hashCode());
    }

    @Override
    public String toString() {
        return "ConfirmAccessPopUpData(notificationId=" + notificationId + ", teamMemberUserId=" + teamMemberUserId + ", teamMemberUsername=" + teamMemberUsername + ", avatarURI=" + avatarUri + ")";
    }
}
