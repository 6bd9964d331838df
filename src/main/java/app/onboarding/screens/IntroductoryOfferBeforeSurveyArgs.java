/*
 * Navigation arguments for the screen shown before the introductory-offer survey, carrying one
 * required boolean, allowBackNavigation. Instances come only from fromBundle, because the
 * constructor is private. Values are held in a map keyed by argument name.
 */
package app.onboarding.screens;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class IntroductoryOfferBeforeSurveyArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private IntroductoryOfferBeforeSurveyArgs() {
    }

    /**
     * Reads the single required argument from a navigation Bundle.
     */
    @SuppressWarnings("unchecked")
    public static IntroductoryOfferBeforeSurveyArgs fromBundle(Bundle bundle) {
        IntroductoryOfferBeforeSurveyArgs __result = new IntroductoryOfferBeforeSurveyArgs();
        // Sets this class's loader on the bundle before any value is read, so that unparcelled
        // values resolve with it.
        bundle.setClassLoader(IntroductoryOfferBeforeSurveyArgs.class.getClassLoader());
        if (bundle.containsKey("allowBackNavigation")) {
            boolean allowBackNavigation;
            allowBackNavigation = bundle.getBoolean("allowBackNavigation");
            __result.arguments.put("allowBackNavigation", allowBackNavigation);
        } else {
            // No default is defined for this argument, so a bundle without the key is rejected.
            throw new IllegalArgumentException("Required argument \"allowBackNavigation\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    public boolean getAllowBackNavigation() {
        // Unboxes the stored Boolean. fromBundle always stores the key, so the map lookup is never
        // null for instances it creates.
        return (boolean) arguments.get("allowBackNavigation");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        IntroductoryOfferBeforeSurveyArgs that = (IntroductoryOfferBeforeSurveyArgs) object;
        // Instances differ if only one of them holds the key; otherwise the boolean values decide.
        if (arguments.containsKey("allowBackNavigation") != that.arguments.containsKey("allowBackNavigation")) {
            return false;
        }
        return getAllowBackNavigation() == that.getAllowBackNavigation();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Gives 32 for true and 31 for false.
        result = 31 * result + (getAllowBackNavigation() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IntroductoryOfferBeforeSurveyScreenArgs{"
                + "allowBackNavigation=" + getAllowBackNavigation()
                + "}";
    }
}
