/*
 * Menu header showing the account email, an avatar, plan badges, a loading indicator and a
 * notification bell. Each setter writes straight to a child view from the binding inflated in the
 * constructor. No state is kept here, so the last call for a given child decides what it shows.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.PremiumMenuHeaderBinding;

public final class PremiumMenuHeader extends ConstraintLayout {

    private PremiumMenuHeaderBinding binding;

    public PremiumMenuHeader(Context context) {
        this(context, null);
    }

    public PremiumMenuHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumMenuHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.binding = PremiumMenuHeaderBinding.inflate(LayoutInflater.from(context), this, true);
    }

    private final PremiumMenuHeaderBinding getBinding() {
        PremiumMenuHeaderBinding premiumMenuHeaderBinding = this.binding;
        if (premiumMenuHeaderBinding != null) {
            return premiumMenuHeaderBinding;
        }
        throw new IllegalStateException();
    }

    public final void setStarterBadgeVisible(boolean visible) {
        View starterBadge = getBinding().starterBadge;
        // Each visibility setter maps true to VISIBLE (0) and false to GONE (8), so a hidden badge
        // takes no layout space.
        starterBadge.setVisibility(visible ? 0 : 8);
    }

    public final void setTrialBadgeVisible(boolean visible) {
        View trialBadge = getBinding().trialBadge;
        trialBadge.setVisibility(visible ? 0 : 8);
    }

    public final void setSmallUpgradeIconVisible(boolean visible) {
        View smallUpgradeIcon = getBinding().smallUpgradeIcon;
        smallUpgradeIcon.setVisibility(visible ? 0 : 8);
    }

    /**
     * Shows an image avatar and hides the initial letter; setAvatarInitials reverses this, so
     * whichever of the two runs last decides the look.
     */
    public final void setAvatarImage(Uri imageUri) {
        getBinding().avatarImage.setImageURI(imageUri);
        View firstLetter = getBinding().firstLetter;
        firstLetter.setVisibility(8);
    }

    public final void setEmail(String email) {
        getBinding().emailText.setText(email);
    }

    /**
     * The listener goes on the bell view only, not on the whole header.
     */
    public final void setOnBellClickListener(View.OnClickListener listener) {
        getBinding().notificationBell.setOnClickListener(listener);
    }

    public final void hideNotificationBell() {
        View notificationBell = getBinding().notificationBell;
        notificationBell.setVisibility(8);
    }

    public final void showNotificationBell() {
        View notificationBell = getBinding().notificationBell;
        notificationBell.setVisibility(0);
    }

    public final void setAvatarInitials(int avatarIndex, String firstLetter) {
        // avatarIndex picks a background from TeamOnlineWidget's avatar resource list and must be
        // in range; the letter is drawn over that image and made visible.
        getBinding().avatarImage.setImageResource(((Number) TeamOnlineWidget.Companion.getAvatarResources().get(avatarIndex)).intValue());
        getBinding().firstLetter.setText(firstLetter);
        View firstLetterView = getBinding().firstLetter;
        firstLetterView.setVisibility(0);
    }

    public final void setBellDotType(String dotType) {
        // Passes the dot type on to the bell view's setBellType, which picks the matching icon.
        getBinding().notificationBell.setBellType(dotType);
    }

    public final void setProBadgeVisible(boolean visible) {
        View proBadge = getBinding().proBadge;
        proBadge.setVisibility(visible ? 0 : 8);
    }

    public final void setLoadingVisible(boolean visible) {
        View loadingIndicator = getBinding().loadingIndicator;
        loadingIndicator.setVisibility(visible ? 0 : 8);
    }
}
