/*
 * Settings row for the account entry, whose look is chosen when the list binds it. The setters
 * only store state, so nothing changes on screen until onBindViewHolder runs again. That method
 * reads signedIn, imageUri, firstLetter and avatarIndex to choose which children are visible and
 * what they show, and it routes any tap on the row to the normal preference click handling.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;

public final class AccountButtonPreference extends Preference {

    private boolean signedIn;
    private int avatarIndex;
    /**
     * When non-null, binding shows this image instead of the initials avatar.
     */
    private Uri imageUri;
    private String firstLetter;

    public AccountButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.settings_account_item);
        firstLetter = "";
    }

    /**
     * The view argument is ignored; performClick runs the preference's usual click handling.
     */
    private static void handleClick(AccountButtonPreference preference, View view) {
        preference.performClick();
    }

    public final void markSignedIn() {
        signedIn = true;
    }

    public final void markSignedOut() {
        signedIn = false;
    }

    /**
     * avatarIndex is looked up in TeamOnlineWidget's avatar resource list at bind time, so it must
     * be a valid index into that list.
     */
    public final void setInitialsAvatar(int avatarIndex, String firstLetter) {
        this.avatarIndex = avatarIndex;
        this.firstLetter = firstLetter;
    }

    public final void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        final AccountButtonPreference preference = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccountButtonPreference.handleClick(preference, view);
            }
        });
        View titleView = holder.itemView.findViewById(R.id.title);
        AppCompatTextView titleText = (AppCompatTextView) titleView;
        View firstLetterView = holder.itemView.findViewById(R.id.first_letter);
        AppCompatTextView avatarLetter = (AppCompatTextView) firstLetterView;
        View profileIconView = holder.itemView.findViewById(R.id.profile_icon_view);
        SimpleDraweeView avatarImage = (SimpleDraweeView) profileIconView;
        View signInView = holder.itemView.findViewById(R.id.sign_in_view);
        AppCompatTextView signInText = (AppCompatTextView) signInView;
        View summaryView = holder.itemView.findViewById(R.id.summary);
        // Signed in shows the title, summary and avatar and hides the sign-in text (0 is VISIBLE,
        // 8 is GONE); signed out shows only the sign-in text, which carries the title.
        if (signedIn) {
            signInText.setVisibility(8);
            summaryView.setVisibility(0);
            avatarImage.setVisibility(0);
            avatarLetter.setVisibility(0);
            titleText.setVisibility(0);
            titleText.setText(getTitle());
            // Without an image, the letter sits over the background picked by avatarIndex, e.g.
            // index 0 uses the first resource; with an image, the letter made visible just above
            // is hidden again.
            if (this.imageUri == null) {
                avatarLetter.setText(this.firstLetter);
                avatarLetter.setVisibility(0);
                avatarImage.setActualImageResource(((Number) TeamOnlineWidget.Companion.getAvatarResources().get(this.avatarIndex)).intValue());
            } else {
                avatarLetter.setVisibility(8);
                avatarImage.setImageURI(this.imageUri, getContext());
            }
        } else {
            signInText.setText(getTitle());
            signInText.setVisibility(0);
            summaryView.setVisibility(8);
            avatarImage.setVisibility(8);
            avatarLetter.setVisibility(8);
            titleText.setVisibility(8);
        }
        holder.setDividerAllowedAbove(true);
    }
}
