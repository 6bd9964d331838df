package app.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeFinishHandlerActivity;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Manages the shared preference flag that indicates whether the
 * "Introductory Offer" flow should be shown to the user.
 * <p>
 * Also exposes a {@link #Companion} object that opens either the
 * introductory-offer screen or the alternate offer screen.
 */
public final class IntroductoryOfferPrefs {

    /**
     * Opens the offer screens through
     * {@link NavigationPopUpWhenLargeFinishHandlerActivity}.
     */
    public static final class IntroOfferNavigation {

        private IntroOfferNavigation() {
        }

        /**
         * Synthetic constructor used only to build the single Companion instance.
         */
        public IntroOfferNavigation(DefaultConstructorMarker marker) {
            this();
        }

        // Opens the introductory offer screen with ReturnTrueFunction as the
        // condition and two no-op callbacks.
        public final boolean showIntroOfferFlow(@NonNull Context context) {
            Objects.requireNonNull(context, "context");

            // The condition always returns true, so the intro offer screen opens regardless of app
            // state, with no-op completion callbacks.
            NavigationPopUpWhenLargeFinishHandlerActivity.Companion.start(
                    context,
                    NavigationPopUpWhenLargeFinishHandlerActivity.Flow.IntroOffer.INSTANCE,
                    ReturnTrueFunction.INSTANCE,
                    NoOpActionOne.INSTANCE,
                    NoOpActionTwo.INSTANCE
            );
            // Always reports true after starting the screen; the start call's outcome is not
            // checked.
            return true;
        }

        // Opens the alternate offer screen with IsNotFirstLaunch as the
        // condition and EnableAppFlag / DisableAppFlag as callbacks.
        public final boolean showAlternateOfferFlow(@NonNull Context context) {
            Objects.requireNonNull(context, "context");

            // The condition is true only after the first launch; the two callbacks set the
            // application flag to true or false.
            NavigationPopUpWhenLargeFinishHandlerActivity.Companion.start(
                    context,
                    NavigationPopUpWhenLargeFinishHandlerActivity.Flow.AlternateOffer.INSTANCE,
                    IsNotFirstLaunch.INSTANCE,
                    EnableAppFlag.INSTANCE,
                    DisableAppFlag.INSTANCE
            );
            return true;
        }
    }

    /**
     * Not read anywhere in this class.
     */
    public static final int FLAG_MAX_VALUE = 8;
    public static final IntroOfferNavigation Companion = new IntroOfferNavigation(null);

    private final TermiusStorage termiusStorage;

    /**
     * @param termiusStorage shared storage facility
     */
    public IntroductoryOfferPrefs(@NonNull TermiusStorage termiusStorage) {
        Objects.requireNonNull(termiusStorage, "termiusStorage");
        this.termiusStorage = termiusStorage;
    }

    /**
     * Returns true when the Introductory Offer flow is pending for this user.
     */
    public final boolean isIntroductoryOfferFlowNeeded() {
        // When the key was never written, the flow counts as not needed.
        return termiusStorage.getInsensitiveKeyValueRepository().getBoolean(
                "IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", false);
    }

    /**
     * Persists whether the Introductory Offer flow should be shown, in the
     * insensitive key-value repository.
     */
    public final void setIntroductoryOfferFlowNeeded(boolean value) {
        // apply() persists asynchronously and does not report write failures.
        SharedPreferences.Editor edit = termiusStorage.getInsensitiveKeyValueRepository().edit();
        Intrinsics.checkNotNullExpressionValue(edit, "editor");
        edit.putBoolean("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", value);
        edit.apply();
    }
}
