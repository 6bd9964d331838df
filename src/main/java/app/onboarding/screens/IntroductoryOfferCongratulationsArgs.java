/*
 * Navigation arguments for the introductory-offer congratulations screen, carrying one required,
 * non-null IntroductoryOfferGranted value. Instances come only from fromBundle, which stores the
 * value in a map under "introductory_offer_granted". Equality and hashing use that one value.
 */
package app.onboarding.screens;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

import java.io.Serializable;
import java.util.HashMap;

public class IntroductoryOfferCongratulationsArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private IntroductoryOfferCongratulationsArgs() {
    }

    /**
     * The bundle must contain the key with a non-null value, or an IllegalArgumentException is
     * thrown. Each read rule is checked before the value is stored.
     */
    @SuppressWarnings("unchecked")
    public static IntroductoryOfferCongratulationsArgs fromBundle(Bundle bundle) {
        IntroductoryOfferCongratulationsArgs __result = new IntroductoryOfferCongratulationsArgs();
        bundle.setClassLoader(IntroductoryOfferCongratulationsArgs.class.getClassLoader());
        if (bundle.containsKey("introductory_offer_granted")) {
            IntroductoryOfferGranted introductoryOfferGranted;
            // Runtime check that the type can be carried in a Bundle; if IntroductoryOfferGranted
            // is neither Parcelable nor Serializable, reading fails with
            // UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(IntroductoryOfferGranted.class) || Serializable.class.isAssignableFrom(IntroductoryOfferGranted.class)) {
                // Bundle.get returns the raw stored object, and the cast fails with
                // ClassCastException if another type was stored under this key.
                introductoryOfferGranted = (IntroductoryOfferGranted) bundle.get("introductory_offer_granted");
            } else {
                throw new UnsupportedOperationException(IntroductoryOfferGranted.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // A key that is present with a null value is rejected separately from a missing key.
            if (introductoryOfferGranted == null) {
                throw new IllegalArgumentException("Argument \"introductory_offer_granted\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("introductory_offer_granted", introductoryOfferGranted);
        } else {
            throw new IllegalArgumentException("Required argument \"introductory_offer_granted\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public IntroductoryOfferGranted getIntroductoryOfferGranted() {
        return (IntroductoryOfferGranted) arguments.get("introductory_offer_granted");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        IntroductoryOfferCongratulationsArgs that = (IntroductoryOfferCongratulationsArgs) object;
        if (arguments.containsKey("introductory_offer_granted") != that.arguments.containsKey("introductory_offer_granted")) {
            return false;
        }
        // Null-safe comparison, though fromBundle never stores null.
        return getIntroductoryOfferGranted() != null ? getIntroductoryOfferGranted().equals(that.getIntroductoryOfferGranted()) : that.getIntroductoryOfferGranted() == null;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Result is 31 plus the value's hash, or 31 when the value is null.
        result = 31 * result + (getIntroductoryOfferGranted() != null ? getIntroductoryOfferGranted().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IntroductoryOfferCongratulationsScreenArgs{"
                + "introductoryOfferGranted=" + getIntroductoryOfferGranted()
                + "}";
    }
}
