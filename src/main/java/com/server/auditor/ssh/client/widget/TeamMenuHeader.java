package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.binding.TeamMenuHeaderBinding;

/**
 * Menu header of a team account: avatar, team name, email and bell. A frame measures its row whenever it is
 * measured: the header waits hidden in the drawer, where a ConstraintLayout never read the row's size and kept it
 * 0 px high once shown.
 */
public final class TeamMenuHeader extends FrameLayout {

    private final TeamMenuHeaderBinding binding;

    public TeamMenuHeader(Context context) {
        this(context, null);
    }

    public TeamMenuHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeamMenuHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = TeamMenuHeaderBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setEmail(String email) {
        binding.emailText.setText(email);
    }

    public void setTeamName(String teamName) {
        binding.teamNameText.setText(teamName);
    }

    public void setOnBellClickListener(View.OnClickListener listener) {
        binding.notificationBell.setOnClickListener(listener);
    }

    public void hideNotificationBell() {
        binding.notificationBell.setVisibility(View.GONE);
    }

    public void showNotificationBell() {
        binding.notificationBell.setVisibility(View.VISIBLE);
    }

    public void setBellDotType(String dotType) {
        binding.notificationBell.setBellType(dotType);
    }

    /**
     * Showing a photo hides the initials letter; setAvatarInitials shows it again.
     */
    public void setAvatarImage(Uri imageUri) {
        binding.avatarImage.setImageURI(imageUri);
        binding.firstLetter.setVisibility(View.GONE);
    }

    /**
     * The avatar index must be within the avatar background list.
     */
    public void setAvatarInitials(int avatarIndex, String firstLetter) {
        binding.avatarImage.setImageResource(TeamOnlineWidget.Companion.getAvatarResources().get(avatarIndex));
        binding.firstLetter.setText(firstLetter);
        binding.firstLetter.setVisibility(View.VISIBLE);
    }
}
