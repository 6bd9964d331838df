package app.onboarding.screens;

import moxy.MvpView;

/**
 * The save steps of the snippet package editor that its presenter asks the screen for: confirm
 * the save, put the keyboard away, hand back the name to save, and drop what it showed.
 */
public interface OnboardingScreenListener extends MvpView {

    void onSaveRequested();

    void openSaveScreen();

    void savePackageName();

    void onDataCleared();
}
